/*
 * Lets screen tests finish what a tap set off: the screen queues an IntentService start, and
 * runStartedService runs that service on the test thread and then lets the main looper deliver
 * what it posted.
 */
package com.daldalix.cuponescaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import resultsserver.ResultsServer;

/** What the tests share: running a started IntentService as Android would, against the results server. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Runs the IntentService a screen started last (its onHandleIntent, with the screen's extras), with
     * the results server up, then delivers the broadcasts it sent. Returns the service's intent.
     */
    @SuppressWarnings("unchecked")
    public static Intent runStartedService() throws Exception {
        ResultsServer.start();
        // Takes the oldest queued service start; with none queued, intent is null and the next
        // line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        // create() then handleIntent() call onHandleIntent directly, so the service's work is done
        // when this returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
        return intent;
    }
}
