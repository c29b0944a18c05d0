/*
 * Checks MainActivity launch by launch: tabs and their colours, the first-run intro, the menu,
 * notification topics, the consent prompt and its counters, ads, remote config, night mode and
 * repeated taps on the version entry. Tests seed the app's default preferences before launching,
 * since the activity reads its counters and flags from them at start, and read them back
 * afterwards to see what it stored. Static state that outlives a test, such as
 * MainActivity.interstitialAd, AppConstants.ready and the default night mode, is set by the tests
 * that depend on it and set back where later tests would see it.
 */
package com.daldalix.cuponescaner.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Robolectric gives each test a new application and empty preferences, but static fields keep
 * their values from test to test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithSevenTabsOnTheScannerPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Child 0 of the tabs view holds one view per tab, so its child count is the number of
        // tabs.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = activity.getResources().getStringArray(R.array.tabs);
        assertEquals(7, strip.getChildCount());
        // The loop runs over R.array.tabs, so it checks only as many tab titles as the array
        // lists.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.buttonView1).isShown());
    }

    @Test
    public void backBeforeTheTabsAreLaidOutClosesTheScreen() {
        // create().start() without resume stops before the tabs are laid out, and back must still
        // finish the screen in that state.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchOnlyOpensTheIntroWhoseButtonWalksItsFivePages() {
        // With empty preferences the first launch starts the intro; the second, in the same test,
        // starts nothing, because the first has stored that the intro ran.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(ScreenSlideActivity.class.getName(), intro.getComponent().getClassName());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, shadowOf(second).getNextStartedActivity());

        ScreenSlideActivity slides = Robolectric.buildActivity(ScreenSlideActivity.class, intro).setup().get();
        ViewPager pager = slides.findViewById(R.id.pager);
        Button next = slides.findViewById(R.id.button_slide_next);
        // labels[page - 1] is the button text expected on each page: pages 1 to 3 show
        // fragment_first_boton2 and page 4 shows fragment_first_boton3.
        String[] labels = {"fragment_first_boton2", "fragment_first_boton2", "fragment_first_boton2", "fragment_first_boton3"};
        for (int page = 1; page <= 4; page++) {
            next.performClick();
            // Idling runs whatever the click posted before the current page is read.
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
            // Looked up by name; a name with no string gives 0, and getString then throws
            // Resources.NotFoundException.
            int label = slides.getResources().getIdentifier(labels[page - 1], "string", slides.getPackageName());
            assertEquals(slides.getString(label), next.getText().toString());
        }
        // A fifth click, on the last page, ends the intro.
        next.performClick();
        assertTrue(slides.isFinishing());
    }

    private static SharedPreferences prefs() {
        // This is the default preferences file, where the tests seed and read the activity's
        // counters and flags.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A launch after the first one (the intro has been seen). */
    private static MainActivity launch() {
        // commit() finishes the write before the activity reads it; isPrimera false skips the
        // intro.
        prefs().edit().putBoolean("isPrimera", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the start posted, so counters and dialogs are in place when the caller
        // checks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void switchingTabsRecoloursTheActionBarAndStatusBar() {
        MainActivity activity = launch();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // Each row is tab index, action bar colour, status bar colour; the rows end at tab 1, so
        // moving back from a coloured tab is checked too.
        int[][] colours = {{2, R.color.primaryColorTriplex, R.color.primaryColorDarkTriplex},
                {3, R.color.primaryColorDia, R.color.primaryColorDarkDia}, {4, R.color.primaryColorSuper, R.color.primaryColorDarkSuper},
                {5, R.color.primaryColorJack, R.color.primaryColorDarkJack}, {6, R.color.primaryColor739, R.color.primaryColorDark739},
                {1, R.color.primaryColor, R.color.primaryColorDark}};
        for (int[] tab : colours) {
            strip.getChildAt(tab[0]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(tab[0], ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
            // The bar background is expected to be a ColorDrawable; any other drawable type makes
            // this cast throw.
            assertEquals(activity.getColor(tab[1]), ((ColorDrawable) activity.findViewById(R.id.app_bar).getBackground()).getColor());
            assertEquals(activity.getColor(tab[2]), activity.getWindow().getStatusBarColor());
        }
    }

    @Test
    public void menuSharesOpensSettingsDonatesToUnavailableBillingAndExits() {
        prefs().edit().putInt("accesos_click", 1).commit();
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_share);
        // Share opens a chooser, and the shared text is in the intent wrapped inside it.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.action_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(PreferenceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // With billing unavailable, donating is expected to start nothing and leave ads on.
        shadow.clickMenuItem(R.id.action_donate);
        ShadowLooper.idleMainLooper();
        assertNull(shadow.getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The default is true, so this passes when the key is absent too; what it shows is that
        // nothing stored false.
        assertTrue(prefs().getBoolean("is_publicidad", true));
        shadow.clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationsDialogShowsTheStoredTopicsAndOkStoresAndSubscribesEach() throws Exception {
        // diario and triplex3 are the first and last of the twelve keys below, so indices 0 and 11
        // should come up selected.
        prefs().edit().putBoolean("diario", true).putBoolean("triplex3", true).commit();
        // Diario starts subscribed, so the later check also shows that OK unsubscribes a topic
        // left unchecked.
        FirebaseMessaging.getInstance().subscribeToTopic("Diario");
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_notification);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(12, dialog.getItems().size());
        assertArrayEquals(new Integer[]{0, 11}, dialog.getSelectedIndices());
        // The new choice is cuponazo (index 1) and jackpot (index 5) only.
        dialog.setSelectedIndices(new Integer[]{1, 5});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // keys[i] and topics[i] pair the stored flag with the messaging topic of the same list
        // item.
        String[] keys = {"diario", "cuponazo", "finsemana", "extra", "midia", "jackpot", "superonce1", "superonce2", "superonce3", "triplex1", "triplex2", "triplex3"};
        String[] topics = {"Diario", "Cuponazo", "FinSemana", "Extra", "MiDia", "EuroJackpot", "SuperOnce1", "SuperOnce2", "SuperOnce3", "Triplex1", "Triplex2", "Triplex3"};
        Method subscribed = FirebaseMessaging.class.getDeclaredMethod("isSubscribed", String.class);
        subscribed.setAccessible(true);
        for (int i = 0; i < keys.length; i++) {
            boolean on = i == 1 || i == 5;
            // The default is the opposite of the expected value, so the check fails unless the
            // flag was actually stored.
            assertEquals(keys[i], on, prefs().getBoolean(keys[i], !on));
            assertEquals(keys[i], on, subscribed.invoke(FirebaseMessaging.getInstance(), topics[i]));
        }
    }

    @Test
    public void consentPromptAfterMoreThanTenLaunchesKeepsItsCounterRules() {
        prefs().edit().putInt("num_accesos", 10).commit();
        launch();
        // The launch counts 10 up to 11 and shows no prompt.
        assertEquals(11, prefs().getInt("num_accesos", 0));
        assertNull(ShadowDialog.getLatestDialog());
        prefs().edit().putInt("accesos_click", 6).commit();
        launch();
        // With accesos_click at 6 no prompt shows either, while the count still rises.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(12, prefs().getInt("num_accesos", 0));

        prefs().edit().putInt("accesos_click", 1).commit();
        launch();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        // Neutral on the prompt resets the count to 1.
        assertEquals(1, prefs().getInt("num_accesos", 0));
        prefs().edit().putInt("num_accesos", 11).commit();
        launch();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Negative on the prompt stores -1.
        assertEquals(-1, prefs().getInt("num_accesos", 0));
        // The latest dialog stays recorded across launches, so it is cleared here or the null
        // check below would find the old prompt.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        // -1 is kept: later launches neither count nor prompt.
        assertEquals(-1, prefs().getInt("num_accesos", 0));
    }

    @Test
    public void acceptingAsksPermissionsAndConsentWhoseAnswerIsStoredAndShownInSettings() {
        // Runs refusal and then acceptance in one test; preferences persist between rounds, so
        // each round reseeds the counters that bring up the prompt.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            prefs().edit().putInt("num_accesos", 11).putInt("accesos_click", 1).commit();
            MainActivity activity = launch();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // Accepting the prompt resets the count to 1 and asks for three permissions under
            // request code 100.
            assertEquals(1, prefs().getInt("num_accesos", 0));
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertEquals(100, asked.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

            // Cleared so log entry 0 is the first one written after the answer.
            ShadowLog.clear();
            // The consent question is an AlertDialog, which this shadow tracks apart from the
            // MaterialDialogs.
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            boolean granted = button == DialogInterface.BUTTON_POSITIVE;
            // The answer goes to the preferences file named MainActivity, not the default one; the
            // default of !granted makes a missing key fail.
            assertEquals(granted, activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getBoolean("bravovia_consent", !granted));
            assertTrue(ShadowLog.getLogsForTag("Bravovia").get(0).msg.startsWith(granted ? "running" : "stopped"));
            // Settings show the stored answer: the label, a space, then the active or inactive
            // text.
            Preference info = openSettings(activity).findPreference("info_bravovia");
            assertEquals(activity.getString(R.string.preference_list_bravovia_text) + " " + activity.getString(granted
                    ? R.string.preference_bravovia_activo : R.string.preference_bravovia_no_activo), info.getSummary().toString());
        }
    }

    @Test
    public void adsFollowTheLaunchCounterAndAShownInterstitialResetsIt() {
        // Cleared because the static field can still hold an ad loaded by an earlier test.
        MainActivity.interstitialAd = null;
        MainActivity first = launch();
        // A fresh launch counts to 1, shows no banner and loads no interstitial.
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());
        assertNull(MainActivity.interstitialAd);
        assertFalse(MainActivity.canShowInterstitial());
        assertEquals(1, prefs().getInt("accesos_click", 0));

        // From 5 the launch counts to 6, with banner and interstitial.
        prefs().edit().putInt("accesos_click", 5).commit();
        MainActivity later = launch();
        assertEquals(View.VISIBLE, later.findViewById(R.id.adView).getVisibility());
        assertNotNull(MainActivity.interstitialAd);
        // Two calls in a row with nothing run between answer false, then true, while the count
        // stays 6.
        assertFalse(MainActivity.canShowInterstitial());
        assertEquals(6, prefs().getInt("accesos_click", 0));
        assertTrue(MainActivity.canShowInterstitial());
        assertEquals(6, prefs().getInt("accesos_click", 0));
        InterstitialAd shown = MainActivity.interstitialAd;
        // Showing the ad and idling resets the count to 1 and leaves a different ad object in the
        // static field.
        shown.show(later);
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs().getInt("accesos_click", 0));
        assertNotSame(shown, MainActivity.interstitialAd);
    }

    @Test
    public void withAdsOffTheBannerHidesAndNoInterstitialIsCounted() {
        // With ads off the launch does not count: 7 stays 7, and no banner or interstitial is
        // offered.
        prefs().edit().putBoolean("is_publicidad", false).putInt("accesos_click", 7).commit();
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(MainActivity.canShowInterstitial());
        assertEquals(7, prefs().getInt("accesos_click", 0));
    }

    @Test
    public void remoteConfigTakesTheDefaultsFileAndTheUpdateCheckOffersNothing() {
        MainActivity activity = launch();
        // Values expected from the defaults file.
        assertEquals(5, MainActivity.remoteConfig.getLong("ads_banner"));
        assertEquals(111, MainActivity.remoteConfig.getLong("mandatory_update_version"));
        ShadowLooper.idleMainLooper();
        // After idling, the update check has made neither an intent sender request nor a start for
        // result.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private static PreferenceFragmentCompat openSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent the menu started, and its fragment is the
        // one in content_frame.
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void settingsNightModeSwitchAppliesAndTheNextStartKeepsIt() throws Exception {
        // Activities other tests left undestroyed would be recreated too: only this test's count.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // sActivityDelegates is a private static field, so reflection is needed to empty it.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        prefs().edit().putBoolean("isPrimera", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // Main is paused and stopped, as it would be behind the settings screen.
        main.pause().stop();
        ActivityController<PreferenceActivity> settings = Robolectric.buildActivity(PreferenceActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        ((PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)).findPreference("mode_night").performClick();
        // After the mode_night click, the default mode, the stored flag and the settings screen's
        // configuration should all say night.
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(prefs().getBoolean("mode_night", false));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, settings.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        settings.pause().stop().destroy();
        main.destroy();
        // Resetting the mode before the next start shows that start restores night from the stored
        // flag.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        next.pause().stop().destroy();
        // The default night mode is static and outlives the test, so it is left at a fixed mode
        // for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void moreThanTenTapsOnTheVersionSwitchToTheAlternateHostsAndShowTheToken() {
        // ready is static; it is set false first and again at the end, so no other test sees it
        // changed.
        AppConstants.ready = false;
        PreferenceFragmentCompat settings = openSettings(launch());
        Preference version = settings.findPreference("info_version");
        for (int tap = 1; tap <= 10; tap++) {
            version.performClick();
        }
        // Ten taps are not enough; the eleventh flips ready.
        assertFalse(AppConstants.ready);
        version.performClick();
        // Idling lets the token task finish before its result and the toast are read.
        ShadowLooper.idleMainLooper();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(AppConstants.ready);
        assertEquals("FCM TOKEN:" + token, ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) settings.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the same token the toast shows.
        assertEquals(token, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppConstants.ready = false;
    }
}
