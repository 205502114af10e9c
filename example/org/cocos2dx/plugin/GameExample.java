/*
 * Drives the plugin end to end under Robolectric: it points Constant.SERVER_URL at a local
 * DataServer, starts an UploadHost and installs an OnSendListener that appends a line to heard. It
 * then records statistics through initLongyuan, takes a photo answered with a generated JPEG, and
 * uploads that file with a hand-built token. Finally it advances the main looper and waits for the
 * listener. PhotoAndroidWrapper's static lastCode and lastMessage carry each photo call's outcome
 * from one step to the next, so the steps must stay in this order.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.ExifInterface;
import android.os.Looper;

import com.qiniu.android.utils.UrlSafeBase64;
import com.weltazo.constant.Constant;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.inf.OnSendListener;
import com.weltazo.tool.SendDataPool;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.DataServer;
import servers.UploadHost;

/** The start: the game's part, on the stand-ins of the data server and the upload host. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        DataServer dataServer = new DataServer();
        // Set first, before initLongyuan, so any later read of Constant.SERVER_URL sees the local
        // DataServer's address.
        Constant.SERVER_URL = dataServer.url();
        UploadHost uploadHost = new UploadHost(Files.createTempDirectory("qiniu").toFile(), 80, 8888);
        Device device = new Device(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        StringBuilder heard = new StringBuilder();
        SendDataPool.onSendListener = new OnSendListener() {
            public void onSuccess(int count) {
                heard.append(count + " events sent");
            }

            public void onFail(int count) {
                heard.append(count + " events failed");
            }
        };

        device.game.statistics.initLongyuan(new JSONObject().put("accountId", "player1").put("townhallLevel", "5")
                .put("zoneId", "zone1").put("roleCreateChannel", "android"));
        Device.idle();
        System.out.println("statistics: " + PostDataDAO.getAll(device.game).size() + " events recorded");

        device.game.photo.takePhoto2();
        device.answer(Device.jpeg(640, 480, ExifInterface.ORIENTATION_ROTATE_90), null);
        // The message left by takePhoto2 is reused below as the Path entry for the upload.
        String path = PhotoAndroidWrapper.lastMessage;
        System.out.println("takePhoto2: result " + PhotoAndroidWrapper.lastCode + ", " + path);

        Hashtable<String, String> info = new Hashtable<>();
        info.put("Upload", "127.0.0.1|127.0.0.1|127.0.0.1|127.0.0.1");
        device.game.photo.configDeveloperInfo(info);
        info.put("Path", path);
        info.put("Key", "avatar/player1.jpg");
        // Token is "ak:sign:" plus URL-safe Base64 of a JSON policy whose deadline is one hour
        // ahead in seconds: with the clock at 1,000,000 ms the deadline is 1000 + 3600 = 4600.
        info.put("Token", "ak:sign:" + UrlSafeBase64.encodeToString("{\"scope\":\"avatars\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}"));
        device.game.photo.uploadPhoto(info);
        Device.waitFor(() -> PhotoAndroidWrapper.lastCode != 0);
        System.out.println("uploadPhoto: result " + PhotoAndroidWrapper.lastCode);

        // Advances the main looper's clock by five minutes so tasks posted with delays up to that
        // long run, then waits until the listener has written to heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Device.waitFor(() -> heard.length() > 0);
        System.out.println("statistics: " + heard + "; the data server received " + dataServer.received);
        uploadHost.stop();
        dataServer.stop();
    }
}
