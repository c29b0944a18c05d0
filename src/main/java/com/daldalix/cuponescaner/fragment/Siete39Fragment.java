/*
 * Lets the user enter a draw date, a seven-number combination and a reintegro, checks them, and
 * sends them to Siete39LauncherIntentService, showing the outcome when one of four broadcast
 * actions comes back. The date lives in one Calendar: setDefaultDate, onDateSet, formatDateCode
 * and validateInput all read or write it. startSearch keeps its progress dialog in the static
 * dialog field, and the receiver dismisses that dialog before it reads the static result field to
 * fill the number balls, the highlights, the prize text and the share text. Any edit to the inputs
 * runs hideDetails, which removes an earlier result from the screen. The receiver only exists
 * between onViewCreated and onDestroyView.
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
import android.os.SystemClock;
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
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.commons.ennum.TipoResultado;
import com.daldalix.cuponescaner.commons.ennum.TipoSorteo;
import com.daldalix.cuponescaner.fragment.dialog.NumberChooserDialog;
import com.daldalix.cuponescaner.fragment.dialog.ReintChooserDialog;
import com.daldalix.cuponescaner.launcher.Siete39LauncherIntentService;
import com.gc.materialdesign.views.ButtonFlat;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Calendar;

/**
 * Implements the picker callback so that showDatePicker can pass this fragment as the listener
 * that receives the chosen date.
 */
public class Siete39Fragment extends Fragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * Selected draw date. It starts at the current time, setDefaultDate moves it back to a draw
	 * day, and onDateSet replaces it with the user's choice.
	 */
	private final Calendar calendar = Calendar.getInstance();

	private static final String DIALOG_TAG = "dialog";

	private CardViewNative infoCard, combinationCard, detailCard, prizeCard;

	private EditText dateText;

	/**
	 * Public and static, so they can be reached without an instance. Each onCreateView rebinds
	 * them to the newest view.
	 */
	public static EditText combinationText, reintegroText;

	private Animation swipeRightAnimation, loadRightAnimation;

	private ScrollView scrollView;

	private TextView number1Text, number2Text, number3Text, number4Text,
			number5Text, number6Text, number7Text, reintegroResultText, prizeText;

	private Long startTimeMillis;

	/**
	 * Read by showEscrutinio and by the OK branch of the receiver, so it must be set before either
	 * one runs.
	 */
	public static ResultDto result;

	/**
	 * Holds the last dialog this class built. onReceive dismisses it, so it must be non-null
	 * whenever a broadcast arrives.
	 */
	private static MaterialDialog dialog;

	/**
	 * True only between showDetailsCards and the next hideDetails. It stops hideDetails from
	 * animating cards that are already hidden.
	 */
	private boolean detailsVisible = false;

	/**
	 * An instance field, so a view recreated on the same fragment instance keeps the date already
	 * in calendar and does not shift it back again.
	 */
	private boolean needsDateInit = true;

	/**
	 * Stays empty until an OK broadcast carries a prize code. shareResult sends whatever it holds
	 * at that moment.
	 */
	private String shareText = "";

	private GridLayout combinationGrid;

	private Siete39ResultReceiver resultReceiver;

	public Siete39Fragment() {
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		// The month is zero-based, as in Calendar. It is stored as given and only gets 1 added for
		// display.
		calendar.set(year, month, day);

		// Example: day 5 and month index 2 become "05" and "03", shown as "05 - 03 - " followed by
		// the year on narrow screens.
		int displayedMonth = month + 1;
		String monthStr = (displayedMonth < 10) ? "0"
				+ displayedMonth : String.valueOf(displayedMonth);
		String dayStr = (day < 10) ? "0" + day : String
				.valueOf(day);
		String yearStr = String.valueOf(year);

		// Screens narrower than 541 get a numeric date. Wider ones get the weekday name, the day
		// and the month name.
		if (MainActivity.screenWidth < 541) {
			dateText.setText(dayStr + " - " + monthStr + " - " + yearStr);
		} else {
			// Indexes shortWeekdays by DAY_OF_WEEK, which runs from 1 to 7, so the array needs at
			// least eight entries.
			dateText.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + dayStr
					+ " " + TicketParser.monthNameLegacy(monthStr));

		}

		// A new date makes any shown result stale, so the detail cards are withdrawn.
		hideDetails();

		// Only Mondays and Thursdays are accepted. The date is still stored and an error is shown,
		// and validateInput checks the day again before a search.
		if (!(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
				&& !(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)) {
			dateText.setError(getResources().getString(R.string.fragment_739_date_error));

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Assumes the menu inflated by the activity already holds all five items. findItem would
		// return null for a missing one.
		menu.findItem(R.id.action_notification).setVisible(false);
		menu.findItem(R.id.action_share).setVisible(false);
		menu.findItem(R.id.action_scan).setVisible(false);
		menu.findItem(R.id.action_save).setVisible(true);
		menu.findItem(R.id.action_load).setVisible(true);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds four cards: info, combination entry, draw detail and prize. Each header button is
		// wired to a method of this class.
		View view = inflater.inflate(R.layout.fragment_739, container, false);

		Card cardInfo = new Card(
				getActivity().getApplicationContext(), R.layout.card_739_info);
		cardInfo.setShadow(false);
		cardInfo.setBackgroundColorResourceId(R.color.primaryColor739);

		infoCard = (CardViewNative) view
				.findViewById(R.id.cardview_739_info);
		infoCard.setCard(cardInfo);

		CardHeader headerComb = new CardHeader(
				getActivity().getApplicationContext());
		headerComb.setTitle(getResources().getString(
				R.string.fragment_739_title_card));
		headerComb.setOtherButtonVisible(true);
		headerComb.setOtherButtonDrawable(R.drawable.ic_highlight_off);

		// The header button empties both inputs, which also hides any shown result.
		headerComb.setOtherButtonClickListener(this::clearInput);

		Card cardComb = new Card(
				getActivity().getApplicationContext(), R.layout.card_739_comb);

		// Add Header to card
		cardComb.addCardHeader(headerComb);

		combinationCard = (CardViewNative) view
				.findViewById(R.id.cardview_739_comb);
		combinationCard.setCard(cardComb);

		CardHeader headerDet = new CardHeader(
				getActivity().getApplicationContext());
		headerDet
				.setTitle(getResources().getString(R.string.fragment_739_title_detail));
		headerDet.setOtherButtonVisible(true);
		headerDet.setOtherButtonDrawable(R.drawable.ic_info);

		// Only reachable once the detail card is visible, which happens after an OK broadcast,
		// when result is expected to be set.
		headerDet.setOtherButtonClickListener(this::showEscrutinio);

		Card cardDet = new Card(
				getActivity().getApplicationContext(), R.layout.card_739_detail);
		cardDet.addCardHeader(headerDet);

		detailCard = (CardViewNative) view
				.findViewById(R.id.cardview_739_detail);
		detailCard.setCard(cardDet);

		CardHeader headerRes = new CardHeader(
				getActivity().getApplicationContext());
		headerRes.setTitle(getResources().getString(
				R.string.fragment_common_premio));
		headerRes.setOtherButtonVisible(true);
		headerRes.setOtherButtonDrawable(R.drawable.ic_share_black);

		// Share prize result
		headerRes.setOtherButtonClickListener(this::shareResult);

		Card cardRes = new Card(
				getActivity().getApplicationContext(), R.layout.card_premio);
		cardRes.addCardHeader(headerRes);

		prizeCard = (CardViewNative) view
				.findViewById(R.id.cardview_739_premio);
		prizeCard.setCard(cardRes);

		// The two result cards start INVISIBLE, so they keep their layout space. showDetailsCards
		// reveals them.
		detailCard.setVisibility(View.INVISIBLE);
		prizeCard.setVisibility(View.INVISIBLE);

		// Animations
		swipeRightAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.swipe_right);

		loadRightAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.load_right);

		scrollView = (ScrollView) view.findViewById(R.id.card_739_scrollview);

		// Clicking opens a chooser dialog instead of taking typed input. Any text change,
		// including from setText, runs hideDetails.
		combinationText = (EditText) view.findViewById(R.id.button_739_comb);
		combinationText.setOnClickListener(this::showCombinationDialog);
		combinationText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				hideDetails();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Works like the combination field but opens the reintegro chooser.
		reintegroText = (EditText) view.findViewById(R.id.button_739_reint);
		reintegroText.setOnClickListener(this::showReintegroDialog);
		reintegroText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				hideDetails();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		number1Text = (TextView) view.findViewById(R.id.tv_739_num01);
		number2Text = (TextView) view.findViewById(R.id.tv_739_num02);
		number3Text = (TextView) view.findViewById(R.id.tv_739_num03);
		number4Text = (TextView) view.findViewById(R.id.tv_739_num04);
		number5Text = (TextView) view.findViewById(R.id.tv_739_num05);
		number6Text = (TextView) view.findViewById(R.id.tv_739_num06);
		number7Text = (TextView) view.findViewById(R.id.tv_739_num07);

		reintegroResultText = (TextView) view.findViewById(R.id.tv_739_r);
		prizeText = (TextView) view.findViewById(R.id.card_premio_text);

		dateText = (EditText) view.findViewById(R.id.fecha_739);

		// True only on the first view this instance creates, so the default-date shift runs once.
		if (needsDateInit) {
			setDefaultDate();
		}

		dateText.setOnClickListener(this::showDatePicker);

		combinationGrid = (GridLayout) view.findViewById(R.id.grid_739_comb_det);
		// The first seven grid cells get NORMAL balls and any later cell gets a REINTEGRO ball.
		// Each cell's tag is its index.
		for (int i = 0; i < combinationGrid.getChildCount(); i++) {
			FrameLayout square = (FrameLayout) combinationGrid.getChildAt(i);
			square.setTag(i);
			Drawable drawable;
			drawable = createBallDrawable((i < 7) ? TipoResultado.NORMAL : TipoResultado.REINTEGRO);
			applyBackground(square, drawable);
		}

		ButtonFlat buttonBack = (ButtonFlat) view
				.findViewById(R.id.button_739_back);
		buttonBack.setOnClickListener(this::onInfoClosed);

		com.gc.materialdesign.views.Button buttonSiete = (com.gc.materialdesign.views.Button) view.findViewById(R.id.button_siete);
		buttonSiete.setOnClickListener(this::onSearchClick);

		// Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
		// for this fragment.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int itemId = item.getItemId();

		// Save and load are handled here and reported as consumed. Every other item goes to the
		// superclass.
		switch (itemId) {
			case R.id.action_save:
				saveCombination();
				return true;

			case R.id.action_load:
				loadSaved();
				return true;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		// The receiver only exists while the view does. Clearing detailsVisible means a later
		// hideDetails will not animate away cards of a view that is gone.
		getActivity().unregisterReceiver(resultReceiver);
		detailsVisible = false;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered with AppConstants.RESULTS_PERMISSION, so only broadcasters holding that
		// permission reach the receiver. onDestroyView unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.daldalix.siete39.intent.action.ERROR");
		filter.addAction("com.daldalix.siete39.intent.action.OK");
		filter.addAction("com.daldalix.siete39.intent.action.SIN_DATOS");
		filter.addAction("com.daldalix.siete39.intent.action.NOBD");
		resultReceiver = new Siete39ResultReceiver();
		getActivity().registerReceiver(resultReceiver, filter, AppConstants.RESULTS_PERMISSION, null);
	}

	/**
	 * Slides both result cards out and resets both inputs to black text, which removes the green
	 * match highlighting set by the receiver.
	 */
	private void hideDetails() {
		if (detailsVisible) {
			detailCard.startAnimation(swipeRightAnimation);
			prizeCard.startAnimation(swipeRightAnimation);
			// Cleared before the setText calls below. Those calls fire the TextWatchers, and the
			// nested hideDetails then returns at once instead of recursing.
			detailsVisible = false;
			SpannableString spanString = new SpannableString(
					combinationText.getText());
			spanString.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.adobe_k_black)),
					0, combinationText.length(), 0);
			combinationText.setText(spanString);
			spanString = new SpannableString(reintegroText.getText());
			spanString.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.adobe_k_black)),
					0, reintegroText.length(), 0);
			reintegroText.setText(spanString);
		}
	}

	/**
	 * Returns an oval coloured by type, wrapped in a StateListDrawable whose only entry is "not
	 * pressed". While the view is pressed no entry matches and no ball is drawn.
	 */
	private Drawable createBallDrawable(TipoResultado tipoBola) {
		ShapeDrawable coloredBall = new ShapeDrawable(new OvalShape());
		switch (tipoBola) {
			case NORMAL:
				coloredBall.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.ser_textEdit_ball));
				break;

			case REINTEGRO:
				coloredBall.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.primaryColor739));
				break;

			case ACIERTO:
				coloredBall.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.ok_comb));
				break;
		}
		StateListDrawable btnStateList = new StateListDrawable();
		btnStateList.addState(
				new int[] { -android.R.attr.state_pressed },
				coloredBall);
		return btnStateList;
	}

	private void hideInfoCard() {

		// Slides the info card out. After one animation_time delay the combination card moves up
		// by the info card's height.
		infoCard.startAnimation(swipeRightAnimation);

		combinationCard
				.animate()
				.setStartDelay(getResources().getInteger(R.integer.animation_time))
				.translationY(-infoCard.getHeight())
				.alpha(1.0f)
				.setDuration(getResources().getInteger(R.integer.animation_time))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Hiding the info card at the end makes the later getVisibility checks
						// skip further calls to this method.
						infoCard.setVisibility(View.INVISIBLE);
					}
				});

		// The result cards move up by the same height so the cards stay stacked. For example, a
		// 300-pixel info card gives each card a translationY of -300.
		detailCard.animate().translationY(-infoCard.getHeight());
		prizeCard.animate().translationY(-infoCard.getHeight());

	}

	// Rellena el campo fecha con el último sorteo posible
	private void setDefaultDate() {
		String yearStr;
		String monthStr;
		String dayStr;
		// Cleared first, so a recreated view keeps this shifted date or the user's later choice.
		needsDateInit = false;
		// Steps back to the latest Monday or Thursday draw. Sunday -3 and Friday or Saturday -1 or
		// -2 land on Thursday; Tuesday -1 and Wednesday -2 land on Monday. On a Monday or Thursday
		// before 22:00 it goes back 4 or 3 days to the previous draw.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -3);
				break;

			case Calendar.MONDAY:
				if (calendar.get(Calendar.HOUR_OF_DAY) < 22) {
					calendar.add(Calendar.DAY_OF_MONTH, -4);
				}
				break;

			case Calendar.TUESDAY:
			case Calendar.FRIDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				break;

			case Calendar.WEDNESDAY:
			case Calendar.SATURDAY:
				calendar.add(Calendar.DAY_OF_MONTH, -2);
				break;

			case Calendar.THURSDAY:
				if (calendar.get(Calendar.HOUR_OF_DAY) < 22) {
					calendar.add(Calendar.DAY_OF_MONTH, -3);
				}
				break;
		}

		// Uses the same zero padding and width-dependent layout as onDateSet.
		final int displayedMonth = calendar.get(Calendar.MONTH) + 1;
		monthStr = (displayedMonth < 10) ? "0" + displayedMonth : String
				.valueOf(displayedMonth);
		dayStr = (calendar.get(Calendar.DAY_OF_MONTH) < 10) ? "0"
				+ calendar.get(Calendar.DAY_OF_MONTH) : String.valueOf(calendar
				.get(Calendar.DAY_OF_MONTH));
		yearStr = String.valueOf(calendar.get(Calendar.YEAR));

		if (MainActivity.screenWidth < 541) {
			dateText.setText(dayStr + " - " + monthStr + " - " + yearStr);
		} else {
			dateText.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + dayStr
					+ " "
					+ TicketParser.monthNameLegacy(monthStr));

		}
	}

	/**
	 * Builds a ddMMyy code for the service. For example, day 5, month index 2 and a four-digit
	 * year give "0503" plus the last two digits of the year.
	 */
	private String formatDateCode() {
		int year = calendar.get(Calendar.YEAR);
		int month = (calendar.get(Calendar.MONTH) + 1);

		String monthString = (month < 10) ? "0".concat(String.valueOf(month)) : String.valueOf(month);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String dayString = (day < 10) ? "0".concat(String.valueOf(day)) : String.valueOf(day);
		String yearString = String.valueOf(year);
		// substring(2) drops the first two characters, which for a four-digit year leaves the last
		// two digits.
		String shortYear = yearString.substring(2);

		return dayString + monthString + shortYear;
	}

	private boolean validateInput() {
		// Every check runs, with no early return, so all failing fields show their error at the
		// same time.
		boolean valid = true;
		if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY
				&& calendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
			dateText.setError(getResources().getString(R.string.fragment_739_date_error));
			valid = false;
		}

		// 32 is the length of seven two-digit numbers joined by " - ": 7×2 + 6×3.
		if (combinationText.length() < 32) {
			combinationText.setError(getResources().getString(R.string.fragment_739_combinacion_error));
			valid = false;
		}

		if (reintegroText.length() < 2) {
			reintegroText.setError(getResources().getString(R.string.fragment_739_reintegro_error));
			valid = false;
		}
		return valid;
	}

	private void clearInput(Card card, View view) {

		// Each setText fires its TextWatcher. hideDetails is also called directly afterwards.
		combinationText.setText("");
		reintegroText.setText("");
		hideDetails();
	}

	private void showEscrutinio(Card card, View view) {

		// The dialog shows three prize tiers from result.getSorteo().
		dialog = new MaterialDialog.Builder(
				getActivity()).title(getResources().getString(R.string.fragment_common_escrutinio))
				.customView(R.layout.table_escrutinio_739, true).positiveText(R.string.action_aceptar)
				.build();

		TextView text1 = dialog.getCustomView().findViewById(R.id.text_escrut_01);
		TextView text2 = dialog.getCustomView().findViewById(R.id.text_escrut_02);
		TextView text3 = dialog.getCustomView().findViewById(R.id.text_escrut_03);

		DrawDispatcher dto = result.getSorteo();
		// An escrutinio value of "0" means there is no breakdown, so all three rows get a
		// placeholder and a toast explains why.
		if ("0".equals(dto.getEscrutinio())) {
			text1.setText("SIN ESCRUTINIO");
			text2.setText("SIN ESCRUTINIO");
			text3.setText("SIN ESCRUTINIO");
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.fragment_common_sin_escrutinio),
					Toast.LENGTH_LONG).show();
		} else {
			// Amounts get a euro sign. The "SIN ACERTANTES" text is shown as it is.
			if ("SIN ACERTANTES".equals(dto.getFirst())) {
				text1.setText(dto.getFirst());
			} else {
				text1.setText(dto.getFirst().concat(" \u20ac"));
			}
			if ("SIN ACERTANTES".equals(dto.getSecond())) {
				text2.setText(dto.getSecond());
			} else {
				text2.setText(dto.getSecond().concat(" \u20ac"));
			}
			if ("SIN ACERTANTES".equals(dto.getThird())) {
				text3.setText(dto.getThird());
			} else {
				text3.setText(dto.getThird().concat(" \u20ac"));
			}
		}

		dialog.show();
	}

	private void shareResult(Card card, View view) {
		// Sends shareText as plain text through a chooser. It is empty until an OK broadcast with
		// a prize code has arrived.
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.action_share_prem)));
	}

	private void showCombinationDialog(View v) {
		androidx.fragment.app.FragmentManager fragmentManager;
		// Uses the activity's support FragmentManager and passes the SIETE39 code so the chooser
		// knows which draw it serves.
		fragmentManager = getActivity().getSupportFragmentManager();
		Bundle args = new Bundle();
		args.putInt(getString(R.string.bundle_arg_tipo), TipoSorteo.SIETE39.getCodigo());
		NumberChooserDialog combChooser = new NumberChooserDialog();
		combChooser.setArguments(args);
		combChooser.show(fragmentManager, DIALOG_TAG);
		// Opening either chooser also dismisses the info card if it is still showing.
		if (infoCard.getVisibility() == View.VISIBLE) {
			hideInfoCard();
		}
	}

	private void showReintegroDialog(View v) {
		androidx.fragment.app.FragmentManager fragmentManager;
		// Unlike the combination chooser, this one is shown through the child FragmentManager.
		fragmentManager = getChildFragmentManager();
		Bundle args = new Bundle();
		args.putInt(getString(R.string.bundle_arg_tipo), TipoSorteo.SIETE39.getCodigo());
		ReintChooserDialog reintChooser = new ReintChooserDialog();
		reintChooser.setArguments(args);
		reintChooser.show(fragmentManager, DIALOG_TAG);
		if (infoCard.getVisibility() == View.VISIBLE) {
			hideInfoCard();
		}
	}

	private void showDatePicker(View v) {
		// Uses the activity's framework FragmentManager. The picker opens on the current calendar
		// date and reports back through onDateSet.
		FragmentManager fm = getActivity().getFragmentManager();
		DatePickerDialog datePickerDialog = DatePickerDialog
				.newInstance(Siete39Fragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(fm, "Datepickerdialog");
	}

	private void onInfoClosed(View v) {
		hideInfoCard();
	}

	private void onSearchClick(View view) {
		// A search starts only when validateInput passes, so date, combination and reintegro are
		// all checked first.
		if (validateInput()) {
			startSearch();
		}
	}

	private void startSearch() {
		// The progress dialog is kept in the static dialog field so that Siete39ResultReceiver can
		// dismiss it when the answer arrives.
		dialog = new MaterialDialog.Builder(getActivity()).title(R.string.common_progresdialog_title).content(R.string.common_progresdialog_text).progress(true, 0)
				.autoDismiss(false).show();

		startTimeMillis = SystemClock.currentThreadTimeMillis();

		Intent siete = new Intent(getActivity(), Siete39LauncherIntentService.class);


		// Campos a enviar
		String fecha = formatDateCode();
		// The " - " separators become commas. For example, "01 - 02 - 03" is sent as "01,02,03".
		String combinacion = combinationText.getText().toString().replace(" - ", ",");
		String reintegro = reintegroText.getText().toString().replace(" - ", ",");

		siete.putExtra("fecha", fecha);
		siete.putExtra("combinacion", combinacion);
		siete.putExtra("reintegro", reintegro);
		// The service answers through one of the four broadcast actions registered in
		// onViewCreated.
		getActivity().startService(siete);
	}

	private void loadSaved() {
		String saveComb = MainActivity.prefs.getString(
				getResources().getString(R.string.action_save_739c_1), "");
		String saveReint = MainActivity.prefs.getString(
				getResources().getString(R.string.action_save_739r_1), "");
		// A load happens only when both saved values are non-empty. Otherwise the KO toast is
		// shown and the inputs stay as they are.
		if (!("".equals(saveComb)) && !("".equals(saveReint))) {
			// These setText calls fire the watchers, and hideDetails is also called explicitly
			// below.
			combinationText.setText(saveComb);
			reintegroText.setText(saveReint);
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.action_load_text_ok),
					Toast.LENGTH_LONG).show();
			if (infoCard.getVisibility() == View.VISIBLE) {
				hideInfoCard();
			}
			hideDetails();
		} else {
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.action_load_text_ko),
					Toast.LENGTH_LONG).show();
		}
	}

	private void showDetailsCards() {
		// Makes both cards visible, slides them in, and scrolls down by the info card's height
		// over one animation_time.
		detailCard.setVisibility(View.VISIBLE);
		prizeCard.setVisibility(View.VISIBLE);
		detailCard.startAnimation(loadRightAnimation);
		prizeCard.startAnimation(loadRightAnimation);
		ObjectAnimator.ofInt(scrollView, "scrollY", 0, infoCard.getHeight()).setDuration(getResources().getInteger(R.integer.animation_time))
				.start();
		// Set last, so any hideDetails from here on will animate these cards away.
		detailsVisible = true;
	}

	private void saveCombination() {
		new MaterialDialog.Builder(
				getActivity())
				.title(
						getResources().getString(
								R.string.action_save_title))
				.content(getResources().getString(
						R.string.action_save_text))
				.positiveText(R.string.action_save)
				.negativeText(R.string.action_cancelar)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onNegative(MaterialDialog dialog) {

					}

					@Override
					public void onPositive(MaterialDialog dialog) {
						// The save goes through validateInput, so the date must also be a Monday
						// or Thursday, and the fields must be full, before anything is stored.
						if (validateInput()) {
							String c, r;
							c = combinationText.getText().toString();
							r = reintegroText.getText().toString();
							SharedPreferences.Editor editor = MainActivity.prefs
									.edit();
							editor.putString(
									getResources().getString(
											R.string.action_save_739c_1), c);
							editor.putString(
									getResources().getString(
											R.string.action_save_739r_1), r);
							// apply() writes to MainActivity.prefs in the background, under the
							// same keys that loadSaved reads.
							editor.apply();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.action_save_text_ok),
									Toast.LENGTH_LONG).show();
						}
					}

				}).show();
	}

	private void applyBackground(View layout, Drawable drawable) {
		layout.setBackground(drawable);
	}

	/**
	 * Handles the ERROR, OK, SIN_DATOS and NOBD actions registered in onViewCreated.
	 */
	private class Siete39ResultReceiver extends BroadcastReceiver {

		private Siete39ResultReceiver() {
		}

		// Catch siete39 result broadcast
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses the progress dialog from startSearch first, whichever action arrived.
			dialog.dismiss();
			PrizeSummary prizeDto;
			// This local builder hides the static dialog field for the rest of the method. Each
			// branch assigns it and shows it.
			MaterialDialog.Builder dialog = null;

			switch (intent.getAction()) {
				case "com.daldalix.siete39.intent.action.ERROR":
					dialog = new MaterialDialog.Builder(
							getActivity()).title(R.string.common_error_parseo_title).content(R.string.common_error_parseo_text).positiveText(R.string.action_aceptar);
					dialog.show();
					break;
				case "com.daldalix.siete39.intent.action.OK":
					// Reads the shared static result, which must be ready before the OK action is
					// broadcast.
					prizeDto = result.getPremio();
					String[] resultNum;
					DrawDispatcher escrutinio = result.getSorteo();

					if (prizeDto != null && prizeDto.getCode() != null) {
						shareText = "La combinación ".concat(combinationText.getText().toString());
						// A prize code of "0" means no prize. Any other code is shown with a euro
						// sign, added to shareText and, if the alerta_sonido preference is on,
						// followed by the coin sound.
						if ("0".equals(prizeDto.getCode())) {
							prizeText.setText(getResources().getString(R.string.fragment_common_no_premiado));
							shareText = shareText.concat(", SIN PREMIO " +
									TicketParser.describeSorteoSummary(escrutinio));
						} else {
							Toast.makeText(getActivity(), prizeDto.getAmount(), Toast.LENGTH_SHORT).show();
							prizeText.setText(prizeDto.getCode().concat(" \u20ac"));
							shareText = shareText.concat(", HA SIDO PREMIADA con "
									+ prizeDto.getCode().concat(" \u20ac") +
									TicketParser.describeSorteoSummary(escrutinio));
							if (MainActivity.prefs.getBoolean("alerta_sonido", false)) {
								MainActivity.soundPool.play(MainActivity.coinSoundId, 0.9f, 0.9f, 1, 0, 1f);
							}
						}

						shareText = shareText.concat(getResources().getString(R.string.action_share_prem_text));
					}

					if (escrutinio != null && escrutinio.getNumbers() != null) {
						// The drawn numbers are expected as seven values separated by ", ". Any
						// other count leaves the balls and highlights unchanged.
						resultNum = escrutinio.getNumbers().split(", ");
						if (resultNum.length == 7) {
							number1Text.setText(resultNum[0]);
							number2Text.setText(resultNum[1]);
							number3Text.setText(resultNum[2]);
							number4Text.setText(resultNum[3]);
							number5Text.setText(resultNum[4]);
							number6Text.setText(resultNum[5]);
							number7Text.setText(resultNum[6]);
							reintegroResultText.setText(escrutinio.getReserve());
							// Checks every cell except the last against resultNum[i] by its
							// position, so the grid must hold eight cells. A drawn number found
							// anywhere in the combination text turns its ball to ACIERTO.
							for (int i = 0; i < combinationGrid.getChildCount() - 1; i++) {
								FrameLayout square = (FrameLayout) combinationGrid.getChildAt(i);
								square.setTag(i);
								Drawable drawable;
								if (combinationText.getText().toString().contains(resultNum[i])) {
									drawable = createBallDrawable(TipoResultado.ACIERTO);
								} else {
									drawable = createBallDrawable(TipoResultado.NORMAL);
								}
								applyBackground(square, drawable);

							}
							// The last cell is the reintegro ball. It turns to ACIERTO only when
							// the entered reintegro equals getReserve() exactly.
							FrameLayout square =
									(FrameLayout) combinationGrid.getChildAt(combinationGrid.getChildCount() - 1);
							square.setTag(combinationGrid.getChildCount());
							Drawable drawable;
							if (reintegroText.getText().toString().equals(escrutinio.getReserve())) {
								drawable = createBallDrawable(TipoResultado.ACIERTO);
							} else {
								drawable = createBallDrawable(TipoResultado.REINTEGRO);
							}
							applyBackground(square, drawable);
							SpannableString spanString = new SpannableString(
									combinationText.getText());
							// Each number takes two characters followed by " - ", so number k
							// starts at offset 5k. For example, the third number covers characters
							// 10 to 12.
							String combination[] = combinationText.getText().toString().split(" - ");
							int start = 0;
							for (String num : combination) {
								if (escrutinio.getNumbers().contains(num)) {
									spanString.setSpan(
											new ForegroundColorSpan(getResources().getColor(
													R.color.ok_comb_accent)),
											start, start + 2, 0);
								}
								start += 5;
							}
							// setText fires the TextWatcher, but detailsVisible is cleared first,
							// also when an earlier result is still shown, so hideDetails does
							// nothing. showDetailsCards then sets it true.
							detailsVisible = false;
							combinationText.setText(spanString);
							// The reintegro text is coloured only on an exact match. Otherwise it
							// keeps the text it had.
							if (reintegroText.getText().toString().equals(escrutinio.getReserve())) {
								spanString = new SpannableString(reintegroText.getText());
								spanString.setSpan(
										new ForegroundColorSpan(getResources().getColor(
												R.color.ok_comb_accent)),
										0, reintegroText.getText().length(), 0);
								reintegroText.setText(spanString);
							}
						}
					}
					if (infoCard.getVisibility() == View.VISIBLE) {
						hideInfoCard();
					}
					// Shows the detail cards after the info card starts moving, so they slide in
					// under the combination card.
					showDetailsCards();
					// After the results are shown, a draw dated at least a month back adds a
					// warning that cannot be cancelled.
					if (TicketParser.isAtLeastAMonthOld(calendar)) {
						dialog = new MaterialDialog.Builder(
								getActivity()).title(R.string.common_error_outofdate_title).content(R.string.common_error_outofdate_text)
								.positiveText(R.string.action_aceptar).cancelable(false);
						dialog.show();
					}
					break;
				case "com.daldalix.siete39.intent.action.SIN_DATOS":
					dialog = new MaterialDialog.Builder(
							getActivity()).title(R.string.common_error_datos_title).content(R.string.common_error_datos_text).positiveText(R.string.action_aceptar);
					dialog.show();
					break;
				case "com.daldalix.siete39.intent.action.NOBD":
					dialog = new MaterialDialog.Builder(
							getActivity()).title(R.string.common_error_nb_title).content(R.string.common_error_nb_text).positiveText(R.string.action_aceptar);
					dialog.show();
					break;
			}

			// Runs after any of the four actions, whenever MainActivity allows an interstitial.
			if (MainActivity.canShowInterstitial()) {
				MainActivity.interstitialAd.show(requireActivity());
			}
		}
	}
}
