/*
 * Shows the statistics screen. onCreate builds the info card, opens a progress dialog and starts
 * EstadisticasLauncherIntentService, and onPostCreate registers StatsReceiver for the service's
 * result broadcasts. When a broadcast arrives, the receiver closes the dialog and, depending on
 * the action, fills and reveals the three statistics cards, shows the error text or shows a toast.
 * The back button on the info card only runs animateCards, which swipes the info card away and
 * lifts the other cards into its place; the toolbar home button leaves the screen. The receiver
 * stays registered until onDestroy.
 */
package com.daldalix.cuponescaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.cards.StatisticsCard;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.dto.StatisticsResponse;
import com.daldalix.cuponescaner.commons.ennum.TipoAlerta;
import com.daldalix.cuponescaner.launcher.EstadisticasLauncherIntentService;
import com.gc.materialdesign.views.ButtonFlat;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class EstadisticasActivity extends AppCompatActivity {
    /**
     * The info card gets its card in onCreate and is the one animateCards swipes away; its height
     * sets how far the other cards move.
     */
    private CardViewNative infoCard;
    private CardViewNative diarioCard;
    private CardViewNative cuponazoCard;
    private CardViewNative finSemanaCard;
    /**
     * Loaded from R.anim.swipe_right in onCreate and played only on the info card.
     */
    private Animation swipeAnimation;
    private TextView errorText;
    private StatsReceiver receiver;
    /**
     * Built and shown in onCreate with autoDismiss off, so it stays open until StatsReceiver
     * dismisses it on the first broadcast.
     */
    private MaterialDialog progressDialog;
    private Long startTimeMillis;
    public static StatisticsResponse sharedDto;

    /**
     * Swipes the info card out, then, after one animation_time delay, slides the other three cards
     * up by the info card's height to close the gap. The three cards are filled only in the
     * receiver's OK branch.
     */
    private void animateCards() {
        infoCard.startAnimation(swipeAnimation);

        // The shift is the negative of the info card's height at the moment this runs; for
        // example, a 300 px tall info card moves each card up by 300 px. All three cards share the
        // same delay and duration, so they start and move together one animation_time after the
        // swipe begins.
        diarioCard.animate()
                .setStartDelay(getResources().getInteger(R.integer.animation_time))
                .translationY(-infoCard.getHeight())
                .alpha(1)
                .setDuration(getResources().getInteger(R.integer.animation_time));

        cuponazoCard.animate()
                .setStartDelay(getResources().getInteger(R.integer.animation_time))
                .translationY(-infoCard.getHeight())
                .alpha(1)
                .setDuration(getResources().getInteger(R.integer.animation_time));

        finSemanaCard.animate()
                .setStartDelay(getResources().getInteger(R.integer.animation_time))
                .translationY(-infoCard.getHeight())
                .alpha(1)
                .setDuration(getResources().getInteger(R.integer.animation_time));
    }

    private void onBackClick(View view) {
        animateCards();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estadisticas);
        Toolbar toolbar = findViewById(R.id.app_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        swipeAnimation = AnimationUtils.loadAnimation(EstadisticasActivity.this, R.anim.swipe_right);
        errorText = findViewById(R.id.text);
        infoCard = findViewById(R.id.cardview_est_info);
        diarioCard = (CardViewNative) findViewById(R.id.card_est_diario);
        cuponazoCard = (CardViewNative) findViewById(R.id.card_est_cuponazo);
        finSemanaCard = (CardViewNative) findViewById(R.id.card_est_finsem);

        // The info card has its own layout and the primary color as background, and it is set
        // before any result arrives.
        Card infoCardData = new Card(this, R.layout.card_estadisticas_info);
        infoCardData.setShadow(true);
        infoCardData.setBackgroundColorResourceId(R.color.primaryColor);

        infoCard.setCard(infoCardData);

        ButtonFlat backButton = (ButtonFlat) findViewById(R.id.button_estadisticas_back);
        backButton.setOnClickListener((View view) -> onBackClick(view));

        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.common_progresdialog_check_title)
                .content(R.string.common_progresdialog_check_text)
                .backgroundColorRes(R.color.card_background)
                .progress(true, 0)
                .autoDismiss(false)
                .show();

        startTimeMillis = SystemClock.currentThreadTimeMillis();

        Intent estadisticasIntent = new Intent(this, EstadisticasLauncherIntentService.class);
        // The service runs apart from this activity and reports back only through the broadcast
        // actions StatsReceiver listens for.
        startService(estadisticasIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The interstitial is shown only when MainActivity allows it, and the screen is left
            // whether or not it is shown.
            if (MainActivity.canShowInterstitial()) {
                MainActivity.interstitialAd.show(this);
            }

            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Pairs with the registration in onPostCreate; the receiver lives as long as the screen.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The receiver is registered for the screen's whole life, so broadcasts sent while it is
        // in the background are received. These action strings must match the cases in
        // StatsReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daldalix.estadisticas.intent.action.ERROR");
        filter.addAction("com.daldalix.estadisticas.intent.action.OK");
        filter.addAction("com.daldalix.estadisticas.intent.action.SIN_DATOS");
        filter.addAction("com.daldalix.estadisticas.intent.action.NOBD");

        receiver = new StatsReceiver();

        // Passing AppConstants.RESULTS_PERMISSION means only senders holding that permission reach
        // the receiver. The null handler makes onReceive run on the main thread, so it can touch
        // views directly.
        registerReceiver(receiver, filter, AppConstants.RESULTS_PERMISSION, null);
    }

    private class StatsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            it.gmariotti.cardslib.library.prototypes.CardWithList cuponazoCardExtra;
            it.gmariotti.cardslib.library.prototypes.CardWithList finSemanaCardExtra;
            it.gmariotti.cardslib.library.prototypes.CardWithList diarioCardExtra;
            // The dialog is dismissed for every action, before the switch, so any action without a
            // case, such as NOBD, closes it and changes nothing else.
            progressDialog.dismiss();

            switch (intent.getAction()) {
                case "com.daldalix.estadisticas.intent.action.OK":
                    cuponazoCardExtra = new StatisticsCard(EstadisticasActivity.this, TipoAlerta.Cuponazo);
                    finSemanaCardExtra = new StatisticsCard(EstadisticasActivity.this, TipoAlerta.FinSemana);
                    diarioCardExtra = new StatisticsCard(EstadisticasActivity.this, TipoAlerta.Diario);

                    // Each StatisticsCard is initialised before it is attached to its view.
                    cuponazoCardExtra.init();
                    finSemanaCardExtra.init();
                    diarioCardExtra.init();


                    infoCard.setVisibility(View.VISIBLE);
                    diarioCard.setCard(diarioCardExtra);
                    diarioCard.setVisibility(View.VISIBLE);

                    cuponazoCard.setCard(cuponazoCardExtra);
                    cuponazoCard.setVisibility(View.VISIBLE);

                    finSemanaCard.setCard(finSemanaCardExtra);
                    finSemanaCard.setVisibility(View.VISIBLE);
                    break;
                case "com.daldalix.estadisticas.intent.action.ERROR":
                    errorText.setVisibility(View.VISIBLE);
                    break;
                case "com.daldalix.estadisticas.intent.action.SIN_DATOS":
                    Toast.makeText(EstadisticasActivity.this, "ERROR - SIN DATOS MOVIL", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
