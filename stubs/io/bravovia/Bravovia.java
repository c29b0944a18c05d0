/*
 * Stand-in for the Bravovia consent and data SDK (io.bravovia.Bravovia), written in Java with the
 * static calls its Kotlin API gives Java. It reaches no service: it keeps whether it runs (it runs
 * from initialize when consent was already given, and between start and stop), and
 * Consent.request asks the person to accept or decline and tells every listener the answer.
 */
package io.bravovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.bravovia.consent.models.ConsentData;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Bravovia {

    private static String appId;
    private static boolean running;

    private Bravovia() {
    }

    public static void initialize(Context context, String appId, boolean consentGranted) {
        Bravovia.appId = appId;
        setRunning(consentGranted);
    }

    public static void start(Context context) {
        setRunning(true);
    }

    public static void stop(Context context) {
        setRunning(false);
    }

    private static void setRunning(boolean running) {
        Bravovia.running = running;
        Log.d("Bravovia", (running ? "running for " : "stopped for ") + appId);
    }

    public static final class Consent {

        private static final List<Function1<? super ConsentData, Unit>> listeners = new CopyOnWriteArrayList<>();

        private Consent() {
        }

        public static void request(Activity activity) {
            new AlertDialog.Builder(activity)
                    .setTitle("Consent")
                    .setMessage("Allow Bravovia to collect usage data on this device?")
                    .setCancelable(false)
                    .setPositiveButton("Accept", (dialog, which) -> answer(true))
                    .setNegativeButton("Decline", (dialog, which) -> answer(false))
                    .show();
        }

        public static void addListener(Function1<? super ConsentData, Unit> listener) {
            listeners.add(listener);
        }

        private static void answer(boolean granted) {
            ConsentData data = new ConsentData(granted);
            for (Function1<? super ConsentData, Unit> listener : listeners) {
                listener.invoke(data);
            }
        }
    }
}
