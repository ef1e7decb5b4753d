// Stand-in for the Zeus platform SDK: server values are the system properties zeus.<key>,
// billing answers unpaid, redemption codes are refused, each call is logged.
package com.zeus.core.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.callback.RequestCallback;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;

import java.util.ArrayList;
import java.util.Arrays;

public class ZeusPlatform {
  private static final ZeusPlatform INSTANCE = new ZeusPlatform();
  private Activity activity;

  public static ZeusPlatform getInstance() {
    return INSTANCE;
  }

  private static void log(String call) {
    Log.i("ZeusPlatform", call);
  }

  public void init(Activity activity) {
    this.activity = activity;
    log("init " + activity.getClass().getSimpleName());
  }

  public boolean getSwitchState(String key) {
    return Boolean.getBoolean("zeus." + key);
  }

  public String getChannelName() {
    return System.getProperty("zeus.channel", "");
  }

  public String getCustomParam() {
    return System.getProperty("zeus.custom_param", "");
  }

  public void leisureGameSubject() {
    log("leisureGameSubject");
  }

  public boolean canShowPrivacyPolicy() {
    return Boolean.getBoolean("zeus.can_show_privacy_policy");
  }

  public void showPrivacyPolicy(Activity activity) {
    log("showPrivacyPolicy");
    new AlertDialog.Builder(activity).setTitle("Privacy policy")
        .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            setAgreePrivacyPolicy(true);
          }
        }).show();
  }

  public void setAgreePrivacyPolicy(boolean agree) {
    log("setAgreePrivacyPolicy " + agree);
  }

  public void gotoMarket(OnRewardCallback callback) {
    log("gotoMarket");
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    callback.onReward("1");
  }

  public void pay(Activity activity, PayParams params, OnPayListener listener) {
    log("pay " + params);
    // The failure reaches the listener before pay returns, with no payment screen shown; a real
    // payment only reports back after the player acts.
    listener.onPayFailed(-1, "billing unavailable");
  }

  public void queryPayOrderInfo(OnQueryPayOrderListener listener) {
    log("queryPayOrderInfo");
    listener.onQuerySuccess(new ArrayList<PayOrderInfo>());
  }

  public void useCdKey(final String code, final RequestCallback callback) {
    log("useCdKey " + code);
    // The refusal arrives on the main thread after useCdKey returns, without any server request.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onFailed(-1, "invalid code " + code);
      }
    });
  }

  public void exitGame() {
    log("exitGame");
    activity.finish();
  }

  public static class Lifecycle {
    private static void log(String call) {
      Log.i("Lifecycle", call);
    }

    public static void onStart() {
      log("onStart");
    }

    public static void onRestart() {
      log("onRestart");
    }

    public static void onResume() {
      log("onResume");
    }

    public static void onPause() {
      log("onPause");
    }

    public static void onStop() {
      log("onStop");
    }

    public static void onDestroy() {
      log("onDestroy");
    }

    public static void onNewIntent(Intent intent) {
      log("onNewIntent " + intent);
    }

    public static void onConfigurationChanged(Configuration config) {
      log("onConfigurationChanged " + config);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
      log("onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
  }
}
