/*
 * Checks the periodic sending of stored event rows. A local DataServer receives the posts, and a
 * send listener appends "sent n " or "failed n " to heard. Each test advances the main looper by
 * five minutes to start a round, then waits for the listener. Constant.SERVER_URL and the listener
 * are static, so they are set before the Device is built.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.weltazo.constant.Constant;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.inf.OnSendListener;
import com.weltazo.tool.SendDataPool;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.DataServer;

@RunWith(RobolectricTestRunner.class)
public class SendingTest {
    private DataServer server;
    private String heard = "";

    @Before
    public void startServer() throws Exception {
        server = new DataServer();
        // This must be set before the game starts, so every round posts to this server and not to
        // a real address.
        Constant.SERVER_URL = server.url();
        SendDataPool.onSendListener = new OnSendListener() {
            public void onSuccess(int count) {
                // The tests compare exact strings, so the trailing space after each entry is part
                // of the expected value.
                heard += "sent " + count + " ";
            }

            public void onFail(int count) {
                heard += "failed " + count + " ";
            }
        };
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void fiveMinutes() {
        // Robolectric's clock moves on five minutes and every task due in that span runs, which
        // starts one send round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    }

    private static String sendTypes(Device device) {
        String types = "";
        for (PostDateTable row : PostDataDAO.getAll(device.game)) {
            types += row.sendType + " ";
        }
        return types.trim();
    }

    @Test
    public void eventsAreSentEveryFiveMinutes() throws Exception {
        Device device = new Device(Manifest.permission.READ_PHONE_STATE);
        // The expected deviceId in the post is this value.
        Settings.Secure.putString(device.game.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        device.game.statistics.initLongyuan(StatisticsTest.player());
        Device.idle();
        device.game.statistics.onExit();
        fiveMinutes();
        assertTrue(Device.waitFor(() -> !heard.isEmpty()));
        // initLongyuan stores six rows and onExit a seventh, and one round sends all seven in a
        // single post.
        assertEquals("sent 7 ", heard);
        JSONObject received = server.received.get(0);
        assertEquals("ly-sample-appid game android-id-1", received.getString("appId") + " " + received.getString("channel") + " " + received.getString("deviceId"));
        assertEquals(7, received.getJSONArray("data").size());
        // The data array holds each row's JSON as a string, in stored order, so the seventh entry
        // is the exit event.
        assertEquals("exit", new org.json.JSONObject(received.getJSONArray("data").getString(6)).getString("event"));
        // Rows are kept after a successful post and only change their send type to the enum name
        // SUCCESSS.
        assertEquals("SUCCESSS SUCCESSS SUCCESSS SUCCESSS SUCCESSS SUCCESSS SUCCESSS", sendTypes(device));
    }

    @Test
    public void failedRowsAreSentAgainInTheNextRound() throws Exception {
        Device device = new Device();
        // Stopping the server first makes the first round's post fail, so the one exit row is
        // marked FAIL.
        server.stop();
        device.game.statistics.onExit();
        fiveMinutes();
        assertTrue(Device.waitFor(() -> !heard.isEmpty()));
        assertEquals("failed 1 ", heard);
        assertEquals(SendType.FAIL.name(), sendTypes(device));

        // A new server gets a new URL, which is why SERVER_URL is set again; the next round
        // resends the FAIL row.
        server = new DataServer();
        Constant.SERVER_URL = server.url();
        fiveMinutes();
        assertTrue(Device.waitFor(() -> heard.contains("sent")));
        assertEquals("failed 1 sent 1 ", heard);
        assertEquals(SendType.SUCCESSS.name(), sendTypes(device));
    }

    @Test
    public void noRowsNothingIsPosted() throws Exception {
        // Without location permission and with no plugin calls, no rows are stored.
        new Device();
        fiveMinutes();
        // This pause gives a background post time to arrive before the test asserts that none
        // came.
        Thread.sleep(500);
        Device.idle();
        assertEquals("", heard);
        assertTrue(server.received.isEmpty());
    }
}
