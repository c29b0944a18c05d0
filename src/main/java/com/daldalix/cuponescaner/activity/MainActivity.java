/*
 * Runs the app's main screen: a seven-tab pager whose tab choice recolours the toolbar and status
 * bar, plus ads, an ad-removal subscription, a consent SDK, remote config, in-app updates and
 * alert-topic subscriptions. onCreate wires everything in order: it assigns the static prefs
 * first, starts the billing connection, builds the tabs, prepares sound and ads, sets up Bravovia
 * consent, then Firebase Remote Config and the update check, and finally decides on the tutorial
 * or consent prompt. State is shared through public static fields and two preference counters.
 * "num_accesos" counts launches and drives the consent prompt. "accesos_click" gates when the
 * banner and interstitial ads appear.
 */
package com.daldalix.cuponescaner.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.commons.ennum.TipoAlerta;
import com.daldalix.cuponescaner.fragment.ScanFragment;
import com.daldalix.cuponescaner.fragment.ScannerFragment;
import com.daldalix.cuponescaner.fragment.DiaFragment;
import com.daldalix.cuponescaner.fragment.TriplexFragment;
import com.daldalix.cuponescaner.fragment.JackpotFragment;
import com.daldalix.cuponescaner.fragment.ManualFragment;
import com.daldalix.cuponescaner.fragment.Siete39Fragment;
import com.daldalix.cuponescaner.tabs.SlidingTabLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.bravovia.Bravovia;
import io.bravovia.consent.models.ConsentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class MainActivity extends AppCompatActivity {

    /**
     * Banner view, looked up in setupAds during onCreate; hideAds and loadInterstitialAd
     * dereference it directly.
     */
    private AdView adView;
    /**
     * Assigned in onCreate; public and static, so it can be read anywhere once this activity has
     * been created.
     */
    public static FirebaseAnalytics analytics;
    /**
     * Read by shouldShowBravoviaPrompt, isMandatoryUpdate and canShowInterstitial; it stays null
     * until onCreate assigns it, so none of them may run before that.
     */
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Set in onAdLoaded and cleared to null in onAdFailedToLoad; canShowInterstitial treats null
     * as "no ad ready".
     */
    public static InterstitialAd interstitialAd;

    // Declare a Billing Manager
    private BillingClient billingClient;
    /**
     * Filled by querySubscriptionDetails, keyed by product id; launchDonationFlow does nothing
     * while it is empty.
     */
    private Map<String, SkuDetails> skuDetailsById = new HashMap<>();

    // The BillingClient is setup successfully
    private void querySubscriptionDetails() {
        // Only the ad-removal subscription is queried, with type "subs", the same type
        // queryPurchases uses.
        final List<String> skuList = new ArrayList<>();
        skuList.add("com.daldalix.cuponescaner.nopubli");

        SkuDetailsParams.Builder sdqBuilder = SkuDetailsParams.newBuilder();
        sdqBuilder.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(sdqBuilder.build(), (billingResult, skuDetailsList) -> {
            // On any non-OK response the map is left unchanged, so the donate menu item stays
            // inert until a later successful query.
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsById.put(skuDetails.getSku(), skuDetails);
            }
        });
    }

    /**
     * Default shared preferences, assigned first in onCreate. They hold the launch and click
     * counters, the ad flag, the twelve alert flags, the first-run flag and night mode.
     */
    public static SharedPreferences prefs;
    /**
     * Screen size in pixels, captured once per onCreate and exposed statically.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Recreated in each onCreate after the previous pool is released; coinSoundId is only
     * meaningful for the current pool.
     */
    public static SoundPool soundPool;
    public static int coinSoundId;
    /**
     * Application context rather than the activity, so the static reference does not keep this
     * activity alive.
     */
    public static Context appContext;
    /**
     * Created in onCreate; onResume dereferences it.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Request code shared by both location and phone-state permission requests, from the dialog
     * and from the intent extra.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 100;

    /**
     * Positive button of the consent prompt. It resets the launch counter to 1, requests the
     * permissions and opens the consent request. The decision itself arrives later in
     * onConsentChanged.
     */
    private void onAskAccept(final SharedPreferences.Editor editor, MaterialDialog dialog, DialogAction which) {
        editor.putInt("num_accesos", 1);
        editor.apply();
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE},
                MY_PERMISSIONS_REQUEST_LOCATION);
        Bravovia.Consent.request(MainActivity.this);
    }

    /**
     * "Later" resets the counter to 1. Counting then resumes, and the prompt can return once the
     * counter passes 10 again, for example on the launch that reads 11.
     */
    private static void onAskLater(final SharedPreferences.Editor editor, MaterialDialog dialog, DialogAction which) {
        editor.putInt("num_accesos", 1);
        editor.apply();
    }

    /**
     * "Never" stores -1. That value fails the > 10 test in shouldShowBravoviaPrompt and makes
     * isAccesosCountEnabled false, so the counter is frozen and the prompt never shows again.
     */
    private static void onAskNever(final SharedPreferences.Editor editor, MaterialDialog dialog, DialogAction which) {
        editor.putInt("num_accesos", -1);
        editor.apply();
    }

    /**
     * Empty completion callback passed to MobileAds.initialize in setupAds.
     */
    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
        // To be called when the SDK has been initialized.
    }

    /**
     * The result is true when newly fetched values were activated. A failed fetch is not logged,
     * and the active values stay as they were.
     */
    private static void onRemoteConfigFetched(Task<Boolean> task) {
        if (task.isSuccessful()) {
            boolean updated = task.getResult();
            Log.d("MainActivity", "Config params updated: " + updated);
        }
    }

    /**
     * Registered with Bravovia.Consent.addListener in onCreate; it returns Unit because the
     * listener is a Kotlin function type.
     */
    private Unit onConsentChanged(ConsentData data) {
        // The launch counter restarts in prefs, where onCreate reads it.
        prefs.edit().putInt("num_accesos", 1).apply();
        // This file, named after the class, is the one onCreate reads bravovia_consent from. It is
        // not the default preferences held in prefs.
        final SharedPreferences.Editor editor = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();

        // The stored flag is what the next onCreate passes to Bravovia.initialize, so a choice
        // made now also governs later launches.
        if (data.getGranted()) {
            editor.putBoolean("bravovia_consent", true);
            editor.apply();
            Bravovia.start(this);
        } else {
            editor.putBoolean("bravovia_consent", false);
            editor.apply();
            Bravovia.stop(this);
        }

        return Unit.INSTANCE;
    }

    /**
     * True when more than 10 launches have been counted and the click counter is not exactly
     * ads_banner + 1. For example, with ads_banner 5, a counter of 12 and accesosBanners 6 give
     * false, while accesosBanners 4 gives true.
     */
    private boolean shouldShowBravoviaPrompt(int accesosCount, int accesosBanners){
        final String CONFIG_KEY = "ads_banner";
        // The remote long is narrowed to int; values above the int range would wrap.
        int ads_banner_value = (int) remoteConfig.getLong(CONFIG_KEY);

        return accesosCount > 10 && accesosBanners != ads_banner_value + 1;
    }

    /**
     * -1 is the sentinel written by onAskNever; any other value, including 0, counts as enabled.
     */
    private boolean isAccesosCountEnabled(int accesosCount){
        return accesosCount != -1;
    }
    /**
     * Multi-choice callback of showNotificationDialog, where which holds the indexes of the
     * checked items. Index i maps to the same alert that showNotificationDialog turns into index
     * i. It persists all twelve flags, then subscribes to or unsubscribes from one messaging topic
     * per flag, and returns true unconditionally.
     */
    private boolean saveNotificationTopics(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        Map<TipoAlerta,Boolean> topics = new HashMap<>();
        boolean esAlertaDiaria =  false;
        boolean esAlertaCuponazo =  false;
        boolean esAlertaFinSemana =  false;
        boolean esAlertaExtra =  false;
        boolean esAlertaMiDia =  false;
        boolean esAlertaJackpot =  false;
        boolean esAlertaSuperOnce1 =  false;
        boolean esAlertaSuperOnce2 =  false;
        boolean esAlertaSuperOnce3 =  false;
        boolean esAlertaTriplex1 =  false;
        boolean esAlertaTriplex2 =  false;
        boolean esAlertaTriplex3 =  false;

        // Indexes outside 0..11 fall through to default and are ignored; a repeated index simply
        // sets the same flag again.
        for (int i : which) {
            switch (i) {
                case 0:
                    esAlertaDiaria = true;
                    break;
                case 1:
                    esAlertaCuponazo = true;
                    break;
                case 2:
                    esAlertaFinSemana = true;
                    break;
                case 3:
                    esAlertaExtra = true;
                    break;
                case 4:
                    esAlertaMiDia = true;
                    break;
                case 5:
                    esAlertaJackpot = true;
                    break;
                case 6:
                    esAlertaSuperOnce1 = true;
                    break;
                case 7:
                    esAlertaSuperOnce2 = true;
                    break;
                case 8:
                    esAlertaSuperOnce3 = true;
                    break;
                case 9:
                    esAlertaTriplex1 = true;
                    break;
                case 10:
                    esAlertaTriplex2 = true;
                    break;
                case 11:
                    esAlertaTriplex3 = true;
                    break;
                default:
            }
        }
        // Every flag is written, so an unchecked item is stored as false rather than keeping its
        // old value.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("diario", esAlertaDiaria);
        topics.put(TipoAlerta.Diario, esAlertaDiaria);
        editor.putBoolean("cuponazo", esAlertaCuponazo);
        topics.put(TipoAlerta.Cuponazo, esAlertaCuponazo);
        editor.putBoolean("finsemana", esAlertaFinSemana);
        topics.put(TipoAlerta.FinSemana, esAlertaFinSemana);
        editor.putBoolean("extra", esAlertaExtra);
        topics.put(TipoAlerta.Extra, esAlertaExtra);
        editor.putBoolean("midia", esAlertaMiDia);
        topics.put(TipoAlerta.MiDia, esAlertaMiDia);
        editor.putBoolean("jackpot", esAlertaJackpot);
        topics.put(TipoAlerta.EuroJackpot, esAlertaJackpot);
        editor.putBoolean("superonce1", esAlertaSuperOnce1);
        topics.put(TipoAlerta.SuperOnce1, esAlertaSuperOnce1);
        editor.putBoolean("superonce2", esAlertaSuperOnce2);
        topics.put(TipoAlerta.SuperOnce2, esAlertaSuperOnce2);
        editor.putBoolean("superonce3", esAlertaSuperOnce3);
        topics.put(TipoAlerta.SuperOnce3, esAlertaSuperOnce3);
        editor.putBoolean("triplex1", esAlertaTriplex1);
        topics.put(TipoAlerta.Triplex1, esAlertaTriplex1);
        editor.putBoolean("triplex2", esAlertaTriplex2);
        topics.put(TipoAlerta.Triplex2, esAlertaTriplex2);
        editor.putBoolean("triplex3", esAlertaTriplex3);
        topics.put(TipoAlerta.Triplex3, esAlertaTriplex3);
        editor.apply();

        // The topic name is the enum constant's name, for example TipoAlerta.Diario becomes
        // "Diario". The preferences are already saved whatever each async call returns, and its
        // outcome is only logged.
        for (Map.Entry<TipoAlerta, Boolean> topic : topics.entrySet()) {
            Task<Void> task;
            if (topic.getValue()) {
                task = FirebaseMessaging.getInstance().subscribeToTopic(topic.getKey().name());
                // The lambda captures this entry, so each log line names the topic that completed,
                // even though completions can arrive in any order.
                task.addOnCompleteListener(subscribeTask -> {
                    String msg = getResources().getString(R.string.subscribe_topic) + topic.getKey().name();
                    if (!subscribeTask.isSuccessful()) {
                        msg = "ERROR-" + getResources().getString(R.string.subscribe_topic) + topic.getKey().name();
                    }
                    Log.d("MainActivity", msg);
                });
            } else {
                task = FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getKey().name());
                task.addOnCompleteListener(unsubscribeTask -> {
                    String msg = getResources().getString(R.string.unsubscribe_topic) + topic.getKey().name();
                    if (!unsubscribeTask.isSuccessful()) {
                        msg = "ERROR-" + getResources().getString(R.string.unsubscribe_topic) + topic.getKey().name();
                    }
                    Log.d("MainActivity", msg);
                });
            }
        }
        return true;
    }

    /**
     * Only the first product id of the purchase is compared, and only a PURCHASED state acts. Ads
     * are hidden before acknowledgement. The isAcknowledged check keeps the repeated
     * queryPurchases calls from acknowledging the same purchase twice.
     */
    private void handlePurchase(Purchase purchase) {
        if ("com.daldalix.cuponescaner.nopubli".equals(purchase.getSkus().get(0))) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                hideAds();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            Log.i("MainActivity", "Purchase acknowledged");
                        } else {
                            Log.e("MainActivity", billingResult.getDebugMessage());
                        }
                    }
                });
                }
            }
        }
    }

    /**
     * Starts the blocking IMMEDIATE update only when remote config demands a newer version than
     * 111, an update is available and the immediate type is allowed. Request code 2 is shared with
     * resumeInAppUpdate.
     */
    private void startImmediateUpdate(@NonNull AppUpdateInfo appUpdateInfo) {
        if (isMandatoryUpdate(111) && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 2);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the remote mandatory_update_version with code. With code 111, a remote value of 112
     * returns true, while 111 or lower returns false.
     */
    private boolean isMandatoryUpdate(int code) {
        final String CONFIG_KEY = "mandatory_update_version";
        int mandatoryVersion = (int) remoteConfig.getLong(CONFIG_KEY);
        return mandatoryVersion > code;
    }

    /**
     * Static gate for showing the interstitial. It returns true only when ads are enabled,
     * "accesos_click" is above ads_banner and an ad is loaded. Every other call with ads enabled
     * increments the counter. For example, with ads_banner 3 and a counter of 3, the call returns
     * false and stores 4. The next call returns true if an ad is loaded.
     */
    public static boolean canShowInterstitial() {
        boolean canShow = false;
        if (prefs.getBoolean("is_publicidad", true)) {
            int accesosBanner = prefs.getInt("accesos_click", 0);
            if (accesosBanner > (int) remoteConfig.getLong("ads_banner") && interstitialAd != null) {
                canShow = true;
            } else {
                Log.d("MainActivity", "The interstitial ad wasn't ready yet.");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("accesos_click", accesosBanner + 1);
                editor.apply();
            }
        }

        return canShow;
    }

    /**
     * Only the flag changes; the banner's visibility is decided again by setupAds on the next
     * onCreate.
     */
    private void enablePublicidad() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_publicidad", true);
        editor.apply();
    }

    /**
     * Rebuilds the preselection from the stored flags, using the same index-to-alert mapping as
     * saveNotificationTopics. R.array.preference_values must therefore list its twelve items in
     * that order.
     */
    private void showNotificationDialog() {
        List<Integer> subscriptionsList = new ArrayList<>();
        boolean esAlertaDiaria = prefs.getBoolean("diario", false);
        boolean esAlertaCuponazo = prefs.getBoolean("cuponazo", false);
        boolean esAlertaFinSemana = prefs.getBoolean("finsemana", false);
        boolean esAlertaExtra = prefs.getBoolean("extra", false);
        boolean esAlertaMiDia = prefs.getBoolean("midia", false);
        boolean esAlertaJackpot = prefs.getBoolean("jackpot", false);
        boolean esAlertaSuperOnce1 = prefs.getBoolean("superonce1", false);
        boolean esAlertaSuperOnce2 = prefs.getBoolean("superonce2", false);
        boolean esAlertaSuperOnce3 = prefs.getBoolean("superonce3", false);
        boolean esAlertaTriplex1 = prefs.getBoolean("triplex1", false);
        boolean esAlertaTriplex2 = prefs.getBoolean("triplex2", false);
        boolean esAlertaTriplex3 = prefs.getBoolean("triplex3", false);
        if (esAlertaDiaria) {
            subscriptionsList.add(0);
        }
        if (esAlertaCuponazo) {
            subscriptionsList.add(1);
        }
        if (esAlertaFinSemana) {
            subscriptionsList.add(2);
        }
        if (esAlertaExtra) {
            subscriptionsList.add(3);
        }
        if (esAlertaMiDia) {
            subscriptionsList.add(4);
        }
        if (esAlertaJackpot) {
            subscriptionsList.add(5);
        }
        if (esAlertaSuperOnce1) {
            subscriptionsList.add(6);
        }
        if (esAlertaSuperOnce2) {
            subscriptionsList.add(7);
        }
        if (esAlertaSuperOnce3) {
            subscriptionsList.add(8);
        }
        if (esAlertaTriplex1) {
            subscriptionsList.add(9);
        }
        if (esAlertaTriplex2) {
            subscriptionsList.add(10);
        }
        if (esAlertaTriplex3) {
            subscriptionsList.add(11);
        }

        // An exactly sized array, so toArray fills it in place rather than allocating another.
        Integer[] preseleccion = new Integer[subscriptionsList.size()];
        subscriptionsList.toArray(preseleccion);

        // The selection is only saved when the positive button is pressed; cancel leaves
        // preferences and topics unchanged.
        new MaterialDialog.Builder(MainActivity.this)
                .title(R.string.action_bar_title)
                .items(R.array.preference_values)
                .backgroundColorRes(R.color.card_background)
                .itemsCallbackMultiChoice(preseleccion, (dialog, which, text) -> saveNotificationTopics(dialog, which, text))
                .positiveText(R.string.action_aceptar)
                .negativeText(R.string.action_cancelar)
                .show();
    }

    /**
     * Clears the persisted ad flag so later launches skip ads, and hides the banner immediately.
     */
    private void hideAds() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_publicidad", false);
        editor.apply();
        adView.setVisibility(View.GONE);
    }

    /**
     * Loads the banner and the interstitial together. A banner click resets "accesos_click" to 1.
     * Each dismissal of a shown interstitial calls this method again, so a fresh ad is always
     * being prepared after one is used.
     */
    private void loadInterstitialAd() {
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("accesos_click", 1);
                editor.apply();
            }
        });

        InterstitialAd.load(
                this,
                getResources().getString(R.string.banner_ad_intersticial),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // Stored statically so canShowInterstitial, which is called from
                        // elsewhere, can see that an ad is ready.
                        interstitialAd = ad;

                        Log.i("MainActivity", "onAdLoaded");

                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("TAG", "The ad was dismissed.");
                                        // The interstitial ad is dismissed. Lets load the next interstitial ad.
                                        loadInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.d("TAG", "The ad was shown.");
                                        // Showing the interstitial restarts the click counter at
                                        // 1, so canShowInterstitial must count up past ads_banner
                                        // again before the next one.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt("accesos_click", 1);
                                        editor.apply();
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("MainActivity", loadAdError.getMessage());
                        // Null makes canShowInterstitial return false and keep incrementing the
                        // counter.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * With ads enabled, the SDK is always initialized. A click counter of 0, the default on a
     * fresh install, hides the banner and loads nothing. Any other value loads both ad types. Once
     * canShowInterstitial has raised the counter from 0, the next onCreate starts loading ads.
     */
    private void setupAds(boolean showAds) {
        if (adView == null){
            adView = findViewById(R.id.adView);
        }

        if (showAds) {
            MobileAds.initialize(MainActivity.this, initializationStatus -> onMobileAdsInitialized(initializationStatus));
            int estado = prefs.getInt("accesos_click", 0);
            Log.d("MainActivity", "MainActivity.setPublicidad() - ESTADO: " + estado);
            if (estado == 0) {
                adView.setVisibility(View.GONE);
            } else {
                loadInterstitialAd();
            }
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until querySubscriptionDetails has stored details. Since only one id is
     * queried, a non-empty map holds that id. The purchase result arrives in the purchases
     * listener built in onCreate.
     */
    private void launchDonationFlow() {
        if (skuDetailsById.size() > 0) {
            BillingFlowParams.Builder flowParamsBuilder =
                    BillingFlowParams
                            .newBuilder().setSkuDetails(skuDetailsById.get("com.daldalix.cuponescaner.nopubli"));
            BillingFlowParams flowParams = flowParamsBuilder.build();
            billingClient.launchBillingFlow(this, flowParams);
        }
    }

    /**
     * Queries the active subscriptions; with none, ads are turned back on.
     */
    protected void queryPurchases() {
        // An empty list re-enables the ad flag, so when no subscription is active, ads come back
        // on the next launch. Each purchase found goes through handlePurchase.
        billingClient.queryPurchasesAsync("subs", (billingResult, purchases) -> {
            if (purchases.isEmpty()) {
                enablePublicidad();
            } else {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        });
    }

    private void resumeInAppUpdate(@NonNull AppUpdateInfo appUpdateInfo) {
        // Resume an update that was already started.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                // Resumes with the same IMMEDIATE type and request code 2 as startImmediateUpdate,
                // so both flows report to the same result code.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 2);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the fragment manager holds more than one fragment and the second is a ScannerFragment,
     * back closes every activity in this task's affinity; otherwise the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 1) {
            Fragment frag = fragments.get(1);
            if (frag instanceof ScannerFragment) {
                finishAffinity();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The page count is fixed at 7, so R.array.tabs needs at least seven titles or getPageTitle
     * throws for the missing index.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        final String[] tabTitles;

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = MainActivity.this.getResources().getStringArray(R.array.tabs);
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            // Position 0, and any position not listed, yields a ScannerFragment.
            switch (position) {
                case 1:
                    return new ManualFragment();
                case 2:
                    return new TriplexFragment();
                case 3:
                    return new DiaFragment();
                case 4:
                    return new ScanFragment();
                case 5:
                    return new JackpotFragment();
                case 6:
                    return new Siete39Fragment();
                default:
                    return new ScannerFragment();
            }
        }
    }

    /**
     * Sets the static context and prefs before anything else, because the billing callbacks, night
     * mode, setupAds and the counter logic below all read prefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MainActivity.appContext = getApplicationContext();
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.appContext);

        // Establish a connection to Billing
        billingClient = BillingClient.newBuilder(MainActivity.appContext)
                .setListener((billingResult, purchases) -> {
                    // A successful update with purchases hands each one to handlePurchase, a
                    // cancellation is only logged, and any other code logs the billing debug
                    // message.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                        Log.i("MainActivity", "Purchases updated.");
                    } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                        Log.i("MainActivity", "Purchase canceled.");
                    } else {
                        Log.e("MainActivity", billingResult.getDebugMessage());
                    }
                })
                .enablePendingPurchases()
                .build();
        // Only after a successful setup are the subscription details and owned subscriptions
        // queried; a disconnection is logged and no reconnection is attempted here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.i("MainActivity", "Billing service disconnected");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    querySubscriptionDetails();
                    queryPurchases();
                }
            }
        });

        // Applied on every creation from the stored "mode_night" flag, defaulting to day mode.
        boolean isNightMode = prefs.getBoolean("mode_night", false);
        if (isNightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        final ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));

        final SlidingTabLayout slidingTabLayout = findViewById(R.id.tabs);
        slidingTabLayout.setDistributeEvenly(false);
        slidingTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor));

        // Customize tab color
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.accentColor));
        // The tab strip drives the pager, and its own page listener below recolours the bars.
        slidingTabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        slidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Tab indexes follow getItem: 2 Triplex, 3 Dia, 4 ScanFragment (Super colours), 5
                // Jackpot, 6 Siete39. Positions 0 and 1 use the default colours.
                switch (position) {
                    case 2:
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.primaryColorTriplex)));
                        getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.primaryColorDarkTriplex));
                        break;
                    case 3:
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.primaryColorDia)));
                        getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.primaryColorDarkDia));
                        break;
                    case 4:
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.primaryColorSuper)));
                        getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.primaryColorDarkSuper));
                        break;
                    case 5:
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.primaryColorJack)));
                        getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.primaryColorDarkJack));
                        break;
                    case 6:
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.primaryColor739)));
                        getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.primaryColorDark739));
                        break;
                    default:
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.primaryColor)));
                        getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.primaryColorDark));
                        break;
                }
            }
        });

        // SAVE SCREEN WIDTH AND HEIGHT FOR LATER
        // Get the Display
        Display display = getWindowManager().getDefaultDisplay();
        // Load the resolution into a Point object
        Point size = new Point();
        display.getSize(size);
        // Kept in static fields so other classes can read the size without a Display.
        screenWidth = size.x;
        screenHeight = size.y;

        // PREPARE SOUND OBJECTS
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();

        // At most two sounds play at once. coinSoundId is returned straight away, while the sound
        // itself loads asynchronously. The pool of an earlier creation is released first.
        if (soundPool != null) soundPool.release();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes).build();
        coinSoundId = soundPool.load(this, R.raw.coin, 1);
        // Ads default to on; only a recognized purchase, through hideAds, stores false.
        boolean showBannerAds = prefs.getBoolean("is_publicidad", true);
        setupAds(showBannerAds);

        // The extra name is used as it stands; when true, permissions and consent are requested
        // straight away, and the prompt dialog further down is skipped.
        boolean showBravoviaAsking = getIntent().getBooleanExtra("triger_bravovia_ask", false);
        // Read from the class-named preferences file that onConsentChanged writes, not from the
        // default prefs.
        boolean acceptedConsent = getApplicationContext().getSharedPreferences(MainActivity.class.getSimpleName(), MODE_PRIVATE).getBoolean("bravovia_consent", false);
        Bravovia.initialize(this, getResources().getString(R.string.bravovia_app_id), acceptedConsent);
        if (showBravoviaAsking) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_LOCATION);
            Bravovia.Consent.request(MainActivity.this);
        }
        // Consent decisions from either request path arrive in onConsentChanged.
        Bravovia.Consent.addListener(this::onConsentChanged);

        // remoteConfig must be assigned before shouldShowBravoviaPrompt runs further down, which
        // reads it.
        analytics = FirebaseAnalytics.getInstance(this);
        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // A fetch happens at most once per 43200 seconds, which is 12 hours; calls in between use
        // cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The call returns before the fetch finishes; onRemoteConfigFetched only logs whether
        // values were updated.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, MainActivity::onRemoteConfigFetched);

        appUpdateManager = AppUpdateManagerFactory.create(MainActivity.appContext);
        // startImmediateUpdate runs once the update info is available; a failed lookup has no
        // listener.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::startImmediateUpdate);

        // The launch counter defaults to 1 and the click counter to 0, the same defaults setupAds
        // and canShowInterstitial use.
        int accesosCount = prefs.getInt("num_accesos", 1);
        int accesosBanner = prefs.getInt("accesos_click", 0);

        boolean isPrimera = prefs.getBoolean("isPrimera", true);
        SharedPreferences.Editor editor;
        // On the very first run the tutorial opens and the launch counter is not touched, so
        // counting starts on the second launch.
        if (isPrimera) {
            editor = prefs.edit();
            editor.putBoolean("isPrimera", false);
            editor.apply();

            Intent intent = new Intent(this, ScreenSlideActivity.class);
            startActivity(intent);
        } else {
            editor = prefs.edit();

            // The prompt appears only when consent was not already requested through the intent
            // extra, has not been granted, and the threshold is met. While it shows, the counter
            // is not incremented here. cancelable(false) forces one of the three buttons, each of
            // which writes the counter.
            if (!showBravoviaAsking && !acceptedConsent && shouldShowBravoviaPrompt(accesosCount,accesosBanner)) {
                final SharedPreferences.Editor finalEditor = editor;
                new MaterialDialog.Builder(MainActivity.this)
                        .title(getResources().getString(R.string.preference_list_bravovia_title))
                        .content(getResources().getString(R.string.preference_list_bravovia_text_long))
                        .cancelable(false)
                        .backgroundColorRes(R.color.card_background)
                        .neutralText(R.string.action_mas_tarde)
                        .negativeText(R.string.action_nunca)
                        .positiveText(R.string.action_aceptar)
                        .onNeutral((dialog, which) -> MainActivity.onAskLater(finalEditor, dialog, which)) // ask later
                        .onNegative((dialog, which) -> MainActivity.onAskNever(finalEditor, dialog, which)) // never ask
                        .onPositive((dialog, which) -> onAskAccept(finalEditor, dialog, which)) // accept
                        .show();
            } else if (isAccesosCountEnabled(accesosCount)) {
                // A launch without the prompt adds one. For example, 10 becomes 11, and the next
                // launch can then show the prompt; -1 is never incremented.
                editor.putInt("num_accesos", accesosCount + 1);
                editor.apply();
            }
        }
        final boolean alertaPendiente = prefs.getBoolean("accion_fecha1", false);
        Log.i("OnceEscanerMD", "MainActivity.onCreate() - Alerta pendiente " + alertaPendiente);
        if (alertaPendiente) {
            // A pending alert moves the pager one page right of the current one.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }

        // The OCR type is stored, and the pager moves 4 pages right for "isSuperOCR" and 5 pages
        // right for any other value. From page 0 that is tab 4 or tab 5. Combined with a pending
        // alert the offsets add: 1 + 4 lands on 5.
        String ocrType = getIntent().getStringExtra("ocr_type");
        if(ocrType != null) {
            editor = prefs.edit();
            editor.putString("ocr_type", ocrType);
            editor.apply();
            if(ocrType.equals("isSuperOCR")) viewPager.setCurrentItem(viewPager.getCurrentItem() + 4);
            else viewPager.setCurrentItem(viewPager.getCurrentItem() + 5);

        }
    }


    // Menu methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_escaner, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        // Share opens a plain-text chooser, settings opens PreferenceActivity, donate starts the
        // billing flow, notification opens the topic dialog and exit closes every activity in the
        // task's affinity.
        switch (id) {
            case R.id.action_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.action_share_text));
                intent.setType("text/plain");
                intent = Intent.createChooser(intent,
                        getString(R.string.action_share_ext));
                startActivity(intent);
                return true;
            case R.id.action_settings:
                intent = new Intent(getApplicationContext(), PreferenceActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_donate:
                launchDonationFlow();
                return true;
            case R.id.action_notification:
                showNotificationDialog();
                return true;
            case R.id.action_exit:
                finishAffinity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks that the update is not stalled during 'onResume()'.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::resumeInAppUpdate);
    }

}
