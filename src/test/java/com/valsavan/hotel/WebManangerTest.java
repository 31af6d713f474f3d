/*
 * Checks WebMananger's callback contract with real HTTPS to the local HotelService. Each send
 * carries a bizCode and should end in OnReceive with the reply text or in OnSend with
 * ERROR_FAILED, tagged with that code. Callbacks are queued so the test thread can wait for each
 * result in turn.
 */
package com.valsavan.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valsavan.hotel.httpcomm.ERRORCode;
import com.valsavan.hotel.httpcomm.IWebMsgCallBack;
import com.valsavan.hotel.httpcomm.WebMananger;

import hotelservice.HotelService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HotelTestRunner.class)
public class WebManangerTest {

    private static final String SERVICE = "https://www.hotelservice.example/";

    @Test
    public void repliesReachOnReceiveAndFailuresOnSend() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        WebMananger manager = new WebMananger(false, new IWebMsgCallBack() {
            public void OnReceive(int bizCode, String data) {
                results.add(bizCode + " " + data);
            }

            public void OnSend(int bizCode, long errorCode) {
                results.add(bizCode + " failed " + errorCode);
            }
        });
        // A three-byte file is enough for the package the server is started with.
        Path tiny = Files.createTempFile("tiny", ".apk");
        Files.write(tiny, new byte[] {1, 2, 3});
        manager.start();

        // No server is running yet, so this send should fail.
        manager.send(SERVICE + "CheckAppVersion.html?appName=com.jjt.hotel", 1);
        assertEquals("1 failed " + ERRORCode.ERROR_FAILED, results.poll(10, TimeUnit.SECONDS));

        HotelService service = new HotelService("1.1", tiny);
        try {
            manager.send(SERVICE + "CheckAppVersion.html?appName=com.jjt.hotel", 2);
            // The reply body arrives as text, exactly as HotelService writes it.
            assertEquals("2 {\"version\":\"1.1\"}", results.poll(10, TimeUnit.SECONDS));
            manager.send(SERVICE + "Missing.html", 3);
            assertEquals("3 failed " + ERRORCode.ERROR_FAILED, results.poll(10, TimeUnit.SECONDS));
            manager.send(SERVICE + "UpdateApp.html?appName=com.jjt.hotel&version=1.1", 4);
            // Even with the server up, the UpdateApp reply is expected through OnSend as a
            // failure.
            assertEquals("4 failed " + ERRORCode.ERROR_FAILED, results.poll(10, TimeUnit.SECONDS));
        } finally {
            service.stop();
        }
        manager.stop();
        // After stop, a send should produce no callback at all, checked over 1 s.
        manager.send(SERVICE + "Missing.html", 5);
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }
}
