package com.privalio.idea56;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.privalio.idea56.Model.Position;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import tracking.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class DrawTripTest {
    private TrackingServer server;

    @Before
    public void serve() throws Exception {
        server = Launch.serve("stubs/server/data.json");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static DrawTrip open(String day) throws InterruptedException {
        // These are the extras DrawTrip reads: the device id as the string "1", the marker title,
        // and a range from 00:00:00Z to 23:59:59Z of the given day.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawTrip.class).putExtra("device_Id", "1")
                .putExtra("name", "Caminhão 01").putExtra("startTimeMap", day + "T00:00:00Z").putExtra("endTimeMap", day + "T23:59:59Z");
        DrawTrip map = Robolectric.buildActivity(DrawTrip.class, intent).setup().get();
        Launch.settle();
        return map;
    }

    /** What the map stand-in was asked to show. */
    private static List<String> shown() {
        return ShadowLog.getLogsForTag("GoogleMap").stream().filter(line -> line.type >= Log.INFO)
                .map(line -> line.msg).collect(Collectors.toList());
    }

    private static long moves() {
        // Counts the logged changes of the device's marker, which the replay makes once per step.
        return shown().stream().filter(line -> line.startsWith("marker Caminhão 01 changed")).count();
    }

    private static void waitSeconds(int seconds) {
        // Runs every task due within that many seconds of fake time, so one-second timers fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void drawsTheRouteItsEndsAndFitsTheCamera() throws Exception {
        open("2026-12-01");
        assertTrue(shown().contains("marker added: Ponto de partida at (-23.5614, -46.6558): null"));
        assertTrue(shown().contains("marker added: Ponto de parada at (-23.549, -46.637): null"));
        assertTrue(shown().contains("line added: 10 points, width 5.0, colour #ff000000"));
        assertTrue(shown().contains("camera to (-23.5552, -46.6464), zoom 15.0, bearing 0.0"));
    }

    @Test
    public void anEmptyRouteSaysNoDataAndCloses() throws Exception {
        DrawTrip map = open("2026-12-02");
        assertEquals("No Data...!", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }

    @Test
    public void eventsBecomeMarkersWithTheirInfoWindow() throws Exception {
        open("2026-12-01");
        assertTrue(shown().contains("marker added: Caminhão 01 at (-23.56, -46.654): Evento: Ignição ligada\nVelocidade: 27.8 km/h\n"
                + "Atualizado: 01-12-2026 08:01:00 AM\nEndereço: Av. Paulista, 500"));
        assertTrue(shown().contains("marker added: Caminhão 01 at (-23.558, -46.65): Evento: Alarm sos\nVelocidade: 55.6 km/h\n"
                + "Atualizado: 01-12-2026 08:02:00 AM\nEndereço: Av. Paulista, 800"));
        assertTrue(shown().contains("marker added: Caminhão 01 at (-23.549, -46.637): Evento: Ignição desligada\nVelocidade: 0.0 km/h\n"
                + "Atualizado: 01-12-2026 08:23:00 AM\nEndereço: Praça Roosevelt, 10"));
        assertTrue(shown().contains("info window: [Caminhão 01] [velocidade: 0.0 km/h\nAtualizado: 01-12-2026 08:00:00 AM\n"
                + "Endereço: Rua Augusta, 100]"));
    }

    @Test
    public void anotherEventTypeAddsNoMarker() throws Exception {
        DrawTrip map = open("2026-12-01");
        int before = shown().size();
        // Gson's fromJson reads leniently, so the single quotes parse. This event type is not one
        // that gets drawn, so the log must not grow at all.
        map.drawMarker(new Gson().fromJson("{'latitude': 1, 'longitude': 2, 'speed': 3, 'fixTime': '2026-12-01T08:00:00.000+00:00',"
                + " 'attributes': {}}", Position.class), "deviceOnline");
        assertEquals(before, shown().size());
    }

    @Test
    public void stopsBecomeMarkersWithTheirDuration() throws Exception {
        open("2026-12-01");
        // The stop's duration in milliseconds shows as hours and minutes: 960000 ms is 0hr 16Min.
        assertTrue(shown().contains("marker added: Caminhão 01 at (-23.555, -46.644): Evento: Veículo Parado\nDuração: 0hr 16Min\n"
                + "Atualizado: 01-12-2026 08:04:00 AM\nEndereço: Av. Paulista, 1500"));
    }

    @Test
    public void replayMovesOnePointASecondAndPausesAndResumes() throws Exception {
        DrawTrip map = open("2026-12-01");
        ToggleButton play = map.findViewById(R.id.play);
        assertTrue(shown().contains("marker added: Caminhão 01 at (-23.5614, -46.6558): velocidade: 0.0 km/h\n"
                + "Atualizado: 01-12-2026 08:00:00 AM\nEndereço: Rua Augusta, 100"));
        // After one second the first step moves the marker to the second point, and the camera
        // follows with a bearing of 45.
        waitSeconds(1);
        assertEquals(1, moves());
        assertTrue(shown().contains("camera to (-23.56, -46.654), zoom 15.0, bearing 45.0"));
        play.performClick();
        assertEquals(R.drawable.play_button, shadowOf(play.getBackground()).getCreatedFromResId());
        waitSeconds(3);
        assertEquals(1, moves());
        play.performClick();
        assertEquals(R.drawable.pause_button, shadowOf(play.getBackground()).getCreatedFromResId());
        // The line has 10 points and the marker starts on the first, so 9 moves reach the last one
        // and the remaining seconds add none.
        waitSeconds(10);
        assertEquals(9, moves());
        assertTrue(shown().get(shown().size() - 3).endsWith("08:23:00 AM\nEndereço: Praça Roosevelt, 10"));
        play.performClick();
        // Pausing and resuming after the end doesn't restart the replay.
        play.performClick();
        waitSeconds(2);
        assertEquals(9, moves());
    }

    @Test
    public void upArrowClosesTheMapAndStopsTheReplay() throws Exception {
        DrawTrip map = open("2026-12-01");
        assertTrue(map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(map.isFinishing());
        // Time passes after the screen closes, yet no step moves the marker.
        waitSeconds(3);
        assertEquals(0, moves());
    }
}
