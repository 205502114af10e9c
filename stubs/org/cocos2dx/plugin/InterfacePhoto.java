// Stand-in for plugin-x's photo plugin interface: the methods the game calls on PhotoAndroid.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfacePhoto {
    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
    public void takePicture(int size);
    public void takePhoto2();
    public void selectPhoto(int size);
    public void selectPhoto2();
    public void uploadPhoto(Hashtable<String, String> cpInfo);
    public void copyPhoto(String path);
    public void setDebugMode(boolean debug);
    public String getSDKVersion();
    public String getPluginVersion();
}
