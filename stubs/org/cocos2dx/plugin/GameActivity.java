// Stand-in for the cocos2d-x game's activity: sets up PluginWrapper, starts the statistics SDK,
// creates both plugins and hands them the activity's results, as a game does.
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GameActivity extends Activity {
    public PhotoAndroid photo;
    public StatisticsLongyuan statistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginWrapper.init(this);
        StatisticsLongyuan.doInit("game");
        photo = new PhotoAndroid(this);
        statistics = new StatisticsLongyuan(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        photo.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photo.onRequestPermissionsResult(requestCode, permissions, grantResults);
        statistics.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
