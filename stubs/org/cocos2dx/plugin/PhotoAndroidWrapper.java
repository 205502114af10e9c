// Stand-in for plugin-x's PhotoAndroidWrapper: in a game it hands a photo result to the game's
// native code; here it logs it and keeps the last one for the game's part to read.
package org.cocos2dx.plugin;

import android.util.Log;

public class PhotoAndroidWrapper {
    public static int lastCode = -1;
    public static String lastMessage;

    public static void onPhotoResult(InterfacePhoto plugin, int code, String message) {
        Log.i("PhotoAndroidWrapper", "onPhotoResult " + code + " " + message);
        lastCode = code;
        lastMessage = message;
    }
}
