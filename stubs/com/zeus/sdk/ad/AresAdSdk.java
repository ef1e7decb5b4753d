// Stand-in for the Zeus ad SDK: ads always fill, banner and native ad are placeholder views,
// the pay amount is 0 (unpaid) and the other values are the system properties zeus.<key>.
package com.zeus.sdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IAdCallbackListener;

public class AresAdSdk {
  private static final AresAdSdk INSTANCE = new AresAdSdk();
  private IAdCallbackListener listener;
  private View banner;
  private View nativeAd;

  public static AresAdSdk getInstance() {
    return INSTANCE;
  }

  private static void log(String call) {
    Log.i("AresAdSdk", call);
  }

  public void initSdk(Activity activity) {
    log("initSdk " + activity.getClass().getSimpleName());
  }

  public void setAdCallbackListener(IAdCallbackListener listener) {
    this.listener = listener;
  }

  public float getPayAmount() {
    return 0;
  }

  public float getNoAdAmount() {
    return Float.parseFloat(System.getProperty("zeus.no_ad_amount", "0"));
  }

  public boolean isIncludeAd() {
    return Boolean.getBoolean("zeus.include_ad");
  }

  public boolean showAdTip() {
    return Boolean.getBoolean("zeus.ad_tip");
  }

  /**
   * Every callback fires on the caller's thread before the show method returns, in the order
   * SHOW_AD, ON_REWARD (for VIDEO only), then CLOSE_AD; a real ad only closes after the player has
   * seen it.
   */
  private void show(AdType type, String tag) {
    log("show " + type + " " + tag);
    listener.onAdCallback(type, AdCallbackType.SHOW_AD, tag);
    if (type == AdType.VIDEO) {
      listener.onAdCallback(type, AdCallbackType.ON_REWARD, tag);
    }
    listener.onAdCallback(type, AdCallbackType.CLOSE_AD, tag);
  }

  public void showInterstitialAd(Activity activity, String tag) {
    show(AdType.INTERSTITIAL, tag);
  }

  public void showInterstitialVideoAd(Activity activity, String tag) {
    show(AdType.INTERSTITIAL_VIDEO, tag);
  }

  public AdType hasRewardAd(Activity activity, String tag) {
    return AdType.VIDEO;
  }

  public void showRewardAd(Activity activity, String tag) {
    show(AdType.VIDEO, tag);
  }

  private static TextView placeholder(Activity activity, int colour) {
    TextView view = new TextView(activity);
    view.setText("AD");
    view.setTextColor(Color.WHITE);
    view.setBackgroundColor(colour);
    view.setGravity(Gravity.CENTER);
    return view;
  }

  public void showBannerAd(Activity activity, int gravity, String tag) {
    log("show BANNER " + tag);
    closeAd(AdType.BANNER);
    banner = placeholder(activity, Color.BLUE);
    banner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onAdCallback(AdType.BANNER, AdCallbackType.CLICK_AD, "");
      }
    });
    activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150, gravity));
    listener.onAdCallback(AdType.BANNER, AdCallbackType.SHOW_AD, tag);
  }

  public void closeAd(AdType type) {
    log("closeAd " + type);
    if (type == AdType.BANNER && banner != null) {
      ((ViewGroup) banner.getParent()).removeView(banner);
      banner = null;
      listener.onAdCallback(AdType.BANNER, AdCallbackType.CLOSE_AD, "");
    }
  }

  public boolean hasNativeAd(Activity activity, String tag) {
    return true;
  }

  public void showNativeAd(Activity activity, ViewGroup container, String tag) {
    log("showNativeAd " + tag);
    hideNativeAd();
    nativeAd = placeholder(activity, Color.rgb(0, 128, 0));
    container.addView(nativeAd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300, Gravity.CENTER));
  }

  public void hideNativeAd() {
    log("hideNativeAd");
    if (nativeAd != null) {
      ((ViewGroup) nativeAd.getParent()).removeView(nativeAd);
      nativeAd = null;
    }
  }

  public boolean onBackPressed() {
    log("onBackPressed");
    return false;
  }

  public void dispatchTouchEvent(MotionEvent event) {
    log("dispatchTouchEvent " + MotionEvent.actionToString(event.getActionMasked()));
  }

  public void destroy() {
    log("destroy");
  }
}
