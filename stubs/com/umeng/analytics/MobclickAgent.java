// Stand-in for Umeng's analytics agent: logs each event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
  public static void onEvent(Context context, String eventId) {
    // Only logs; Umeng's onEvent records the event for its analytics.
    Log.i("MobclickAgent", "onEvent " + eventId);
  }
}
