/*
 * Checks which events the statistics plugin stores, and with which fields, by reading the rows
 * back through PostDataDAO. A shadow geocoder puts every position in Shanghai, China, and a new
 * Device per test starts the game fresh. Most plugin calls need a looper idle before their rows
 * appear. The last test also checks the per-appid summary JournalTool writes to a file.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.weltazo.database.dao.AppIdDAO;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.tool.Gamer;
import com.weltazo.tool.JournalTool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatisticsTest.OnePlaceGeocoder.class)
public class StatisticsTest {
    /** The device's geocoder: every position is in Shanghai. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.CHINA);
            place.setCountryName("China");
            place.setLocality("Shanghai");
            return List.of(place);
        }
    }

    /** The stored events' data, in order. */
    static List<JSONObject> rows() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (PostDateTable row : PostDataDAO.getAll(RuntimeEnvironment.getApplication())) {
            // Each row's data column is parsed as JSON, in the order getAll returns them.
            rows.add(new JSONObject(row.getData()));
        }
        return rows;
    }

    static String events() throws Exception {
        String events = "";
        for (JSONObject row : rows()) {
            events += row.getString("event") + " ";
        }
        return events.trim();
    }

    static JSONObject player() throws Exception {
        // townhallLevel is given as the string "7" but is read back from the level row as the int
        // 7.
        return new JSONObject().put("accountId", "p1").put("townhallLevel", "7").put("zoneId", "z3").put("roleCreateChannel", "ios");
    }

    private static void moveTo(Device device) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        // Delivers the fix to listeners on the network provider, where the plugin is waiting.
        shadowOf((LocationManager) device.game.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void initStoresTheAppIdAndALocationBecomesARow() throws Exception {
        Device device = new Device(Manifest.permission.ACCESS_FINE_LOCATION);
        // init stores "ly-sample-appid" while the game starts, before any plugin call.
        assertEquals("ly-sample-appid", AppIdDAO.getAll(device.game).get(0).getAppid());
        moveTo(device);
        Device.idle();
        // The second move adds no row: the plugin takes one place and then stops its updates.
        moveTo(device); // one place is asked for, then the updates stop
        Device.idle();
        assertEquals("location", events());
        assertEquals("China Shanghai", rows().get(0).getString("country") + " " + rows().get(0).getString("city"));
        assertEquals("ly-sample-appid", PostDataDAO.getAll(device.game).get(0).appId);
    }

    @Test
    public void withoutLocationPermissionInitAsksAndStartsOnceGranted() throws Exception {
        Device device = new Device();
        // Granting the request the game made at start is enough for location updates to begin.
        assertEquals(Gamer.LOCATION_PERMISSION, device.answerPermission(true));
        moveTo(device);
        Device.idle();
        assertEquals("location", events());
    }

    @Test
    public void initLongyuanRecordsLoginAndProfileOnce() throws Exception {
        Device device = new Device();
        device.game.statistics.initLongyuan(player());
        device.game.statistics.initLongyuan(player());
        // Neither a repeat call nor a new plugin instance with another account adds rows, so the
        // six events are stored once.
        new StatisticsLongyuan(device.game).initLongyuan(player().put("accountId", "p2").put("zoneId", null));
        Device.idle();
        assertEquals("login gender age level gameServer accountType", events());
        // Rows follow the event order, so index 3 is level and index 4 is gameServer.
        JSONObject level = rows().get(3);
        assertEquals("p1 7", level.getString("accountId") + " " + level.getInt("level"));
        assertEquals("z3", rows().get(4).getString("gameServer"));
    }

    @Test
    public void configDeveloperInfoRecordsPurchasesAndLogoutOnly() throws Exception {
        Device device = new Device();
        Hashtable<String, String> info = new Hashtable<>();
        info.put("type", "buyGift");
        info.put("giftId", "gems");
        // gameCurrencyType 1 gives CNY and 2 gives USD; payAmount "30" is stored as the int 30.
        info.put("gameCurrencyType", "1");
        info.put("payAmount", "30");
        info.put("transactionId", "t1");
        device.game.statistics.configDeveloperInfo(info);
        Device.idle();
        info.put("gameCurrencyType", "2");
        device.game.statistics.configDeveloperInfo(info);
        Device.idle();
        // An unknown type stores nothing, while logout stores a row.
        info.put("type", "other");
        device.game.statistics.configDeveloperInfo(info);
        Device.idle();
        info.put("type", "logout");
        device.game.statistics.configDeveloperInfo(info);
        Device.idle();
        assertEquals("buyGift buyGift logout", events());
        assertEquals("CNY 30 gems t1", rows().get(0).getString("currency") + " " + rows().get(0).getInt("amount") + " "
                + rows().get(0).getString("giftId") + " " + rows().get(0).getString("transactionId"));
        assertEquals("USD", rows().get(1).getString("currency"));
    }

    @Test
    public void onExitRecordsTheExit() throws Exception {
        new Device().game.statistics.onExit();
        // onExit stores its row without a looper idle, unlike the other calls.
        assertEquals("exit", events());
    }

    @Test
    public void journalCountsTheRowsAndTheEventsSeen() throws Exception {
        Device device = new Device();
        device.game.statistics.initLongyuan(player());
        Device.idle();
        device.game.statistics.onExit();
        AppIdDAO.save(device.game, "second-appid");
        // Adds a second app id with one waiting exit row, so the journal reports two groups.
        PostDataDAO.save(device.game, new PostDateTable(0, "second-appid", "game", "{\"event\":\"exit\"}", SendType.WAIT));
        JournalTool journal = new JournalTool(device.game, false);
        journal.startJournal();
        // startJournal must run before journalToLocal, which writes JournalLog.text to the
        // external files folder.
        journal.journalToLocal();
        String text = new String(Files.readAllBytes(new File(device.game.getExternalFilesDir(null), "JournalLog.text").toPath()), "UTF-8");
        // 8 is the first app id's 7 rows plus the second's 1.
        assertTrue(text, text.contains("本次统计数据总条数为：8 条"));
        // None of the rows have been posted, so success and fail are 0 and all 7 are still unsent.
        assertTrue(text, text.contains("ly-sample-appid:\n本次统计数据条数为：7\n本次截止成功： 0条\n本次截止失败： 0条\n还有： 7条未发送"));
        assertTrue(text, text.contains("接入事件有:\nlogin(1)|gender(1)|age(1)|level(1)|gameServer(1)|accountType(1)|exit(1)|\n"));
        // Events never seen for an app id are listed separately from the seen ones, which carry
        // counts.
        assertTrue(text, text.contains("未接入事件有:\nbuyGift | logout | location | \n"));
        assertTrue(text, text.contains("second-appid:\n本次统计数据条数为：1\n本次截止成功： 0条\n本次截止失败： 0条\n还有： 1条未发送（PS：详情将最后打印）\n"
                + "接入事件有:\nexit(1)|\n未接入事件有:\nlogin | gender | age | level | gameServer | accountType | buyGift | logout | location | \n"));
    }
}
