/*
 * Displays a scanned ticket's number, series and date, the draw's winning number and series, and
 * the prize, and lets the user scan again by OCR or QR code. onCreate first fills the screen from
 * ScannerFragment's static scan result. Each new scan goes through onActivityResult and
 * startLookup to CuponLauncherIntentService. The outcome returns as one of four broadcast actions
 * handled by ScanReceiver, which dismisses the static progress dialog that startLookup opened. The
 * OK and no-database paths then refill the same views, rebuild the share and info texts, and may
 * store an alert code and subscribe to messaging topics.
 */
package com.daldalix.cuponescaner.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.camera.OcrCaptureActivityCupon;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.BoletoSimple;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeDetails;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawSummary;
import com.daldalix.cuponescaner.commons.ennum.OrigenEscaneo;
import com.daldalix.cuponescaner.commons.ennum.TipoAlerta;
import com.daldalix.cuponescaner.fragment.ScannerFragment;
import com.daldalix.cuponescaner.launcher.CuponLauncherIntentService;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EscanerActivity extends AppCompatActivity
{
    /**
     * Static dialog that startLookup creates and that ScanReceiver.onReceive dismisses on every
     * action. It stays open until a broadcast arrives because autoDismiss is false.
     */
    private static MaterialDialog progressDialog;
    /**
     * The result that the receiver's OK branch reads. Nothing in this class assigns it, so it must
     * be set before the OK broadcast is delivered.
     */
    public static ResultDto scanResult;

    /**
     * Registered in onPostCreate and unregistered in onDestroy, so exactly one instance is live
     * for each activity.
     */
    private ScanReceiver receiver;
    private CardViewNative detailCard, numberCard, prizeCard;
    /**
     * Its text also acts as state: animateResults compares it with the no-database string to
     * decide whether to reveal the detail card.
     */
    private TextView premioText;
    /**
     * The digit order is reversed relative to the fields' suffixes: manNum5 gets character index 0
     * of the number and manNum1 gets index 4; manSer3 gets index 0 of the series.
     */
    private TextView manSer3, manSer2, manSer1, manNum5, manNum4, manNum3, manNum2, manNum1;
    /**
     * Same reversed order as the manual fields, filled from the draw's winning number and series
     * instead of the ticket.
     */
    private TextView detSer3, detSer2, detSer1, detNum5, detNum4, detNum3, detNum2, detNum1;
    private TextView fechaEsc;
    private ScrollView scrollView;
    private Animation animation;
    /**
     * scannedCode starts as ScannerFragment's code and is replaced by each successful scan.
     * dialogText and shareText stay empty until a prize result or the no-database path fills them,
     * so the info and share buttons show empty content before that.
     */
    private String scannedCode, dialogText = "", shareText = "";
    /**
     * Applies a drawable as the view background; onCreate uses it for every cell of the three ball
     * grids.
     */
    private void setBackground(View view, Drawable d)
    {
        view.setBackgroundDrawable(d);
    }
    /**
     * Shows whatever dialogText currently holds, so its content depends on the last prize result
     * that was processed.
     */
    private void showInfoDialog()
    {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.fragment_common_info))
                .content(dialogText)
                    .backgroundColorRes(R.color.card_background)
                    .positiveText(R.string.action_aceptar)
                .show();
    }
    /**
     * Subscribes to four messaging topics named by the TipoAlerta constants' names; the code calls
     * it only right after an alert code has been written to preferences.
     */
    private void subscribeToAlerts()
    {
        FirebaseMessaging.getInstance()
                .subscribeToTopic(TipoAlerta.Diario.name());
        FirebaseMessaging.getInstance()
                .subscribeToTopic(TipoAlerta.Cuponazo.name());
        FirebaseMessaging.getInstance()
                .subscribeToTopic(TipoAlerta.FinSemana.name());
        FirebaseMessaging.getInstance()
                .subscribeToTopic(TipoAlerta.Extra.name());
    }
    /**
     * Builds an oval in the number colour when isNum is true and in the series colour otherwise.
     * It wraps the oval in a StateListDrawable whose only state is "not pressed", so while the
     * view is pressed no listed state matches and no oval is drawn.
     */
    private Drawable createBallDrawable(boolean isNum)
    {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        Paint paint = shapeDrawable.getPaint();
        if (isNum) paint.setColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColor));
        else paint.setColor(ContextCompat.getColor(getBaseContext(), R.color.ser_textEdit_ball));
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { -android.R.attr.state_pressed }, shapeDrawable);
        return stateListDrawable;
    }
    /**
     * Item index 1 starts the lookup with the extra-day replacement applied to the code; any other
     * index does a plain lookup. The items come from a comma-split remote config string.
     */
    private void onSorteoExtraChosen(MaterialDialog dialog, View view, int which, CharSequence text)
    {
        startLookup(which == 1);
    }
    private void onDetailInfoClick(Card card, View view)
    {
        showInfoDialog();
    }
    /**
     * Sends shareText as plain text through a system chooser; the text is whatever the last result
     * path built.
     */
    private void onShareClick(Card card, View view)
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.action_share_prem)));

    }
    /**
     * Index 1 of R.array.tipoEscaner starts the QR scanner; every other index, including 0, starts
     * the OCR camera.
     */
    private void onScanMethodSelected(MaterialDialog dialog, View view, int which, CharSequence text)
    {
        if (which != 1)
            startOcrScan();
        else startQrScan();
    }
    /**
     * Bound to the scan button in onCreate; the chosen item is routed through
     * onScanMethodSelected.
     */
    private void showScanMethodDialog(View view)
    {
        new MaterialDialog.Builder(this)
                .title("Sorteo")
                .iconRes(R.drawable.ic_icon)
                .items(R.array.tipoEscaner)
                    .backgroundColorRes(R.color.card_background)
                    .itemsCallback((dialogInterface, view1, which, text) -> onScanMethodSelected(dialogInterface, view1, which, text))
                .show();
    }
    /**
     * Lookup without the extra-day code replacement, used when the scanned code does not contain
     * the extra-day marker.
     */
    private void startLookupDefault() { startLookup(false); }
    /**
     * Opens an indeterminate, non-auto-dismissing progress dialog and starts the lookup service.
     * The dialog remains until ScanReceiver gets one of its four actions, so the service is
     * expected to always broadcast one.
     */
    private void startLookup(boolean isExtraDay)
    {
        // Overwrites the static reference, so only the most recent dialog can be dismissed by the
        // receiver.
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.common_progresdialog_title)
                .content(R.string.common_progresdialog_text)
                    .backgroundColorRes(R.color.card_background)
                    .progress(true, 0)
                    .autoDismiss(false)
                .show();
        Intent lookupIntent = new Intent(this, CuponLauncherIntentService.class);
        // The "tipo" and "valor" extra keys are the contract with CuponLauncherIntentService. The
        // result comes back only as one of the four broadcast actions registered in onPostCreate.
        lookupIntent.putExtra("tipo", OrigenEscaneo.ESCANER_ACTIVITY);
        // For the extra day, String.replace swaps every occurrence of the remote config marker in
        // the code for the replacement value, not just the first. Otherwise the code is sent
        // unchanged.
        lookupIntent.putExtra("valor", isExtraDay ? scannedCode.replace(MainActivity.remoteConfig.getString("dia_sorteo_extra"), MainActivity.remoteConfig.getString("dia_sorteo_extra_replace")) : scannedCode);

        startService(lookupIntent);
    }
    /**
     * Replays the slide-in animation on the number and prize cards and then scrolls the view down
     * a little. It runs after every OK result and once in onCreate.
     */
    private void animateResults()
    {
        numberCard.startAnimation(animation);
        // The detail card is shown and animated only when the prize text is not the no-database
        // message. That path hides the detail card with GONE.
        if (!premioText.getText().equals(getResources().getString(R.string.fragment_common_no_bd)))
        {
            detailCard.setVisibility(View.VISIBLE);
            detailCard.startAnimation(animation);
        }
        prizeCard.startAnimation(animation);
        // Animates the ScrollView's scrollY from 0 to 130 pixels over R.integer.animation_delayed
        // milliseconds.
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", new int[] { 0, 130 }).setDuration(getResources().getInteger(R.integer.animation_delayed));
        animator.start();
    }

    /**
     * Launches the ZXing scanner. Its result returns through onActivityResult's non-9003 branch,
     * where IntentIntegrator.parseActivityResult decodes it.
     */
    private void startQrScan()
    {
        new IntentIntegrator(this)
            .setPrompt("Coloca el código en el interior del \n rectangulo del visor para escanerar \n")
                .setOrientationLocked(false)
                .initiateScan();
    }
    /**
     * Starts the OCR camera with autofocus on and flash off. Request code 9003 is the value
     * onActivityResult tests to tell this path from the QR one.
     */
    private void startOcrScan()
    {
        Intent ocrIntent = new Intent(this, OcrCaptureActivityCupon.class);
        ocrIntent.putExtra("AutoFocus", true);
        ocrIntent.putExtra("UseFlash", false);
        startActivityForResult(ocrIntent, 9003);
    }

    /**
     * Both scan paths converge here. Each either leaves scannedCode null, in which case nothing
     * more happens, or sets it and starts a lookup, with an extra-day choice dialog in between
     * when needed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first so that a failed, cancelled or rejected scan does not re-run a lookup with
        // the previous code.
        scannedCode = null;

        if (requestCode == 9003)
        {
            // Any result other than CommonStatusCodes.SUCCESS, including the user backing out,
            // only shows a toast.
            if (resultCode != CommonStatusCodes.SUCCESS)
                Toast.makeText(getApplicationContext(), R.string.ocr_error, Toast.LENGTH_SHORT).show();
            else if (data != null)
            {
                String numero = data.getStringExtra("Combinacion");
                String serie = data.getStringExtra("Serie");
                String fecha = data.getStringExtra("Fecha");

                // Ten zeros are prepended to the date, number and series. With a six-character
                // date, five-digit number and three-character series this yields 24 characters (10
                // + 6 + 5 + 3), the same length the QR branch requires.
                scannedCode = "0000000000" + fecha + numero + serie;
            }
            else Toast.makeText(getApplicationContext(), R.string.ocr_failure, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // parseActivityResult yields null for request codes that IntentIntegrator did not
            // issue. A cancelled scan gives null contents, so both cases fall through with
            // scannedCode still null.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null)
            {
                // Only codes of exactly 24 characters are accepted; any other length shows a toast
                // and leaves scannedCode null.
                if (result.getContents().length() != 24)
                    Toast.makeText(getApplicationContext(), R.string.fragment_esc_codigo_KO, Toast.LENGTH_SHORT).show();
                else scannedCode = result.getContents();
            }
        }
        if (scannedCode != null)
        {
            // When the code contains the remote config extra-day marker, the user picks the draw
            // from a list. The lookup then starts from onSorteoExtraChosen instead of directly.
            if (scannedCode.contains(MainActivity.remoteConfig.getString("dia_sorteo_extra")))
            {
                new MaterialDialog.Builder(this)
                        .title("Sorteo")
                        .backgroundColorRes(R.color.card_background)
                        .iconRes(R.drawable.ic_icon)
                        .items(MainActivity.remoteConfig.getString("dia_sorteo_array_name").split(","))
                        .itemsCallback((dialogInterface, view, which, text) -> onSorteoExtraChosen(dialogInterface, view, which, text))
                        .show();
            }
            else
            {
                startLookupDefault();
            }

        }

    }

    /**
     * Builds the three cards, colours the ball grids and fills the views from
     * ScannerFragment.scanResult. It then animates the results and may show an interstitial ad. It
     * requires ScannerFragment.scanResult to be non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escaner);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView mAdView = (AdView)findViewById(R.id.adView);
        // The banner is loaded only when MainActivity holds an interstitial instance; otherwise
        // the banner view is removed from the layout.
        if (MainActivity.interstitialAd != null)
        {
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened()
                {
                    // Opening the banner ad stores accesos_click = 1 in the default shared
                    // preferences.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putInt("accesos_click", 1);
                    editor.apply();
                }
            });
        }
        else mAdView.setVisibility(View.GONE);


        //-----card numeros-----
        CardHeader header_num = new CardHeader(this);
        header_num.setTitle(getResources().getString(R.string.fragment_man_title_card));

        Card cardNum = new Card(this, R.layout.card_esc_numero);
        cardNum.addCardHeader(header_num);
        numberCard = (CardViewNative) findViewById(R.id.cardview_esc_num);
        numberCard.setCard(cardNum);

        //-----card detalle-----
        CardHeader header_det = new CardHeader(getApplicationContext());
        header_det.setTitle(getResources().getString(R.string.fragment_man_title_detail));
        header_det.setOtherButtonVisible(true);
        header_det.setOtherButtonDrawable(R.drawable.ic_info);
        // The info button shows dialogText, which is filled only when a prize amount is present.
        header_det.setOtherButtonClickListener((card, view) -> onDetailInfoClick(card, view));

        Card cardDetail = new Card(this, R.layout.card_esc_man_detail);
        cardDetail.addCardHeader(header_det);

        detailCard = (CardViewNative) findViewById(R.id.cardview_esc_detail);
        detailCard.setCard(cardDetail);

        //-----card premio-----
        CardHeader headerPrize = new CardHeader(this);
        headerPrize.setTitle(getResources().getString(R.string.fragment_common_premio));
        headerPrize.setOtherButtonVisible(true);
        headerPrize.setOtherButtonDrawable(R.drawable.ic_share_black);
        // The share button sends shareText, which is rebuilt by each prize or no-database result.
        headerPrize.setOtherButtonClickListener((card, view) -> onShareClick(card, view));

        Card cardPrize = new Card(this, R.layout.card_premio);
        cardPrize.addCardHeader(headerPrize);

        prizeCard = (CardViewNative) findViewById(R.id.cardview_esc_premio);
        prizeCard.setCard(cardPrize);

        //-----numero escaneado----
        scannedCode = ScannerFragment.scannedCode;
        // The single animation instance is shared by all three cards in animateResults.
        animation = AnimationUtils.loadAnimation(this, R.anim.load_right);

        scrollView = (ScrollView) findViewById(R.id.card_scrollview);

        //----numeros-----
        manNum5 = (TextView) findViewById(R.id.et_man_num5);
        manNum4 = (TextView) findViewById(R.id.et_man_num4);
        manNum3 = (TextView) findViewById(R.id.et_man_num3);
        manNum2 = (TextView) findViewById(R.id.et_man_num2);
        manNum1 = (TextView) findViewById(R.id.et_man_num1);

        manSer3 = (TextView) findViewById(R.id.et_man_ser3);
        manSer2 = (TextView) findViewById(R.id.et_man_ser2);
        manSer1 = (TextView) findViewById(R.id.et_man_ser1);

        fechaEsc = (TextView) findViewById(R.id.fecha_esc);

        detNum5 = (TextView) findViewById(R.id.tv_man_detnum5);
        detNum4 = (TextView) findViewById(R.id.tv_man_detnum4);
        detNum3 = (TextView) findViewById(R.id.tv_man_detnum3);
        detNum2 = (TextView) findViewById(R.id.tv_man_detnum2);
        detNum1 = (TextView) findViewById(R.id.tv_man_detnum1);

        detSer3 = (TextView) findViewById(R.id.tv_man_detser3);
        detSer2 = (TextView) findViewById(R.id.tv_man_detser2);
        detSer1 = (TextView) findViewById(R.id.tv_man_detser1);

        premioText = (TextView) findViewById(R.id.card_premio_text);

        ButtonRectangle boton_esc = (ButtonRectangle) findViewById(R.id.button_esc);
        boton_esc.setOnClickListener(v -> showScanMethodDialog(v));

        GridLayout gridLayoutNumbers = (GridLayout) findViewById(R.id.grid_manual_num);
        GridLayout gridLayoutSeries = (GridLayout) findViewById(R.id.grid_manual_ser);
        GridLayout gridLayoutDetail = (GridLayout)findViewById(R.id.grid_manual_num_det);

        // Each cell is tagged with its index and given a number-coloured ball.
        for (int i = 0; i < gridLayoutNumbers.getChildCount(); i++)
        {
            FrameLayout gridElement = (FrameLayout) gridLayoutNumbers.getChildAt(i);
            gridElement.setTag(Integer.valueOf(i));
            setBackground(gridElement, createBallDrawable(true));
        }
        // Series cells get the series-coloured ball.
        for (int i = 0; i < gridLayoutSeries.getChildCount(); i++)
        {
            FrameLayout gridElement = (FrameLayout) gridLayoutSeries.getChildAt(i);
            gridElement.setTag(Integer.valueOf(i));
            setBackground(gridElement, createBallDrawable(false));
        }
        for (int i = 0; i < gridLayoutDetail.getChildCount(); i++)
        {
            FrameLayout gridElement = (FrameLayout) gridLayoutDetail.getChildAt(i);
            gridElement.setTag(Integer.valueOf(i));
            // In the detail grid, cells 0 to 4 get the series colour and cells from index 5 onward
            // get the number colour.
            setBackground(gridElement, i < 5 ? createBallDrawable(false) : createBallDrawable(true));
        }

        BoletoSimple bs = (BoletoSimple) ScannerFragment.scanResult.getBoleto();
        DrawSummary sorteo = (DrawSummary) ScannerFragment.scanResult.getSorteo();
        PrizeDetails premio = (PrizeDetails) ScannerFragment.scanResult.getPremio();

        if (bs != null)
        {
            // Each part is shown only at its exact length: 5 for the number, 3 for the series and
            // 6 for the date. Any other length leaves the layout's default text.
            if (bs.getNumero() != null && bs.getNumero().length() == 5)
            {
                manNum5.setText(bs.getNumero().substring(0, 1));
                manNum4.setText(bs.getNumero().substring(1, 2));
                manNum3.setText(bs.getNumero().substring(2, 3));
                manNum2.setText(bs.getNumero().substring(3, 4));
                manNum1.setText(bs.getNumero().substring(4, 5));
            }
            if (bs.getSerie() != null && bs.getSerie().length() == 3)
            {
                manSer3.setText(bs.getSerie().substring(0, 1));
                manSer2.setText(bs.getSerie().substring(1, 2));
                manSer1.setText(bs.getSerie().substring(2, 3));
            }
            if (bs.getFecha() != null && bs.getFecha().length() == 6)
            {
                // A six-character date "abcdef" becomes "ab - cd - 20ef", so the last two
                // characters are read as a two-digit year after 2000.
                String formattedDate = bs.getFecha().substring(0, 2) + " - " + bs.getFecha().substring(2, 4) + " - 20" + bs.getFecha().substring(4, 6);
                // If the formatted date equals the remote config value dia_sorteo_extra_text2, the
                // label from dia_sorteo_extra_text1 is shown instead of the date.
                if (formattedDate.equals(MainActivity.remoteConfig.getString("dia_sorteo_extra_text2")))
                    fechaEsc.setText(MainActivity.remoteConfig.getString("dia_sorteo_extra_text1"));
                else fechaEsc.setText(formattedDate);
            }
        }
        if (sorteo != null)
        {
            // The winning number is split into single characters only when it has exactly five.
            if (sorteo.getWinningNumber() != null && sorteo.getWinningNumber().length() == 5)
            {
                detNum5.setText(sorteo.getWinningNumber().substring(0, 1));
                detNum4.setText(sorteo.getWinningNumber().substring(1, 2));
                detNum3.setText(sorteo.getWinningNumber().substring(2, 3));
                detNum2.setText(sorteo.getWinningNumber().substring(3, 4));
                detNum1.setText(sorteo.getWinningNumber().substring(4, 5));
            }
            // A missing series or one not exactly three characters long shows "0" in all three
            // series balls.
            if (sorteo.getSeries() != null && sorteo.getSeries().length() == 3)
            {
                detSer3.setText(sorteo.getSeries().substring(0, 1));
                detSer2.setText(sorteo.getSeries().substring(1, 2));
                detSer1.setText(sorteo.getSeries().substring(2, 3));
            }
            else
            {
                detSer3.setText("0");
                detSer2.setText("0");
                detSer1.setText("0");
            }
        }
        // Both the result text and the info text are built only when the prize carries an amount.
        if (premio != null && premio.getAmount() != null)
        {
            // The share text reads the ticket's number and series, so this path relies on bs being
            // present whenever a prize amount is.
            shareText = "El número " + bs.getNumero() + " con serie " + bs.getSerie();
            // An amount of exactly "0" means no prize; any other string is shown as the amount
            // followed by " €".
            if ("0".equals(premio.getAmount()))
            {
                premioText.setText(getResources().getString(R.string.fragment_common_no_premiado));
                shareText += " SIN PREMIO " + TicketParser.describeSorteoInfo(sorteo);
            }
            else
            {
                Toast.makeText(this, premio.getDescription(), Toast.LENGTH_SHORT).show();
                premioText.setText(premio.getAmount().concat(" €"));
                shareText += " HA SIDO PREMIADO con " + premio.getAmount().concat(" €") + TicketParser.describeSorteoInfo(sorteo);
                // The coin sound plays only if the alerta_sonido preference is true.
                // SoundPool.play uses volume 0.9 on both channels, priority 1, no loop and normal
                // rate.
                if (MainActivity.prefs.getBoolean("alerta_sonido", false))
                    MainActivity.soundPool.play(MainActivity.coinSoundId, 0.9f, 0.9f, 1, 0, 1);
            }
            // The info dialog text starts with the ticket type, then adds the draw status and the
            // prize code on new lines when they exist.
            dialogText = getResources().getString(R.string.fragment_man_tipo) + " " + premio.getTicket();
            shareText += getResources().getString(R.string.action_share_prem_text);
            if (sorteo != null && sorteo.getStatus() != null)
                dialogText = dialogText + "\n" + getResources().getText(R.string.fragment_man_num_ad) + " " + sorteo.getStatus();
            if (premio.getCode() != null)
                dialogText = dialogText + "\n" + premio.getCode();
        }
        else if (ScannerFragment.noDb)
        {
            // Without a database result, the date, number and series are derived from the scanned
            // code by TicketParser. The substrings require at least five number characters and
            // three series characters.
            fechaEsc.setText(TicketParser.formatDate(scannedCode));
            String numero = TicketParser.extractTicketNumber(scannedCode);
            String serie = TicketParser.extractTicketSeries(scannedCode);

            manNum5.setText(numero.substring(0, 1));
            manNum4.setText(numero.substring(1, 2));
            manNum3.setText(numero.substring(2, 3));
            manNum2.setText(numero.substring(3, 4));
            manNum1.setText(numero.substring(4, 5));
            manSer3.setText(serie.substring(0, 1));
            manSer2.setText(serie.substring(1, 2));
            manSer1.setText(serie.substring(2, 3));

            // The card is hidden, and animateResults will not reveal it because premioText is set
            // to the no-database string just below.
            detailCard.setVisibility(View.GONE);

            // This exact string is what animateResults compares against, so changing either side
            // changes whether the detail card is shown.
            premioText.setText(getResources().getString(R.string.fragment_common_no_bd));
            shareText = getResources().getString(R.string.action_share_prem_text2);
            // Offers to save the scanned code as an alert. Only the positive button has a
            // callback, so cancelling stores nothing.
            new MaterialDialog.Builder(this)
                    .title(R.string.action_save_alertafecha_title)
                    .content(R.string.action_save_alertafecha_text)
                        .backgroundColorRes(R.color.card_background)
                        .positiveText(R.string.action_aceptar)
                        .negativeText(R.string.action_cancelar)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog)
                            {
                                // getString returns the supplied empty default when the key is
                                // absent, so the empty check means no alert code has been stored
                                // yet.
                                String fechaAlerta = MainActivity.prefs.getString("alerta_fecha1", "");
                                if ("".equals(fechaAlerta))
                                {
                                    // With no stored alert, the code is saved and the topics are
                                    // subscribed straight away.
                                    SharedPreferences.Editor editor = MainActivity.prefs.edit();
                                    editor.putString("alerta_fecha1", scannedCode);
                                    editor.apply();
                                    subscribeToAlerts();

                                    Toast.makeText(EscanerActivity.this, getResources().getString(R.string.action_save_alert), Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // An alert already exists, so the stored code's date, number
                                    // and series are shown and replacing it needs a second
                                    // confirmation.
                                    new MaterialDialog.Builder(EscanerActivity.this)
                                            .title(getResources().getString(R.string.action_save_alertafecha_title2))
                                            .content(getResources().getString(R.string.action_save_alertafecha_text2)
                                                    + "\n" + getResources().getString(R.string.fragment_man_date) + " " + TicketParser.formatDate(fechaAlerta)
                                                    + "\n" + getResources().getString(R.string.fragment_man_numero) + " " + TicketParser.extractTicketNumber(fechaAlerta)
                                                    + "\n" + getResources().getString(R.string.fragment_man_serie) + " " + TicketParser.extractTicketSeries(fechaAlerta))

                                                .positiveText(R.string.action_save)
                                                .negativeText(R.string.action_cancelar)
                                                    .backgroundColorRes(R.color.card_background)
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onPositive(MaterialDialog dialog)
                                                        {
                                                            // There is a single alert slot, alerta_fecha1, so
                                                            // confirming overwrites the earlier code.
                                                            SharedPreferences.Editor editor = MainActivity.prefs.edit();
                                                            editor.putString("alerta_fecha1", scannedCode);
                                                            editor.apply();
                                                            subscribeToAlerts();

                                                            Toast.makeText(EscanerActivity.this, getResources().getString(R.string.action_save_alert), Toast.LENGTH_LONG).show();
                                                            Log.i("EscanerActivity", "EscanerActivity.onCreate() - Alerta " + scannedCode);
                                                        }
                                                    })
                                            .show();
                                }
                            }
                        })
                    .show();

        }

        // Runs whether or not a result was shown, so the cards animate on every creation.
        animateResults();

        // The interstitial is shown only when MainActivity.canShowInterstitial() allows it.
        if (MainActivity.canShowInterstitial())
            MainActivity.interstitialAd.show(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar's home button behaves like the system back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Handles the lookup service's four result actions on the main thread. It dismisses the
     * progress dialog first, then updates the views for OK or NOBD, or shows a toast for ERROR and
     * SIN_DATOS.
     */
    private class ScanReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Toast toast;
            // Called for every action, so the progress dialog closes whatever the outcome.
            progressDialog.dismiss();
            // Only the four actions added to the filter in onPostCreate are delivered here.
            switch (intent.getAction())
            {
                case "com.daldalix.escaner.action.OK":
                    // The OK result comes from the static scanResult field, not from the broadcast
                    // intent's extras.
                    BoletoSimple bs = (BoletoSimple) scanResult.getBoleto();
                    PrizeDetails premio = (PrizeDetails) scanResult.getPremio();
                    DrawSummary sorteo = (DrawSummary) scanResult.getSorteo();

                    // Same amount rules as in onCreate: "0" means no prize, and any other amount
                    // is shown with " €" and may play the coin sound.
                    if (premio != null && premio.getAmount() != null)
                    {
                        shareText = "El número " + bs.getNumero() + " con serie " + bs.getSerie();

                        if ("0".equals(premio.getAmount()))
                        {
                            premioText.setText(getResources().getString(R.string.fragment_common_no_premiado));
                            shareText += " SIN PREMIO " + TicketParser.describeSorteoInfo(sorteo);
                        }
                        else
                        {
                            Toast.makeText(EscanerActivity.this, premio.getDescription(), Toast.LENGTH_SHORT).show();
                            premioText.setText(premio.getAmount().concat(" €"));
                            shareText += " HA SIDO PREMIADO con " + premio.getAmount().concat(" €") + TicketParser.describeSorteoInfo(sorteo);
                            if (MainActivity.prefs.getBoolean("alerta_sonido", false))
                                MainActivity.soundPool.play(MainActivity.coinSoundId, 0.9f, 0.9f, 1, 0, 1);

                        }
                        dialogText = getResources().getString(R.string.fragment_man_tipo) + " " + premio.getTicket();
                        shareText += getResources().getString(R.string.action_share_prem_text);
                        if (sorteo != null && sorteo.getStatus() != null)
                            dialogText = dialogText + "\n" + getResources().getText(R.string.fragment_man_num_ad) + " " + sorteo.getStatus();
                        if (premio.getCode() != null)
                            dialogText = dialogText + "\n" + premio.getCode();
                    }
                    // Unlike onCreate, there is no length check here; the winning number must have
                    // at least five characters.
                    if (sorteo != null && sorteo.getWinningNumber() != null)
                    {
                        detNum5.setText(sorteo.getWinningNumber().substring(0, 1));
                        detNum4.setText(sorteo.getWinningNumber().substring(1, 2));
                        detNum3.setText(sorteo.getWinningNumber().substring(2, 3));
                        detNum2.setText(sorteo.getWinningNumber().substring(3, 4));
                        detNum1.setText(sorteo.getWinningNumber().substring(4, 5));
                    }
                    // A present series needs at least three characters; a null series shows "0" in
                    // all three balls.
                    if (sorteo != null && sorteo.getSeries() != null)
                    {
                        detSer3.setText(sorteo.getSeries().substring(0, 1));
                        detSer2.setText(sorteo.getSeries().substring(1, 2));
                        detSer1.setText(sorteo.getSeries().substring(2, 3));
                    }
                    else
                    {
                        detSer3.setText("0");
                        detSer2.setText("0");
                        detSer1.setText("0");
                    }
                    if (bs != null)
                    {
                        if (bs.getFecha() != null && bs.getFecha().length() == 6)
                        {
                            // Here the raw six-character date is compared with
                            // dia_sorteo_extra_replace. Otherwise "abcdef" is shown as "ab - cd -
                            // ef", without the "20" prefix onCreate adds.
                            if (bs.getFecha().equals(MainActivity.remoteConfig.getString("dia_sorteo_extra_replace")))
                                fechaEsc.setText(MainActivity.remoteConfig.getString("dia_sorteo_extra_text1"));
                            else
                                fechaEsc.setText(bs.getFecha().substring(0, 2) + " - " + bs.getFecha().substring(2, 4) + " - " + bs.getFecha().substring(4, 6));
                        }
                        if (bs.getNumero() != null && bs.getNumero().length() == 5)
                        {
                            manNum5.setText(bs.getNumero().substring(0, 1));
                            manNum4.setText(bs.getNumero().substring(1, 2));
                            manNum3.setText(bs.getNumero().substring(2, 3));
                            manNum2.setText(bs.getNumero().substring(3, 4));
                            manNum1.setText(bs.getNumero().substring(4, 5));
                        }
                        if (bs.getSerie() != null && bs.getSerie().length() == 3)
                        {
                            manSer3.setText(bs.getSerie().substring(0, 1));
                            manSer2.setText(bs.getSerie().substring(1, 2));
                            manSer1.setText(bs.getSerie().substring(2, 3));
                        }
                    }

                    animateResults();
                    // The ticket date is parsed as ddMMyy. Any exception, including a null ticket
                    // or a malformed date, is caught and printed, and the out-of-date dialog is
                    // then skipped.
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyy", Locale.ITALIAN);
                    try {
                        Date date = format.parse(bs.getFecha());
                        Calendar fechaBoleto = Calendar.getInstance();
                        fechaBoleto.setTime(date);

                        // The out-of-date dialog is shown when TicketParser.isAtLeastAMonthOld
                        // returns true for the ticket date.
                        if (TicketParser.isAtLeastAMonthOld(fechaBoleto))
                            new MaterialDialog.Builder(EscanerActivity.this)
                                    .title(R.string.common_error_outofdate_title)
                                    .content(R.string.common_error_outofdate_text)
                                        .backgroundColorRes(R.color.card_background)
                                        .positiveText(R.string.action_aceptar)
                                        .cancelable(false)
                                    .show();
                    } catch (Exception e) { e.printStackTrace(); }

                    break;
                // A parse failure in the service only shows a long toast; the views keep their
                // previous content.
                case "com.daldalix.escaner.action.ERROR":
                    toast = Toast.makeText(EscanerActivity.this, "ERROR - PARSEO INCORRECTO", Toast.LENGTH_LONG);
                    toast.show();

                    break;
                // The service's no-data outcome is likewise reported only by a toast.
                case "com.daldalix.escaner.action.SIN_DATOS":
                    toast = Toast.makeText(EscanerActivity.this, "ERROR - SIN DATOS MOVIL", Toast.LENGTH_LONG);
                    toast.show();

                    break;
                case "com.daldalix.escaner.action.NOBD":

                    // Same handling as the no-database branch of onCreate, but it uses the
                    // scannedCode from the latest scan in this activity.
                    fechaEsc.setText(TicketParser.formatDate(scannedCode));
                    String numero = TicketParser.extractTicketNumber(scannedCode);
                    String serie = TicketParser.extractTicketSeries(scannedCode);

                    manNum5.setText(numero.substring(0, 1));
                    manNum4.setText(numero.substring(1, 2));
                    manNum3.setText(numero.substring(2, 3));
                    manNum2.setText(numero.substring(3, 4));
                    manNum1.setText(numero.substring(4, 5));
                    manSer3.setText(serie.substring(0, 1));
                    manSer2.setText(serie.substring(1, 2));
                    manSer1.setText(serie.substring(2, 3));

                    // Hiding the card and setting the no-database text keeps animateResults from
                    // showing the detail card later.
                    detailCard.setVisibility(View.GONE);
                    premioText.setText(getResources().getString(R.string.fragment_common_no_bd));
                    shareText = getResources().getString(R.string.action_share_prem_text2);
                    // Same two-step alert save as in onCreate: save directly if the slot is empty,
                    // otherwise confirm an overwrite of the stored code.
                    new MaterialDialog.Builder(EscanerActivity.this)
                            .title(R.string.action_save_alertafecha_title)
                            .content(R.string.action_save_alertafecha_text)
                                .backgroundColorRes(R.color.card_background)
                                .positiveText(R.string.action_aceptar)
                                .negativeText(R.string.action_cancelar)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog)
                                    {
                                        // The empty default again means no alert code is stored
                                        // yet.
                                        String fechaAlerta = MainActivity.prefs.getString("alerta_fecha1", "");
                                        if ("".equals(fechaAlerta))
                                        {
                                            SharedPreferences.Editor editor = MainActivity.prefs.edit();
                                            editor.putString("alerta_fecha1", scannedCode);
                                            editor.apply();
                                            subscribeToAlerts();

                                            Toast.makeText(EscanerActivity.this, getResources().getString(R.string.action_save_alert), Toast.LENGTH_LONG).show();
                                        }
                                        else
                                        {

                                            new MaterialDialog.Builder(EscanerActivity.this)
                                                    .title(getResources().getString(R.string.action_save_alertafecha_title2))
                                                    .content(getResources().getString(R.string.action_save_alertafecha_text2)
                                                            + "\n" + getResources().getString(R.string.fragment_man_date) + " " + TicketParser.formatDate(fechaAlerta)
                                                            + "\n" + getResources().getString(R.string.fragment_man_numero) + " " + TicketParser.extractTicketNumber(fechaAlerta)
                                                            + "\n" + getResources().getString(R.string.fragment_man_serie) + " " + TicketParser.extractTicketSeries(fechaAlerta))

                                                        .backgroundColorRes(R.color.card_background)
                                                        .positiveText(R.string.action_save)
                                                        .negativeText(R.string.action_cancelar)
                                                        .callback(new MaterialDialog.ButtonCallback() {
                                                            @Override
                                                            public void onPositive(MaterialDialog dialog)
                                                            {
                                                                // The single alerta_fecha1 slot is overwritten with
                                                                // the current scannedCode.
                                                                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                                                                editor.putString("alerta_fecha1", scannedCode);
                                                                editor.apply();
                                                                subscribeToAlerts();

                                                                Toast.makeText(EscanerActivity.this, getResources().getString(R.string.action_save_alert), Toast.LENGTH_LONG).show();
                                                                Log.i("EscanerActivity", "ReceptorEscanerActivity.onReceive() - Alerta " + scannedCode);
                                                            }
                                                        })
                                                    .show();
                                        }
                                    }
                                })
                            .show();

                    break;
            }
            // Runs after every action, including ERROR and SIN_DATOS, subject to
            // MainActivity.canShowInterstitial().
            if (MainActivity.canShowInterstitial())
                MainActivity.interstitialAd.show(EscanerActivity.this);
        }
    }
    @Override
    public void onDestroy()
    {
        // The receiver is registered between onPostCreate and onDestroy, so a result broadcast
        // while the activity is in the background still closes the progress dialog.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        // Registration happens after the super call, once per activity creation, and pairs with
        // the unregister in onDestroy.
        super.onPostCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daldalix.escaner.action.ERROR");
        filter.addAction("com.daldalix.escaner.action.OK");
        filter.addAction("com.daldalix.escaner.action.SIN_DATOS");
        filter.addAction("com.daldalix.escaner.action.NOBD");
        // A new receiver is created with each activity, so the one unregistered in onDestroy is
        // always the one that was registered.
        receiver = new ScanReceiver();
        // Passing AppConstants.RESULTS_PERMISSION means only senders holding that permission can
        // deliver these actions. The null handler makes onReceive run on the main thread.
        registerReceiver(receiver, filter, AppConstants.RESULTS_PERMISSION, null);
    }
}
