/*
 * Lets the user enter a lottery combination, a draw date, a draw ("sorteo") and a bet, then checks
 * it in the background and shows the outcome. On submit the inputs are turned into intent extras
 * and passed to SuperLauncherIntentService, while a static progress dialog waits. The service's
 * answer comes back as one of four broadcast actions, handled by SuperResultReceiver. The receiver
 * is registered in onViewCreated and unregistered in onDestroyView. On success it reads the static
 * resultHolder, fills twenty drawn-number cells, colours matching balls, highlights matching
 * numbers in the combination field and reveals the result cards. Inputs can also come from the OCR
 * capture activity or from one saved combination in MainActivity.prefs. Any edit to an input hides
 * the shown result.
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
import android.util.Log;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.MainActivity;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.camera.OcrCaptureActivityComb;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.commons.ennum.TipoResultado;
import com.daldalix.cuponescaner.commons.ennum.TipoSorteo;
import com.daldalix.cuponescaner.fragment.dialog.NumberChooserDialog;
import com.daldalix.cuponescaner.launcher.SuperLauncherIntentService;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Calendar;
import java.util.Objects;

/**
 * Implements OnDateSetListener so the date picker opened in showDatePicker reports the chosen day
 * back through onDateSet.
 */
public class ScanFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * The twenty cells for the drawn numbers, filled in order from the comma-separated list in an
	 * OK broadcast.
	 */
	private TextView number1View;
	private TextView number2View;
	private TextView number3View;
	private TextView number4View;
	private TextView number5View;
	private TextView number6View;
	private TextView number7View;
	private TextView number8View;
	private TextView number9View;
	private TextView number10View;
	private TextView number11View;
	private TextView number12View;
	private TextView number13View;
	private TextView number14View;
	private TextView number15View;
	private TextView number16View;
	private TextView number17View;
	private TextView number18View;
	private TextView number19View;
	private TextView number20View;
	private TextView premioText;
	/**
	 * betInput and hourInput are static so the static item callbacks setBetValue and setHourValue
	 * can write to them; each new view reassigns them.
	 */
	private static EditText betInput;
	private static EditText hourInput;
	private EditText dateInput;
	/**
	 * The combination is held as two-digit numbers joined by " - "; validation, the query
	 * conversion and the hit highlighting all rely on that layout.
	 */
	public static EditText combInput;

	private CardViewNative infoCard;
	private CardViewNative combCard;
	private CardViewNative detailCard;
	private CardViewNative premioCard;

	private Animation loadInAnim;
	private Animation swipeOutAnim;

	private ScrollView scrollView;
	private GridLayout combGrid;
	
	private SuperResultReceiver resultReceiver;
	/**
	 * Created by startQuery and dismissed as the first step of every received broadcast.
	 */
	private static MaterialDialog progressDialog;
	/**
	 * No code in this class assigns this; the OK branch of the receiver reads it as already
	 * filled.
	 */
	public static ResultDto resultHolder;
	
	/**
	 * The selected draw date. setDateToToday, onDateSet and the OCR path change it; buildDateCode,
	 * the date picker and the out-of-date check read it.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private boolean detailsVisible = false;
	private boolean noDataShown = false;
	/**
	 * Instance fields outlive a view that is rebuilt for the same fragment, so this flag stops a
	 * rebuilt view from resetting a date the user already picked.
	 */
	private boolean firstLoad = true;
	/**
	 * Built by the OK and NOBD branches of the receiver, cleared by hideDetails and sent by the
	 * share button on the prize card.
	 */
	private String shareText = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_super, container, false);

		Card cardBase = new Card(getActivity().getApplicationContext(), R.layout.card_super_info);
		cardBase.setShadow(false);
		cardBase.setBackgroundColorResourceId(R.color.primaryColorSuper);

		infoCard = (CardViewNative) v.findViewById(R.id.cardview_super_info);
		infoCard.setCard(cardBase);
		
		CardHeader superCombCardHeader = new CardHeader(getActivity().getApplicationContext());
		superCombCardHeader.setTitle(getResources().getString(R.string.fragment_super_title_card));
		superCombCardHeader.setOtherButtonVisible(true);
		superCombCardHeader.setOtherButtonDrawable(R.drawable.ic_highlight_off);
		superCombCardHeader.setOtherButtonClickListener((card, view) -> clearCombination(card, view));

		Card superCombCard = new Card(getActivity().getApplicationContext(), R.layout.card_super_comb);
		superCombCard.addCardHeader(superCombCardHeader);
		combCard = (CardViewNative) v.findViewById(R.id.cardview_super_comb);
		combCard.setCard(superCombCard);

		CardHeader superCombDetailHeader = new CardHeader(getActivity().getApplicationContext());
		superCombDetailHeader.setTitle(getResources().getString(R.string.fragment_super_title_detail));

		Card superCombDetail = new Card(getActivity().getApplicationContext(), R.layout.card_super_detail);
		superCombDetail.addCardHeader(superCombDetailHeader);
		detailCard = (CardViewNative) v.findViewById(R.id.cardview_super_detail);
		detailCard.setCard(superCombDetail);

		CardHeader premioCardHeader = new CardHeader(getActivity().getApplicationContext());
		premioCardHeader.setTitle(getResources().getString(R.string.fragment_common_premio));
		premioCardHeader.setOtherButtonVisible(true);
		premioCardHeader.setOtherButtonDrawable(R.drawable.ic_share_black);
		premioCardHeader.setOtherButtonClickListener((card, view) -> shareResult(card, view));

		Card premioCard = new Card(getActivity().getApplicationContext(), R.layout.card_premio);
		premioCard.addCardHeader(premioCardHeader);
		this.premioCard = v.findViewById(R.id.cardview_super_premio);
		this.premioCard.setCard(premioCard);

		// The detail and prize cards stay hidden until a result broadcast reveals them.
		detailCard.setVisibility(View.INVISIBLE);
		this.premioCard.setVisibility(View.INVISIBLE);

		swipeOutAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swipe_right);
		loadInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.load_right);

		scrollView = (ScrollView) v.findViewById(R.id.card_super_scrollview);

		combInput = (EditText) v.findViewById(R.id.button_super_comb);
		combInput.setOnClickListener((view) -> showCombinationDialog(view));
		// Each of the three pickers gets the same watcher. After any text change the result cards
		// are hidden, so they never show a result for inputs changed since the query. This also
		// fires when code sets the text, as the OCR and load paths do.
		combInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				hideDetails();
			}
		});

		betInput = (EditText) v.findViewById(R.id.button_super_reint);
		betInput.setText(getResources()
				.getString(R.string.fragment_super_apuesta_default));
		betInput.setOnClickListener((view) -> showBetPicker(view));
		betInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				hideDetails();
			}
		});

		hourInput = (EditText) v.findViewById(R.id.hora_sup);
		hourInput.setText(getResources().getString(R.string.fragment_super_sorteo_default));
		hourInput.setOnClickListener((view) -> showHourPicker(view));
		hourInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				hideDetails();
			}
		});

		number1View = (TextView) v.findViewById(R.id.tv_super_num01);
		number2View = (TextView) v.findViewById(R.id.tv_super_num02);
		number3View = (TextView) v.findViewById(R.id.tv_super_num03);
		number4View = (TextView) v.findViewById(R.id.tv_super_num04);
		number5View = (TextView) v.findViewById(R.id.tv_super_num05);
		number6View = (TextView) v.findViewById(R.id.tv_super_num06);
		number7View = (TextView) v.findViewById(R.id.tv_super_num07);
		number8View = (TextView) v.findViewById(R.id.tv_super_num08);
		number9View = (TextView) v.findViewById(R.id.tv_super_num09);
		number10View = (TextView) v.findViewById(R.id.tv_super_num10);
		number11View = (TextView) v.findViewById(R.id.tv_super_num11);
		number12View = (TextView) v.findViewById(R.id.tv_super_num12);
		number13View = (TextView) v.findViewById(R.id.tv_super_num13);
		number14View = (TextView) v.findViewById(R.id.tv_super_num14);
		number15View = (TextView) v.findViewById(R.id.tv_super_num15);
		number16View = (TextView) v.findViewById(R.id.tv_super_num16);
		number17View = (TextView) v.findViewById(R.id.tv_super_num17);
		number18View= (TextView) v.findViewById(R.id.tv_super_num18);
		number19View = (TextView) v.findViewById(R.id.tv_super_num19);
		number20View= (TextView) v.findViewById(R.id.tv_super_num20);

		premioText = (TextView) v.findViewById(R.id.card_premio_text);

		dateInput = (EditText) v.findViewById(R.id.fecha_super);
		
		// Only the first view of this fragment instance sets the date to today; later views keep
		// the calendar as it is.
		if (firstLoad) {
			setDateToToday();	
		}		
		dateInput.setOnClickListener((view) -> showDatePicker(view));

		combGrid = (GridLayout) v.findViewById(R.id.grid_super_comb_det);

		ButtonFlat closeDetailsButton = (ButtonFlat) v.findViewById(R.id.button_super_back);
		closeDetailsButton.setOnClickListener((view) -> closeCards(view));

		com.gc.materialdesign.views.Button searchButton = (com.gc.materialdesign.views.Button) v.findViewById(R.id.button_super);
		searchButton.setOnClickListener((view) -> onSubmitClicked(view));
		
		// A pending OCR request for this fragment starts the scanner right away
		String ocrType = MainActivity.prefs.getString("ocr_type", null);
		if ("isSuperOCR".equals(ocrType)) {
			SharedPreferences.Editor edit = (MainActivity.prefs.edit());
			edit.remove("ocr_type");
			edit.apply();
			startScan();
		}

		setHasOptionsMenu(true);

		return v;
	}

	private void onSubmitClicked(final View view) {
		if (validateCombination()) {
			startQuery();
		}
	}

	private boolean validateCombination() {
		boolean result = true;

		// A combination shorter than 22 characters is rejected. For example, five two-digit
		// numbers joined by " - " give 2·5 + 3·4 = 22 characters.
		if (combInput.length() < 22) {
			combInput.setError(getResources().getString(R.string.fragment_super_combinacion_error));
			result = false;
		}

		return result;
	}

	/**
	 * The dialog is built with autoDismiss off and is only closed by the receiver. If no broadcast
	 * arrives, it stays open.
	 */
	private void startQuery() {
		progressDialog =
				new MaterialDialog.Builder(requireActivity())
						.title(R.string.common_progresdialog_title).content(R.string.common_progresdialog_text)
						.backgroundColorRes(R.color.card_background).progress(true, 0).autoDismiss(false)
						.show();

		Intent superIntent = new Intent(getActivity(), SuperLauncherIntentService.class);

		String fecha = buildDateCode();
		String combinacion = combInput.getText().toString();
		String hora = hourInput.getText().toString();

		// The picker layout becomes comma-separated values for the service, e.g. "01 - 02 - 03"
		// becomes "01,02,03".
		String combinacionCsv =
				combinacion
						.replace(" - ", ",");
		// " euros" is stripped before " euro". In the other order "2 euros" would become "2s";
		// this way it becomes "2", and "1 euro" becomes "1".
		String apuesta =
				betInput.getText().toString().replace(" euros", "").replace(" euro", "");

		superIntent
				.putExtra("fecha", fecha)
				.putExtra("combinacion", combinacionCsv);
		// Only the draw label after the "Sorteo " prefix is sent.
		superIntent.putExtra("hora", hora.replace("Sorteo ", ""));
		superIntent.putExtra("apuesta", apuesta);

		// The answer arrives later as a broadcast to resultReceiver, not as a return value.
		getActivity().startService(superIntent);
	}

	// Selected date as ddMMyy
	private String buildDateCode() {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The four-digit year keeps its last two digits. For example, day 7 with Calendar.MONTH 0
		// gives "07" + "01" + yy, in the order day, month, year.
		String dateYear = String.valueOf(year).substring(2);

		return
				(day < 10 ? "0" + day : String.valueOf(day)) +
				(month < 10 ? "0" + month : String.valueOf(month)) +
				dateYear;
	}

	private void startScan() {
		Intent intent = new Intent(getActivity(), OcrCaptureActivityComb.class);
		intent.putExtra("AutoFocus", true);
		intent.putExtra("UseFlash", false);

		// 9003 is the request code that onActivityResult checks to recognise the scanner's answer.
		startActivityForResult(intent, 9003);
	}
	
	private void closeCards(final View view) {
		collapseCards();
	}

	/**
	 * infoCard swipes out while combCard slides up by infoCard's height after one animation
	 * period. The detail and prize cards move up by the same offset, so the layout closes the gap.
	 */
	private void collapseCards() {
		infoCard.startAnimation(swipeOutAnim);
		combCard
				.animate()
				.setStartDelay(getResources().getInteger(R.integer.animation_time))
				.translationY(-infoCard.getHeight())
				.alpha(1.0f)
				.setDuration(getResources().getInteger(R.integer.animation_time))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// infoCard is made invisible once combCard has moved. The callers only
						// collapse while infoCard is visible, so this runs once per view.
						ScanFragment.this.infoCard.setVisibility(View.INVISIBLE);
					}
		});

		// translationY is an absolute offset, so a repeated call leaves these cards at the same
		// position.
		detailCard
				.animate()
				.translationY(-infoCard.getHeight());
		premioCard
				.animate()
				.translationY(-infoCard.getHeight());
	}

	private void setDateToToday() {
		int month;

		// The flag is cleared here, so the OCR fallback that calls this later also counts as the
		// first load.
		firstLoad = false;

		// Before 9 o'clock the previous day is used
		if (calendar.get(Calendar.HOUR_OF_DAY) < 9) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}

		month = calendar.get(Calendar.MONTH) + 1;
		String monthStr = month < 10 ? "0" + month : String.valueOf(month);
		String dayStr = calendar.get(Calendar.DAY_OF_MONTH) < 10
				? "0" + calendar.get(Calendar.DAY_OF_MONTH)
				: String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String yearStr = String.valueOf(calendar.get(Calendar.YEAR));

		// Narrow screens (width under 541) show "dd - MM - yyyy". Wider screens show a short
		// weekday, the day and the month name from TicketParser.
		if (MainActivity.screenWidth < 541) {
			dateInput.setText(dayStr + " - " + monthStr + " - " + yearStr);
		} else {
			// Calendar.DAY_OF_WEEK runs from 1 to 7, so shortWeekdays is indexed by that value
			// directly.
			dateInput.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + dayStr + " "
					+ TicketParser.monthNameLegacy(monthStr));
		}
	}

	private void showDetails() {
		detailCard.setVisibility(View.VISIBLE);
		premioCard.setVisibility(View.VISIBLE);

		detailCard.startAnimation(loadInAnim);
		premioCard.startAnimation(loadInAnim);

		// The scroll view scrolls down by infoCard's height over one animation period, bringing
		// the newly shown cards into view.
		ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", 0, infoCard.getHeight());
		animation.setDuration(getResources().getInteger(R.integer.animation_time)).start();
		
		detailsVisible = true;
	}

	private void hideDetails() {
		// Only a NOBD result sets noDataShown, and the shift happens once before the flag is
		// cleared.
		if (noDataShown) {
			premioCard.animate().translationY(-infoCard.getHeight());
			noDataShown = false;
		}

		// Both cards play the swipe-out every time, even if they are already hidden.
		detailCard.startAnimation(swipeOutAnim);
		premioCard.startAnimation(swipeOutAnim);

		detailsVisible = false;
		// Once the result is hidden, the share button sends empty text until a new broadcast
		// builds it again.
		shareText = "";
	}

	private void clearCombination(Card card, final View view) {
		combInput.setText("");
		hideDetails();
	}

	private void showCombinationDialog(final View view) {
		androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();

		Bundle args = new Bundle();
		// The dialog is told which game it serves through the SUPER code stored under the tipo
		// key.
		args.putInt(getString(R.string.bundle_arg_tipo), TipoSorteo.SUPER.getCodigo());

		NumberChooserDialog newFragment = new NumberChooserDialog();
		newFragment.setArguments(args);
		newFragment.show(fm, "dialog");

		// Opening any picker collapses the info card first if it is still showing.
		if(infoCard.getVisibility() == View.VISIBLE) {
			collapseCards();
		}
	}

	private void showBetPicker(final View view) {
		showBetChoices();

		if(infoCard.getVisibility() == View.VISIBLE) {
			collapseCards();
		}
	}

	private void showHourPicker(final View view) {
		showHourChoices();

		if(infoCard.getVisibility() == View.VISIBLE) {
			collapseCards();
		}
	}

	private void showDatePicker(final View view) {
		// Uses the platform FragmentManager because this DatePickerDialog is shown through it. The
		// dialog starts on the current calendar date with a 0-based month.
		FragmentManager fm = getActivity().getFragmentManager();
		DatePickerDialog datePickerDialog =
				DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(fm, "Datepickerdialog");
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int month, int day) {
		// The calendar takes the 0-based month as given. Only the displayed text uses month + 1.
		calendar.set(year, month, day);
		month = month + 1;
		String monthStr = month < 10 ? "0" + month : String.valueOf(month);
		String dayStr = day < 10 ? "0" + day : String.valueOf(day);

		if (MainActivity.screenWidth < 541) {
			dateInput.setText(dayStr + " - " + monthStr + " - " + year);
		} else {
			dateInput.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + dayStr + " "
					+ TicketParser.monthNameLegacy(monthStr));
		}

		// A new date invalidates any shown result.
		hideDetails();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9003) {
			if (resultCode == CommonStatusCodes.SUCCESS) {
				String textRead = "";

				if (data != null) {
					String combinationText = data.getStringExtra("Combinacion");
					String dateText = data.getStringExtra("Fecha");
					String sorteoText = data.getStringExtra("Serie");

					// Scanned date comes as ddMMyy
					try {
						// The scanned ddMMyy text is split into day, month and "20" + yy. The
						// month is lowered by one to match the 0-based month that onDateSet
						// expects. For example, characters 4–6 "yy" become year 20yy.
						onDateSet
								(null, Integer.parseInt("20" + dateText.substring(4, 6)),
										Integer.parseInt(dateText.substring(2, 4)) - 1,
										Integer.parseInt(dateText.substring(0, 2)));
					} catch (NumberFormatException | IndexOutOfBoundsException nfe) {
						// If the date can't be parsed, the calendar is reset to now and the usual
						// before-9 rule is applied, so the date field still shows a valid day.
						calendar.setTimeInMillis(System.currentTimeMillis());
						setDateToToday();
						Toast.makeText(getActivity().getApplicationContext(), R.string.ocr_date_failure, Toast.LENGTH_SHORT).show();
					}

					// The scanner separates numbers with single spaces; they are widened to the "
					// - " layout used everywhere else, e.g. "01 02" becomes "01 - 02".
					combInput.setText(combinationText.replace(" ", " - "));
					hourInput.setText(sorteoText);
					textRead = "Text read comb: " + data.getStringExtra("Combinacion");
				} else {
					Toast.makeText(getActivity().getApplicationContext(), R.string.ocr_failure, Toast.LENGTH_SHORT).show();
					textRead = "No Text captured, intent data is null";
				}
				Log.d("SuperFragment", textRead);
			} else {
				Toast.makeText(getActivity().getApplicationContext(), R.string.ocr_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// This fragment hides the notification and share actions and shows scan, save and load,
		// all defined in the activity's menu.
		menu.findItem(R.id.action_notification).setVisible(false);
		menu.findItem(R.id.action_share).setVisible(false);
		menu.findItem(R.id.action_scan).setVisible(true);
		menu.findItem(R.id.action_save).setVisible(true);
		menu.findItem(R.id.action_load).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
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
			case R.id.action_scan:
				startScan();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One saved slot exists, keyed by the action_save_super_1 string. An empty default means
	 * nothing has been saved.
	 */
	private void loadSavedCombination() {
		String savedCombination =
				MainActivity
						.prefs
						.getString(getResources()
								.getString(R.string.action_save_super_1), "");
		if (!"".equals(savedCombination)) {
			combInput.setText(savedCombination);
			Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ok), Toast.LENGTH_LONG).show();
			// Loading behaves like picking a combination: the info card collapses and any old
			// result is hidden.
			if(infoCard.getVisibility() == View.VISIBLE) {
				collapseCards();
			}
			hideDetails();
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ko), Toast.LENGTH_LONG).show();
		}
	}

	private void showSaveDialog() {
		new MaterialDialog.Builder(requireActivity())
				.title(getResources().getString(R.string.action_save_title))
				.content(getResources().getString(R.string.action_save_text))
				.backgroundColorRes(R.color.card_background)
				.positiveText(R.string.action_save).negativeText(R.string.action_cancelar)
				.onPositive((dialog, which) -> onSaveConfirmed(dialog, which)).show();
	}

	/**
	 * The same length rule as a query applies. A valid combination overwrites the single saved
	 * slot, and an invalid one only triggers the failure toast.
	 */
	private void onSaveConfirmed(final MaterialDialog dialog, final DialogAction which) {
		String msgResult;

		if (validateCombination()) {
			String combText = combInput.getText().toString();
			SharedPreferences.Editor edit = MainActivity.prefs.edit();
			edit.putString(getResources()
					.getString(R.string.action_save_super_1), combText);

			edit.apply();
			msgResult = getResources().getString(R.string.action_save_text_ok);
		} else {
			msgResult = getResources().getString(R.string.action_save_text_ko);
		}

		Toast.makeText(getActivity(), msgResult, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sends whatever shareText holds at the time of the click as plain text through the system
	 * chooser.
	 */
	private void shareResult(Card card, final View view) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");

		startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share_prem)));
	}

	private void showBetChoices() {
		new MaterialDialog.Builder(requireActivity())
				.title(R.string.fragment_super_apuesta)
				.backgroundColorRes(R.color.card_background)
				.items(R.array.apuesta_values)
				.itemsCallback((dialog, view, which, text) -> setBetValue(dialog, view, which, text))
				.show();
	}

	/**
	 * Static so it can be passed as a lambda target without the fragment. It writes the chosen
	 * list item into the static betInput.
	 */
	private static void setBetValue(final MaterialDialog dialog, final View view, final int which, final CharSequence text) {
		betInput.setText(text);
	}

	private void showHourChoices() {
		new MaterialDialog.Builder(requireActivity())
				.title(R.string.fragment_super_sorteo)
				.items(R.array.sorteo_values)
				.backgroundColorRes(R.color.card_background)
				.itemsCallback((dialog, view, which, text) -> setHourValue(dialog, view, which, text))
				.show();
	}

	private static void setHourValue(final MaterialDialog dialog, final View view, final int which, final CharSequence text) {
		hourInput.setText(text);
	}

	@Override
	public void onDestroyView() {
		// The receiver is registered while the view exists, so results broadcast while the app is
		// in the background still reach this fragment.
		getActivity().unregisterReceiver(resultReceiver);
		detailsVisible = false;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentFilter completedFilter = new IntentFilter();
		completedFilter.addAction("com.daldalix.super.intent.action.ERROR");
		completedFilter.addAction("com.daldalix.super.intent.action.OK");
		completedFilter.addAction("com.daldalix.super.intent.action.SIN_DATOS");
		completedFilter.addAction("com.daldalix.super.intent.action.NOBD");

		// A new receiver is made with each view to pair with the unregister in onDestroyView.
		resultReceiver = new SuperResultReceiver();

		// The receiver is registered with AppConstants.RESULTS_PERMISSION, so only senders holding
		// that permission can deliver these four actions.
		getActivity().registerReceiver(resultReceiver, completedFilter, AppConstants.RESULTS_PERMISSION, null);
	}
	
	private void applyBackground(final View view, final Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * Paints an oval in the hit colour for ACIERTO or the plain ball colour for NORMAL.
	 */
	private Drawable createBallDrawable(final TipoResultado tipoResultado) {
		ShapeDrawable ball = new ShapeDrawable(new OvalShape());
		switch (tipoResultado) {
		case NORMAL:
			ball.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.ser_textEdit_ball));
			break;
		case ACIERTO:
			ball.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.ok_comb));
		}

		StateListDrawable drawable = new StateListDrawable();
		// The only state entry is "not pressed", so the ball shows normally. While the view is
		// pressed no entry matches and nothing is drawn.
		drawable.addState(new int[]{-android.R.attr.state_pressed}, ball);
		return drawable;
	}
	
	private class SuperResultReceiver extends BroadcastReceiver {
		
		
		@Override
	    public void onReceive(Context context, Intent intent) {
			// Every action ends the wait, so the progress dialog is dismissed before the action is
			// inspected.
			progressDialog.dismiss();
			
			switch (Objects.requireNonNull(intent.getAction())) {
			case "com.daldalix.super.intent.action.OK":
				// The OK broadcast expects resultHolder to be filled already; its getPremio() and
				// getSorteo() values may each be null.
				PrizeSummary prize = resultHolder.getPremio();
				DrawDispatcher drawDispatcher = resultHolder.getSorteo();

				if (prize != null && prize.getCode() != null) {
					shareText = "La combinación " + combInput.getText().toString();
					// A prize code of "0" means not won. Any other code is shown with " €" and
					// added to the share text, and may play the coin sound.
					if ("0".equals(prize.getCode())) {
						Toast.makeText(getActivity(), prize.getAmount(), Toast.LENGTH_SHORT).show();
						premioText.setText(getResources().getString(R.string.fragment_common_no_premiado));
						shareText += ", SIN PREMIO " + TicketParser.describeSorteoSummary(drawDispatcher);
					} else {
						Toast.makeText(getActivity(), prize.getAmount(), Toast.LENGTH_SHORT).show();
						premioText.setText(prize.getCode().concat(" €"));
						shareText =
								shareText
										+ ", HA SIDO PREMIADA con "
										+ prize.getCode().concat(" €")
										+ TicketParser.describeSorteoSummary(drawDispatcher);
						
						// The coin sound plays only when the alerta_sonido preference is on; it
						// defaults to off.
						if (MainActivity.prefs.getBoolean("alerta_sonido", false)) {
							MainActivity.soundPool.play(MainActivity.coinSoundId, 0.9f, 0.9f, 1, 0, 1f);
						}
					}
					shareText += getResources().getString(R.string.action_share_prem_text);
				}
				
				if (drawDispatcher != null && drawDispatcher.getNumbers() != null) {
					// The drawn numbers are expected as a list separated by ", ". Any count other
					// than exactly 20 leaves the cells and balls unchanged.
					String[] tempNums = drawDispatcher.getNumbers().split(", ");
					if (tempNums.length == 20) {
						number1View.setText(tempNums[0]);
						number2View.setText(tempNums[1]);
						number3View.setText(tempNums[2]);
						number4View.setText(tempNums[3]);
						number5View.setText(tempNums[4]);
						number6View.setText(tempNums[5]);
						number7View.setText(tempNums[6]);
						number8View.setText(tempNums[7]);
						number9View.setText(tempNums[8]);
						number10View.setText(tempNums[9]);
						number11View.setText(tempNums[10]);
						number12View.setText(tempNums[11]);
						number13View.setText(tempNums[12]);
						number14View.setText(tempNums[13]);
						number15View.setText(tempNums[14]);
						number16View.setText(tempNums[15]);
						number17View.setText(tempNums[16]);				
						number18View.setText(tempNums[17]);
						number19View.setText(tempNums[18]);
						number20View.setText(tempNums[19]);
						// Grid children are taken as FrameLayout balls in the same order as the
						// drawn numbers. Each is tagged with its index and repainted by whether it
						// was hit.
						for (int i = 0; i < combGrid.getChildCount(); i++) {
							FrameLayout ball = (FrameLayout) combGrid.getChildAt(i);
							ball.setTag(i);

							TipoResultado tipoResultado;

							// A drawn number counts as a hit when the combination text contains
							// its string.
							tipoResultado = (combInput.getText().toString())
									.contains(tempNums[i])
									? TipoResultado.ACIERTO
									:  TipoResultado.NORMAL;

							Drawable ballDrawable = createBallDrawable(tipoResultado);
							applyBackground(ball, ballDrawable);
						}

						// Each number takes two characters followed by the " - " separator
						Editable combText = combInput.getText();
						// Number k starts at character 5·k, e.g. the third number sits at
						// characters 10–12. Each match gets a two-character accent span there.
						int indexAcierto = 0;
						String[] combPartsCheck = (combInput.getText().toString()).split(" - ");
						for (String combCheck : combPartsCheck) {
							if (drawDispatcher.getNumbers().contains(combCheck)) {
								combText
										.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.ok_comb_accent)),
												indexAcierto,
												indexAcierto + 2,
												0);
							}
							// The offset moves by five per part, even for parts that didn't match,
							// so it stays in step with the text.
							indexAcierto += 5;
						}
					}
				}
				
				if (infoCard.getVisibility() == View.VISIBLE) {
					collapseCards();
				}

				// When TicketParser.isAtLeastAMonthOld reports the selected date, a non-cancelable
				// notice is shown. The result is still displayed.
				if (TicketParser.isAtLeastAMonthOld(calendar)) {
					new MaterialDialog.Builder(requireActivity())
							.title(R.string.common_error_outofdate_title).content(R.string.common_error_outofdate_text)
							.backgroundColorRes(R.color.card_background)
							.positiveText(R.string.action_aceptar).cancelable(false)
							.show();
				}

				showDetails();				
				break;
			case "com.daldalix.super.intent.action.NOBD":
				// When there is no data, the detail card is removed and only the prize card is
				// shown. noDataShown makes the next hideDetails shift the prize card up once.
				premioText.setText(getResources().getString(R.string.fragment_common_no_bd));
				detailCard.setVisibility(View.GONE);
				premioCard.setVisibility(View.VISIBLE);
				premioCard.startAnimation(loadInAnim);
				detailsVisible = true;
				noDataShown = true;
				
				// With no data there is no combination or prize to report, so the share text is
				// replaced with a fixed message.
				shareText = getResources().getString(R.string.action_share_prem_text2);
				break;
			case "com.daldalix.super.intent.action.SIN_DATOS":
				// SIN_DATOS and ERROR only show a dialog. They leave the cards and shareText as
				// they were.
				MaterialDialog.Builder errorDialog =
						new MaterialDialog.Builder(requireActivity())
								.title(R.string.common_error_datos_title)
								.backgroundColorRes(R.color.card_background)
								.content(R.string.common_error_datos_text);
				errorDialog.positiveText(R.string.action_aceptar).show();
				break;
			case "com.daldalix.super.intent.action.ERROR":
				MaterialDialog.Builder parseErrorDialog =
						new MaterialDialog.Builder(requireActivity())
						.title(R.string.common_error_parseo_title)
						.content(R.string.common_error_parseo_text)
						.backgroundColorRes(R.color.card_background);
				parseErrorDialog.positiveText(R.string.action_aceptar).show();
				break;
			}

			// After any of the four actions, an interstitial ad is shown when
			// MainActivity.canShowInterstitial allows it.
			if (MainActivity.canShowInterstitial()) {
				MainActivity.interstitialAd.show(requireActivity());
			}
		}
	}

}
