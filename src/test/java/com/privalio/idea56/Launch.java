/*
 * Prints a walk-through and checks nothing. launch starts the TrackingServer on a data file and
 * opens ReportActivity with the device and range from system properties. It prints the totals and
 * each trip row, then taps a row or the full-view button. If that starts DrawTrip, it opens the
 * map and presses pause, resume and up one second apart. serve, report, settle and texts are
 * shared with the other tests, and print uses two cursors so each log line and toast is printed
 * once.
 */
package com.privalio.idea56;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import tracking.TrackingServer;

/**
 * The start: serves a data file with the tracking server's replacement, opens ReportActivity as
 * Android would, and does what a user does, printing what each screen shows. Run it with
 * mvn -q test -Dtest=Launch [-Ddata=FILE] [-Ddevice=ID] [-Dfrom=TIME] [-Dto=TIME] [-Dtap=ROW|full].
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * The toast count at the last print; a larger count means a new toast.
     */
    private int toasts;
    private int logLines;

    /** Starts the server on the data file and points the app's url setting at it. */
    static TrackingServer serve(String data) throws Exception {
        TrackingServer server = new TrackingServer(Paths.get(data));
        // Committed before any activity asks MainApplication for the service, because the first
        // successful build keeps its address. Robolectric makes a fresh Application for each test,
        // so each test builds anew.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("url", server.url()).commit();
        return server;
    }

    static Intent report(String deviceId, String start, String end) {
        return new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("deviceId", deviceId).putExtra("start", start).putExtra("end", end);
    }

    /** Runs the main looper until no request is in flight and their replies are handled (10 s at most). */
    static void settle() throws InterruptedException {
        // A one-slot array lets the anonymous callback hand back the client.
        final OkHttpClient[] client = new OkHttpClient[1];
        ((MainApplication) RuntimeEnvironment.getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient httpClient, Retrofit retrofit, WebService webService) {
                client[0] = httpClient;
            }

            @Override
            public boolean onFailure() {
                // Reporting the failure as handled keeps settle from adding a toast of its own, so
                // tests see only the activity's toasts.
                return true;
            }
        });
        // 500 rounds with a 20 ms sleep each give about 10 s; after that the method returns
        // without saying so.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A call posts its reply before it stops counting as running, so this order misses none.
            if ((client[0] == null || client[0].dispatcher().runningCallsCount() == 0) && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order, each as "
     * [text]"; other leaves add nothing. A layout holding "A" and "B" gives " [A] [B]".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    public void launch() throws Exception {
        TrackingServer server = serve(System.getProperty("data", "stubs/server/data.json"));
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, report(System.getProperty("device", "1"),
                System.getProperty("from", "2026-12-01T00:00:00Z"), System.getProperty("to", "2026-12-01T23:59:59Z"))).setup().get();
        settle();
        String totals = "";
        for (int id : new int[]{R.id.deviceName, R.id.txtAvgSpeed, R.id.txtMaxSpeed, R.id.txtDistance, R.id.txtEngineHr}) {
            totals += texts(report.findViewById(id));
        }
        System.out.println("Totals:" + totals);
        ListView list = report.findViewById(R.id.txtReportView);
        // There is no adapter when the trips never arrived, so no rows are printed.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("Row " + (i + 1) + ":" + texts(list.getAdapter().getView(i, null, list)));
        }
        print();
        String tap = System.getProperty("tap", "full");
        // "full" presses the full-view button. A number N taps row N, counted from 1, if the list
        // has that many rows; parseInt throws for anything else.
        if (tap.equals("full")) {
            report.findViewById(R.id.full_view).performClick();
        } else if (list.getAdapter() != null && list.getAdapter().getCount() >= Integer.parseInt(tap)) {
            list.performItemClick(null, Integer.parseInt(tap) - 1, 0);
        }
        // Null when nothing was started, for example a row number past the end of the list.
        Intent next = shadowOf(report).getNextStartedActivity();
        if (next != null) {
            System.out.println("Tapped " + tap + ": " + next.getComponent().getShortClassName() + " " + next.getExtras());
            DrawTrip map = Robolectric.buildActivity(DrawTrip.class, next).setup().get();
            settle();
            print();
            ToggleButton play = map.findViewById(R.id.play);
            // A map that closed itself, as on an empty route, skips the steps.
            for (String step : map.isFinishing() ? new String[0] : new String[]{"pause", "resume", "up"}) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                print();
                System.out.println("Pressing " + step);
                if (step.equals("up")) {
                    map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
                } else {
                    play.performClick();
                    // The state is printed after each press; the first press pauses and the second
                    // resumes, as DrawTripTest checks through the button's drawable.
                    System.out.println("Play/pause checked (paused): " + play.isChecked());
                }
            }
            // Two more seconds pass after up, so a replay that kept running would still show in
            // the print.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            print();
            System.out.println("Map screen closed: " + map.isFinishing());
        }
        report.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        System.out.println("Report screen closed: " + report.isFinishing());
        server.stop();
    }

    /** Prints the map stand-in's new lines and the newest toast, if one came. */
    private void print() {
        java.util.List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("GoogleMap");
        for (; logLines < lines.size(); logLines++) {
            if (lines.get(logLines).type >= Log.INFO) {
                // Newlines become " / " so each log line prints on one output line.
                System.out.println("Map: " + lines.get(logLines).msg.replace("\n", " / "));
            }
        }
        // Only the newest toast is printed, so if two were shown between prints, the first is
        // skipped.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
