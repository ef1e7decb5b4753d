/*
 * Hosts a Unity game on Android: its public methods wrap the platform, ad, analytics and
 * remote-config SDK calls, and results go back through sendMessage to the Unity object named
 * Callback. onCreate runs initSdk, which registers the ad listener that turns ad events into
 * messages. One Handler drives an idle timer: user interaction and onResume re-arm it, while
 * showRewardAd and onStop cancel it. When the timer fires, an interstitial is shown unless the
 * paid amount has reached the no-ad threshold. Purchases report back through this activity's
 * OnPayListener methods, and the first resume queries pay orders so that getPendingProduct can
 * return the first order's product id.
 */
package com.ixtafen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zeus.analytics.api.ZeusAnalytics;
import com.zeus.analytics.entity.PayEvent;
import com.zeus.config.api.ZeusRemoteConfig;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.callback.RequestCallback;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IAdCallbackListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity implements OnPayListener {
  private SharedPreferences pref;
  /**
   * True only until the first onResume, so the pay order query runs once per activity instance.
   */
  private boolean checkPay = true;
  /**
   * Static, so it is shared by every instance of the activity; while true, further redemption
   * requests are dropped.
   */
  private static boolean busying;
  /**
   * Created with the no-argument constructor during activity construction, so its runnables run on
   * the main thread; the idle timer is its only user here.
   */
  private Handler handler = new Handler();
  /**
   * Stays empty until the order query returns at least one order.
   */
  private String pendingProduct = "";
  public void use(String type, int num, double price) { }

  private void initSdk() {
      // 初始化SDK
      ZeusPlatform.getInstance().init(this);
      // 初始化广告SDK
      AresAdSdk.getInstance().initSdk(this);
      // 设置广告回调监听器，获取广告回调
      AresAdSdk.getInstance().setAdCallbackListener(new IAdCallbackListener() {

          // Banner clicks and closes and interstitial-video shows get their own messages; every
          // other event except rewards is dropped.
          @Override
          public void onAdCallback(AdType adType, AdCallbackType callbackType, String msg) {
              if (adType == AdType.BANNER) { //banner广告
                  if (callbackType == AdCallbackType.CLICK_AD) { //Banner广告点击回调事件
                      sendMessage("OnBannerClick", "");
                  } else if (callbackType == AdCallbackType.CLOSE_AD) {//Banner广告关闭回调事件
                      sendMessage("OnBannerClose", "");
                  }
              }else if (adType == AdType.INTERSTITIAL_VIDEO){//插屏视频广告
                  if(callbackType == AdCallbackType.SHOW_AD){ //插屏视频广告展示回调事件
                      sendMessage("OnInterstitialVideoShow", "");
                  }
              }

              // A reward sends OnReward with an empty argument whatever the ad type, since both
              // type branches fall through to the same message.
              if (callbackType == AdCallbackType.ON_REWARD) { //广告奖励回调事件
                  if (adType == AdType.VIDEO) {//激励视频广告

                  } else if (adType == AdType.INTERSTITIAL) {//插屏广告

                  }
                  sendMessage("OnReward", "");
              }
          }
      });
  }

  @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // 处理音量增加的按键事件
            onAudioStreamVolumeChanged(true);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // 处理音量减少的按键事件
            onAudioStreamVolumeChanged(false);
        }
        // The key is still passed to the base class, so the default volume handling runs and its
        // result is returned.
        return super.onKeyDown(keyCode, event);
    }

    private void onAudioStreamVolumeChanged(boolean up) {
        sendMessage("OnVolumeChanged", up ? "+" : "-");
    }

  public void onEvent(String name) {
      ZeusAnalytics.getInstance().customEvent(name);
  }

  public void onEventValue(String label, int value) {
      ZeusAnalytics.getInstance().customEventValue(label, new HashMap<String, String>(), value);
  }

  public void startLevel(String level) {
      ZeusAnalytics.getInstance().onLevelStart(level, "main");
  }

  public void failLevel(String level) {
      ZeusAnalytics.getInstance().onLevelFailed(level);
  }

  public void finishLevel(String level) {
      ZeusAnalytics.getInstance().onLevelFinish(level);
  }

  public boolean isNoAd() {
        // Compares the two SDK amounts; for example, a pay amount of 12 against a no-ad amount of
        // 6 returns true, which disables the idle interstitial.
        return getPayAmount() >= getNoAdAmount();
    }

  public float getPayAmount() {
      return AresAdSdk.getInstance().getPayAmount();
  }

  public float getNoAdAmount() {
      return AresAdSdk.getInstance().getNoAdAmount();
  }

  public boolean isIncludeAd() {
      return AresAdSdk.getInstance().isIncludeAd();
  }

  public boolean showAdTip() {
      return AresAdSdk.getInstance().showAdTip();
  }

  public void showInterstitialVideoAd(String restricTag) {
      AresAdSdk.getInstance().showInterstitialVideoAd(this, restricTag);
  }

  public void showInterstitialAd(String restricTag) {
      AresAdSdk.getInstance().showInterstitialAd(this, restricTag);
  }

  public void showBanner() {
      AresAdSdk.getInstance().showBannerAd(this, Gravity.BOTTOM, "main");
  }

  public void hideBanner() {
      AresAdSdk.getInstance().closeAd(AdType.BANNER);
  }

  public boolean hasNativeAd() {
      return AresAdSdk.getInstance().hasNativeAd(this, "list");
  }

  public void showNativeAd() {
      AresAdSdk.getInstance().showNativeAd(this, mUnityPlayer, "list");
  }

  public void hideNativeAd() {
      AresAdSdk.getInstance().hideNativeAd();
  }

  public boolean hasRewardAd(String restricTag) {
      // Needs both the platform switch incentive_ad_2 to be on and the ad SDK to report some ad
      // type other than NONE for the tag.
      return isEnabled("incentive_ad_2") && AresAdSdk.getInstance().hasRewardAd(this, restricTag) != AdType.NONE;
  }

  public void showRewardAd(String restricTag) {
      AresAdSdk.getInstance().showRewardAd(this, restricTag);
      // Cancels any pending idle interstitial so it does not fire while the reward ad is up; the
      // next interaction re-arms it.
      stopIdleAction();
  }

  public void launchLeisure() {
      ZeusPlatform.getInstance().leisureGameSubject();
  }

  public void launchShare(String imageName) {
      // On API 23 and above the image is addressed through a content URI built from the
      // authorities string resource and the share path; below that it is a file URI in the cache
      // directory returned by getFileDir.
      Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Uri.parse("content://" + this.getString(R.string.authorities) + "/share/" + imageName) : Uri.fromFile(new File(this.getFileDir(), imageName));
      // The MIME type is picked from the name's ending: shot.png gives image/png, while shot.jpg
      // or any other name gives image/jpeg.
      startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, imageUri).setType("image/" + (imageName.endsWith("png") ? "png" : "jpeg")), null));
  }

  public boolean backPressed() {
        return AresAdSdk.getInstance().onBackPressed();
  }

  public void onUnlockLevel(String label) {
      ZeusAnalytics.getInstance().onUnlockLevel(label);
  }

  public void launchPrivatePolicy() {
    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/service/privacy.html")));
  }

  public void launchTerms() {
    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/service/contract.html")));
  }

  public void launchFeedbackEmail() {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@studio.example", null));
    // Starts the mail intent only when some activity resolves it, so a device without a mail
    // handler does nothing instead of throwing ActivityNotFoundException.
    if (this.getPackageManager().resolveActivity(intent, 0) != null) {
      this.startActivity(intent);
    }
  }

  public void launchShare() {
      // The shared text ends with the platform's custom parameter.
      String text = "分享你一款超有趣的脑筋急转弯游戏 " + ZeusPlatform.getInstance().getCustomParam();
      this.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain"), null));
  }

  public String getFileDir() {
      return this.getCacheDir().getAbsolutePath();
  }

  public void showPrivateDialog() {
      // When the platform cannot show its policy dialog, agreement is recorded directly.
      if (ZeusPlatform.getInstance().canShowPrivacyPolicy()) {
          ZeusPlatform.getInstance().showPrivacyPolicy(this);
      } else {
          ZeusPlatform.getInstance().setAgreePrivacyPolicy(true);
      }
  }

  public void sendUmengEvent(final String eventId) {
    // The analytics call is posted to the UI thread, not run on the caller's thread.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MobclickAgent.onEvent(MainActivity.this, eventId);
      }
    });
  }

  public void gotoMarket() {
      ZeusPlatform.getInstance().gotoMarket(new OnRewardCallback() {
          @Override
          public void onReward(String number) {
              // The reward number from the platform is forwarded unchanged.
              sendMessage("OnRateReward", number);
          }
      });
  }

  public boolean getRemoteConfigBool(String key) {
      return ZeusRemoteConfig.getInstance().getBoolean(key);
  }

  public String getRemoteConfig(String key) {
      return ZeusRemoteConfig.getInstance().getString(key);
  }

  public String getChannelName() {
    return ZeusPlatform.getInstance().getChannelName();
  }

    // Shows an interstitial after 30 seconds without user interaction
    private void resetIdleAction() {
        // Clearing all handler callbacks first leaves at most one pending idle runnable, so rapid
        // interactions keep pushing the deadline back.
        if (!isNoAd()) {
            stopIdleAction();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the timer fires because a purchase made during the wait can
                    // lift the pay amount over the threshold.
                    if (!isNoAd()) {
                        showInterstitialAd("noaction");
                    }
                }
            }, 30000L);
        }
    }

    private static void sendMessage(String method, String arg) {
        // A null argument is sent as an empty string.
        UnityPlayer.UnitySendMessage("Callback", method, arg == null ? "" : arg);
    }

    private void stopIdleAction() {
      // A null token removes every callback and message on this handler.
      handler.removeCallbacksAndMessages(null);
    }

    @Override
  public void onUserInteraction() {
      super.onUserInteraction();
        resetIdleAction();
    }

    @Override
  protected void onCreate(Bundle savedInstanceState) {
      // The cutout field exists only from API 28; it is set before super.onCreate so the window
      // keeps content out of the display cutout from the start.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          WindowManager.LayoutParams attributes = getWindow().getAttributes();
          attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
          getWindow().setAttributes(attributes);
      }
      super.onCreate(savedInstanceState);
      initSdk();
  }

  @Override
    public void onStart() {
        ZeusPlatform.Lifecycle.onStart();
        super.onStart();
    }

  @Override
    public void onNewIntent(Intent intent) {
        ZeusPlatform.Lifecycle.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ZeusPlatform.Lifecycle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZeusPlatform.Lifecycle.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
  public void onResume() {
    ZeusPlatform.Lifecycle.onResume();
    super.onResume();
    // The flag is cleared before the query starts, so later resumes skip it even if this query
    // fails; a failure is ignored.
    if (checkPay) {
        checkPay = false;
        ZeusPlatform.getInstance().queryPayOrderInfo(new OnQueryPayOrderListener() {
            @Override
            public void onQuerySuccess(List<PayOrderInfo> orderList) {
                if (!orderList.isEmpty()) {
                    // Only the first order's product id is kept; an empty list leaves the field
                    // unchanged.
                    pendingProduct = orderList.get(0).getProductId();
                }
            }

            @Override
            public void onQueryFailed(int code, String errorMsg) {
            }
        });
    }
      // Each resume arms the idle timer even before any touch.
      resetIdleAction();
  }

  @Override
  public void onPause() {
      ZeusPlatform.Lifecycle.onPause();
      super.onPause();
  }

  @Override
  public void onStop() {
      ZeusPlatform.Lifecycle.onStop();
      super.onStop();
      // Stopping cancels the idle timer so no interstitial is requested while the activity is in
      // the background.
      stopIdleAction();
  }

  @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the platform lifecycle; the base class is not called.
        ZeusPlatform.Lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

  @Override
  public void onDestroy() {
        ZeusPlatform.Lifecycle.onDestroy();
        AresAdSdk.getInstance().destroy();
        super.onDestroy();
    }

  @Override
    public void onRestart() {
        ZeusPlatform.Lifecycle.onRestart();
        super.onRestart();
    }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The ad SDK sees every touch before normal dispatch, and the return value comes from the base
    // class.
    AresAdSdk.getInstance().dispatchTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  public boolean isEnabled(String key) {
      return ZeusPlatform.getInstance().getSwitchState(key);
  }

    public String getPendingProduct() {
        return pendingProduct;
    }

  public void launchPurchase(int index, int price, String name, String desc) {
      PayParams payParams = new PayParams();
      payParams.setPrice(price);
      // The product id is the index as text, so index 3 becomes "3", which is the key onPaySuccess
      // looks up.
      payParams.setProductId(String.valueOf(index));
      payParams.setProductName(name);
      payParams.setProductDesc(desc);
      // This activity is the listener, so the outcome arrives in onPaySuccess, onPayCancel or
      // onPayFailed.
      ZeusPlatform.getInstance().pay(this, payParams, this);
  }

    @Override
    public void onPaySuccess(PayOrderInfo orderInfo) {
        Map<String, Double> prices = new HashMap<>();
        prices.put("1", 6.0);
        prices.put("2", 12.0);
        prices.put("3", 18.0);
        prices.put("4", 30.0);
        prices.put("5", 1.0);
        prices.put("6", 0.0);
        String id = orderInfo.getProductId();
        // The price is looked up from the table by product id: "2" gives 12.0, and an id not in
        // the table gives 0.
        double price = prices.containsKey(id) ? prices.get(id) : 0;
        PayEvent payEvent = new PayEvent();
        payEvent.setBuyNum(1);
        // The price is truncated to an int for the event; every value in the table is whole, so
        // for example 30.0 becomes 30.
        payEvent.setPrice((int) price);
        payEvent.setProductId(id);
        ZeusAnalytics.getInstance().payEvent(payEvent);
        sendMessage("OnPaySuccess", id);
    }

    @Override
    public void onPayCancel() {
        // A cancel is reported through the same OnPayFailed message as a failure, with Cancel as
        // its argument.
        sendMessage("OnPayFailed", "Cancel");
    }

    @Override
    public void onPayFailed(int errorCode, String errorMsg) {
        sendMessage("OnPayFailed", errorMsg);
    }

  public void exit() {
      ZeusPlatform.getInstance().exitGame();
  }

  public void useRedemptionCode(final String code) {
      // A call made while a request is already in flight returns without any message being sent
      // back.
      if (!busying) {
          busying = true;
          ZeusPlatform.getInstance().useCdKey(code, new RequestCallback() {
              @Override
              public void onSuccess(String data) {
                  // The flag is cleared in both callbacks before messaging, so the next code can
                  // be tried once a result arrives.
                  busying = false;
                  sendMessage("onRedemptionCodeSuccess", data);
              }

              @Override
              public void onFailed(int errorCode, String errorMsg) {
                  busying = false;
                  sendMessage("onRedemptionCodeFailed", errorMsg);
              }
          });
      }
  }
}
