// Stand-in for Zeus remote config: the server's values are the system properties zeus.<key>.
package com.zeus.config.api;

public class ZeusRemoteConfig {
  private static final ZeusRemoteConfig INSTANCE = new ZeusRemoteConfig();

  public static ZeusRemoteConfig getInstance() {
    return INSTANCE;
  }

  public boolean getBoolean(String key) {
    return Boolean.getBoolean("zeus." + key);
  }

  public String getString(String key) {
    return System.getProperty("zeus." + key, "");
  }
}
