/*
 * Robolectric tests that send pushes and a new token into the app's FirebaseMessaging service by
 * building the service with an intent, then read the results. The results are the notifications in
 * the shadow NotificationManager and the flags in the default shared preferences. The fields are
 * created again for every test instance, so each test reads the same application context,
 * preferences and notification shadow that the service writes to. The preferences mark which draw
 * types the user follows and hold saved coupon alerts. The service reads them to decide whether to
 * post a notification, on which channel it posts, what the notification opens and which pending
 * flag to set.
 */
package com.daldalix.cuponescaner.commons.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Delivers a push through the messaging service, as Firebase would: from a topic, or (null) sent to this device. */
    private void push(String topic, String title, String url, String fecha) {
        // A topic push gets "from" set to "/topics/<topic>". A null topic gets the plain sender
        // "123", so it arrives as a message sent straight to the device. Title and body go in the
        // gcm.notification.* extras that a Firebase notification payload uses.
        Intent intent = new Intent(app, FirebaseMessaging.class).putExtra("from", topic == null ? "123" : "/topics/" + topic)
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", "Resultados");
        // The "url" and "fecha" extras are added only when given, so the service sees them as
        // missing, not as empty.
        if (url != null) {
            intent.putExtra("url", url);
        }
        if (fecha != null) {
            intent.putExtra("fecha", fecha);
        }
        // create() followed by startCommand hands this single intent to the service, with no flags
        // and start id 1.
        Robolectric.buildService(FirebaseMessaging.class, intent).create().startCommand(0, 1);
    }

    private void newToken() {
        // A NEW_TOKEN intent that carries the token makes the service run its token-refresh
        // handling.
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").setClass(app, FirebaseMessaging.class).putExtra("token", "t2");
        Robolectric.buildService(FirebaseMessaging.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aNewTokenResubscribesAndASubscribedTypePostsOnItsChannelOpeningItsUrlOrTheApp() {
        // commit() writes the preferences at once, so the service sees the diario and jackpot
        // choices when it handles the token.
        prefs.edit().putBoolean("diario", true).putBoolean("jackpot", true).commit();
        // Both topics are unsubscribed first. Any notifications for them must therefore depend on
        // the resubscription done for the new token.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("Diario");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("EuroJackpot");
        newToken();
        push("Diario", "Cupon Diario", "https://example.org/diario", "010124");
        push("EuroJackpot", "EuroJackpot", null, null);
        // Three pushes arrive, but only two notifications are expected. The direct Cuponazo
        // message, sent to no topic, posts nothing.
        push(null, "Cuponazo", null, "010124");

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(2, posted.size());
        // No posting order is assumed, so the Diario notification is found by its channel id.
        Notification diario = posted.get(posted.get(0).getChannelId().equals("cupon_diario_channel") ? 0 : 1);
        Notification jackpot = posted.get(posted.indexOf(diario) == 0 ? 1 : 0);
        assertEquals("cupon_diario_channel", diario.getChannelId());
        // The Diario push had a url, so tapping it opens an ACTION_VIEW on that url. The jackpot
        // push had none, so it opens MainActivity.
        Intent opens = shadowOf(diario.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://example.org/diario", opens.getDataString());
        assertEquals("cupon_jackpot_channel", jackpot.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(jackpot.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aCouponAlertMatchingTheStoredDateSetsThePendingFlagThatOpensTheManualTab() {
        // The stored alert is expected to match the push's fecha 150324. isPrimera is set to false
        // so that MainActivity, built later, does not take its first-run path.
        prefs.edit().putString("alerta_fecha1", "000000000015032412345067").putBoolean("isPrimera", false).commit();
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Extra");
        push("Extra", "Cupon Extra", null, "150324");

        // A matching alert leaves the accion_fecha1 flag set to true.
        assertTrue(prefs.getBoolean("accion_fecha1", false));
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("cupon_extra_channel", posted.getChannelId());
        // For a saved draw, the notification title is replaced with the action_sorteo_guardado
        // string.
        assertEquals(app.getString(R.string.action_sorteo_guardado), shadowOf(posted).getContentTitle().toString());
        // A fresh MainActivity reads the pending flag and opens on pager page 1.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
