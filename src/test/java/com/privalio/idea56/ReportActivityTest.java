/*
 * Robolectric tests of ReportActivity, each against a fresh TrackingServer on
 * stubs/server/data.json. open builds the screen for device 1 from a given start to END and waits
 * in Launch.settle until the replies are in. The tests read the totals' TextViews, the trip rows
 * through Launch.texts, the intent a tap starts, and the toasts that WebServiceCallback and
 * MainApplication show on failure.
 */
package com.privalio.idea56;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tracking.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * The shared end of every range; the full-view test expects it back unchanged.
     */
    private static final String END = "2026-12-01T23:59:59Z";
    private TrackingServer server;

    @Before
    public void serve() throws Exception {
        server = Launch.serve("stubs/server/data.json");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ReportActivity open(String start) throws InterruptedException {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, Launch.report("1", start, END)).setup().get();
        Launch.settle();
        return report;
    }

    private static String text(ReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTotals() throws Exception {
        ReportActivity report = open("2026-12-01T00:00:00Z");
        assertEquals("Caminhão 01", text(report, R.id.deviceName));
        // Speeds show in km/h with two decimals, distance in whole Km, and engine time as hours
        // and minutes.
        assertEquals("24.08 Km/hr", text(report, R.id.txtAvgSpeed));
        assertEquals("64.82 Km/hr", text(report, R.id.txtMaxSpeed));
        assertEquals("2 Km", text(report, R.id.txtDistance));
        assertEquals("0hr 22Min", text(report, R.id.txtEngineHr));
    }

    @Test
    public void listsOneRowPerTripWithLoadingForAMissingAddress() throws Exception {
        ListView list = open("2026-12-01T00:00:00Z").findViewById(R.id.txtReportView);
        assertEquals(2, list.getAdapter().getCount());
        // The row's cells in order: start address, time and date, end address, time and date, then
        // one line of duration, speeds and distance.
        assertEquals(" [Rua Augusta, 100] [08:00 AM] [01/12/2026] [Av. Paulista, 1500] [08:04 AM] [01/12/2026] [Duração :0hr 4Min"
                        + " - Velocidade Média : 24.08 Km/hr - Velocidade máxima : 55.56 Km/hr - Distância : 1 Km]",
                Launch.texts(list.getAdapter().getView(0, null, list)));
        // The second trip has no start address, so its first cell reads Loading... instead.
        assertTrue(Launch.texts(list.getAdapter().getView(1, null, list)).startsWith(" [Loading...] [08:20 AM]"));
    }

    @Test
    public void tappingARowOpensTheMapForThatTrip() throws Exception {
        // Item position 1 is the second trip; its start and end times go to DrawTrip as ISO
        // strings ending in Z.
        ReportActivity report = open("2026-12-01T00:00:00Z");
        ((ListView) report.findViewById(R.id.txtReportView)).performItemClick(null, 1, 1);
        Intent map = shadowOf(report).getNextStartedActivity();
        assertEquals(DrawTrip.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("device_Id"));
        assertEquals("Caminhão 01", map.getStringExtra("name"));
        assertEquals("2026-12-01T08:20:00Z", map.getStringExtra("startTimeMap"));
        assertEquals("2026-12-01T08:23:00Z", map.getStringExtra("endTimeMap"));
    }

    @Test
    public void fullViewOpensTheMapForTheWholeRange() throws Exception {
        ReportActivity report = open("2026-12-01T06:00:00Z");
        report.findViewById(R.id.full_view).performClick();
        Intent map = shadowOf(report).getNextStartedActivity();
        assertEquals(DrawTrip.class.getName(), map.getComponent().getClassName());
        // The full view passes the report's own start and end, not a trip's.
        assertEquals("2026-12-01T06:00:00Z", map.getStringExtra("startTimeMap"));
        assertEquals(END, map.getStringExtra("endTimeMap"));
        assertEquals("1", map.getStringExtra("device_Id"));
    }

    @Test
    public void upArrowClosesTheReport() throws Exception {
        ReportActivity report = open("2026-12-01T00:00:00Z");
        assertTrue(report.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(report.isFinishing());
    }

    @Test
    public void closingWithNoSummaryClosesTheDialog() throws Exception {
        // With the server down the calls fail, and the screen is destroyed after that; the dialog
        // it showed must no longer be showing.
        server.stop();
        ActivityController<ReportActivity> report = Robolectric.buildActivity(ReportActivity.class, Launch.report("1", "2026-12-01T00:00:00Z", END)).setup();
        Launch.settle();
        report.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anErrorReplyIsShownAndFillsNothing() throws Exception {
        // The server rejects "yesterday" with a 400 reply whose body WebServiceCallback shows; the
        // name stays empty and the list gets no adapter.
        ReportActivity report = open("yesterday");
        assertEquals("Erro 400: from is missing or not an ISO-8601 time", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(report, R.id.deviceName));
        assertNull(((ListView) report.findViewById(R.id.txtReportView)).getAdapter());
    }

    @Test
    public void aMissingServerAddressReachesOnFailure() throws Exception {
        // Without the preference, getString returns null, Retrofit rejects a null base address,
        // and the toast shows "null". settle reports its own failure as handled, so this toast is
        // the activity's.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("url").commit();
        ReportActivity report = open("2026-12-01T00:00:00Z");
        assertEquals("Endereço do servidor inválido: null", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(report, R.id.deviceName));
    }
}
