/*
 * Lets the user enter five numbers, two stars and a draw date, sends them to
 * JackLauncherIntentService, and shows the result that comes back as a broadcast. Input can come
 * from picker dialogs, from an OCR capture activity, or from the single combination saved in
 * MainActivity.prefs. validateInput must pass before a check starts and before a save.
 * ResultReceiver is registered in onViewCreated and unregistered in onDestroyView. It reads the
 * static lotteryData, fills the winning-number grid, colours matching balls and input digits,
 * builds shareText, and then moves the cards with collapseCards and expandCards. The calendar
 * field is shared by the date display, validation, formatDateCode and the out-of-date check, and
 * cardsExpanded tells resetHighlight whether a highlighted result is showing.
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
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.daldalix.cuponescaner.commons.camera.OcrCaptureActivityEuro;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.commons.ennum.TipoResultado;
import com.daldalix.cuponescaner.commons.ennum.TipoSorteo;
import com.daldalix.cuponescaner.fragment.dialog.NumberChooserDialog;
import com.daldalix.cuponescaner.fragment.dialog.ReintChooserDialog;
import com.daldalix.cuponescaner.launcher.JackLauncherIntentService;
import com.gc.materialdesign.views.ButtonFlat;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Calendar;

public class JackpotFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
  /**
   * Public and static, and replaced by each onCreateView. The text holds two-digit numbers joined
   * by " - ". The span offsets in ResultReceiver, the length checks in validateInput and the comma
   * conversion in startCheckService all rely on this format.
   */
  public static EditText combinationInput;
  public static EditText reintegroInput;
  /**
   * Holds either the wait dialog from startCheckService or the prize table from showEscrutinio.
   * ResultReceiver dismisses whichever one is held, so it must be non-null when a broadcast
   * arrives.
   */
  private static MaterialDialog progressDialog;
  /**
   * Read by ResultReceiver and showEscrutinio but never assigned in this class; both read it
   * without a null check.
   */
  public static ResultDto lotteryData;
  /**
   * The chosen draw date. It starts at the current time, is moved back by updateDrawDate, is
   * replaced by onDateSet, and is read by validateInput, formatDateCode and the out-of-date check.
   */
  private final Calendar calendar = Calendar.getInstance();
  private CardViewNative infoCard;
  private CardViewNative combinationCard;
  private CardViewNative detailCard;
  private CardViewNative prizeCard;
  private TextView prizeTextView;
  private EditText dateInput;
  private GridLayout combinationGrid;
  private ResultReceiver resultReceiver;
  /**
   * True only between expandCards and the next resetHighlight, which does nothing while it is
   * false.
   */
  private boolean cardsExpanded = false;
  /**
   * Cleared by updateDrawDate, so onCreateView moves calendar back only once per fragment
   * instance. Later views keep whatever date calendar already holds.
   */
  private boolean dateNeedsUpdate = true;
  private Animation swipeAnimation;
  private Animation loadAnimation;
  /**
   * Built by ResultReceiver when an OK result has a prize, and sent by shareResult. It stays empty
   * until that happens.
   */
  private String shareText = "";
  private TextView number1View;
  private TextView number2View;
  private TextView number3View;
  private TextView number4View;
  private TextView number5View;
  private TextView star1View;
  private TextView star2View;
  private ScrollView scrollView;

  /**
   * Handles the four actions added in onViewCreated. Every delivery dismisses progressDialog first
   * and offers the interstitial last, whatever the action was.
   */
  private class ResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Runs before the switch, so the wait dialog also closes for the error actions.
      progressDialog.dismiss();
      String intentAction = intent.getAction();
      switch (intentAction) {
        case "com.daldalix.jackpot.intent.action.OK":
          // The OK case needs lotteryData to be non-null and to hold the Euro prize and draw
          // types, or these assignments fail.
          PrizeSummary premioAux = lotteryData.getPrize();
          DrawDispatcher jackpotAux = lotteryData.getDraw();
          if (premioAux != null) {
            // Restarts the share text from the current inputs, so each OK result replaces the text
            // of the one before.
            shareText = "La combinaci\u00f3n " + combinationInput.getText().toString() + " y soles " + reintegroInput.getText().toString();

            // A null code and the no-scrutiny code are handled the same way, because the draw has
            // no prize table yet. The equals call comes first, so a null code is caught without
            // calling a method on it.
            if ("SIN ESCRUTINIO".equals(premioAux.getCode()) || premioAux.getCode() == null) {
              Toast.makeText(getActivity(), premioAux.getAmount(), Toast.LENGTH_SHORT).show();
              prizeTextView.setText(getResources().getString(R.string.fragment_common_no_escrutinio));
              shareText += " CONTIENE " + premioAux.getAmount() + " COMO ACIERTOS" + TicketParser.describeSorteoSummary(jackpotAux);

              // The coin sound plays only when the "alerta_sonido" preference is true; if the
              // preference is missing it defaults to false.
              if (MainActivity.prefs.getBoolean("alerta_sonido", false))
                MainActivity.soundPool.play(MainActivity.coinSoundId, 0.9f, 0.9f, 1, 0, 1f);
            } else if ("0".equals(premioAux.getCode())) {
              prizeTextView.setText(getResources().getString(R.string.fragment_common_no_premiado));
              shareText += ", SIN PREMIO " + TicketParser.describeSorteoSummary(jackpotAux);
            } else {
              Toast.makeText(getActivity(), premioAux.getAmount(), Toast.LENGTH_SHORT).show();
              prizeTextView.setText(premioAux.getCode().concat(" \u20ac"));
              shareText += ", HA SIDO PREMIADA con " + premioAux.getCode().concat(" \u20ac") + TicketParser.describeSorteoSummary(jackpotAux);

              if (MainActivity.prefs.getBoolean("alerta_sonido", false))
                MainActivity.soundPool.play(MainActivity.coinSoundId, 0.9f, 0.9f, 1, 0, 1f);
            }
            // The share footer is appended in all three branches, but only when a prize summary
            // exists.
            shareText = shareText.concat(getResources().getString(R.string.action_share_prem_text));
          }

          // If no drawn numbers are present, the grid and the input colours stay as they were, but
          // the cards below still collapse and expand.
          if (jackpotAux != null && jackpotAux.getNumbers() != null) {

            // Numbers and stars arrive as comma-space lists, so "03, 17, 22, 40, 48" splits into
            // five entries. Any other count for either list skips the grid and the highlights.
            String[] combinationAux = jackpotAux.getNumbers().split(", ");
            String[] reintegrosAux = jackpotAux.getBonus().split(", ");

            if (combinationAux.length == 5 && reintegrosAux.length == 2) {

              number1View.setText(combinationAux[0]);
              number2View.setText(combinationAux[1]);
              number3View.setText(combinationAux[2]);
              number4View.setText(combinationAux[3]);
              number5View.setText(combinationAux[4]);

              star1View.setText(reintegrosAux[0]);
              star2View.setText(reintegrosAux[1]);

              // Grid children 0 to 4 are number balls and the last two are stars. This loop stops
              // two short of the end and indexes combinationAux[i], so the grid must hold exactly
              // seven children.
              for (int i = 0; i < combinationGrid.getChildCount() - 2; i++) {
                FrameLayout view = (FrameLayout) combinationGrid.getChildAt(i);
                view.setTag(i);

                Drawable ball;
                // The match is a substring search in the entered text, so a drawn "07" is found in
                // "07 - 12 - 25 - 33 - 41".
                if (combinationInput.getText().toString().contains(combinationAux[i]))
                  ball = createBallDrawable(TipoResultado.ACIERTO);
                else
                  ball = createBallDrawable(TipoResultado.NORMAL);

                applyBackground(view, ball);
              }

              for (int i = 5; i < combinationGrid.getChildCount(); i++) {
                FrameLayout view = (FrameLayout) combinationGrid.getChildAt(i);
                view.setTag(i);

                Drawable star;
                // Grid child i is compared with drawn star i - 5. An unmatched star gets the
                // REINTEGRO colour instead of NORMAL, so stars stay distinct from numbers.
                if (reintegroInput.getText().toString().contains(reintegrosAux[i - 5]))
                  star = createBallDrawable(TipoResultado.ACIERTO);
                else
                  star = createBallDrawable(TipoResultado.REINTEGRO);

                applyBackground(view, star);
              }

              String[] temp;

              // Each entered number starts five characters after the one before (two digits plus "
              // - "), so the third number covers offsets 10 to 12. Every entered number that
              // appears in the drawn list gets the accent colour.
              SpannableString highlightedCombination = new SpannableString(combinationInput.getText());
              temp = combinationInput.getText().toString().split(" - ");
              // Cleared so that the setText calls below leave an earlier result's cards to
              // expandCards instead of resetting the colours.
              cardsExpanded = false;
              int start = 0;
              for (String aTemp : temp) {
                if (jackpotAux.getNumbers().contains(aTemp)) {
                  highlightedCombination.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.ok_comb_accent)), start, start + 2, 0);
                }
                start += 5;
              }
              // setText fires the TextWatcher, which calls resetHighlight. Because cardsExpanded
              // was cleared above, that call returns without painting over these spans.
              combinationInput.setText(highlightedCombination);

              // Same offset scheme for the two stars: the second star covers offsets 5 to 7.
              SpannableString highlightedReintegro = new SpannableString(reintegroInput.getText());
              temp = reintegroInput.getText().toString().split(" - ");
              start = 0;
              for (String aTemp : temp) {
                if (jackpotAux.getBonus().contains(aTemp)) {
                  highlightedReintegro.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.ok_comb_accent)), start, start + 2, 0);
                }
                start += 5;
              }
              reintegroInput.setText(highlightedReintegro);
            }
          }

          // If the info card is still showing, it slides away first so the result cards can move
          // up into its place.
          if (infoCard.getVisibility()==View.VISIBLE) {
            collapseCards();
          }

          // Warns when the checked date is at least a month old, but the result still shows. Back
          // and outside touches cannot cancel this dialog.
          if (TicketParser.isAtLeastAMonthOld(calendar)) {
            new MaterialDialog.Builder(requireActivity())
              .title(R.string.common_error_outofdate_title)
              .content(R.string.common_error_outofdate_text)
              .backgroundColorRes(R.color.card_background)
              .positiveText(R.string.action_aceptar)
              .cancelable(false)
              .show();
          }

          // Sets cardsExpanded, so the next edit of either input or a new date undoes the
          // highlights and slides the result cards out.
          expandCards();
          break;
        // Each failure action shows its own dialog and leaves the inputs, the grid and the cards
        // as they were.
        case "com.daldalix.jackpot.intent.action.ERROR":
          new MaterialDialog.Builder(requireActivity())
            .title(R.string.common_error_parseo_title)
            .content(R.string.common_error_parseo_text)
            .backgroundColorRes(R.color.card_background)
            .positiveText(R.string.action_aceptar)
            .show();
          break;
        case "com.daldalix.jackpot.intent.action.SIN_DATOS":
          new MaterialDialog.Builder(requireActivity())
            .title(R.string.common_error_datos_title)
            .content(R.string.common_error_datos_text)
            .backgroundColorRes(R.color.card_background)
            .positiveText(R.string.action_aceptar)
            .show();
          break;
        case "com.daldalix.jackpot.intent.action.NOBD":
          new MaterialDialog.Builder(requireActivity())
            .title(R.string.common_error_nb_title)
            .content(R.string.common_error_nb_text)
            .backgroundColorRes(R.color.card_background)
            .positiveText(R.string.action_aceptar)
            .show();
          break;
      }
      // Runs after every action, including the errors and any action not in the switch.
      // MainActivity.canShowInterstitial decides whether the ad shows.
      if (MainActivity.canShowInterstitial()) {
        MainActivity.interstitialAd.show(requireActivity());
      }
    }
  }

  /**
   * Undoes a shown result: it slides the detail and prize cards out and repaints both inputs black
   * over their full length. Both TextWatchers call it, so the flag must be cleared before setText.
   * Otherwise the setText calls here would re-enter this method through the watchers.
   */
  private void resetHighlight() {

    if (cardsExpanded) {

      detailCard.startAnimation(swipeAnimation);
      prizeCard.startAnimation(swipeAnimation);

      cardsExpanded = false;

      SpannableString principal = new SpannableString(combinationInput.getText());
      principal.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.adobe_k_black)), 0, combinationInput.length(), 0);
      combinationInput.setText(principal);


      SpannableString secondary = new SpannableString(reintegroInput.getText());
      secondary.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.adobe_k_black)), 0, reintegroInput.length(), 0);
      reintegroInput.setText(secondary);
    }
  }

  /**
   * Fills an oval with the colour for the result type and wraps it in a StateListDrawable whose
   * only state is "not pressed". While the view is pressed, no listed state matches, so no ball is
   * drawn.
   */
  private Drawable createBallDrawable(TipoResultado type) {

    ShapeDrawable circle = new ShapeDrawable(new OvalShape());

    switch (type) {
      case NORMAL:
        circle.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.ser_textEdit_ball));
        break;

      case REINTEGRO:
        circle.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorJack));
        break;

      case ACIERTO:
        circle.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.ok_comb));
        break;
    }

    StateListDrawable states = new StateListDrawable();
    states.addState(new int[]{-android.R.attr.state_pressed}, circle);
    return states;
  }

  /**
   * Slides the info card out, then after one animation_time delay moves combinationCard up by the
   * info card's height. The info card is set INVISIBLE only when that move ends, so it keeps its
   * space and its height. The detail and prize cards move by the same offset at once, so the stack
   * stays aligned.
   */
  private void collapseCards() {

    infoCard.startAnimation(swipeAnimation);

    combinationCard
      .animate()
      .setStartDelay(getResources().getInteger(R.integer.animation_time))
      .translationY(-infoCard.getHeight())
      .alpha(1)
      .setDuration(getResources().getInteger(R.integer.animation_time))
      .setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          infoCard.setVisibility(View.INVISIBLE);
        }
      });

    detailCard
      .animate()
      .translationY(-infoCard.getHeight());

    prizeCard
      .animate()
      .translationY(-infoCard.getHeight());
  }

  /**
   * Moves calendar from the current time back to the latest draw that has taken place, then writes
   * that date into dateInput.
   */
  private void updateDrawDate() {

    // Cleared first, so onCreateView skips this method for the rest of this fragment's life.
    dateNeedsUpdate = false;

    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Days other than Tuesday or Friday move
    // back to the last draw day, e.g. Wednesday minus 1 day. On Tuesday or Friday before 22:00 it
    // moves back to the draw before, and from 22:00 it stays on today. So the result always passes
    // validateInput's day check.
    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.SUNDAY:
        calendar.add(Calendar.DATE, -2);
        break;

      case Calendar.MONDAY:
        calendar.add(Calendar.DATE, -3);
        break;

      case Calendar.WEDNESDAY:
        calendar.add(Calendar.DATE, -1);
        break;

      case Calendar.THURSDAY:
        calendar.add(Calendar.DATE, -2);
        break;

      case Calendar.SATURDAY:
        calendar.add(Calendar.DATE, -1);
        break;

      case Calendar.TUESDAY:
      case Calendar.FRIDAY:
        if (calendar.get(Calendar.HOUR_OF_DAY) < 22)
          calendar.add(Calendar.DATE, calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ? -4 : -3);
        break;
    }

    // MONTH is zero-based, so adding 1 gives 1 to 12. Month and day are padded to two digits, so
    // day 5 with month index 2 gives "05" and "03".
    int month = calendar.get(Calendar.MONTH) + 1;
    String monthName;

    if (month < 10)
      monthName = "0".concat(String.valueOf(month));
    else
      monthName = String.valueOf(month);

    String dayName;
    if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
      dayName = "0".concat(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
    else
      dayName = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

    String yearName = String.valueOf(calendar.get(Calendar.YEAR));

    // Screens narrower than 541 show "dd - MM - yyyy". Wider screens show a short weekday from
    // AppConstants.shortWeekdays, indexed by DAY_OF_WEEK from 1 to 7, then the padded day and
    // TicketParser.monthNameLegacy's month name, with no year.
    if (MainActivity.screenWidth < 541)
      dateInput.setText(dayName.concat(" - ").concat(monthName).concat(" - ").concat(yearName));
    else
      dateInput.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + dayName + " " + TicketParser.monthNameLegacy(monthName));
  }

  /**
   * Builds the ddMMyy code sent to the service. Day 7 with month index 10 gives "0711", and a year
   * of 2042 adds "42". substring(2) drops the first two characters of the year, so it expects a
   * four-digit year.
   */
  private String formatDateCode() {

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    String yearCode = String.valueOf(year).substring(2);

    return (day < 10 ? "0".concat(String.valueOf(day)) : String.valueOf(day))
      .concat(month < 10 ? "0".concat(String.valueOf(month)) : String.valueOf(month))
      .concat(yearCode);
  }

  /**
   * Checks every field without stopping at the first failure, so each bad field gets its own
   * error. 22 is the length of five two-digit numbers joined by " - " (5×2 + 4×3), and 7 is the
   * length of two stars (2×2 + 3). Lengths are the only content check made here.
   */
  private boolean validateInput() {

    boolean valid = true;

    if (combinationInput.length() < 22) {
      combinationInput.setError(getResources().getString(R.string.fragment_jack_combinacion_error));
      valid = false;
    }

    if (reintegroInput.length() < 7) {
      reintegroInput.setError(getResources().getString(R.string.fragment_jack_estrellas_error));
      valid = false;
    }

    // Only Tuesday and Friday count as draw days, so a valid combination on any other date is
    // refused.
    if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
      dateInput.setError(getResources().getString(R.string.fragment_jack_date_error));
      valid = false;
    }

    return valid;
  }

  /**
   * Its signature matches the card header's click listener. setText("") fires both watchers, which
   * already run resetHighlight, so the call at the end finds cardsExpanded false.
   */
  private void clearInputs(Card card, View view) {
    combinationInput.setText("");
    reintegroInput.setText("");
    resetHighlight();
  }

  /**
   * Shows the twelve-row prize table for lotteryData's draw in a dialog held in progressDialog. A
   * result must have arrived first, because the draw is read without a null check.
   */
  private void showEscrutinio(Card card, View view) {

    progressDialog = new MaterialDialog.Builder(getActivity())
      .title(getResources().getString(R.string.fragment_common_escrutinio))
      .backgroundColorRes(R.color.card_background)
      .customView(R.layout.table_escrutinio_jack, true)
      .positiveText(R.string.action_aceptar)
      .build();

    TextView escrutinio1 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_01);
    TextView escrutinio2 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_02);
    TextView escrutinio3 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_03);
    TextView escrutinio4 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_04);
    TextView escrutinio5 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_05);
    TextView escrutinio6 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_06);
    TextView escrutinio7 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_07);
    TextView escrutinio8 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_08);
    TextView escrutinio9 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_09);
    TextView escrutinio10 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_10);
    TextView escrutinio11 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_11);
    TextView escrutinio12 = (TextView) progressDialog.getCustomView().findViewById(R.id.text_escrut_12);

    DrawDispatcher sorteo = lotteryData.getDraw();

    // A twelfth-category value of "0" is taken to mean the whole table is not ready yet, so every
    // row shows the placeholder and a long toast explains it.
    if ("0".equals(sorteo.getTwelfth())) {
      String NO_ESCRUTINIO = "SIN ESCRUTINIO";
      escrutinio1.setText(NO_ESCRUTINIO);
      escrutinio2.setText(NO_ESCRUTINIO);
      escrutinio3.setText(NO_ESCRUTINIO);
      escrutinio4.setText(NO_ESCRUTINIO);
      escrutinio5.setText(NO_ESCRUTINIO);
      escrutinio6.setText(NO_ESCRUTINIO);
      escrutinio7.setText(NO_ESCRUTINIO);
      escrutinio8.setText(NO_ESCRUTINIO);
      escrutinio9.setText(NO_ESCRUTINIO);
      escrutinio10.setText(NO_ESCRUTINIO);
      escrutinio11.setText(NO_ESCRUTINIO);
      escrutinio12.setText(NO_ESCRUTINIO);
      Toast.makeText(getActivity(), getResources().getString(R.string.fragment_common_sin_escrutinio), Toast.LENGTH_LONG).show();
    } else {
      // Only the first three categories can read "SIN ACERTANTES", and they are shown as they are.
      // Rows 4 to 12 get a euro sign without any check.
      final String NO_ACERTANTES = "SIN ACERTANTES";
      escrutinio1.setText(NO_ACERTANTES.equals(sorteo.getFirst()) ? sorteo.getFirst() : sorteo.getFirst().concat(" \u20ac"));
      escrutinio2.setText(NO_ACERTANTES.equals(sorteo.getSecond()) ? sorteo.getSecond() : sorteo.getSecond().concat(" \u20ac"));
      escrutinio3.setText(NO_ACERTANTES.equals(sorteo.getThird()) ? sorteo.getThird() : sorteo.getThird().concat(" \u20ac"));
      escrutinio4.setText(sorteo.getForth().concat(" \u20ac"));
      escrutinio5.setText(sorteo.getFifth().concat(" \u20ac"));
      escrutinio6.setText(sorteo.getSixth().concat(" \u20ac"));
      escrutinio7.setText(sorteo.getSeventh().concat(" \u20ac"));
      escrutinio8.setText(sorteo.getEighth().concat(" \u20ac"));
      escrutinio9.setText(sorteo.getNinth().concat(" \u20ac"));
      escrutinio10.setText(sorteo.getTenth().concat(" \u20ac"));
      escrutinio11.setText(sorteo.getEleventh().concat(" \u20ac"));
      escrutinio12.setText(sorteo.getTwelfth().concat(" \u20ac"));
    }
    progressDialog.show();
  }

  /**
   * Sends shareText as plain text through the system chooser. Before any OK result with a prize,
   * the text sent is empty.
   */
  private void shareResult(Card card, View v) {

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    intent.setType("text/plain");
    startActivity(Intent.createChooser(intent, getString(R.string.action_share_prem)));
  }

  /**
   * Opens the number chooser with the Euro draw code under the bundle_arg_tipo key, through the
   * support fragment manager. The info card is collapsed at the same time, so the combination card
   * moves to the top.
   */
  private void showCombinationPicker(View view) {
    androidx.fragment.app.FragmentManager manager = getActivity().getSupportFragmentManager();

    Bundle args = new Bundle();
    args.putInt(getString(R.string.bundle_arg_tipo), TipoSorteo.EURO.getCodigo());

    NumberChooserDialog dialog = new NumberChooserDialog();
    dialog.setArguments(args);
    dialog.show(manager, "dialog");

    if (infoCard.getVisibility()==View.VISIBLE)
      collapseCards();
  }

  /**
   * Same as showCombinationPicker, but opens the star chooser. Both dialogs use the tag "dialog".
   */
  private void showReintegroPicker(View view) {

    androidx.fragment.app.FragmentManager manager = getActivity().getSupportFragmentManager();

    Bundle args = new Bundle();
    args.putInt(getString(R.string.bundle_arg_tipo), TipoSorteo.EURO.getCodigo());

    ReintChooserDialog dialog = new ReintChooserDialog();
    dialog.setArguments(args);
    dialog.show(manager, "dialog");

    if (infoCard.getVisibility()==View.VISIBLE)
      collapseCards();
  }

  /**
   * Uses the platform FragmentManager, not the support one, because this DatePickerDialog is shown
   * with it. The picker opens on calendar's date and reports the chosen date to onDateSet.
   */
  private void showDatePicker(View view) {
    FragmentManager fm = getActivity().getFragmentManager();

    DatePickerDialog dpd = DatePickerDialog.newInstance(this,
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    dpd.show(fm, "Datepickerdialog");
  }

  /**
   * Unlike the other callers, this one collapses without first checking whether the info card is
   * visible.
   */
  private void onBackButtonClicked(View view) {

    collapseCards();

  }

  /**
   * Nothing is sent if any field fails; the field errors stay where validateInput set them.
   */
  private void onSubmitClicked(final View view) {

    if (validateInput())
      startCheckService();
  }

  /**
   * Shows an indeterminate wait dialog with autoDismiss off; ResultReceiver dismisses it when any
   * of the four actions arrives.
   */
  private void startCheckService() {

    progressDialog = new MaterialDialog.Builder(getActivity())
      .title(R.string.common_progresdialog_title)
      .content(R.string.common_progresdialog_text)
      .backgroundColorRes(R.color.card_background)
      .progress(true, 0)
      .autoDismiss(false)
      .show();

    Intent jackpotPushService = new Intent(getActivity(), JackLauncherIntentService.class);
    String date = formatDateCode();
    // The service gets commas in place of " - ", so "03 - 17 - 22 - 40 - 48" is sent as
    // "03,17,22,40,48".
    String combination = combinationInput.getText().toString().replace(" - ", ",");
    String reintegro = reintegroInput.getText().toString().replace(" - ", ",");

    jackpotPushService.putExtra("fecha", date);
    jackpotPushService.putExtra("combinacion", combination);
    jackpotPushService.putExtra("estrellas", reintegro);

    getActivity().startService(jackpotPushService);
  }

  /**
   * onActivityResult looks for request code 9003 to read the scan result.
   */
  private void startOcrCapture() {
    Intent intent = new Intent(getActivity(), OcrCaptureActivityEuro.class);
    intent.putExtra("AutoFocus", true);
    intent.putExtra("UseFlash", false);
    startActivityForResult(intent, 9003);
  }

  /**
   * Reads the single slot written by showSaveDialog and loads it only if both values are
   * non-empty.
   */
  private void loadSavedCombination() {

    String combinationValue = MainActivity.prefs.getString(getResources().getString(R.string.action_save_jackc_1), "");
    String reintegroValue = MainActivity.prefs.getString(getResources().getString(R.string.action_save_jackr_1), "");

    if (!"".equals(combinationValue) && !"".equals(reintegroValue)) {

      // setText fires the watchers, so any earlier highlighted result is undone as soon as the
      // saved values load.
      combinationInput.setText(combinationValue);
      reintegroInput.setText(reintegroValue);

      Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ok), Toast.LENGTH_LONG).show();

      if (infoCard.getVisibility()==View.VISIBLE) {
        collapseCards();
      }

      resetHighlight();

    } else {
      Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ko), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Makes the result cards visible and plays their entry animation. It then scrolls down by the
   * info card's height over animation_time, so the results come into view.
   */
  private void expandCards() {

    detailCard.setVisibility(View.VISIBLE);
    prizeCard.setVisibility(View.VISIBLE);

    detailCard.startAnimation(loadAnimation);
    prizeCard.startAnimation(loadAnimation);

    ObjectAnimator.ofInt(scrollView, "scrollY", 0, infoCard.getHeight())
      .setDuration(getResources().getInteger(R.integer.animation_time))
      .start();

    cardsExpanded = true;
  }

  /**
   * Asks before overwriting the one saved slot. The values are stored only if validateInput
   * passes, and that check includes the date, so a combination cannot be saved while a non-draw
   * day is selected.
   */
  private void showSaveDialog() {

    new MaterialDialog.Builder(requireActivity())
      .title(getResources().getString(R.string.action_save_title))
      .content(getResources().getString(R.string.action_save_text))
      .backgroundColorRes(R.color.card_background)
      .positiveText(R.string.action_save)
      .negativeText(R.string.action_cancelar)
      .callback(new MaterialDialog.ButtonCallback() {
        @Override
        public void onNegative(MaterialDialog dialog) {
          //nothing happens
        }

        @Override
        public void onPositive(MaterialDialog dialog) {
          if (validateInput()) {

            String combination = combinationInput.getText().toString();
            String reintegro = reintegroInput.getText().toString();

            SharedPreferences.Editor editor = MainActivity.prefs.edit();
            editor.putString(getResources().getString(R.string.action_save_jackc_1), combination);
            editor.putString(getResources().getString(R.string.action_save_jackr_1), reintegro);
            // apply writes in the background; loadSavedCombination reads through the same prefs
            // object.
            editor.apply();

            Toast.makeText(getActivity(), getResources().getString(R.string.action_save_text_ok), Toast.LENGTH_LONG).show();
          }
        }
      })
      .show();
  }

  private void applyBackground(View view, Drawable drawable) {
    view.setBackground(drawable);
  }

  /**
   * Stores the picked date and shows it in the same two formats as updateDrawDate. view may be
   * null when the date comes from onActivityResult.
   */
  @Override
  public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
    // monthOfYear is zero-based here, so it goes into calendar before the +1 used for display.
    calendar.set(year, monthOfYear, dayOfMonth);

    monthOfYear += 1;

    String monthName;

    if (monthOfYear < 10)
      monthName = "0".concat(String.valueOf(monthOfYear));
    else
      monthName = String.valueOf(monthOfYear);

    String dayName;
    if (dayOfMonth < 10)
      dayName = "0".concat(String.valueOf(dayOfMonth));
    else
      dayName = String.valueOf(dayOfMonth);

    if (MainActivity.screenWidth < 541)
      dateInput.setText(dayName.concat(" - ").concat(monthName).concat(" - ").concat(String.valueOf(year)));
    else
      dateInput.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + dayName + " " + TicketParser.monthNameLegacy(monthName));
    // Any change of date undoes a shown result.
    resetHighlight();

    // A day that is not a draw day is still kept, but it is flagged at once; validateInput will
    // refuse it again on submit or save.
    if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
      dateInput.setError(getResources().getString(R.string.fragment_jack_date_error));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The Euro scan gives numbers and stars separated by single spaces, and the date as ddMMyy.
    if (requestCode == 9003 && data != null) {
      // Characters 4-5 give the year after "20", characters 2-3 the month (minus 1 for the
      // zero-based calendar), and characters 0-1 the day. If any part fails to parse, only a toast
      // shows, and the numbers below are still filled in.
      String dateText = data.getStringExtra("Fecha");
      try {
        onDateSet(null, Integer.parseInt("20" + dateText.substring(4, 6)), Integer.parseInt(dateText.substring(2, 4)) - 1, Integer.parseInt(dateText.substring(0, 2)));
      } catch (NumberFormatException | IndexOutOfBoundsException e) {
        Toast.makeText(getActivity(), R.string.ocr_date_failure, Toast.LENGTH_SHORT).show();
      }
      // Single spaces become " - " to match the input format, so "03 17 22 40 48" becomes "03 - 17
      // - 22 - 40 - 48". setText fires the watcher, which undoes any earlier result.
      combinationInput.setText(data.getStringExtra("Combinacion").replace(" ", " - "));
      reintegroInput.setText(data.getStringExtra("Estrellas").replace(" ", " - "));
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Hides the notification, share and scan items and shows save and load. findItem returns null
   * for an id the menu does not hold, so all five ids must be present.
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

  /**
   * Builds the four cards and their header buttons, finds the views, attaches the click handlers
   * and text watchers, and sets the default date on the first call.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_jackpot, container, false);

    Card cardInfo = new Card(getActivity().getApplicationContext(), R.layout.card_jack_info);
    cardInfo.setShadow(false);
    cardInfo.setBackgroundColorResourceId(R.color.primaryColorJack);
    infoCard = (CardViewNative) rootView.findViewById(R.id.cardview_jack_info);
    infoCard.setCard(cardInfo);

    CardHeader cardHeaderComb = new CardHeader(getActivity().getApplicationContext());
    cardHeaderComb.setTitle(getResources().getString(R.string.fragment_jack_title_card));
    cardHeaderComb.setOtherButtonVisible(true);
    cardHeaderComb.setOtherButtonDrawable(R.drawable.ic_highlight_off);
    cardHeaderComb.setOtherButtonClickListener(this::clearInputs);

    Card cardComb = new Card(getActivity().getApplicationContext(), R.layout.card_jack_comb);
    cardComb.addCardHeader(cardHeaderComb);
    combinationCard = (CardViewNative) rootView.findViewById(R.id.cardview_jack_comb);
    combinationCard.setCard(cardComb);

    CardHeader cardHeaderDetail = new CardHeader(getActivity().getApplicationContext());
    cardHeaderDetail.setTitle(getResources().getString(R.string.fragment_jack_title_detail));
    cardHeaderDetail.setOtherButtonVisible(true);
    cardHeaderDetail.setOtherButtonDrawable(R.drawable.ic_info);
    cardHeaderDetail.setOtherButtonClickListener(this::showEscrutinio);

    Card cardDetail = new Card(getActivity().getApplicationContext(), R.layout.card_jack_detail);
    cardDetail.addCardHeader(cardHeaderDetail);
    detailCard = (CardViewNative) rootView.findViewById(R.id.cardview_jack_detail);
    detailCard.setCard(cardDetail);

    CardHeader cardHeaderPremio = new CardHeader(getActivity().getApplicationContext());
    cardHeaderPremio.setTitle(getResources().getString(R.string.fragment_common_premio));
    cardHeaderPremio.setOtherButtonVisible(true);
    cardHeaderPremio.setOtherButtonDrawable(R.drawable.ic_share_black);
    cardHeaderPremio.setOtherButtonClickListener(this::shareResult);

    Card cardPremio = new Card(getActivity().getApplicationContext(), R.layout.card_premio);
    cardPremio.addCardHeader(cardHeaderPremio);
    prizeCard = (CardViewNative) rootView.findViewById(R.id.cardview_jack_premio);
    prizeCard.setCard(cardPremio);

    // The result cards start INVISIBLE, keeping their space in the layout, until expandCards shows
    // them.
    detailCard.setVisibility(View.INVISIBLE);
    prizeCard.setVisibility(View.INVISIBLE);

    swipeAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swipe_right);
    loadAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.load_right);

    scrollView = (ScrollView) rootView.findViewById(R.id.card_jack_scrollview);

    combinationInput = (EditText) rootView.findViewById(R.id.button_jack_comb);
    combinationInput.setOnClickListener(this::showCombinationPicker);
    // Any change to the text, including the receiver's own setText calls, runs resetHighlight. The
    // receiver clears cardsExpanded first so its spans survive.
    combinationInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        resetHighlight();
      }
    });

    reintegroInput = (EditText) rootView.findViewById(R.id.button_jack_reint);
    reintegroInput.setOnClickListener(this::showReintegroPicker);
    reintegroInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        resetHighlight();
      }
    });

    number1View = (TextView) rootView.findViewById(R.id.tv_jack_num01);
    number2View = (TextView) rootView.findViewById(R.id.tv_jack_num02);
    number3View = (TextView) rootView.findViewById(R.id.tv_jack_num03);
    number4View = (TextView) rootView.findViewById(R.id.tv_jack_num04);
    number5View = (TextView) rootView.findViewById(R.id.tv_jack_num05);

    star1View = (TextView) rootView.findViewById(R.id.tv_jack_estr01);
    star2View = (TextView) rootView.findViewById(R.id.tv_jack_estr02);

    prizeTextView = (TextView) rootView.findViewById(R.id.card_premio_text);

    dateInput = (EditText) rootView.findViewById(R.id.fecha_jack);
    if (dateNeedsUpdate)
      updateDrawDate();
    dateInput.setOnClickListener(this::showDatePicker);

    combinationGrid = (GridLayout) rootView.findViewById(R.id.grid_jack_comb_det);

    ButtonFlat backButton = (ButtonFlat) rootView.findViewById(R.id.button_jack_back);
    backButton.setOnClickListener(this::onBackButtonClicked);

    com.gc.materialdesign.views.Button submitButton = (com.gc.materialdesign.views.Button) rootView.findViewById(R.id.button_jack);
    submitButton.setOnClickListener(this::onSubmitClicked);

    // A pending "isEuroOCR" request is removed before the scan starts, so it runs only once.
    if ("isEuroOCR".equals(MainActivity.prefs.getString("ocr_type", null))) {
      SharedPreferences.Editor editor = MainActivity.prefs.edit();
      editor.remove("ocr_type");
      editor.apply();
      startOcrCapture();
    }

    // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
    // fragment.
    setHasOptionsMenu(true);

    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case R.id.action_load:
        loadSavedCombination();
        return true;

      case R.id.action_save:
        showSaveDialog();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onDestroyView() {

    // Pairs with the registration in onViewCreated. Broadcasts sent while the app is in the
    // background are still received here.
    getActivity().unregisterReceiver(resultReceiver);

    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.daldalix.jackpot.intent.action.ERROR");
    filter.addAction("com.daldalix.jackpot.intent.action.OK");
    filter.addAction("com.daldalix.jackpot.intent.action.SIN_DATOS");
    filter.addAction("com.daldalix.jackpot.intent.action.NOBD");

    // A new receiver is created with every view, so onDestroyView unregisters the one registered
    // here.
    resultReceiver = new ResultReceiver();
    // Registered with AppConstants.RESULTS_PERMISSION, so broadcasts are delivered here only from
    // senders that hold that permission.
    getActivity().registerReceiver(resultReceiver, filter, AppConstants.RESULTS_PERMISSION, null);
  }
}
