/*
 * Checks against the backend that HttpAction's ride record and device data uploads arrive with
 * their fields. It also checks LocationUtils distances, Crc16Utils checksums, and the task order
 * and shutdown of LinkedTaskThread directly. The upload test registers a scooter first, because
 * both calls carry the device id the backend returned. await turns each listener callback into a
 * blocking step that fails on any error code.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;
import com.drasalin.hiboy.main.util.Crc16Utils;
import com.drasalin.hiboy.main.util.LocationUtils;
import com.lannerix.core.LinkedTaskThread;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** Job 21: HttpAction's record uploads, LocationUtils and Crc16Utils; the Bluetooth library's LinkedTaskThread. */
public class LibraryCallsTest extends AppTestCase {

    @Test
    public void ridingRecordAndDeviceDataReachTheServer() throws Exception {
        loginNewUser();
        // The mac's last three bytes come from the nano clock, so each run registers a new device.
        // Each byte is read from a separate clock call.
        String mac = String.format("C0:AA:00:%02X:%02X:%02X", (System.nanoTime() >> 16) & 0xFF,
                (System.nanoTime() >> 8) & 0xFF, System.nanoTime() & 0xFF);
        BackendServer.addScooter(mac, "Hi_01_" + System.nanoTime(), "11111");
        String deviceId = JSONObject.parseObject(post("/internal/regDevice", "mac=" + mac)).getString("result");

        // The last argument is seconds, and 125 is read back as timeSpend 125000, a factor of
        // 1000.
        await(l -> HttpAction.getInstance().insertRidingRecord(l, 1, deviceId, "114.0579", "22.5431", 125));
        JSONArray rides = JSONObject.parseObject(post("/internal/device/getRidingRecord", "deviceId=" + deviceId))
                .getJSONObject("result").getJSONArray("list");
        assertEquals(1, rides.size());
        assertEquals("114.0579", rides.getJSONObject(0).getString("lon"));
        assertEquals("22.5431", rides.getJSONObject(0).getString("lat"));
        assertEquals(125000L, (long) rides.getJSONObject(0).getLong("timeSpend"));

        await(l -> HttpAction.getInstance().uploadDeviceData(l, 1, deviceId, "1", "[1,2,3]"));
        List<Map<String, String>> uploads = backend.recordUploads(deviceId);
        assertEquals(1, uploads.size());
        assertEquals("1", uploads.get(0).get("deviceType"));
        assertEquals("[1,2,3]", uploads.get(0).get("recordDetails"));
    }

    @Test
    public void distanceBetweenKnownPointsInMetres() {
        // one degree along the equator: 111.195 km on the mean earth radius; Paris to London: 343.6 km
        assertEquals(111195, Long.parseLong(LocationUtils.getDistance(0, 0, 0, 1)), 111195 * 0.005);
        assertEquals(343557, Long.parseLong(LocationUtils.getDistance(48.8566, 2.3522, 51.5074, -0.1278)), 343557 * 0.005);
        // over ten thousand kilometres (written in exponent form as a double); a point to itself, where rounding puts
        // the cosine just above 1
        assertEquals(11110766, Long.parseLong(LocationUtils.getDistance(0, 0, 0, 100)), 11110766 * 0.005);
        // The result has to be exactly the string 0, so it must still parse as a whole number in
        // the rounding case.
        assertEquals("0", LocationUtils.getDistance(-23.5505, -46.6333, -23.5505, -46.6333));
    }

    @Test
    public void linkedTaskThreadRunsTasksInOrderAndStops() throws Exception {
        List<Integer> done = new CopyOnWriteArrayList<>();
        class Worker extends LinkedTaskThread<Integer> {
            @Override
            protected void doSomething(Integer task) {
                done.add(task);
            }

            void stop() {
                // stopThread is protected, so the local subclass exposes it, waiting at most 5000
                // ms.
                stopThread(5000L);
            }
        }
        Worker worker = new Worker();
        for (int i = 1; i <= 3; i++) assertTrue(worker.addTask(i));
        long end = System.currentTimeMillis() + 5000;
        while (done.size() < 3 && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(Arrays.asList(1, 2, 3), done);
        long start = System.nanoTime();
        worker.stop();
        assertTrue(System.nanoTime() - start < 2_000_000_000L);   // the worker ended and said so before the timeout
    }

    @Test
    public void crcIsCrc16ModbusOfItsInput() {
        // CRC-16/MODBUS (reflected 0xA001, start 0xFFFF): check value of "123456789" is 0x4B37
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        int[] values = new int[check.length];
        // crc16 takes ints, so each ASCII byte is widened; the digits are all below 0x80, so no
        // sign extension happens.
        for (int i = 0; i < check.length; i++) values[i] = check[i];
        assertEquals(0x4B37, Crc16Utils.crc16(values));
        // the standard Modbus read request 01 03 00 00 00 0A is framed with C5 CD
        assertArrayEquals(new byte[]{1, 3, 0, 0, 0, 0x0A, (byte) 0xC5, (byte) 0xCD},
                Crc16Utils.getData(new byte[]{1, 3, 0, 0, 0, 0x0A}));
    }

    private interface Call {
        void start(HttpResponseListener listener);
    }

    /** Runs one HttpAction call and waits for its listener; fails on a server error. */
    private static void await(Call call) {
        // The reference stays null until a callback fires. Any value other than "ok" is the error
        // code, which then appears in the assertion failure.
        AtomicReference<String> outcome = new AtomicReference<>();
        call.start(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int requestCode, Object data) {
                outcome.set("ok");
            }

            @Override
            public void doResponseFalse(int requestCode, String errCode) {
                outcome.set(errCode);
            }
        });
        waitFor(() -> outcome.get() != null);
        assertEquals("ok", outcome.get());
    }
}
