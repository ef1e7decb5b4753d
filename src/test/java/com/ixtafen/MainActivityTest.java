package com.ixtafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void clearSettings() {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("zeus.")) {
                System.clearProperty(key);
            }
        }
    }

    private static int count(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    private static boolean logged(String tag, String message) {
        return count(tag, message) > 0;
    }

    private static boolean unity(String method, String arg) {
        return logged("UnityPlayer", "Callback " + method + " " + arg);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean idleAdShown() {
        return logged("AresAdSdk", "show INTERSTITIAL noaction");
    }

    private void touch() {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsFromTheManifestWithUnityViewAndSdks() {
        ResolveInfo launcher = activity.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName()), 0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(2, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue(logged("ZeusPlatform", "init MainActivity"));
        assertTrue(logged("AresAdSdk", "initSdk MainActivity"));
    }

    @Test
    public void adEventsReachTheGame() {
        activity.showBanner();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.getChildAt(1).performClick();
        activity.hideBanner();
        activity.showInterstitialVideoAd("level");
        System.setProperty("zeus.incentive_ad_2", "true");
        activity.showRewardAd("main");
        assertTrue(unity("OnBannerClick", ""));
        assertTrue(unity("OnBannerClose", ""));
        assertTrue(unity("OnInterstitialVideoShow", ""));
        assertTrue(unity("OnReward", ""));
    }

    @Test
    public void volumeKeysTellTheGameTheDirection() {
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(unity("OnVolumeChanged", "+"));
        assertTrue(unity("OnVolumeChanged", "-"));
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
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("ZeusAnalytics", "customEvent win"));
        assertTrue(logged("ZeusAnalytics", "customEventValue coins {} 5"));
        assertTrue(logged("ZeusAnalytics", "onLevelStart 3 main"));
        assertTrue(logged("ZeusAnalytics", "onLevelFailed 3"));
        assertTrue(logged("ZeusAnalytics", "onLevelFinish 4"));
        assertTrue(logged("ZeusAnalytics", "onUnlockLevel 5"));
        assertTrue(logged("MobclickAgent", "onEvent share"));
    }

    @Test
    public void noAdStatusComesFromTheAdSdk() {
        System.setProperty("zeus.no_ad_amount", "6");
        System.setProperty("zeus.include_ad", "true");
        System.setProperty("zeus.ad_tip", "true");
        assertEquals(0f, activity.getPayAmount(), 0);
        assertEquals(6f, activity.getNoAdAmount(), 0);
        assertFalse(activity.isNoAd());
        assertTrue(activity.isIncludeAd());
        assertTrue(activity.showAdTip());
    }

    @Test
    public void noAdsAtZeroThresholdAlsoSkipsTheIdleInterstitial() {
        assertTrue(activity.isNoAd());
        touch();
        idle(30);
        assertFalse(idleAdShown());
    }

    @Test
    public void interstitialsAreShownWithTheirTag() {
        activity.showInterstitialAd("pause");
        activity.showInterstitialVideoAd("level");
        assertTrue(logged("AresAdSdk", "show INTERSTITIAL pause"));
        assertTrue(logged("AresAdSdk", "show INTERSTITIAL_VIDEO level"));
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        activity.showBanner();
        assertEquals(2, content.getChildCount());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams()).gravity);
        activity.hideBanner();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void nativeAdShowsInTheUnityView() {
        ViewGroup unity = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(activity.hasNativeAd());
        activity.showNativeAd();
        assertEquals(1, unity.getChildCount());
        activity.hideNativeAd();
        assertEquals(0, unity.getChildCount());
    }

    @Test
    public void rewardAdNeedsTheSwitchAndCancelsTheIdleTimer() {
        System.setProperty("zeus.no_ad_amount", "6");
        assertFalse(activity.hasRewardAd("main"));
        System.setProperty("zeus.incentive_ad_2", "true");
        assertTrue(activity.hasRewardAd("main"));
        activity.showRewardAd("main");
        assertTrue(unity("OnReward", ""));
        idle(30);
        assertFalse(idleAdShown());
    }

    @Test
    public void idleInterstitialAfterThirtySecondsRestartedByTouch() {
        System.setProperty("zeus.no_ad_amount", "6");
        touch();
        assertTrue(logged("AresAdSdk", "dispatchTouchEvent ACTION_DOWN"));
        idle(29);
        touch();
        idle(29);
        assertFalse(idleAdShown());
        idle(1);
        assertTrue(idleAdShown());
    }

    @Test
    public void stopCancelsTheIdleInterstitial() {
        System.setProperty("zeus.no_ad_amount", "6");
        touch();
        controller.pause().stop();
        idle(30);
        assertFalse(idleAdShown());
    }

    @Test
    public void moreGamesGoToThePlatform() {
        activity.launchLeisure();
        assertTrue(logged("ZeusPlatform", "leisureGameSubject"));
    }

    @Test
    public void shareSendsTheCachedImageThatTheReceiverCanRead() throws Exception {
        assertEquals(activity.getCacheDir().getAbsolutePath(), activity.getFileDir());
        byte[] bytes = {1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFileDir(), "shot.png"))) {
            out.write(bytes);
        }
        activity.launchShare("shot.png");
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.ixtafen.share/share/shot.png", uri.toString());
        byte[] read = new byte[3];
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(3, in.read(read));
        }
        assertArrayEquals(bytes, read);
        activity.launchShare("shot.jpg");
        assertEquals("image/jpeg", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void shareTextCarriesTheCustomParameter() {
        System.setProperty("zeus.custom_param", "code42");
        activity.launchShare();
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" code42"));
    }

    @Test
    public void backPressedAnswersWhatTheAdSdkAnswers() {
        assertFalse(activity.backPressed());
        assertTrue(logged("AresAdSdk", "onBackPressed"));
    }

    @Test
    public void pagesOpen() {
        activity.launchPrivatePolicy();
        assertEquals("http://www.studio.example/service/privacy.html", started().getDataString());
        activity.launchTerms();
        assertEquals("http://www.studio.example/service/contract.html", started().getDataString());
    }

    @Test
    public void feedbackMailStartsOnlyWhenAnAppHandlesMailto() throws Exception {
        activity.launchFeedbackEmail();
        assertNull(started());
        ComponentName mailer = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailer, mailto);
        activity.launchFeedbackEmail();
        assertEquals("support@studio.example", started().getData().getSchemeSpecificPart());
    }

    @Test
    public void privacyDialogShowsOrRecordsAgreement() {
        activity.showPrivateDialog();
        assertTrue(logged("ZeusPlatform", "setAgreePrivacyPolicy true"));
        assertNull(ShadowDialog.getLatestDialog());
        System.setProperty("zeus.can_show_privacy_policy", "true");
        activity.showPrivateDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateOpensTheStoreAndRewards() {
        activity.gotoMarket();
        assertEquals("market://details?id=com.ixtafen", started().getDataString());
        assertTrue(unity("OnRateReward", "1"));
    }

    @Test
    public void remoteSettingsComeFromTheServer() {
        System.setProperty("zeus.level_url", "http://levels");
        System.setProperty("zeus.music", "true");
        System.setProperty("zeus.channel", "store");
        assertEquals("http://levels", activity.getRemoteConfig("level_url"));
        assertTrue(activity.getRemoteConfigBool("music"));
        assertTrue(activity.isEnabled("music"));
        assertFalse(activity.isEnabled("other"));
        assertEquals("store", activity.getChannelName());
    }

    @Test
    public void purchaseGoesThroughThePlatform() {
        activity.launchPurchase(1, 600, "Gems", "gems");
        assertTrue(logged("ZeusPlatform", "pay productId=1 price=600 name=Gems desc=gems"));
        assertTrue(unity("OnPayFailed", "billing unavailable"));
    }

    @Test
    public void payResultsReachAnalyticsAndTheGame() {
        PayOrderInfo order = new PayOrderInfo();
        order.setProductId("3");
        activity.onPaySuccess(order);
        order.setProductId("9");
        activity.onPaySuccess(order);
        activity.onPayCancel();
        activity.onPayFailed(1, null);
        assertTrue(logged("ZeusAnalytics", "payEvent productId=3 price=18 buyNum=1"));
        assertTrue(unity("OnPaySuccess", "3"));
        assertTrue(logged("ZeusAnalytics", "payEvent productId=9 price=0 buyNum=1"));
        assertTrue(unity("OnPayFailed", "Cancel"));
        assertTrue(unity("OnPayFailed", ""));
    }

    @Test
    public void paidOrdersAreQueriedOnTheFirstResumeOnly() {
        controller.pause().resume();
        assertEquals(1, count("ZeusPlatform", "queryPayOrderInfo"));
        assertEquals("", activity.getPendingProduct());
    }

    @Test
    public void exitFinishesTheGame() {
        activity.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneRedemptionAtATime() {
        activity.useRedemptionCode("ABC");
        activity.useRedemptionCode("ABC");
        idle(0);
        assertEquals(1, count("UnityPlayer", "Callback onRedemptionCodeFailed invalid code ABC"));
        activity.useRedemptionCode("ABC");
        idle(0);
        assertEquals(2, count("UnityPlayer", "Callback onRedemptionCodeFailed invalid code ABC"));
    }

    @Test
    public void lifecycleIsForwardedAndDestroyTearsDownAds() {
        controller.newIntent(new Intent("x"));
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity.onActivityResult(1, 2, null);
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        for (String call : new String[] {"onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(call, logged("Lifecycle", call));
        }
        assertEquals(1, ShadowLog.getLogsForTag("Lifecycle").stream().filter(i -> i.msg.startsWith("onNewIntent")).count());
        assertTrue(logged("Lifecycle", "onActivityResult 1 2 null"));
        assertTrue(logged("Lifecycle", "onRequestPermissionsResult 3 [] []"));
        assertTrue(logged("AresAdSdk", "destroy"));
    }
}
