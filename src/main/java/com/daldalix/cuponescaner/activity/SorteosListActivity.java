/*
 * Shows a list of past draws. onCreate opens a progress dialog and starts
 * HistoricoLauncherIntentService, and SorteosReceiver, registered in onPostCreate, handles the
 * service's result broadcasts. On OK the receiver turns each draw in the static sorteosData into a
 * ManualTicketCard and sets them on the list view; on ERROR it reveals the error text, and on
 * SIN_DATOS it shows a toast. The home button leaves the screen, showing an interstitial first
 * when MainActivity allows it.
 */
package com.daldalix.cuponescaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.cards.ManualTicketCard;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawCollector;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;
import com.daldalix.cuponescaner.launcher.HistoricoLauncherIntentService;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class SorteosListActivity extends AppCompatActivity {
    /**
     * Filled in the OK branch and not cleared there, so a second OK broadcast appends its cards
     * after those already held.
     */
    private ArrayList<Card> cardList = new ArrayList<Card>();
    private SorteosReceiver receiver;
    /**
     * Read in the OK branch, where getSorteo() must return a DrawCollector, so it has to be set
     * before the OK broadcast arrives.
     */
    public static ResultDto sorteosData;
    private TextView errorText;
    /**
     * Static, so it refers to the dialog of the most recently created instance.
     */
    private static MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorteos_list);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        errorText = (TextView) findViewById(R.id.text);

        // autoDismiss is off, so the dialog stays up until SorteosReceiver dismisses it.
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.common_progresdialog_check_title)
                .backgroundColorRes(R.color.card_background)
                .content(R.string.common_progresdialog_check_text)
                .progress(true, 0)
                .autoDismiss(false)
                .show();

        Intent sorteosIntent = new Intent(this, HistoricoLauncherIntentService.class);
        // The service receives the value "10" as a string under the key valor.
        sorteosIntent.putExtra("valor", "10");
        startService(sorteosIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (MainActivity.canShowInterstitial()) {
                MainActivity.interstitialAd.show(this);
            }

            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs with the registration in onPostCreate. Broadcasts sent while in the background are
     * received.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daldalix.historico.intent.action.ERROR");
        filter.addAction("com.daldalix.historico.intent.action.OK");
        filter.addAction("com.daldalix.historico.intent.action.SIN_DATOS");
        filter.addAction("com.daldalix.historico.intent.action.NOBD");

        receiver = new SorteosReceiver();

        // Only senders holding AppConstants.RESULTS_PERMISSION are delivered here, and with a null
        // handler onReceive runs on the main thread.
        registerReceiver(receiver, filter, AppConstants.RESULTS_PERMISSION, null);
    }

    private class SorteosReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed for every action, including NOBD, which has no case and changes nothing
            // else.
            progressDialog.dismiss();

            Card card;

            switch (intent.getAction()) {
                case "com.daldalix.historico.intent.action.OK":
                    for (SorteoInfo sorteoDto : ((DrawCollector) sorteosData.getSorteo()).getDraws()) {
                        card = new ManualTicketCard(SorteosListActivity.this,
                                R.layout.card_historico_detail, sorteoDto);

                        card.setShadow(true);
                        cardList.add(card);
                    }


                    CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(SorteosListActivity.this, cardList);
                    // Every card uses the card_historico_detail layout, so one inner view type is
                    // declared.
                    cardArrayAdapter.setInnerViewTypeCount(1);
                    CardListView listView = (CardListView) findViewById(R.id.sorteoList);

                    // If the layout has no sorteoList view, the cards are built but not shown.
                    if (listView != null) {
                        listView.setAdapter(cardArrayAdapter);
                    }
                    break;
                case "com.daldalix.historico.intent.action.ERROR":
                    errorText.setVisibility(View.VISIBLE);
                    break;
                case "com.daldalix.historico.intent.action.SIN_DATOS":
                    Toast.makeText(SorteosListActivity.this, "ERROR - SIN DATOS MOVIL", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
