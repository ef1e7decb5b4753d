// Stand-in for the Zeus analytics SDK: logs each event with its values.
package com.zeus.analytics.api;

import android.util.Log;

import com.zeus.analytics.entity.PayEvent;

import java.util.Map;

public class ZeusAnalytics {
  private static final ZeusAnalytics INSTANCE = new ZeusAnalytics();

  public static ZeusAnalytics getInstance() {
    return INSTANCE;
  }

  private static void log(String call) {
    Log.i("ZeusAnalytics", call);
  }

  public void customEvent(String name) {
    log("customEvent " + name);
  }

  public void customEventValue(String label, Map<String, String> params, int value) {
    log("customEventValue " + label + " " + params + " " + value);
  }

  public void onLevelStart(String level, String mode) {
    log("onLevelStart " + level + " " + mode);
  }

  public void onLevelFailed(String level) {
    log("onLevelFailed " + level);
  }

  public void onLevelFinish(String level) {
    log("onLevelFinish " + level);
  }

  public void onUnlockLevel(String level) {
    log("onUnlockLevel " + level);
  }

  public void payEvent(PayEvent event) {
    log("payEvent " + event);
  }
}
