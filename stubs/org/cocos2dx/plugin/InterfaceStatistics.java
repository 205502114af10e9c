// Stand-in for plugin-x's statistics plugin interface: the methods the game calls on StatisticsLongyuan.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceStatistics {
    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
    public void setDebugMode(boolean debug);
    public String getSDKVersion();
    public String getPluginVersion();
    public void login();
    public void logout();
}
