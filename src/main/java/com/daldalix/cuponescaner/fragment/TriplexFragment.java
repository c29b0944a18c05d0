/*
 * Lets the user check a three-digit Triplex ticket: three single-digit fields, a date and a draw
 * picked from a list are validated and sent as extras to TriplexLauncherIntentService, while a
 * progress dialog stays open until a broadcast comes back. TriplexResultReceiver is registered in
 * onViewCreated and unregistered in onDestroyView. It dismisses that dialog and, by action, either
 * shows an error dialog or fills the detail and prize cards from the static resultData and
 * animates them in. The flags cardsShown and noDataShown record which cards must be slid away
 * before new input, and one Calendar field holds the queried date for the date field, the picker
 * and the request. The save and load menu items keep one number in MainActivity's shared
 * preferences.
 */
package com.daldalix.cuponescaner.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.MainActivity;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.boleto.impl.BoletoDetails;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PremioTriplex;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.launcher.TriplexLauncherIntentService;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Calendar;

public class TriplexFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Static, so it outlives the fragment instance; startLookupService stores the progress dialog
     * here and onReceive dismisses whatever it holds when any result broadcast arrives.
     */
    private static MaterialDialog progressDialog;
    /**
     * Read by the receiver only for the OK action and never assigned in this class, so it must be
     * filled before that broadcast is sent.
     */
    public static ResultDto resultData;

    /*Views cards*/
    private CardViewNative infoCard;
    /**
     * Holds the three number fields; hideInfoCard slides it up into the space the info card
     * leaves.
     */
    private CardViewNative numeroCard;
    /**
     * Shows the three drawn digits; starts invisible and is shown by showResultCards.
     */
    private CardViewNative detailCard;
    /**
     * Shows the prize text and has the share button; it is the only card shown for the NOBD
     * result.
     */
    private CardViewNative premioCard;
    /**
     * Scrolled by showResultCards so the result cards come into view.
     */
    private ScrollView scrollView;
    /**
     * One view per drawn digit, filled from the first three characters of the draw numbers in the
     * same left-to-right order as the input fields.
     */
    private TextView detailNum3View, detailNum2View, detailNum1View;
    private TextView premioTextView;
    /**
     * Animation used to bring cards in; one instance is shared by every card it runs on.
     */
    private Animation loadRightAnim;
    /**
     * Animation used to move cards out; it does not change their visibility itself.
     */
    private Animation swipeRightAnim;

    /*Views main*/
    private EditText numberEdit3;
    /**
     * Middle digit; the fields are named 3, 2, 1 from left to right, and getNumberString joins
     * them in that order.
     */
    private EditText numberEdit2;
    private EditText numberEdit1;
    /**
     * Shows the queried date for the user only; the request date is rebuilt from calendar, not
     * parsed from this text.
     */
    private EditText dateField;
    /**
     * Holds the chosen draw as list text; startLookupService strips the "Sorteo " prefix before
     * sending it.
     */
    private EditText timeField;

    /*variables*/
    private TriplexResultReceiver resultReceiver;
    //variable para almacenar si se ve el card
    private boolean cardsShown = false;
    /**
     * Set only by the NOBD result; tells the next hideResultCards that the prize card still needs
     * its upward shift.
     */
    private boolean noDataShown = false;
    /**
     * Cleared by updateDateField, so the default date, with its one-day step back before 9
     * o'clock, is worked out once per fragment instance even if the view is rebuilt.
     */
    private boolean dateNotSet = true;
    /**
     * Text sent by shareResult; built by the OK and NOBD results and emptied whenever the result
     * cards are hidden.
     */
    private String shareText = "";
    /**
     * Shared date state: updateDateField and onDateSet write it, and formatDateCode, the date
     * picker and isAtLeastAMonthOld read it.
     */
    private final Calendar calendar = Calendar.getInstance();

    /*métodos*/
    private void hideResultCards() {
        //oculta los resultados anteriores si es necesario para simular efecto scroll
        if (noDataShown) {
            // noDataShown is set only by the NOBD result, which shows the prize card without
            // having called hideInfoCard. The prize card is shifted up by the info card's height
            // here so it lines up with the layout hideInfoCard would give.
            premioCard.animate().translationY(-infoCard.getHeight());
            // Cleared so the shift is applied only once per NOBD result.
            noDataShown = false;
        }
        // Both cards share one Animation object, so they swipe out together; cardsShown is cleared
        // at once rather than when the animation ends.
        detailCard.startAnimation(swipeRightAnim);
        premioCard.startAnimation(swipeRightAnim);
        cardsShown = false;
        // Emptied so a share after new input does not send the old result.
        shareText = "";

    }

    /**
     * Builds a fresh drawable on each call, so no two ball views share one drawable's state.
     */
    private Drawable createBallBackground(boolean primary) {
        //generador manual de background
        ShapeDrawable rippleBackground = new ShapeDrawable(new OvalShape());
        // primary selects the Triplex colour used for the input balls; otherwise the colour used
        // for the result balls.
        if (primary) {
            rippleBackground.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.primaryColorTriplex));
        } else {
            rippleBackground.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.ser_textEdit_ball));
        }
        StateListDrawable selectedBackground = new StateListDrawable();
        // The oval is registered only for the not-pressed state; while the view is pressed no
        // entry matches and nothing is drawn.
        selectedBackground.addState(new int[]{-android.R.attr.state_pressed}, rippleBackground);
        return selectedBackground;
    }

    /**
     * The info card stays in the layout after it is hidden, set to INVISIBLE rather than GONE, so
     * its space remains; every card below is moved up by its height to close the gap.
     */
    private void hideInfoCard() {
        infoCard.startAnimation(swipeRightAnim);
        // The number card waits one animation time for the swipe to finish, then slides up over
        // the same time.
        numeroCard.animate()
                .setStartDelay(getResources().getInteger(R.integer.animation_time))
                .translationY(-infoCard.getHeight()).alpha(1)
                .setDuration(getResources().getInteger(R.integer.animation_time))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Made invisible only after the slide ends, so it is not visible behind
                        // the number card.
                        infoCard.setVisibility(View.INVISIBLE);
                    }
                });
        // The detail and prize cards get the same offset at once, without a delay, so they line up
        // once shown.
        detailCard.animate().translationY(-infoCard.getHeight());
        premioCard.animate().translationY(-infoCard.getHeight());
    }

    private void updateDateField() {
        // Cleared first, so even a later call from onCreateView skips this method and the calendar
        // is not moved back another day.
        dateNotSet = false;
        //antes de las 9 se escanea el día anterior
        if (calendar.get(Calendar.HOUR_OF_DAY) < 9) {
            // Before 9 o'clock the calendar itself moves back one day, so the request date changes
            // as well as the shown text.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        String month;
        // Calendar months start at 0; adding 1 and padding gives "03" for the third month and "11"
        // for the eleventh.
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        }
        String day;
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Narrow screens, below 541 by MainActivity.screenWidth, get the numeric form "07 - 03 -
        // year"; wider ones get weekday, day and month name.
        if (MainActivity.screenWidth < 541) {
            dateField.setText(day + " - " + month + " - " + year);
        } else {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and indexes shortWeekdays
            // directly.
            dateField.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + day + " " + TicketParser.monthNameLegacy(month));
        }
    }

    /**
     * For a four-digit year, substring(2) keeps the last two digits; month 3 and day 7 then add
     * "0307", giving six characters.
     */
    private String formatDateCode() {
        //construye la fecha en formato yyMMdd
        StringBuilder sb = new StringBuilder();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        sb.append(String.valueOf(year).substring(2));
        if (month < 10) {
            sb.append("0").append(month);
        } else {
            sb.append(month);
        }
        if (day < 10) {
            sb.append("0").append(day);
        } else {
            sb.append(day);
        }
        return sb.toString();
    }

    /**
     * Joins the fields left to right: "4", "7" and "1" give "471"; loadSavedNumber splits a string
     * back in the same order.
     */
    private String getNumberString() {
        return this.numberEdit3.getText().toString() + this.numberEdit2.getText().toString() + this.numberEdit1.getText().toString();
    }

    /**
     * Each number field must hold exactly one character and the date must not be empty; the draw
     * field is not checked.
     */
    private boolean isInputValid() {
        boolean valid = numberEdit3.getText().length() == 1
                && numberEdit2.getText().length() == 1
                && numberEdit1.getText().length() == 1;
        // Only the date field gets an error mark; a missing digit is reported by the caller's
        // toast.
        if (dateField.getText().length() < 1) {
            valid = false;
            dateField.setError(this.getResources().getString(R.string.fragment_man_fecha_error));
        }
        return valid;
    }

    /**
     * Shows the layout table_escrutinio_triplex, which is fixed and does not depend on the current
     * result; the dialog is stored in the static progressDialog field.
     */
    private void showEscrutinioDialog(Card card, View view) {
        //muestra la tabla de escrutinio
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title(this.getResources().getString(R.string.fragment_common_escrutinio))
                .backgroundColorRes(R.color.card_background)
                .customView(R.layout.table_escrutinio_triplex, true)
                .positiveText(R.string.action_aceptar).build();
        progressDialog.show();

    }

    /**
     * Sends shareText as plain text through the system chooser; if no result was received it is
     * empty.
     */
    private void shareResult(Card card, View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, this.getString(R.string.action_share_prem)));
    }


    /**
     * Inner class, so it reaches the fragment's views and fields; it is live only between
     * onViewCreated and onDestroyView.
     */
    private class TriplexResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed first so that every result action, including errors, closes the waiting
            // dialog.
            progressDialog.dismiss();
            switch (intent.getAction()) {
                // No draw data: only a dialog is shown, and the cards and flags stay as they were.
                case "com.daldalix.triplex.intent.action.SIN_DATOS":
                    new MaterialDialog.Builder(requireActivity())
                            .title(R.string.common_error_datos_title)
                            .content(R.string.common_error_datos_text)
                            .backgroundColorRes(R.color.card_background)
                            .positiveText(R.string.action_aceptar).show();
                    break;
                case "com.daldalix.triplex.intent.action.OK":
                    // resultData is static and read here without a null check. The locals assume
                    // the Triplex result types.
                    PremioTriplex premio = resultData.getPremio();
                    DrawDispatcher sorteo = resultData.getSorteo();
                    BoletoDetails ticket = resultData.getBoleto();
                    // A premio with an amount is treated as a known result; an amount of "0" means
                    // the ticket did not win.
                    if (premio != null && premio.getAmount() != null) {
                        shareText = "El número " + ticket.getNumber();
                        if ("0".equals(premio.getAmount())) {
                            premioTextView.setText(getResources().getString(R.string.fragment_common_no_premiado));
                            shareText += " SIN PREMIO " + TicketParser.describeSorteoSummary(sorteo);
                        } else {
                            // A winning ticket also gets a toast with the prize description, and
                            // the amount is shown with a euro sign.
                            Toast.makeText(getActivity(), premio.getDescription(), Toast.LENGTH_SHORT).show();
                            premioTextView.setText(premio.getAmount().concat(" €"));
                            shareText += " HA SIDO PREMIADO con " + premio.getAmount().concat(" €")
                                    + TicketParser.describeSorteoSummary(sorteo);

                            // The coin sound plays only when the "alerta_sonido" preference is on;
                            // it defaults to off.
                            if (MainActivity.prefs.getBoolean("alerta_sonido", false)) {
                                MainActivity.soundPool.play(MainActivity.coinSoundId, 0.9f, 0.9f, 1, 0, 1f);
                            }
                        }
                        // Both the winning and the losing text end with the same suffix from
                        // resources.
                        shareText += getResources().getString(R.string.action_share_prem_text);
                    } else {
                        // Without prize data the card says there is no database data, and the
                        // share text is the suffix alone.
                        premioTextView.setText(getResources().getString(R.string.fragment_common_no_bd));
                        shareText = getResources().getString(R.string.action_share_prem_text);
                    }
                    //muestra los números del sorteo
                    if (sorteo!=null && sorteo.getNumbers() != null) {
                        // Reads characters 0, 1 and 2 of the numbers string, so it must hold at
                        // least three characters.
                        detailNum3View.setText(sorteo.getNumbers().substring(0, 1));
                        detailNum2View.setText(sorteo.getNumbers().substring(1, 2));
                        detailNum1View.setText(sorteo.getNumbers().substring(2, 3));
                    }
                    // The info card is hidden first so the result cards are shifted up under the
                    // number card before they appear.
                    if (infoCard.getVisibility() == View.VISIBLE) {
                        hideInfoCard();
                    }
                    // The dialog is shown whenever TicketParser.isAtLeastAMonthOld returns true for
                    // the queried date. The result cards are still shown afterwards.
                    if (TicketParser.isAtLeastAMonthOld(calendar)) {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.common_error_outofdate_title)
                                .content(R.string.common_error_outofdate_text)
                                .backgroundColorRes(R.color.card_background)
                                .positiveText(R.string.action_aceptar)
                                .cancelable(false).show();
                    }
                    // The cards are shown even when the out-of-date dialog is open.
                    showResultCards();
                    break;
                // Parsing error: shows a dialog and leaves the current cards as they are.
                case "com.daldalix.triplex.intent.action.ERROR":
                    new MaterialDialog.Builder(requireActivity())
                            .title(R.string.common_error_parseo_title)
                            .content(R.string.common_error_parseo_text)
                            .backgroundColorRes(R.color.card_background)
                            .positiveText(R.string.action_aceptar).show();
                    break;
                case "com.daldalix.triplex.intent.action.NOBD":
                    premioTextView.setText(getResources().getString(R.string.fragment_common_no_bd));
                    // With no database data the detail card is removed from the layout and only
                    // the prize card appears. noDataShown tells the next hideResultCards to
                    // realign it.
                    detailCard.setVisibility(View.GONE);
                    premioCard.setVisibility(View.VISIBLE);
                    premioCard.startAnimation(loadRightAnim);
                    cardsShown = true;
                    noDataShown = true;
                    // The NOBD result shares a second fixed text with no ticket number.
                    shareText = getResources().getString(R.string.action_share_prem_text2);
                    break;
            }
            // After every handled result, and also for an unknown action, an interstitial ad may
            // be shown if MainActivity allows it.
            if (MainActivity.canShowInterstitial()) {
                MainActivity.interstitialAd.show(requireActivity());
            }
        }
    }

    /**
     * Opens the draw list; the selection is written to timeField by onSorteoSelected.
     */
    private void onTimeClicked(View view) {
        showSorteoPicker();
        if (infoCard.getVisibility() == View.VISIBLE) {
            hideInfoCard();
        }
    }

    private void onDateClicked(View view) {
        // Uses the activity's android.app FragmentManager, which the picker library's show takes;
        // the picker starts at the calendar's current date and reports back through onDateSet.
        FragmentManager fm = getActivity().getFragmentManager();
        DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(fm, "Datepickerdialog");
    }

    /**
     * The back button on the info card only hides it; it does not touch the result cards.
     */
    private void onBackClicked(View view) {
        hideInfoCard();
    }

    private void onSubmitClicked(View view) {
        // Starts the lookup only after validation; otherwise a long toast asks for the input.
        if (isInputValid()) {
            startLookupService();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_man), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fired only for the first number field; gaining focus there clears the info card and any
     * result shown.
     */
    private void onNumberFocusChanged(View view, boolean focused) {
        if (focused) {
            if (infoCard.getVisibility() == View.VISIBLE) {
                hideInfoCard();
            }
            if (cardsShown) {
                hideResultCards();
            }
        }
    }

    /**
     * The chosen item's text is stored as is; startLookupService later removes the "Sorteo "
     * prefix.
     */
    private void onSorteoSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        timeField.setText(text);
    }


    /**
     * The progress dialog cannot be dismissed by the user (autoDismiss false); only the receiver
     * closes it.
     */
    private void startLookupService() {
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.common_progresdialog_title)
                .content(R.string.common_progresdialog_text)
                .backgroundColorRes(R.color.card_background)
                .progress(true, 0)
                .autoDismiss(false).show();

        Intent intent = new Intent(getActivity(), TriplexLauncherIntentService.class);
        String date = formatDateCode();
        String combo = getNumberString();
        // The draw list text such as "Sorteo X" is sent as "X" under the key "hora".
        String sorteo = timeField.getText().toString().replace("Sorteo ", "");
        intent.putExtra("fecha", date);
        intent.putExtra("numero", combo);
        intent.putExtra("hora", sorteo);
        // The result arrives later as a broadcast to TriplexResultReceiver, not as a return value.
        getActivity().startService(intent);
    }


    /**
     * Reads the single saved number stored under the key from action_save_triplex_1 by saveNumber.
     */
    private void loadSavedNumber() {
        String num = MainActivity.prefs.getString(getResources().getString(R.string.action_save_triplex_1), "");
        // A missing value defaults to "", so this case covers both no saved number and a value not
        // exactly three characters long.
        if ("".equals(num) || num.length() != 3) {
            Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ko), Toast.LENGTH_LONG).show();
        } else {
            // Setting the fields fires their text watchers, which move focus along the fields and
            // hide the keyboard after the last one.
            numberEdit3.setText(num.substring(0, 1));
            numberEdit2.setText(num.substring(1, 2));
            numberEdit1.setText(num.substring(2, 3));
            Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ok), Toast.LENGTH_LONG).show();
            // Clears the info card and old results so the loaded number is not shown next to a
            // stale result.
            if (infoCard.getVisibility() == View.VISIBLE) {
                hideInfoCard();
            }
            if (cardsShown) {
                hideResultCards();
            }
        }
    }

    /**
     * Assumes hideInfoCard has already shifted the cards; both cards become visible and animate in
     * together.
     */
    private void showResultCards() {

        detailCard.setVisibility(View.VISIBLE);
        premioCard.setVisibility(View.VISIBLE);
        detailCard.startAnimation(loadRightAnim);
        premioCard.startAnimation(loadRightAnim);


        // Scrolls from the top down by the info card's height, over the same animation time, so
        // the result cards come into view.
        ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", 0, infoCard.getHeight());
        animation.setDuration(getResources().getInteger(R.integer.animation_time));
        animation.start();
        // Set so that the next change of input or date slides the cards away again.
        cardsShown = true;
    }

    /**
     * Asks first, then saves only on the positive button.
     */
    private void saveNumber() {
        new MaterialDialog.Builder(requireActivity())
                .title(this.getResources().getString(R.string.action_save_title))
                .content(this.getResources().getString(R.string.action_save_text))
                .backgroundColorRes(R.color.card_background)
                .positiveText(R.string.action_save)
                .negativeText(R.string.action_cancelar)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // If the input is not valid nothing is saved and no message is shown,
                        // apart from the date error mark.
                        if (isInputValid()) {
                            String number = getNumberString();
                            SharedPreferences.Editor editor = MainActivity.prefs.edit();
                            // One key holds the number, so each save replaces the previous one;
                            // apply writes it in the background.
                            editor.putString(getResources().getString(R.string.action_save_triplex_1), number).apply();
                            Toast.makeText(getActivity(), getResources().getString(R.string.action_save_text_ok), Toast.LENGTH_LONG).show();
                        }
                    }
                }).show();
    }

    /**
     * Items come from the sorteo_values array; a tap closes the list and passes the item's text
     * on.
     */
    private void showSorteoPicker() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.fragment_tri_sorteo)
                .items(R.array.sorteo_values)
                .backgroundColorRes(R.color.card_background)
                .itemsCallback((dialog, view, which, text) -> onSorteoSelected(dialog, view, which, text)).show();
    }

    /**
     * Applies one drawable per ball view; createBallBackground is called for each view.
     */
    private void setBallBackground(View ball, Drawable background) {
        ball.setBackground(background);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Stores the picked date without the before-9 step back that updateDateField applies;
        // monthOfYear starts at 0.
        calendar.set(year, monthOfYear, dayOfMonth);
        String month;
        // Same formatting as updateDateField: monthOfYear 2 becomes "03".
        if (monthOfYear + 1 < 10) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = String.valueOf(monthOfYear + 1);
        }
        String day;
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = String.valueOf(dayOfMonth);
        }
        if (MainActivity.screenWidth < 541) {
            dateField.setText(day + " - " + month + " - " + year);
        } else {
            // Calendar was set above, so DAY_OF_WEEK matches the picked date.
            dateField.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + day + " " + TicketParser.monthNameLegacy(month));
        }

        // A new date makes any shown result stale, so the cards are slid away.
        if (cardsShown) {
            hideResultCards();
        }
    }

    /**
     * Hides notification, share and scan, and shows save and load; it runs because onCreateView
     * calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_notification).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_scan).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true);
        menu.findItem(R.id.action_load).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_triplex, container, false);

        /*card info/error*/
        Card card0 = new Card(getActivity().getApplicationContext(), R.layout.card_tri_info);
        card0.setShadow(false);
        card0.setBackgroundColorResourceId(R.color.primaryColorTriplex);
        infoCard = (CardViewNative) fragmentView.findViewById(R.id.cardview_tri_info);
        infoCard.setCard(card0);

        CardHeader mCardHeader0 = new CardHeader(getActivity().getApplicationContext());
        mCardHeader0.setOtherButtonVisible(true);
        mCardHeader0.setTitle(getResources().getString(R.string.fragment_man_title_card));
        mCardHeader0.setOtherButtonDrawable(R.drawable.ic_highlight_off);
        // The clear button empties all three digits and hides the result cards, calling
        // hideResultCards even if none are shown.
        mCardHeader0.setOtherButtonClickListener((card, view) -> {
            numberEdit3.setText("");
            numberEdit2.setText("");
            numberEdit1.setText("");
            hideResultCards();
        });


        /*número*/
        Card card1 = new Card(getActivity().getApplicationContext(), R.layout.card_tri_numero);
        // The header with the clear button sits on the number card, not on the info card it was
        // named with.
        card1.addCardHeader(mCardHeader0);
        numeroCard = (CardViewNative) fragmentView.findViewById(R.id.cardview_tri_num);
        numeroCard.setCard(card1);

        /*detalle*/
        CardHeader mCardHeader2 = new CardHeader(getActivity().getApplicationContext());
        mCardHeader2.setTitle(this.getResources().getString(R.string.fragment_man_title_detail));
        mCardHeader2.setOtherButtonVisible(true);
        mCardHeader2.setOtherButtonDrawable(R.drawable.ic_info);
        // The info button on the detail card opens the escrutinio table.
        mCardHeader2.setOtherButtonClickListener((card, view) -> showEscrutinioDialog(card, view));
        Card card2 = new Card(getActivity().getApplicationContext(), R.layout.card_tri_detail);
        card2.addCardHeader(mCardHeader2);
        detailCard = (CardViewNative) fragmentView.findViewById(R.id.cardview_tri_detail);
        detailCard.setCard(card2);

        /*premio*/
        CardHeader mCardHeader3 = new CardHeader(getActivity().getApplicationContext());
        mCardHeader3.setTitle(this.getResources().getString(R.string.fragment_common_premio));
        mCardHeader3.setOtherButtonVisible(true);
        mCardHeader3.setOtherButtonDrawable(R.drawable.ic_share_black);
        // The share button on the prize card sends the current shareText.
        mCardHeader3.setOtherButtonClickListener((card, view) -> shareResult(card, view));
        Card card3 = new Card(getActivity().getApplicationContext(), R.layout.card_premio);
        card3.addCardHeader(mCardHeader3);
        premioCard = (CardViewNative) fragmentView.findViewById(R.id.cardview_tri_premio);
        premioCard.setCard(card3);

        //cards invisibles por defecto
        detailCard.setVisibility(View.INVISIBLE);
        premioCard.setVisibility(View.INVISIBLE);


        // Loaded once per view and shared by all cards.
        swipeRightAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swipe_right);
        loadRightAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.load_right);


        scrollView = fragmentView.findViewById(R.id.card_tri_scrollview);

        /*main*/
        //numeros
        numberEdit3 = (EditText) fragmentView.findViewById(R.id.et_tri_num3);
        numberEdit2 = (EditText) fragmentView.findViewById(R.id.et_tri_num2);
        numberEdit1 = (EditText) fragmentView.findViewById(R.id.et_tri_num1);

        //resultados
        detailNum3View = fragmentView.findViewById(R.id.tv_tri_detnum3);
        detailNum2View = fragmentView.findViewById(R.id.tv_tri_detnum2);
        detailNum1View = fragmentView.findViewById(R.id.tv_tri_detnum1);
        premioTextView = fragmentView.findViewById(R.id.card_premio_text);

        //fechas
        dateField = (EditText) fragmentView.findViewById(R.id.fecha_tri);
        timeField = (EditText) fragmentView.findViewById(R.id.hora_tri);
        //inicializar hora a default
        timeField.setText(getResources().getString(R.string.fragment_tri_sorteo_default));
        //primera apertura
        if (dateNotSet) {
            updateDateField();
        }

        /*listener botones*/
        timeField.setOnClickListener(view -> onTimeClicked(view));
        dateField.setOnClickListener(view -> onDateClicked(view));

        ViewGroup mGridLayout = (GridLayout) fragmentView.findViewById(R.id.grid_triplex_num);
        ViewGroup mGridLayout2 = (GridLayout) fragmentView.findViewById(R.id.grid_triplex_num_det);

        FrameLayout rFrameLayout;
        // Each ball in the input grid gets its index as tag and the primary colour; the casts
        // require every child to be a FrameLayout.
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            rFrameLayout = (FrameLayout) mGridLayout.getChildAt(i);
            rFrameLayout.setTag(i);
            setBallBackground(rFrameLayout, createBallBackground(true));
        }

        // Result-grid balls get the other colour.
        for (int i = 0; i < mGridLayout2.getChildCount(); i++) {
            rFrameLayout = (FrameLayout) mGridLayout2.getChildAt(i);
            rFrameLayout.setTag(i);
            setBallBackground(rFrameLayout, createBallBackground(false));
        }


        ButtonFlat backButton = (ButtonFlat) fragmentView.findViewById(R.id.button_tri_back);
        backButton.setOnClickListener(view -> onBackClicked(view));
        ButtonRectangle okButton = (ButtonRectangle) fragmentView.findViewById(R.id.button_tri);
        okButton.setOnClickListener(view -> onSubmitClicked(view));

        //limpio el resultado si se cambia el input
        numberEdit3.setOnFocusChangeListener((view, focused) -> onNumberFocusChanged(view, focused));

        numberEdit3.addTextChangedListener(new TextWatcher() {
            // Any edit to this field makes a shown result stale and hides it.
            public void afterTextChanged(Editable s) {
                if (cardsShown) {
                    hideResultCards();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Once a digit is typed, focus moves to the middle field, so the user types three
                // digits in a row.
                if (numberEdit3.length() > 0) {
                    numberEdit2.requestFocus();
                }
            }
        });


        numberEdit2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (cardsShown) {
                    hideResultCards();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Moves focus on to the last field after its digit is typed.
                if (numberEdit2.length() > 0) {
                    numberEdit1.requestFocus();
                }
            }
        });


        numberEdit1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // After the last digit the soft keyboard is hidden, as no field follows.
                if (numberEdit1.length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(numberEdit1.getWindowToken(), 0);
                }
                if (cardsShown) {
                    hideResultCards();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        this.setHasOptionsMenu(true);
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                saveNumber();
                return true;
            case R.id.action_load:
                loadSavedNumber();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver exists only while the view does, so results broadcast while the app is in
        // the background are received. cardsShown is reset because the cards go with the view.
        getActivity().unregisterReceiver(resultReceiver);
        cardsShown = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.daldalix.triplex.intent.action.ERROR");
        intentFilter.addAction("com.daldalix.triplex.intent.action.OK");
        intentFilter.addAction("com.daldalix.triplex.intent.action.SIN_DATOS");
        intentFilter.addAction("com.daldalix.triplex.intent.action.NOBD");
        this.resultReceiver = new TriplexResultReceiver();
        // The permission argument means only senders holding AppConstants.RESULTS_PERMISSION can
        // deliver these four actions; the null handler runs onReceive on the main thread.
        getActivity().registerReceiver(resultReceiver, intentFilter, AppConstants.RESULTS_PERMISSION, null);
    }
}
