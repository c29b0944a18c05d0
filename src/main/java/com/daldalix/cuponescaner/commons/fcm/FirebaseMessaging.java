/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived either flags the
 * stored configuration as stale or wraps the payload in a PushMessage. It then decides whether to
 * post a notification, using the saved alert date and the user's per-alert preferences.
 * subscribeTopics brings topic subscriptions in line with twelve boolean preferences; it runs on
 * each new token and when a cupon-type push matches the saved date. showNotification registers the
 * alert's channel and posts a notification that opens either the pushed URL or MainActivity.
 */
package com.daldalix.cuponescaner.commons.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.MainActivity;
import com.daldalix.cuponescaner.commons.ennum.TipoAlerta;
import com.daldalix.cuponescaner.commons.fcm.dto.PushMessage;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseMessaging extends FirebaseMessagingService {

    /**
     * Assigned in both branches of onMessageReceived; isTopicSuscribed reads it, so it must not
     * run before a message has been received.
     */
    private SharedPreferences preferences;

    /**
     * Runs when a subscribe task completes. It logs the subscribe_topic string plus the topic
     * name, with an "ERROR-" prefix when the task failed. The entry's key must be a TipoAlerta,
     * which subscribeTopics ensures.
     */
    private void logSubscription(Map.Entry pair, Task<Void> task) {

        String result = getResources().getString(R.string.subscribe_topic) + ((TipoAlerta) pair.getKey()).name();
        Log.d("FirebaseMessaging", !task.isSuccessful() ? "ERROR-" + getResources().getString(R.string.subscribe_topic) + ((TipoAlerta) pair.getKey()).name() : result);
    }

    private void logUnsubscription(Map.Entry pair, Task<Void> task) {
        String result = getResources().getString(R.string.unsubscribe_topic) + ((TipoAlerta) pair.getKey()).name();
        Log.d("FirebaseMessaging", !task.isSuccessful() ? "ERROR-" + getResources().getString(R.string.unsubscribe_topic) + ((TipoAlerta) pair.getKey()).name() : result);
    }

    /**
     * Posts the pushed title and body as received, unlike the fixed saved-draw texts used when
     * updated is true.
     */
    private void showPendingNotification(PushMessage pushMessage) {
        showNotification(false, pushMessage);
    }

    /**
     * With updated true, the title and body come from string resources and the message's own text
     * is ignored. The channel always comes from the message's TipoAlerta.
     */
    private void showNotification(boolean updated, PushMessage pushMessage) {

        String title = updated ? getResources().getString(R.string.action_sorteo_guardado) : pushMessage.getTitle();
        String body = updated ? getResources().getString(R.string.action_sorteo_pendiente) : pushMessage.getMessage();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = pushMessage.getType().getCanal();
        String channelName = pushMessage.getType().getTitulo();
        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_barcode_push).setContentTitle(title).setContentText(body).setAutoCancel(true).setSound(notificationSoundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an id that already exists does not add a second channel, so this runs on
            // every notification without duplicating channels.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // With a URL, a tap opens it through ACTION_VIEW, and the notification is posted with a
        // current-time tag and id 3, so each URL push gets its own entry. Without a URL, a tap
        // opens MainActivity and the untagged id 1 is reused, so each such push replaces the
        // previous one.
        if (null != pushMessage.getUrl()) {
            Intent intentUrl = new Intent(Intent.ACTION_VIEW);
            intentUrl.setData(Uri.parse(pushMessage.getUrl()));
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intentUrl, PendingIntent.FLAG_IMMUTABLE));
            notificationManager.notify(String.valueOf(System.currentTimeMillis()), 3, notificationBuilder.build());
        } else {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
            notificationManager.notify(1, notificationBuilder.build());
        }

    }

    /**
     * Reads twelve preference flags, each defaulting to false. For each flag it subscribes to, or
     * unsubscribes from, the topic named after its TipoAlerta constant. Example: with "jackpot"
     * true, the app subscribes to topic "EuroJackpot". Default, Hiden, Debug and Debug2 are not in
     * the map, so their topics are never changed here. The calls are asynchronous and their
     * results reach only the log.
     */
    private void subscribeTopics() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean isDiario = sharedPreferences.getBoolean("diario", false);
        boolean isCuponazo = sharedPreferences.getBoolean("cuponazo", false);
        boolean isFinSemana = sharedPreferences.getBoolean("finsemana", false);
        boolean isExtra = sharedPreferences.getBoolean("extra", false);
        boolean isMiDia = sharedPreferences.getBoolean("midia", false);
        boolean isJackpot = sharedPreferences.getBoolean("jackpot", false);
        boolean isSuperonce1 = sharedPreferences.getBoolean("superonce1", false);
        boolean isSuperonce2 = sharedPreferences.getBoolean("superonce2", false);
        boolean isSuperonce3 = sharedPreferences.getBoolean("superonce3", false);
        boolean isTriplex1 = sharedPreferences.getBoolean("triplex1", false);
        boolean isTriplex2 = sharedPreferences.getBoolean("triplex2", false);
        boolean isTriplex3 = sharedPreferences.getBoolean("triplex3", false);

        Map<TipoAlerta, Boolean> itemsMap = new HashMap<>();
        itemsMap.put(TipoAlerta.Diario, isDiario);
        itemsMap.put(TipoAlerta.Cuponazo, isCuponazo);
        itemsMap.put(TipoAlerta.FinSemana, isFinSemana);
        itemsMap.put(TipoAlerta.Extra, isExtra);
        itemsMap.put(TipoAlerta.MiDia, isMiDia);
        itemsMap.put(TipoAlerta.EuroJackpot, isJackpot);
        itemsMap.put(TipoAlerta.SuperOnce1, isSuperonce1);
        itemsMap.put(TipoAlerta.SuperOnce2, isSuperonce2);
        itemsMap.put(TipoAlerta.SuperOnce3, isSuperonce3);
        itemsMap.put(TipoAlerta.Triplex1, isTriplex1);
        itemsMap.put(TipoAlerta.Triplex2, isTriplex2);
        itemsMap.put(TipoAlerta.Triplex3, isTriplex3);

        Iterator iterator = itemsMap.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry pair = (Map.Entry) iterator.next();

            if ((Boolean) pair.getValue()) {
                com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(((TipoAlerta) pair.getKey()).name()).addOnCompleteListener(task -> logSubscription(pair, task));
            } else {
                com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(((TipoAlerta) pair.getKey()).name()).addOnCompleteListener(task -> logUnsubscription(pair, task));
            }
        }
    }

    private boolean isInList(List<String> myList, String myString) {

        return myList.contains(myString);
    }

    /**
     * A 24-character value is cut down to its characters at indices 10 through 15, six in all. A
     * value of any other length is returned unchanged, and a null argument throws
     * NullPointerException.
     */
    private String getFechaAlerta(String fecha) {

        return fecha.length() == 24 ? fecha.substring(10, 16) : fecha;
    }

    /**
     * The key is the lowercased enum name, for example MiDia becomes "midia"; EuroJackpot's is
     * "jackpot", the key MainActivity stores it under.
     */
    private boolean isTopicSuscribed(TipoAlerta tipoAlerta) {
        return preferences.getBoolean(tipoAlerta == TipoAlerta.EuroJackpot ? "jackpot" : tipoAlerta.name().toLowerCase(), false);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A configuration message only marks the stored configuration as stale.
        if (remoteMessage.getData().containsKey("CONFIG_STATE")) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit().putBoolean("CONFIG_STALE", true).apply();
        } else {

            PushMessage pushMessage = new PushMessage(remoteMessage);

            Log.d("FirebaseMessaging", "Title Message: " + pushMessage.getTitle());
            Log.d("FirebaseMessaging", "Body Message: " + pushMessage.getMessage());
            Log.d("FirebaseMessaging", "Fecha Message: " + pushMessage.getDate());
            Log.d("FirebaseMessaging", "URL Message: " + pushMessage.getUrl());

            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The saved alert date, which is trimmed by getFechaAlerta before it is compared with
            // the push's date.
            String Alerta_Fecha1 = preferences.getString("alerta_fecha1", "");

            List<String> myList = new ArrayList<>();
            myList.add(getFechaAlerta(Alerta_Fecha1));

            // Only the four cupon alert types go through the saved-date check; every other type is
            // shown only when its topic preference is on.
            if (Arrays.asList(TipoAlerta.Diario, TipoAlerta.Extra, TipoAlerta.FinSemana, TipoAlerta.Cuponazo).contains(pushMessage.getType())) {
                // A match needs the trimmed saved value to equal the message date exactly, so a
                // null date never matches. On a match, the action flag is set and the saved date
                // is written back unchanged. Topics are then resynced, and the saved-draw
                // notification is shown whether or not the topic preference is on.
                if (isInList(myList, pushMessage.getDate())) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("accion_fecha1", true);
                    editor.putString("alerta_fecha1", Alerta_Fecha1);
                    // subscribeTopics reads only the twelve topic flags, and this editor changes
                    // none of them, so calling it before apply does not change what it reads.
                    subscribeTopics();
                    editor.apply();
                    showNotification(true, pushMessage);
                } else if (isTopicSuscribed(pushMessage.getType())) {
                    showPendingNotification(pushMessage);
                }
            } else if (isTopicSuscribed(pushMessage.getType())) {
                showPendingNotification(pushMessage);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d("FirebaseMessaging", "Refreshed token");
        // Each new token resyncs every topic subscription from the current preferences.
        subscribeTopics();
    }

}
