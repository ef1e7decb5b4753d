/*
 * Robolectric tests that build MainActivity before each test and check what it hands to the ad,
 * platform, analytics and Unity stubs by matching the log lines those stubs write. A test calls
 * the activity, touches it or steps its lifecycle, advances the main looper clock with idle, then
 * reads ShadowLog by tag. Remote switches are zeus.* system properties, set just before the call
 * that reads them and removed after every test.
 */
package com.ixtafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.zeus.pay.api.entity.PayOrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private ViewGroup content;

  @Before
  public void start() {
    // setup runs create, start and resume, so every test begins with a resumed activity whose SDK
    // init is already logged.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    content = activity.findViewById(android.R.id.content);
  }

  @After
  public void clearSettings() {
    // Removing through the key set deletes the properties themselves, so no switch leaks into the
    // next test.
    System.getProperties().keySet().removeIf(key -> key.toString().startsWith("zeus."));
  }

  private static long count(String tag, String message) {
    // Counts exact lines, for checks that rule out duplicates; logged only tests for a prefix.
    return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
  }

  /** Each message starts a line logged under tag; the game gets the UnityPlayer ones. */
  private static void logged(String tag, String... messages) {
    for (String message : messages) {
      // The Unity stub joins object, method and argument with spaces, so game messages read
      // "Callback <method> <arg>", and any tail after the prefix still passes.
      String line = tag.equals("UnityPlayer") ? "Callback " + message : message;
      assertTrue(message, ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(line)));
    }
  }

  private static void idle(int seconds) {
    // Advances the paused main looper's clock and runs every task due in that span; idle(0) runs
    // only tasks already posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private static long idleAds() {
    return count("AresAdSdk", "show INTERSTITIAL noaction");
  }

  private void touch() {
    activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
  }

  private Intent started() {
    // Pops the next recorded start, so null means nothing further was started.
    return shadowOf(activity).getNextStartedActivity();
  }

  private Intent shared() {
    // The real send intent rides in EXTRA_INTENT, as in a chooser.
    return started().getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void startsFromTheManifestWithUnityViewAndSdks() {
    Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.ixtafen");
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    assertEquals(2, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    logged("ZeusPlatform", "init MainActivity");
    logged("AresAdSdk", "initSdk MainActivity");
  }

  @Test
  public void adsShowAndTheirEventsReachTheGame() {
    activity.showBanner();
    assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams()).gravity);
    // The click fires the stub's CLICK_AD and hiding fires CLOSE_AD; both must reach the game, as
    // checked below.
    content.getChildAt(1).performClick();
    activity.hideBanner();
    assertEquals(1, content.getChildCount());
    activity.showInterstitialAd("pause");
    activity.showInterstitialVideoAd("level");
    logged("AresAdSdk", "show INTERSTITIAL pause");
    logged("UnityPlayer", "OnBannerClick", "OnBannerClose", "OnInterstitialVideoShow");
    // The native ad is placed inside the Unity view, not the content frame, so that view's child
    // count tracks it.
    ViewGroup unity = (ViewGroup) content.getChildAt(0);
    assertTrue(activity.hasNativeAd());
    activity.showNativeAd();
    assertEquals(1, unity.getChildCount());
    activity.hideNativeAd();
    assertEquals(0, unity.getChildCount());
  }

  @Test
  public void volumeKeysTellTheGameTheDirection() {
    activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_UP));
    activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_DOWN));
    logged("UnityPlayer", "OnVolumeChanged +", "OnVolumeChanged -");
  }

  @Test
  public void analyticsReachTheSdks() {
    activity.onEvent("win");
    activity.onEventValue("coins", 5);
    activity.startLevel("3");
    activity.failLevel("3");
    activity.finishLevel("4");
    activity.onUnlockLevel("5");
    activity.sendUmengEvent("share");
    idle(0);
    // {} is the stub printing an empty params map; main is the level mode the activity adds.
    logged("ZeusAnalytics", "customEvent win", "customEventValue coins {} 5", "onLevelStart 3 main",
        "onLevelFailed 3", "onLevelFinish 4", "onUnlockLevel 5");
    logged("MobclickAgent", "onEvent share");
  }

  @Test
  public void noAdsWhenTheUnpaidTotalReachesTheThresholdAndThenNoIdleAd() {
    System.setProperty("zeus.no_ad_amount", "6");
    System.setProperty("zeus.include_ad", "true");
    System.setProperty("zeus.ad_tip", "true");
    assertEquals(0f, activity.getPayAmount(), 0);
    assertEquals(6f, activity.getNoAdAmount(), 0);
    assertFalse(activity.isNoAd());
    assertTrue(activity.isIncludeAd() && activity.showAdTip());
    // Paid 0 against a threshold of 6 keeps ads on. Once the property is cleared, the stub's
    // threshold falls to 0, and 0 against 0 counts as reached.
    System.clearProperty("zeus.no_ad_amount");
    assertTrue(activity.isNoAd());
    touch();
    idle(30);
    assertEquals(0, idleAds());
  }

  @Test
  public void rewardAdNeedsTheSwitchAndCancelsTheIdleTimer() {
    System.setProperty("zeus.no_ad_amount", "6");
    assertFalse(activity.hasRewardAd("main"));
    System.setProperty("zeus.incentive_ad_2", "true");
    assertTrue(activity.hasRewardAd("main"));
    activity.showRewardAd("main");
    logged("UnityPlayer", "OnReward");
    // No touch follows, so 30 quiet seconds with no idle ad show that the reward ad left no idle
    // timer running.
    idle(30);
    assertEquals(0, idleAds());
  }

  @Test
  public void idleInterstitialAfterThirtySecondsRestartedByTouchCancelledByStop() {
    System.setProperty("zeus.no_ad_amount", "6");
    touch();
    logged("AresAdSdk", "dispatchTouchEvent");
    // Touches come at 0 and 29 seconds and nothing is shown by 58; the ad comes at 59, exactly 30
    // seconds after the last touch.
    idle(29);
    touch();
    idle(29);
    assertEquals(0, idleAds());
    idle(1);
    assertEquals(1, idleAds());
    touch();
    // The touch restarts the timer, but pause and stop must cancel it before it fires.
    controller.pause().stop();
    idle(30);
    assertEquals(1, idleAds());
  }

  @Test
  public void shareSendsTheCachedImageThatTheReceiverCanReadOrTheText() throws Exception {
    Files.write(new File(activity.getFileDir(), "a.png").toPath(), "png".getBytes());
    activity.launchShare("a.png");
    Intent send = shared();
    assertEquals("image/png", send.getType());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The provider serves files under the share authority as share/<name>; reading the token back
    // proves the receiver can open it.
    assertEquals("content://com.ixtafen.share/share/a.png", uri.toString());
    assertEquals("png", new Scanner(activity.getContentResolver().openInputStream(uri)).next());
    // The MIME type follows the extension alone: a.jpg was never written, yet it still gives
    // image/jpeg.
    activity.launchShare("a.jpg");
    assertEquals("image/jpeg", shared().getType());
    System.setProperty("zeus.custom_param", "c42");
    activity.launchShare();
    assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith(" c42"));
  }

  @Test
  public void moreGamesRateBackAndExitGoToTheSdks() {
    activity.launchLeisure();
    logged("ZeusPlatform", "leisureGameSubject");
    activity.gotoMarket();
    // The platform stub builds this link from the package name, then rewards 1.
    assertEquals("market://details?id=com.ixtafen", started().getDataString());
    logged("UnityPlayer", "OnRateReward 1");
    assertFalse(activity.backPressed());
    logged("AresAdSdk", "onBackPressed");
    activity.exit();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pagesOpenAndMailOnlyWhenAnAppHandlesMailto() {
    activity.launchPrivatePolicy();
    assertTrue(started().getDataString().endsWith("/privacy.html"));
    activity.launchTerms();
    assertTrue(started().getDataString().endsWith("/contract.html"));
    // No app handles mailto at first, so nothing may be started until a mail component with a
    // SENDTO filter is registered.
    activity.launchFeedbackEmail();
    assertNull(started());
    ComponentName mailer = new ComponentName("mail", "mail.Compose");
    IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
    mailto.addDataScheme("mailto");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailer);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailer, mailto);
    activity.launchFeedbackEmail();
    assertEquals("mailto", started().getScheme());
  }

  @Test
  public void privacyDialogShowsOrRecordsAgreement() {
    // With can_show_privacy_policy off, agreement is recorded at once and no dialog opens.
    activity.showPrivateDialog();
    logged("ZeusPlatform", "setAgreePrivacyPolicy true");
    assertNull(ShadowDialog.getLatestDialog());
    System.setProperty("zeus.can_show_privacy_policy", "true");
    activity.showPrivateDialog();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void remoteSettingsComeFromTheServer() {
    System.setProperty("zeus.url", "u");
    System.setProperty("zeus.music", "true");
    System.setProperty("zeus.channel", "store");
    assertEquals("u", activity.getRemoteConfig("url"));
    assertTrue(activity.getRemoteConfigBool("music") && activity.isEnabled("music"));
    assertEquals("store", activity.getChannelName());
  }

  @Test
  public void purchaseResultsReachAnalyticsAndTheGame() {
    // The platform stub answers every pay request with onPayFailed, so the failure path runs here
    // too.
    activity.launchPurchase(1, 600, "Gems", "gems");
    logged("ZeusPlatform", "pay productId=1 price=600 name=Gems desc=gems");
    PayOrderInfo order = new PayOrderInfo();
    order.setProductId("3");
    activity.onPaySuccess(order);
    order.setProductId("9");
    activity.onPaySuccess(order);
    activity.onPayCancel();
    activity.onPayFailed(1, null);
    // The price comes from the product id: 3 maps to 18 and an unknown id such as 9 maps to 0. The
    // trailing space stops 18 from matching 180.
    logged("ZeusAnalytics", "payEvent productId=3 price=18 ", "payEvent productId=9 price=0 ");
    logged("UnityPlayer", "OnPaySuccess 3", "OnPayFailed Cancel");
    assertEquals(1, count("UnityPlayer", "Callback OnPayFailed "));
  }

  @Test
  public void oneRedemptionAtATime() {
    // The second call arrives while the stub's posted failure for the first is still queued, and
    // it must be dropped. Once idle(0) delivers that failure, a new call is accepted.
    activity.useRedemptionCode("A");
    activity.useRedemptionCode("A");
    idle(0);
    assertEquals(1, count("UnityPlayer", "Callback onRedemptionCodeFailed invalid code A"));
    activity.useRedemptionCode("A");
    idle(0);
    assertEquals(2, count("UnityPlayer", "Callback onRedemptionCodeFailed invalid code A"));
  }

  @Test
  public void lifecycleIsForwardedOrdersQueriedOnceAndDestroyTearsDownAds() {
    controller.newIntent(new Intent("x"));
    controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
    activity.onActivityResult(1, 2, null);
    activity.onRequestPermissionsResult(3, new String[0], new int[0]);
    controller.pause().stop().restart().start().resume().pause().stop().destroy();
    logged("Lifecycle", "onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy", "onNewIntent",
        "onConfigurationChanged", "onActivityResult 1 2", "onRequestPermissionsResult 3");
    logged("AresAdSdk", "destroy");
    // The activity resumes twice here, yet paid orders are queried only once; the stub's query
    // returns an empty list.
    assertEquals(1, count("ZeusPlatform", "queryPayOrderInfo"));
    assertEquals("", activity.getPendingProduct());
  }
}
