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
import android.view.Gravity;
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
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeSummary;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawDispatcher;
import com.daldalix.cuponescaner.commons.ennum.TipoSorteo;
import com.daldalix.cuponescaner.fragment.dialog.ReintChooserDialog;
import com.daldalix.cuponescaner.launcher.MiDiaLauncherIntentService;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Calendar;

/**
 * Fragment de consulta de Mi Día.
 */
public class DiaFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * These statics belong to the class, not to one instance. reintegroField refers to the field
     * created by the most recent onCreateView.
     */
    public static EditText reintegroField;
    public static ResultDto sorteoData;
    private static MaterialDialog progressDialog;
    /**
     * One calendar holds the default date, the picker's date, the date code sent to the service
     * and the out-of-date check. It starts at the moment the fragment is created.
     */
    private final Calendar c = Calendar.getInstance();
    private EditText diaInput;
    private EditText mesInput;
    private EditText anoInput;
    private TextView diaText;
    private TextView mesText;
    private TextView anoText;
    private TextView suerteText;
    private TextView premioText;
    private CardViewNative numeroCard;
    private CardViewNative infoCard;
    private CardViewNative detailCard;
    private CardViewNative premioCard;
    private ScrollView scrollView;
    private boolean expanded = false;
    private boolean noDataShown = false;
    private ResultReceiver resultReceiver;
    private Animation swipeRightAnimation;
    private Animation loadRightAnimation;
    private boolean isFirst = true;
    private EditText fechaInput;
    /**
     * Empty until a result arrives. It is cleared again on every collapse.
     */
    private String shareText = "";

    /**
     * Se ocultan las tarjetas de resultados.
     */
    private void collapse() {
        // Only set on the NOBD path, where the prize card is shown on its own and has to be moved
        // up by the info card's height.
        if (noDataShown) {
            // Añadida una carta de premio
            premioCard.animate()
                    .translationY(-infoCard.getHeight());
            noDataShown = false;
        }

        // Se asigna la animación y se inicia la transición
        detailCard.startAnimation(swipeRightAnimation);
        // Both cards run the same Animation instance, and their visibility is left unchanged.
        premioCard.startAnimation(swipeRightAnimation);

        // Solo se muestran títulos
        expanded = false;

        // Sharing after a collapse sends empty text until a new result arrives.
        shareText = "";
    }

    private Drawable createCircleBackground(boolean usePrimaryColor) {
        // Creamos el fondo
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        if (usePrimaryColor) {
            shape.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.primaryColorDia));
        } else {
            shape.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.ser_textEdit_ball));
        }
        StateListDrawable shapeselector = new StateListDrawable();
        // The oval is drawn only while the view is not pressed. No state matches a pressed view,
        // so nothing is drawn then.
        shapeselector.addState(new int[]{-android.R.attr.state_pressed}, shape);
        return shapeselector;
    }

    /**
     * Se cierra la tarjeta del formulario.
     */
    private void hideInfoCard() {
        infoCard.startAnimation(swipeRightAnimation);

        // Se realiza la animación y se inicia
        numeroCard.animate()
                .setStartDelay(getResources().getInteger(R.integer.animation_time))
                .translationY(-infoCard.getHeight())
                .alpha(1.0f)
                .setDuration(getResources().getInteger(R.integer.animation_time))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE rather than GONE keeps the info card's space in the layout, so
                        // the -infoCard.getHeight() offsets given to the other cards still line
                        // up. The card counts as VISIBLE until this end callback runs, so the
                        // visibility checks before hideInfoCard() do not block a second call made in
                        // that window.
                        infoCard.setVisibility(View.INVISIBLE);
                    }
                });
        detailCard.animate()
                .translationY(-infoCard.getHeight());

        premioCard.animate()
                .translationY(-infoCard.getHeight());
    }

    /**
     * Establece una fecha por defecto (el último lunes o jueves de sorteo).
     */
    private void setDefaultDate() {
        // Cleared first so the default date is applied once per fragment instance. After that, c
        // keeps whatever date the picker last set, including when the view is rebuilt.
        isFirst = false;
        // Tuesday and Wednesday land on the Monday before (1 and 2 days back), Friday, Saturday and
        // Sunday on the Thursday before (1, 2 and 3 days). On Monday or Thursday the date stays on
        // today from 22:00 on; before that hour it moves back to the draw before: Monday 4 days,
        // Thursday 3.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
            case Calendar.THURSDAY:
                if (c.get(Calendar.HOUR_OF_DAY) < 22) {
                    c.add(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? -4 : -3);
                }
                break;
            case Calendar.TUESDAY:
                c.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case Calendar.WEDNESDAY:
                c.add(Calendar.DAY_OF_MONTH, -2);
                break;
            case Calendar.FRIDAY:
                c.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case Calendar.SATURDAY:
                c.add(Calendar.DAY_OF_MONTH, -2);
                break;
            case Calendar.SUNDAY:
                c.add(Calendar.DAY_OF_MONTH, -3);
                break;
        }
        // Calendar.MONTH starts at 0, hence the + 1. Month 3 is padded to "03", and the day is
        // padded the same way.
        int mes = c.get(Calendar.MONTH) + 1;
        String mesText;
        if (mes < 10) {
            mesText = "0" + mes;
        } else {
            mesText = String.valueOf(mes);
        }
        String dayText;
        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            dayText = "0" + c.get(Calendar.DAY_OF_MONTH);
        } else {
            dayText = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        }
        String yearText = String.valueOf(c.get(Calendar.YEAR));

        // Narrow screens get the "dd - MM - yyyy" form. Wider ones get the day name, the day and
        // the month name.
        if (MainActivity.screenWidth < 541) {
            fechaInput.setText(dayText + " - " + mesText + " - " + yearText);
        } else {
            // shortWeekdays is indexed directly by DAY_OF_WEEK, which runs from 1 (Sunday) to 7
            // (Saturday), so the array needs a valid entry at index 7.
            fechaInput.setText(AppConstants.shortWeekdays[c.get(Calendar.DAY_OF_WEEK)] + " " + dayText + " " +
                    TicketParser.monthNameLegacy(mesText));
        }

    }

    /**
     * Builds yyyyMMdd from c. Month 3 and day 9 give the year followed by "0309", so a four-digit
     * year always yields 8 characters.
     */
    private String buildDateCode() {
        StringBuilder builder = new StringBuilder();

        builder.append(c.get(Calendar.YEAR));

        int month = c.get(Calendar.MONTH) + 1;
        int days = c.get(Calendar.DAY_OF_MONTH);
        if (month < 10) {
            builder.append("0").append(month);
        } else {
            builder.append(month);
        }
        if (days < 10) {
            builder.append("0").append(days);
        } else {
            builder.append(days);
        }

        return builder.toString();
    }

    /**
     * Realiza las validaciones del formulario.
     *
     * @return True si es válido, false en caso contrario.
     */
    private boolean validateForm() {
        boolean ok = false;
        try {
            // The day is parsed before it is padded. An empty or non-numeric day or year jumps to
            // the catch block, which clears both fields and returns false without marking any
            // field error. When the day fails to parse, none of the later checks run.
            int day = Integer.parseInt(diaInput.getText().toString());
            if (diaInput.getText().length() == 1) {
                // This setText fires the diaInput TextWatcher, so validating can collapse results
                // already on screen. For example "5" becomes "05", which also hides the keyboard.
                diaInput.setText("0".concat(diaInput.getText().toString()));
            }
            boolean valid;
            // After padding the day must be exactly two characters long.
            if (diaInput.getText().length() != 2 || day > 31) {
                diaInput.setError(getResources().getString(R.string.fragment_dia_fecha_dia_error));
                valid = false;
            } else {
                valid = true;
            }
            // The month is checked by length only: it must be exactly three characters. Its text
            // comes from the month picker list.
            if (mesInput.getText().length() != 3) {
                mesInput.setError(getResources().getString(R.string.fragment_dia_fecha_mes_error));
                valid = false;
            }
            int year = Integer.parseInt(anoInput.getText().toString());
            // The year must be four characters long and fall between 1900 and 2070, both included.
            if (anoInput.getText().length() != 4 || year > 2070 || year < 1900) {
                anoInput.setError(getResources().getString(R.string.fragment_dia_fecha_ano_error));
                valid = false;
            }
            if (reintegroField.getText().length() != 2) {
                reintegroField.setError(getResources().getString(R.string.fragment_dia_fecha_suert_error));
                valid = false;
            }
            // An empty date field gets an error mark and leaves ok false even when every other
            // check passed. Otherwise the result is the combined field checks.
            if (fechaInput.getText().length() < 1) {
                fechaInput.setError(getResources().getString(R.string.fragment_man_fecha_error));
            } else {
                ok = valid;
            }
        } catch (NumberFormatException e) {
            // Resetea los campos
            diaInput.setText("");
            anoInput.setText("");
        }

        return ok;
    }

    /**
     * Limpia el formulario y cierra el detalle.
     *
     * @param card  La tarjeta.
     * @param baseV La vista base.
     */
    private void onClearClick(final Card card, final View baseV) {
        // Limpia el formulario
        diaInput.setText("");
        mesInput.setText("");
        anoInput.setText("");
        reintegroField.setText("");
        // Vuelve a mostrar el formulario
        collapse();
    }

    /**
     * Se muestra un diálogo con el escrutinio de ese día.
     *
     * @param card  La tarjeta pulsada.
     * @param baseV La vista original.
     */
    private void showEscrutinio(final Card card, final View baseV) {
        // Creamos la referencia e instanciamos la vista
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.fragment_common_escrutinio))
                .customView(R.layout.table_escrutinio_midia, true)
                .backgroundColorRes(R.color.card_background)
                .positiveText(R.string.action_aceptar)
                .build();

        // The layout table_escrutinio_midia must contain all eight ids.
        TextView p2 = progressDialog.getCustomView().findViewById(R.id.text_escrut_dia_01);
        TextView acert2 = progressDialog.getCustomView().findViewById(R.id.text_escrut_dia_02);
        TextView p3 = progressDialog.getCustomView().findViewById(R.id.text_escrut_dia_03);
        TextView acert3 = progressDialog.getCustomView().findViewById(R.id.text_escrut_dia_04);
        TextView p5 = progressDialog.getCustomView().findViewById(R.id.text_escrut_dia_05);
        TextView acert5 = progressDialog.getCustomView().findViewById(R.id.text_escrut_dia_06);
        TextView p7 = progressDialog.getCustomView().findViewById(R.id.text_escrut_dia_07);
        TextView acert7 = progressDialog.getCustomView().findViewById(R.id.text_escrut_dia_08);
        DrawDispatcher details = sorteoData.getSorteo();
        // A twelfth prize of "0" means there is no scrutiny yet: all eight cells show "SIN
        // ESCRUTINIO" and a toast is shown.
        if ("0".equals(details.getTwelfth())) {
            p2.setText("SIN ESCRUTINIO");
            acert2.setText("SIN ESCRUTINIO");
            p3.setText("SIN ESCRUTINIO");
            acert3.setText("SIN ESCRUTINIO");
            p5.setText("SIN ESCRUTINIO");
            acert5.setText("SIN ESCRUTINIO");
            p7.setText("SIN ESCRUTINIO");
            acert7.setText("SIN ESCRUTINIO");
            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_common_sin_escrutinio), Toast.LENGTH_LONG).show();
        } else {
            // Cells 01 to 08 take the first to eighth prize values in order. Every value except
            // "SIN ACERTANTES" gets " €" appended.
            p2.setText("SIN ACERTANTES".equals(details.getFirst()) ? details.getFirst()
                    : details.getFirst().concat(" €"));
            acert2.setText("SIN ACERTANTES".equals(details.getSecond()) ? details.getSecond()
                    : details.getSecond().concat(" €"));
            p3.setText("SIN ACERTANTES".equals(details.getThird()) ? details.getThird()
                    : details.getThird().concat(" €"));
            acert3.setText("SIN ACERTANTES".equals(details.getForth()) ? details.getForth()
                    : details.getForth().concat(" €"));
            p5.setText("SIN ACERTANTES".equals(details.getFifth()) ? details.getFifth()
                    : details.getFifth().concat(" €"));
            acert5.setText("SIN ACERTANTES".equals(details.getSixth()) ? details.getSixth()
                    : details.getSixth().concat(" €"));
            p7.setText("SIN ACERTANTES".equals(details.getSeventh()) ? details.getSeventh()
                    : details.getSeventh().concat(" €"));
            acert7.setText("SIN ACERTANTES".equals(details.getEighth()) ? details.getEighth()
                    : details.getEighth().concat(" €"));
        }
        progressDialog.show();
    }

    /**
     * Comparte el resultado del premio.
     *
     * @param card  La tarjeta.
     * @param baseV La vista padre.
     */
    private void sharePremio(final Card card, final View baseV) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        // Shares whatever shareText holds at that moment, which is empty before a result and after
        // a collapse.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share_prem)));
    }

    /**
     * Muestra un DatePickerDialog.
     *
     * @param v La vista.
     */
    private void openDatePicker(final View v) {
        // The platform fragment manager is used for this picker. onReintClick uses the support
        // manager instead.
        FragmentManager fm = getActivity().getFragmentManager();
        // The picker opens on c, which holds either the default date or the last one picked.
        DatePickerDialog dialogFragment = DatePickerDialog.newInstance(this, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialogFragment.show(fm, "Datepickerdialog2");
    }

    /**
     * Cierra la tarjeta.
     *
     * @param v La vista.
     */
    private void onBackClick(final View v) {
        hideInfoCard();
    }

    /**
     * Lanza el servicio de consulta.
     *
     * @param v La vista.
     */
    private void onSubmitClick(final View v) {
        // The service is launched only when validateForm returns true. Validation can still change
        // field text and collapse results on the way.
        if (validateForm()) {
            launchService();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_dia_info),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Desmarca el día y cierra los detalles que se asocian.
     *
     * @param v  La vista.
     * @param hasFocus True si tiene el foco.
     */
    private void onFocusChanged(final View v, final boolean hasFocus) {
        if (hasFocus) {
            if (infoCard.getVisibility() == View.VISIBLE) {
                hideInfoCard();
            }
            // Focusing the day field hides the form card and also collapses any results for the
            // previous input.
            if (expanded) {
                collapse();
            }
        }
    }

    /**
     * Muestra el selector de meses y cierra la tarjeta del formulario.
     *
     * @param v La vista.
     */
    private void onMesClick(final View v) {
        showMonthPicker();
        if (infoCard.getVisibility() == View.VISIBLE) {
            hideInfoCard();
        }
    }

    /**
     * Muestra un diálogo con todos los números posibles, y realiza la selección.
     *
     * @param v La vista.
     */
    private void onReintClick(final View v) {
        // Crea y muestra un diálogo personalizado
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        // Obtiene el tipo de sorteo
        Bundle args = new Bundle();
        // The dialog gets the SIETE39 draw type id under the bundle_arg_tipo key.
        args.putInt(getString(R.string.bundle_arg_tipo), TipoSorteo.SIETE39.getCodigo());

        ReintChooserDialog reintDialog = new ReintChooserDialog();
        reintDialog.setArguments(args);
        reintDialog.show(fm, "dialog");

        if (infoCard.getVisibility() == View.VISIBLE) {
            hideInfoCard();
        }

    }

    /**
     * Establece el mes seleccionado.
     *
     * @param dialog      El diálogo abierto.
     * @param itemView    La vista.
     * @param which       El índice seleccionado.
     * @param text        El texto.
     */
    private void onMonthSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        mesInput.setText(text);
    }

    /**
     * Lanza el servicio de consulta.
     */
    private void launchService() {
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.common_progresdialog_title)
                .content(R.string.common_progresdialog_text)
                .backgroundColorRes(R.color.card_background)
                .progress(true, 0)
                .autoDismiss(false)
                .show();
        // fecha comes from c, the date chosen in the date field. dia, mes and anno are the
        // combination typed into the form, sent as the raw field text.
        Intent mServiceIntent = new Intent(getActivity(), MiDiaLauncherIntentService.class);

        // Obtiene los campos
        String fecha = buildDateCode();
        String dia = diaInput.getText().toString();
        String mes = mesInput.getText().toString();
        String ano = anoInput.getText().toString();
        String reinteg = reintegroField.getText().toString();
        // Se añaden los campos extras
        mServiceIntent.putExtra("fecha", fecha);
        mServiceIntent.putExtra("dia", dia);
        mServiceIntent.putExtra("mes", mes);
        mServiceIntent.putExtra("anno", ano);
        mServiceIntent.putExtra("reint", reinteg);
        getActivity().startService(mServiceIntent);
    }

    /**
     * Carga el último cupón seleccionado.
     */
    private void loadSaved() {
        String numeralSaved = MainActivity.prefs.getString(getResources()
                .getString(R.string.action_save_midia_1), "");
        if (!"".equals(numeralSaved)) {
            // The stored value is the day, month and year texts joined with nothing between them:
            // 2 + 3 + 4 = 9 characters. saveSaved only stores it after validateForm passes, and
            // substring needs all 9. The reintegro is not saved, so it keeps its current value.
            diaInput.setText(numeralSaved.substring(0, 2));
            mesInput.setText(numeralSaved.substring(2, 5));
            anoInput.setText(numeralSaved.substring(5, 9));
            Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ok),
                    Toast.LENGTH_LONG).show();
            // Opening a saved combination hides the form card and collapses old results, as
            // editing by hand does.
            if (infoCard.getVisibility() == View.VISIBLE) {
                hideInfoCard();
            }
            if (expanded) {
                collapse();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ko),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Se despliegan las tarjetas.
     */
    private void showDetails() {

        detailCard.setVisibility(View.VISIBLE);

        // Se asigna la animación y se inicia la transición
        premioCard.setVisibility(View.VISIBLE);
        // Both cards are made visible before their animations start, so the slide-in can be seen.
        detailCard.startAnimation(loadRightAnimation);
        premioCard.startAnimation(loadRightAnimation);

        // Se realiza la animación avanzando el scroll
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(scrollView, "scrollY",
                0, infoCard.getHeight())
                .setDuration(getResources().getInteger(R.integer.animation_time));
        objectAnimator.start();


        // Se marca como que la card se ha expandido
        expanded = true;
    }

    /**
     * Salva el cupón seleccionado.
     */
    private void saveSaved() {
        // Abrimos el dialogo de guardado
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(requireActivity())
                .title(getResources().getString(R.string.action_save_title))
                .content(getResources().getString(R.string.action_save_text))
                .positiveText(R.string.action_save)
                .backgroundColorRes(R.color.card_background)
                .negativeText(R.string.action_cancelar)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Guarda los datos
                        if (validateForm()) {
                            // Genera el valor completo
                            String numeral = diaInput.getText().toString() + mesInput.getText() + anoInput.getText();
                            // Abrimos las preferencias
                            SharedPreferences.Editor editor = MainActivity.prefs.edit();
                            // Guardamos el resultado
                            editor.putString(getResources().getString(R.string.action_save_midia_1), numeral);
                            // apply writes asynchronously. The key is the same resource string
                            // that loadSaved reads.
                            editor.apply();
                            Toast.makeText(getActivity(), getResources().getString(R.string.action_save_text_ok),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Muestra el selector de meses.
     */
    private void showMonthPicker() {
        new MaterialDialog.Builder(requireActivity())
                .title(R.string.fragment_dia_comb_mes)
                .backgroundColorRes(R.color.card_background)
                .items(R.array.mes_values)
                .itemsCallback((dialog, view, which, text) -> onMonthSelected(dialog, view, which, text))
                .show();
    }

    private void setBackground(View view, Drawable backgroundDrawable) {
        view.setBackground(backgroundDrawable);
    }

    @Override
    public void onDateSet(final DatePickerDialog view, final int year, final int monthOfYear, final int dayOfMonth) {
        // c is updated before any formatting, so the day name, buildDateCode and the out-of-date
        // check all use the picked date. monthOfYear starts at 0, as in Calendar.
        c.set(year, monthOfYear, dayOfMonth);
        String monthText;
        int month = monthOfYear + 1;
        if (month < 10) {
            monthText = "0" + month;
        } else {
            monthText = String.valueOf(month);
        }
        String day;
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = String.valueOf(dayOfMonth);
        }
        if (MainActivity.screenWidth < 541) {
            fechaInput.setText(day + " - " + monthText + " - " + year);
        } else {
            fechaInput.setText(AppConstants.shortWeekdays[c.get(Calendar.DAY_OF_WEEK)] + " " + day + " " +
                    TicketParser.monthNameLegacy(monthText));
        }
        // Results on screen belong to the previous date, so they are collapsed.
        if (expanded) {
            collapse();
        }
    }

    /**
     * Ajusta las opciones visibles del menú.
     *
     * @param menu     El menú.
     * @param inflater El inflador.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // findItem returns null for an item that is not in the menu, so all five items must
        // already be in the menu this fragment receives.
        menu.findItem(R.id.action_notification).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_scan).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true);
        menu.findItem(R.id.action_load).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Construcción de la vista.
     *
     * @param inflater Infater de controles.
     * @param home     Contenedor.
     * @param savedInstanceState Estado anterior.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup home,
                             final Bundle savedInstanceState) {
        View midiaFragment = inflater.inflate(R.layout.fragment_midia, home, false);

        /**************************** INFO CARD *******************************************/
        // Creación de la tarjeta 1
        Card mainCard = new Card(getActivity().getApplicationContext(),
                R.layout.card_dia_info);
        mainCard.setShadow(false);
        mainCard.setBackgroundColorResourceId(R.color.primaryColorDia);

        // Instanciamos la vista y guardamos la referencia en la card
        infoCard = (CardViewNative) midiaFragment.findViewById(R.id.cardview_dia_info);
        infoCard.setCard(mainCard);

        // Creación del header
        CardHeader header = new CardHeader(getActivity().getApplicationContext());
        header.setOtherButtonVisible(true);
        header.setTitle(getResources().getString(R.string.fragment_dia_title_card));
        header.setOtherButtonDrawable(R.drawable.ic_highlight_off);
        header.setOtherButtonClickListener((card1, v) -> onClearClick(card1, v));


        /************************* NUMERO CARD **************************************/
        // Creación de la tarjeta 2 plegada
        Card mainCard2 = new Card(getActivity().getApplicationContext(),
                R.layout.card_dia_numero);
        mainCard2.addCardHeader(header);

        // Instanciamos la vista y guardamos la referencia en la card
        numeroCard = (CardViewNative) midiaFragment.findViewById(R.id.cardview_dia_num);
        numeroCard.setCard(mainCard2);

        /************************* DETAIL CARD **************************************/
        // Creación del header
        CardHeader header2 = new CardHeader(getActivity().getApplicationContext());
        header2.setTitle(getResources().getString(R.string.fragment_dia_title_detail));
        header2.setOtherButtonVisible(true);
        header2.setOtherButtonDrawable(R.drawable.ic_info);
        header2.setOtherButtonClickListener((card1, v) -> showEscrutinio(card1, v));

        // Creación de la tarjeta 3 (detalle del sorteo)
        Card mainCard3 = new Card(getActivity().getApplicationContext(),
                R.layout.card_dia_detail);
        mainCard3.addCardHeader(header2);

        // Instanciamos la vista y guardamos la referencia en la card
        detailCard = (CardViewNative) midiaFragment.findViewById(R.id.cardview_dia_detail);
        detailCard.setCard(mainCard3);

        /*************************** PREMIO CARD **************************************/
        CardHeader header3 = new CardHeader(getActivity().getApplicationContext());
        header3.setTitle(getResources().getString(R.string.fragment_common_premio));
        header3.setOtherButtonVisible(true);
        header3.setOtherButtonDrawable(R.drawable.ic_share_black);
        header3.setOtherButtonClickListener((card1, v) -> sharePremio(card1, v));

        Card mainCard4 = new Card(getActivity().getApplicationContext(),
                R.layout.card_premio);
        mainCard4.addCardHeader(header3);

        // Instanciamos la vista
        premioCard = (CardViewNative) midiaFragment.findViewById(R.id.cardview_dia_premio);
        premioCard.setCard(mainCard4);

        detailCard.setVisibility(View.INVISIBLE);
        premioCard.setVisibility(View.INVISIBLE);
        // Cargamos las animaciones
        swipeRightAnimation = AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.swipe_right);
        loadRightAnimation = AnimationUtils.loadAnimation(
                //Obtenemos el contexto de la aplicación
                getActivity().getApplicationContext(), R.anim.load_right);

        // Sobre el scroll vamos a hacer la animación
        scrollView = midiaFragment.findViewById(R.id.card_dia_scrollview);

        diaInput = midiaFragment.findViewById(R.id.et_midia_dia_comb);
        diaInput.setGravity(Gravity.CENTER_HORIZONTAL);
        mesInput = midiaFragment.findViewById(R.id.et_midia_mes_comb);
        mesInput.setGravity(Gravity.CENTER_HORIZONTAL);
        anoInput = midiaFragment.findViewById(R.id.et_midia_anno_comb);
        anoInput.setGravity(Gravity.CENTER_HORIZONTAL);
        reintegroField = midiaFragment.findViewById(R.id.et_dia_reint);
        diaText = midiaFragment.findViewById(R.id.tv_midia_dia_comb);
        diaText.setGravity(Gravity.CENTER_HORIZONTAL);
        mesText = midiaFragment.findViewById(R.id.tv_midia_mes_comb);
        mesText.setGravity(Gravity.CENTER_HORIZONTAL);
        anoText = midiaFragment.findViewById(R.id.tv_midia_anno_comb);
        anoText.setGravity(Gravity.CENTER_HORIZONTAL);
        suerteText = midiaFragment.findViewById(R.id.tv_dia_suerte);
        premioText = midiaFragment.findViewById(R.id.card_premio_text);
        fechaInput = midiaFragment.findViewById(R.id.fecha_dia);
        // Only the first view built by this instance gets the default date.
        if (isFirst) {
            setDefaultDate();
        }
        fechaInput.setOnClickListener((View v) -> openDatePicker(v));

        // Establece la parrilla de números
        GridLayout gridView = midiaFragment.findViewById(R.id.grid_midia_num);


        // Every child of the grid must be a FrameLayout, or the cast throws. Each child's tag is
        // its index, from 0 up to childCount - 1.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) gridView.getChildAt(i);
            frameLayout.setTag(i);

            // Always passes true, so every cell uses primaryColorDia.
            setBackground(frameLayout,createCircleBackground(true));
        }

        // Consigue el objeto para cerrar la tarjeta actual
        ButtonFlat btt = midiaFragment.findViewById(R.id.button_tri_back);
        // Le asigna el listener para recoger el open
        btt.setOnClickListener((View v) -> onBackClick(v));

        // Consigue el objeto para lanzar la consulta
        ButtonRectangle btt2 = midiaFragment.findViewById(R.id.button_tri);
        // Le asigna el listener para recoger el open
        btt2.setOnClickListener((View v) -> onSubmitClick(v));

        // Desmarcamos el día
        diaInput.setOnFocusChangeListener((View v, boolean hasFocus) -> onFocusChanged(v, hasFocus));

        // Any edit to the day collapses results on screen, including setText calls made by
        // validateForm, onClearClick and loadSaved.
        diaInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable s) {
                if (expanded) {
                    collapse();
                }
            }

            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
                // The keyboard closes once the day has two characters.
                if (diaInput.length() > 1) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(diaInput.getWindowToken(), 0);
                }
            }
        });

        mesInput.setOnClickListener((View v) -> onMesClick(v));

        anoInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable s) {
                // The keyboard closes once the year has four characters.
                if (anoInput.length() > 3) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(anoInput.getWindowToken(), 0);
                }
            }

            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
            }
        });

        reintegroField.setOnClickListener((View v) -> onReintClick(v));

        // Habilitamos el menú de opciones
        setHasOptionsMenu(true);

        return midiaFragment;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_save:
                // Guarda el formulario
                saveSaved();
                return true;
            case R.id.action_load:
                // Carga el formulario
                loadSaved();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        // Desregistramos el Broadcast Receiver
        getActivity().unregisterReceiver(resultReceiver);
        // Reset with the view so no collapse is triggered for cards of a view that is gone.
        expanded = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inicializamos el escuchador
        IntentFilter filter = new IntentFilter();
        // Only these four actions reach onReceive. The switch there compares against the same
        // literal strings, so both places have to change together.
        filter.addAction("com.daldalix.midia.intent.action.ERROR");
        filter.addAction("com.daldalix.midia.intent.action.OK");
        filter.addAction("com.daldalix.midia.intent.action.SIN_DATOS");
        filter.addAction("com.daldalix.midia.intent.action.NOBD");
        // Registramos el Broadcast Receiver
        resultReceiver = new ResultReceiver();
        // A new receiver is created with every view, so the one unregistered in onDestroyView is
        // always the one registered here.
        getActivity().registerReceiver(resultReceiver, filter, AppConstants.RESULTS_PERMISSION, null);
    }

    /**
     * Broadcast Receiver que recibe el resultado de la consulta.
     */
    private class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // progressDialog is static and is also reassigned by showEscrutinio, so this dismisses
            // whichever dialog was built last. It runs before the action is checked, so every
            // action dismisses it, including ones that match no case.
            progressDialog.dismiss();
            switch (intent.getAction()) {
                case "com.daldalix.midia.intent.action.OK":
                    // Obtiene los parámetros
                    PrizeSummary premio
                            = sorteoData.getPremio();
                    DrawDispatcher sorteo
                            = sorteoData.getSorteo();
                    BoletoDetails boleto = sorteoData.getBoleto();
                    if (premio != null && premio.getCode() != null) {
                        shareText = "La combinación " + boleto.getNumber();
                        // A code of "0" means no prize. Any other non-null code is treated as a
                        // prize amount.
                        if ("0".equals(premio.getCode())) {
                            premioText.setText(getResources().getString(R.string.fragment_common_no_premiado));
                            shareText += " SIN PREMIO " + TicketParser.describeSorteoSummary(sorteo);
                        } else {
                            Toast.makeText(getActivity(), premio.getAmount(), Toast.LENGTH_SHORT).show();
                            // Any " €</td>" is removed from the code before a single " €" is
                            // appended, so the amount shows one euro sign.
                            premioText.setText(premio.getCode().replace(" €</td>", "").concat(" €"));
                            shareText += " HA SIDO PREMIADA con " + premio.getCode().replace(" €</td>", "").concat(" €") + TicketParser.describeSorteoSummary(sorteo);
                            // Se lanza el audio si está activado
                            if (MainActivity.prefs.getBoolean("alerta_sonido", false)) {
                                // SoundPool.play: volume 0.9 on both channels, priority 1, no
                                // loop, normal rate.
                                MainActivity.soundPool.play(MainActivity.coinSoundId, (float) 0.9, (float) 0.9, 1, 0, 1);
                            }
                        }
                        shareText += getResources().getString(R.string.action_share_prem_text);
                    } else {
                        premioText.setText(getResources().getString(R.string.fragment_common_no_bd));
                        shareText = getResources().getString(R.string.action_share_prem_text);
                    }
                    if (sorteo != null && sorteo.getNumbers() != null) {
                        // Same 2 + 3 + 4 character layout as the saved combination: day, month,
                        // year. getNumbers must be at least 9 characters long, or substring
                        // throws.
                        diaText.setText(sorteo.getNumbers().substring(0, 2));
                        mesText.setText(sorteo.getNumbers().substring(2, 5));
                        anoText.setText(sorteo.getNumbers().substring(5, 9));
                        suerteText.setText(sorteo.getReserve());
                    }
                    if (infoCard.getVisibility() == View.VISIBLE) {
                        // Cierra la tarjeta del formulario
                        hideInfoCard();
                    }
                    // The check uses c, the date chosen in the date field, not any date taken from
                    // the response.
                    if (TicketParser.isAtLeastAMonthOld(c)) {
                        new MaterialDialog.Builder(requireActivity())
                                .title(R.string.common_error_outofdate_title)
                                .content(R.string.common_error_outofdate_text)
                                .backgroundColorRes(R.color.card_background)
                                .positiveText(R.string.action_aceptar)
                                .cancelable(false)
                                .show();
                    }

                    showDetails();
                    break;

                case "com.daldalix.midia.intent.action.NOBD":
                    // Sin datos del sorteo: solo se muestra la tarjeta de premio
                    premioText.setText(getResources().getString(R.string.fragment_common_no_bd));
                    // With no draw data only the prize card is shown. noDataShown is set so that the
                    // next collapse also moves the prize card up. showDetails makes detailCard
                    // visible again on a later OK result.
                    detailCard.setVisibility(View.GONE);
                    premioCard.setVisibility(View.VISIBLE);
                    // Se asigna la animación y se inicia la transición
                    premioCard.startAnimation(loadRightAnimation);
                    // expanded lets the next edit, focus change or date change collapse this card.
                    expanded = true;
                    noDataShown = true;
                    shareText = getResources().getString(R.string.action_share_prem_text2);
                    break;

                case "com.daldalix.midia.intent.action.SIN_DATOS":
                    // Muestra el error
                    new MaterialDialog.Builder(requireActivity())
                            .title(R.string.common_error_datos_title)
                            .content(R.string.common_error_datos_text)
                            .backgroundColorRes(R.color.card_background)
                            .positiveText(R.string.action_aceptar)
                            .show();
                    break;

                case "com.daldalix.midia.intent.action.ERROR":
                    // Muestra el error
                    new MaterialDialog.Builder(requireActivity())
                            .title(R.string.common_error_parseo_title)
                            .content(R.string.common_error_parseo_text)
                            .backgroundColorRes(R.color.card_background)
                            .positiveText(R.string.action_aceptar)
                            .show();
                    break;

                default:
                    break;
            }

            // The interstitial check runs after every broadcast, including errors and unmatched
            // actions.
            if (MainActivity.canShowInterstitial()) {
                MainActivity.interstitialAd.show(requireActivity());
            }
        }
    }
}
