package com.daldalix.cuponescaner.fragment;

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
import android.util.Log;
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
import com.daldalix.cuponescaner.commons.dto.boleto.impl.BoletoSimple;
import com.daldalix.cuponescaner.commons.dto.premio.impl.PrizeDetails;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.DrawSummary;
import com.daldalix.cuponescaner.commons.ennum.OrigenEscaneo;
import com.daldalix.cuponescaner.commons.ennum.TipoAlerta;
import com.daldalix.cuponescaner.launcher.CuponLauncherIntentService;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Calendar;

/**
 * Manual entry screen for a five-digit number, a three-digit series and a draw date. It builds a
 * 24-character ticket code and starts CuponLauncherIntentService. Results come back only through
 * broadcasts received between onViewCreated and onDestroyView.
 */
public class ManualFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Filled outside this class and read only by mostrarResultado when the OK broadcast arrives,
     * so it must be set before that broadcast is sent.
     */
    public static ResultDto result;
    /**
     * Static, so one dialog is shared by every instance. The receiver dismisses it and relies on
     * lanzarBusqueda having created it first.
     */
    private static MaterialDialog progressDialog;
    //Campos manual
    private EditText dateField;

    //Campos numeros manual
    private EditText numField1;
    private EditText numField2;
    private EditText numField3;
    private EditText numField4;
    private EditText numField5;
    private EditText serField1;
    private EditText serField2;
    private EditText serField3;

    //Campos detalle manual
    private TextView detNumText1;
    private TextView detNumText2;
    private TextView detNumText3;
    private TextView detNumText4;
    private TextView detNumText5;
    private TextView detSerText1;
    private TextView detSerText2;
    private TextView detSerText3;
    private TextView premioText;

    /**
     * Holds the selected draw date. buildTicketCode reads day, month and year from here, so
     * dateField text and this calendar must always be changed together.
     */
    private final Calendar calendar = Calendar.getInstance();

    //Otros
    private ManualReceiver receptorResultado;
    private boolean cardsShown = false;
    private boolean noDataShown = false;
    private CardViewNative cardInfo;
    private CardViewNative cardDetail;
    private CardViewNative cardnumeros;
    private CardViewNative cardPremio;
    private Animation swip;
    /**
     * True only until setDate first runs on this instance. If the view is recreated on the same
     * instance, the earlier chosen date is kept rather than recomputed.
     */
    private boolean dateNotSet = true;
    private ScrollView scroll;
    private String detail = "";
    private String shareText = "";
    private Animation loadRightAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manual, container, false);

        CardHeader header;
        //Se crea la informacion de ayuda
        Card cardi = new Card(getActivity().getApplicationContext(), R.layout.card_man_info);
        cardi.setShadow(false);
        cardi.setBackgroundColorResourceId(R.color.primaryColor);
        cardInfo = (CardViewNative) rootView.findViewById(R.id.cardview_man_info);
        cardInfo.setCard(cardi);

        //Se crea el numero con autocontraccion
        header = new CardHeader(getActivity().getApplicationContext());
        header.setOtherButtonVisible(true);
        header.setTitle(getResources().getString(R.string.fragment_man_title_card));
        header.setOtherButtonDrawable(R.drawable.ic_highlight_off);
        header.setOtherButtonClickListener((card, view) -> clearFields(card, view));
        Card card1 = new Card(getActivity().getApplicationContext(), R.layout.card_man_numero);
        card1.addCardHeader(header);
        cardnumeros = (CardViewNative) rootView.findViewById(R.id.cardview_man_num);
        cardnumeros.setCard(card1);

        //Se crea el card del detalle
        header = new CardHeader(getActivity().getApplicationContext());
        header.setTitle(getResources().getString(R.string.fragment_man_title_detail));
        header.setOtherButtonVisible(true);
        header.setOtherButtonDrawable(R.drawable.ic_info);
        header.setOtherButtonClickListener((card, view) -> showDetailDialog(card, view));
        Card card2 = new Card(getActivity().getApplicationContext(), R.layout.card_esc_man_detail);
        card2.addCardHeader(header);
        cardDetail = (CardViewNative) rootView.findViewById(R.id.cardview_man_detail);
        cardDetail.setCard(card2);

        //Se crea el card de premio
        header = new CardHeader(getActivity().getApplicationContext());
        header.setTitle(getResources().getString(R.string.fragment_common_premio));
        header.setOtherButtonVisible(true);
        header.setOtherButtonDrawable(R.drawable.ic_share_black);
        header.setOtherButtonClickListener((card, view) -> shareResult(card, view));
        Card card3 = new Card(getActivity().getApplicationContext(), R.layout.card_premio);
        card3.addCardHeader(header);
        cardPremio = (CardViewNative) rootView.findViewById(R.id.cardview_man_premio);
        cardPremio.setCard(card3);

        //Se ocultan los cards del principio
        cardDetail.setVisibility(View.INVISIBLE);
        cardPremio.setVisibility(View.INVISIBLE);

        //Se carga la animacion
        swip = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swipe_right);
        loadRightAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.load_right);
        scroll = rootView.findViewById(R.id.card_man_scrollview);

        //Variables de los numeros
        numField5 = (EditText) rootView.findViewById(R.id.et_man_num5);
        numField4 = (EditText) rootView.findViewById(R.id.et_man_num4);
        numField3 = (EditText) rootView.findViewById(R.id.et_man_num3);
        numField2 = (EditText) rootView.findViewById(R.id.et_man_num2);
        numField1 = (EditText) rootView.findViewById(R.id.et_man_num1);
        //Variables de detalle de los numeros
        detNumText5 = (TextView) rootView.findViewById(R.id.tv_man_detnum5);
        detNumText4 = (TextView) rootView.findViewById(R.id.tv_man_detnum4);
        detNumText3 = (TextView) rootView.findViewById(R.id.tv_man_detnum3);
        detNumText2 = (TextView) rootView.findViewById(R.id.tv_man_detnum2);
        detNumText1 = (TextView) rootView.findViewById(R.id.tv_man_detnum1);
        //Variables de las series
        serField3 = (EditText) rootView.findViewById(R.id.et_man_ser3);
        serField2 = (EditText) rootView.findViewById(R.id.et_man_ser2);
        serField1 = (EditText) rootView.findViewById(R.id.et_man_ser1);
        //Variables de detalle de las series
        detSerText3 = (TextView) rootView.findViewById(R.id.tv_man_detser3);
        detSerText2 = (TextView) rootView.findViewById(R.id.tv_man_detser2);
        detSerText1 = (TextView) rootView.findViewById(R.id.tv_man_detser1);
        //Variables del intent y otros datos
        premioText = (TextView) rootView.findViewById(R.id.card_premio_text);
        dateField = (EditText) rootView.findViewById(R.id.fecha_man);

        if (dateNotSet) {
            setDate();
        }
        dateField.setOnClickListener(this::selectDate);

        //Creo el color e inicializo los campos
        GridLayout numGrid = (GridLayout) rootView.findViewById(R.id.grid_manual_num);
        GridLayout serGrid = (GridLayout) rootView.findViewById(R.id.grid_manual_ser);
        GridLayout detGrid = (GridLayout) rootView.findViewById(R.id.grid_manual_num_det);

        //Se ubican los numeros y series
        for (int i = 0; i < numGrid.getChildCount(); ++i) {
            FrameLayout frame = (FrameLayout) numGrid.getChildAt(i);
            // The tag is the child's position within its own grid.
            frame.setTag(i);
            setBallBackground(frame, createDrawable(true));
        }
        for (int i = 0; i < serGrid.getChildCount(); ++i) {
            FrameLayout frame = (FrameLayout) serGrid.getChildAt(i);
            frame.setTag(i);
            setBallBackground(frame, createDrawable(false));
        }
        //Relleno con color la parte de los numeros
        for (int i = 0; i < detGrid.getChildCount(); ++i) {
            FrameLayout frame = (FrameLayout) detGrid.getChildAt(i);
            frame.setTag(i);
            // The detail grid colours are the reverse of the input grids: its first five balls use
            // the series colour and the rest use the primary colour.
            if (i < 5) {
                setBallBackground(frame, createDrawable(false));
            } else {
                setBallBackground(frame, createDrawable(true));
            }
        }
        //Relleno los botones de aceptar y volver
        ButtonFlat backbutton = (ButtonFlat) rootView.findViewById(R.id.button_man_back);
        backbutton.setOnClickListener(this::onBackButton);
        ButtonRectangle okbutton = (ButtonRectangle) rootView.findViewById(R.id.button_man);
        okbutton.setOnClickListener(this::onAcceptButton);

        // Focusing the first digit closes the help card and hides any shown result, so a new entry
        // starts clean.
        numField5.setOnFocusChangeListener((view, b) -> focusListener(view, b));

        // Each number field passes focus to the next one once it has text. numField5 is the
        // leftmost digit of the ticket code and numField1 the last. Any edit made while results
        // are shown hides the result cards.
        numField5.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (cardsShown) {
                    RestartCards();
                } //if
            }//afterTextChanged

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (numField5.length() > 0) {
                    numField4.requestFocus();
                }
            }

        });//TextWatcher

        numField4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (cardsShown) {
                    RestartCards();
                } //if
            }//afterTextChanged

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (numField4.length() > 0) {
                    numField3.requestFocus();
                }
            }

        });//TextWatcher

        numField3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (cardsShown) {
                    RestartCards();
                } //if
            }//afterTextChanged

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (numField3.length() > 0) {
                    numField2.requestFocus();
                }
            }

        });//TextWatcher

        numField2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (cardsShown) {
                    RestartCards();
                } //if
            }//afterTextChanged

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (numField2.length() > 0) {
                    numField1.requestFocus();
                }
            }

        });//TextWatcher

        numField1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (numField1.length() > 0) {
                    // The keyboard is hidden once the last number digit is typed.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(numField1.getWindowToken(), 0);
                } //if

                if (cardsShown) {
                    RestartCards();
                } //if
            }//afterTextChanged

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });//TextWatcher

        serField3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (cardsShown) {
                    RestartCards();
                } //if
            }//afterTextChanged

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Series fields advance on any text change, including clearing. This means setText
                // calls, such as the zero padding in validarCampos, also move focus.
                serField2.requestFocus();
            }

        });//TextWatcher

        serField2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (cardsShown) {
                    RestartCards();
                } //if
            }//afterTextChanged

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                serField1.requestFocus();
            }

        });//TextWatcher

        serField1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The keyboard is hidden on every change of the last series field. The token comes
                // from numField1, which is in the same window.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(numField1.getWindowToken(), 0);
                if (cardsShown) {
                    RestartCards();
                } //if
            }//afterTextChanged

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });//TextWatcher

        //Si tenemos que cargar una alerta-fecha del Main Activity
        boolean accion = MainActivity.prefs.getBoolean("accion_fecha1", false);
        if (accion) {
            String alerta = MainActivity.prefs.getString("alerta_fecha1", "");
            // Uses the same 24-character layout as buildTicketCode. Any other length is skipped,
            // but the keys are still removed below.
            if (alerta.length() == 24) {
                //Actualizamos los EditText del Numero y la Fecha
                numField5.setText(alerta.substring(16, 17));
                numField4.setText(alerta.substring(17, 18));
                numField3.setText(alerta.substring(18, 19));
                numField2.setText(alerta.substring(19, 20));
                numField1.setText(alerta.substring(20, 21));
                //Actualizamos los EditText y la Serie
                serField3.setText(alerta.substring(21, 22));
                serField2.setText(alerta.substring(22, 23));
                serField1.setText(alerta.substring(23, 24));
                //Dia-Mes-Ano del ticket guardado
                dateField.setText(alerta.substring(10, 12) + " - " + alerta.substring(12, 14) + " - 20" + alerta.substring(14, 16));
                // Calendar months are zero-based, hence the -1. The year is rebuilt as 20yy, so
                // "24" gives 2024.
                calendar.set(Integer.parseInt("20" + alerta.substring(14, 16)), Integer.parseInt(alerta.substring(12, 14)) - 1, Integer.parseInt(alerta.substring(10, 12)));

                Log.i("ManualFragment", "ManualFragment.onCreateView - Recuperada Alerta:" + alerta.substring(10, 12) + " - " + alerta.substring(12, 14) + " - 20" + alerta.substring(14, 16));

                //Se muestra un mensaje de feedback para informar al usuario
                new MaterialDialog.Builder(requireActivity()).title(R.string.action_load_text_ok).backgroundColorRes(R.color.card_background).content(R.string.action_load_alerta).positiveText(R.string.action_aceptar).show();

            }//if
            //Se reinicia las variables de las alertas-fecha para que no vuelvan a ocurrir
            SharedPreferences.Editor editor = MainActivity.prefs.edit();
            editor.remove("alerta_fecha1");
            editor.remove("accion_fecha1");
            editor.apply();
        }//if

        //Ayuda: Pongo este setHasOptionsMenu para que los onCreateOptions se ejecute en este fragmento
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Metodo para volver atras y salir del card de informacion
     *
     * @param view View
     */
    private void onBackButton(View view) {
        hideInfoCard();
    }

    /**
     * Click en el texto de la fecha
     *
     * @param view View
     */
    private void selectDate(View view) {
        // The picker is shown through the activity's framework FragmentManager, not the androidx
        // one. It opens on the date currently held in calendar.
        FragmentManager fm = getActivity().getFragmentManager();
        DatePickerDialog datePicker;
        datePicker = DatePickerDialog.newInstance(ManualFragment.this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.show(fm, "Datepickerdialog");
    }

    /**
     * Metodo que responde al evento onClick del boton OK
     *
     * @param view View
     */
    private void onAcceptButton(View view) {
        // validarCampos must run before getTicketCode, because it pads empty series fields with
        // "0" so the code has all 24 characters.
        if (validarCampos()) {
            boolean sorte_extra = false;
            String ticketCode = getTicketCode();
            // This is a plain substring test over the whole code. On a match, the user picks from
            // the list built from "dia_sorteo_array_name". Index 1 searches with the remote draw
            // code in place of the year; any other index searches with the year.
            if (ticketCode.contains(MainActivity.remoteConfig.getString("dia_sorteo_extra"))) sorte_extra = true;

            if (sorte_extra) {
                //Si existe sorteo extra preguntamos si quiere consultar el normal
                new MaterialDialog.Builder(getActivity()).title(R.string.sorteo_extra).
                        backgroundColorRes(R.color.card_background).
                        iconRes(R.drawable.ic_icon).
                        items(MainActivity.remoteConfig.getString("dia_sorteo_array_name").split(",")).
                        itemsCallback((materialDialog, view1, i, charSequence) -> {
                            if (i == 1) {
                                lanzarBusqueda(true);
                            } else {
                                lanzarBusqueda(false);
                            }
                        }).
                        show();
            } else {
                lanzarBusqueda();
            }//if-else
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.fragment_man), Toast.LENGTH_LONG).show();
        }//if-else
    }

    /**
     * Metodo para limpiar los campos del numero y la serie
     *
     * @param card Card
     * @param view View
     */
    private void clearFields(Card card, View view) {
        numField5.setText("");
        numField4.setText("");
        numField3.setText("");
        numField2.setText("");
        numField1.setText("");
        serField3.setText("");
        serField2.setText("");
        serField1.setText("");
        //Se resetean los cards mostrados si procede
        RestartCards();
    }

    /**
     * Metodo para mostrar el cuadro del detalle del numero
     *
     * @param card Card
     * @param view View
     */
    private void showDetailDialog(Card card, View view) {
        new MaterialDialog.Builder(getActivity()).
                title(getResources().getString(R.string.fragment_common_info)).
                content(detail).backgroundColorRes(R.color.card_background).
                positiveText(R.string.action_aceptar).
                show();
    }

    /**
     * Metodo para compartir el resultado de la busqueda
     *
     * @param card Card
     * @param view View
     */
    private void shareResult(Card card, View view) {
        // Shares whatever mostrarResultado or the NOBD branch last set. The text is empty after
        // RestartCards.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.action_share_prem)));
    }

    /**
     * Metodo para interceptar el resultado del sorteo y mostrarlos en los cards correspondientes
     */
    private void mostrarResultado() {
        // Reads the static result. If the prize or its amount is null, only the no-data text is
        // shown and detail keeps its current value.
        PrizeDetails prizeDetails = result.getPrize();
        DrawSummary sorteoDetails = result.getDraw();
        BoletoSimple boletoDetails = result.getBoleto();

        if (prizeDetails != null && prizeDetails.getAmount() != null) {
            shareText = "El n\u00famero " + boletoDetails.getNumero() + " con serie " + boletoDetails.getSerie();
            // An amount of "0" means no prize. Any other amount is shown with a euro sign and a
            // toast, and the coin sound plays if the "alerta_sonido" preference is on.
            if ("0".equals(prizeDetails.getAmount())) {
                premioText.setText(getResources().getString(R.string.fragment_common_no_premiado));
                shareText += " SIN PREMIO " + TicketParser.describeSorteoInfo(sorteoDetails);
            } else {
                Toast.makeText(getActivity(), prizeDetails.getDescription(), Toast.LENGTH_SHORT).show();
                premioText.setText((prizeDetails.getAmount() + " \u20AC"));
                shareText += " HA SIDO PREMIADO con " + (prizeDetails.getAmount() + " \u20AC") + TicketParser.describeSorteoInfo(sorteoDetails);
                if (MainActivity.prefs.getBoolean("alerta_sonido", false)) {
                    MainActivity.soundPool.play(MainActivity.coinSoundId, 0.9f, 0.9f, 1, 0, 1.0f);
                }
            }
            detail = getResources().getString(R.string.fragment_man_tipo) + " " + prizeDetails.getTicket();
            shareText = shareText + getResources().getString(R.string.action_share_prem_text);

            if (sorteoDetails != null && sorteoDetails.getStatus() != null) {
                detail += "\n" + getResources().getText(R.string.fragment_man_num_ad) + " " + sorteoDetails.getStatus();
            } //if
            if (prizeDetails.getCode() != null) {
                detail += "\n" + prizeDetails.getCode();
            } //if
        } else {
            premioText.setText(getResources().getString(R.string.fragment_common_no_bd));
            shareText = getResources().getString(R.string.action_share_prem_text);
        }
        // The winning number is split over the five number balls of the detail card, so it needs at
        // least five characters. The series is split over three series balls and needs at least
        // three; when it is missing, the series shows 000.
        if (sorteoDetails != null && sorteoDetails.getWinningNumber() != null) {
            detNumText5.setText(sorteoDetails.getWinningNumber().substring(0, 1));
            detNumText4.setText(sorteoDetails.getWinningNumber().substring(1, 2));
            detNumText3.setText(sorteoDetails.getWinningNumber().substring(2, 3));
            detNumText2.setText(sorteoDetails.getWinningNumber().substring(3, 4));
            detNumText1.setText(sorteoDetails.getWinningNumber().substring(4, 5));
        }
        if ((sorteoDetails != null) && (sorteoDetails.getSeries() != null)) {
            detSerText3.setText(sorteoDetails.getSeries().substring(0, 1));
            detSerText2.setText(sorteoDetails.getSeries().substring(1, 2));
            detSerText1.setText(sorteoDetails.getSeries().substring(2, 3));
        } else {
            detSerText3.setText("0");
            detSerText2.setText("0");
            detSerText1.setText("0");
        }

        if (cardInfo.getVisibility() == View.VISIBLE) {
            hideInfoCard();
        }
        mostrarCards();

        // When TicketParser.isAtLeastAMonthOld returns true for the chosen date, the out-of-date
        // dialog is shown over the result.
        if (TicketParser.isAtLeastAMonthOld(calendar)) {
            new MaterialDialog.Builder(requireActivity()).
                    title(R.string.common_error_outofdate_title).
                    content(R.string.common_error_outofdate_text).
                    backgroundColorRes(R.color.card_background).
                    positiveText(R.string.action_aceptar).
                    cancelable(false).
                    show();

        }//if
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Se oculta los botones que no se usan en este fragmento
        menu.findItem(R.id.action_notification).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_scan).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true);
        menu.findItem(R.id.action_load).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            //Se guarda el numero introducido
            ManualSave();
            return true;
        } else if (id == R.id.action_load) {
            //Se carga el numero guardado
            ManualLoad();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ManualSave() {
        new MaterialDialog.Builder(requireActivity()).
                title(getResources().getString(R.string.action_save_title)).
                content(getResources().getString(R.string.action_save_text)).
                backgroundColorRes(R.color.card_background).
                positiveText(R.string.action_save).
                negativeText(R.string.action_cancelar).
                callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        if (validarCampos()) {

                            String ticketCode = getTicketCode();

                            // There is one save slot, keyed by a string resource, and each save
                            // replaces the previous one. Invalid number fields end the save with
                            // no message.
                            SharedPreferences.Editor editor_prefs = MainActivity.prefs.edit();
                            editor_prefs.putString(getResources().getString(R.string.action_save_manual_1), ticketCode);
                            editor_prefs.apply();
                            Toast.makeText(getActivity(), getResources().getString(R.string.action_save_text_ok), Toast.LENGTH_LONG).show();
                        }//if
                    }
                }).
                show();
    }

    /**
     * Metodo para rellenar la fecha text-field con la fecha actual
     */
    private void setDate() {
        dateNotSet = false;
        // Before 22:00 the default date is the previous day; from 22:00 on it is today. For
        // example, 21:59 on the 5th shows the 4th. The shifted calendar is also what the search
        // uses.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 22) {
            calendar.add(Calendar.DATE, -1);
        }//if

        //Se informa el campo de la fecha
        int mes = calendar.get(Calendar.MONTH) + 1;
        int dia = calendar.get(Calendar.DAY_OF_MONTH);

        String stmes = mes < 10 ? "0" + mes : String.valueOf(mes);
        // Zero-pads to two digits, so 5 becomes "05".
        String stdia = dia < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String staanno = String.valueOf(calendar.get(Calendar.YEAR));

        // Below width 541 the text is numeric, e.g. "05 - 03 - 2024"; otherwise it shows weekday,
        // day and month name. shortWeekdays is indexed by DAY_OF_WEEK, which runs from 1 (Sunday)
        // to 7, so it needs at least eight entries.
        if (MainActivity.screenWidth < 541) {
            dateField.setText(stdia + " - " + stmes + " - " + staanno);
        } else {
            dateField.setText(AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + " " + stdia + " " + TicketParser.monthNameLegacy(stmes));
        }
    }

    private void ManualLoad() {
        String ticketCode = MainActivity.prefs.getString(getResources().getString(R.string.action_save_manual_1), "");
        // Restores only number and series, positions 16 to 23. The date and calendar stay as they
        // are, unlike the startup alert path.
        if (!"".equals(ticketCode) && ticketCode.length() == 24) {
            numField5.setText(ticketCode.substring(16, 17));
            numField4.setText(ticketCode.substring(17, 18));
            numField3.setText(ticketCode.substring(18, 19));
            numField2.setText(ticketCode.substring(19, 20));
            numField1.setText(ticketCode.substring(20, 21));
            serField3.setText(ticketCode.substring(21, 22));
            serField2.setText(ticketCode.substring(22, 23));
            serField1.setText(ticketCode.substring(23, 24));

            Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ok), Toast.LENGTH_LONG).show();
            if (cardInfo.getVisibility() == View.VISIBLE) {
                hideInfoCard();
            }
            if (cardsShown) {
                RestartCards();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.action_load_text_ko), Toast.LENGTH_LONG).show();
        }//if-else
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so a result that comes while the app is in
        // the background still dismisses the progress dialog. The cards go with the view.
        getActivity().unregisterReceiver(receptorResultado);
        cardsShown = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Registramos los broadcast de los diferentes estados de cada una de las peticiones
        IntentFilter filtro = new IntentFilter();
        filtro.addAction("com.daldalix.manual.intent.action.ERROR");
        filtro.addAction("com.daldalix.manual.intent.action.OK");
        filtro.addAction("com.daldalix.manual.intent.action.SIN_DATOS");
        filtro.addAction("com.daldalix.manual.intent.action.NOBD");
        receptorResultado = new ManualReceiver();
        getActivity().registerReceiver(receptorResultado, filtro, AppConstants.RESULTS_PERMISSION, null);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int anno, int mes, int dia) {

        // The picker's month is zero-based like Calendar, so stmes adds 1: 2 becomes "03".
        calendar.set(anno, mes, dia);
        String staanno = String.valueOf(anno);
        String stmes = mes + 1 < 10 ? "0" + String.valueOf(mes + 1) : String.valueOf(mes + 1);
        String stdia = dia < 10 ? "0" + dia : String.valueOf(dia);

        if (MainActivity.screenWidth < 541) {
            dateField.setText(stdia + " - " + stmes + " - " + staanno);
        } else {
            String cal1 = (AppConstants.shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)]) + " " + stdia + " " + TicketParser.monthNameLegacy(stmes);
            dateField.setText(cal1);
        }

        //Se resetean los cards mostrados si procede
        if (cardsShown) {
            RestartCards();
        }
    }

    /**
     * Metodo para reiniciar los cards y mostrar la tarjeta de informacion si es necesario
     */
    private void RestartCards() {
        // After NOBD the prize card sits where the detail card would be. This moves it back to the
        // offset of the info card height, used when both cards show.
        if (noDataShown) {
            cardPremio.animate().translationY(-cardInfo.getHeight());
            noDataShown = false;
        }
        if (cardsShown) {
            cardDetail.startAnimation(swip);
            cardPremio.startAnimation(swip);
            cardsShown = false;
        }
        // Cleared so the detail dialog and sharing never show a previous result.
        detail = "";
        shareText = "";
    }

    /**
     * Metodo para ocultar el card de informacion y subir el resto de cards
     */
    private void hideInfoCard() {
        // The info card becomes INVISIBLE, not GONE, so its space remains and getHeight stays
        // valid. The other cards are moved up by that height instead. The numbers card waits one
        // animation_time so the swipe finishes first.
        cardInfo.startAnimation(swip);
        cardnumeros.animate().setStartDelay(getResources().getInteger(R.integer.animation_time)).translationY(-cardInfo.getHeight())
                .alpha(1.0f).setDuration(getResources().getInteger(R.integer.animation_time));
        cardDetail.animate().translationY(-cardInfo.getHeight());
        cardPremio.animate().translationY(-cardInfo.getHeight());
        cardInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Metodo para crear el fondo de las bolas
     *
     * @param primbal boolean
     * @return Drawable
     */
    private Drawable createDrawable(final boolean primbal) {
        ShapeDrawable shapeDrawable1 = new ShapeDrawable(new OvalShape());
        if (primbal) {
            shapeDrawable1.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColor));
        } else {
            shapeDrawable1.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.ser_textEdit_ball));
        }
        StateListDrawable states = new StateListDrawable();
        // Only the unpressed state has a drawable. While pressed, no state matches and no ball
        // background is drawn.
        int[] stateSet = new int[]{-android.R.attr.state_pressed};
        states.addState(stateSet, shapeDrawable1);
        return states;
    }

    /**
     * Metodo para poner el fondo de una bola
     *
     * @param back       FrameLayout
     * @param background Drawable
     */
    private void setBallBackground(FrameLayout back, Drawable background) {
        back.setBackground(background);
    }

    /**
     * Metodo para mostrar los cards con el detalle del numero
     */
    private void mostrarCards() {
        //Se muestran los cards con el detalle y el premio simplemente cambiando su visibilidad
        cardDetail.setVisibility(View.VISIBLE);
        cardPremio.setVisibility(View.VISIBLE);
        cardDetail.startAnimation(loadRightAnim);
        cardPremio.startAnimation(loadRightAnim);
        // Scrolls down by the info card height, the same amount the cards were shifted up.
        ObjectAnimator animator = ObjectAnimator.ofInt(scroll, "scrollY", 0, cardInfo.getHeight());
        animator.setDuration(getResources().getInteger(R.integer.animation_time));
        animator.start();
        cardsShown = true;
        //Si el card informativo esta abierto lo ocultamos
        cardInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Metodo para validar que los datos introducidos son correctos
     *
     * @return boolean
     */
    private boolean validarCampos() {
        // Each number field must hold exactly one character. The date only needs non-empty text.
        boolean ok = (numField1.getText().length() == 1) && (numField2.getText().length() == 1) &&
                (numField3.getText().length() == 1) && (numField4.getText().length() == 1) &&
                (numField5.getText().length() == 1);
        //Se rellenan con ceros los no informados
        if (serField3.getText().length() != 1) serField3.setText("0");
        if (serField2.getText().length() != 1) serField2.setText("0");
        if (serField1.getText().length() != 1) serField1.setText("0");

        //Validamos que se haya informado la fecha
        if (dateField.getText().length() < 1) {
            ok = false;
            dateField.setError(getResources().getString(R.string.fragment_man_fecha_error));
        }
        return ok;
    }

    private void focusListener(View view, boolean b) {
        if (b) {
            //SI EL CARDS INFO ESTA ACTIVADO LO CERRAMOS Y HACEMOS VOLVER
            if (cardInfo.getVisibility() == View.VISIBLE) {
                hideInfoCard();
            }  //if
            //SE REINICIAN LOS CARDS
            if (cardsShown) {
                RestartCards();
            }  //if
        }  //if
    }  //focusListener

    /**
     * Metodo para iniciar el IntentService de la busqueda
     */
    private void lanzarBusqueda() {
        lanzarBusqueda(false);
    }

    /**
     * Metodo para iniciar el IntentService de la busqueda
     */
    private void lanzarBusqueda(boolean sorteo_normal) {
        // Abro proceso con Spinner de progreso...
        progressDialog = new MaterialDialog.Builder(requireActivity())
                .title(R.string.common_progresdialog_title)
                .content(R.string.common_progresdialog_text)
                .backgroundColorRes(R.color.card_background)
                .progress(true, 0)
                .autoDismiss(false)
                .show();

        // Lanzo la busqueda
        Intent serviceIntent = new Intent(getActivity(), CuponLauncherIntentService.class);
        serviceIntent.putExtra("tipo", OrigenEscaneo.MANUAL);
        serviceIntent.putExtra("valor", buildTicketCode(sorteo_normal));
        getActivity().startService(serviceIntent);
    }

    /**
     * Metodo que obtiene el ticket creado con los valores introducidos por el usuario, con el
     * sorteo correspondiente al ano de la fecha del ticket
     *
     * @return String
     */
    private String getTicketCode() {
        return buildTicketCode(false);
    }

    /**
     * Metodo que obtiene el ticket creado con los valores introducidos por el usuario. Si
     * sorteo_normal es true se usa el codigo de sorteo de la configuracion remota en lugar del
     * ano de la fecha.
     *
     * @param sorteo_normal boolean
     * @return String
     */
    private String buildTicketCode(boolean sorteo_normal) {
        // Code layout, 24 characters: ten zeros, dd, mm, a two-character draw code, five number
        // digits from numField5 to numField1, then three series digits. Example: 5 March 2024,
        // number 12345, series 067 gives "0000000000"+"05"+"03"+"24"+"12345"+"067".
        int anno = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH) + 1;
        int dia = calendar.get(Calendar.DAY_OF_MONTH);

        //Construir el sorteo a partir de la fecha
        String sorteo = String.valueOf(anno).substring(2);
        // The load and alert paths accept only 24-character codes, so this remote value must be
        // two characters long to keep every position in place.
        if (sorteo_normal) sorteo = MainActivity.remoteConfig.getString("dia_sorteo_extra_annio");
        //Meter el codigo de sorteo en el ticket
        String ticketCode = "0000000000" + (dia < 10 ? "0" + String.valueOf(dia) : String.valueOf(dia))
                + (mes < 10 ? "0" + String.valueOf(mes) : String.valueOf(mes)) + sorteo;
        //Se agrega el numero al ticket
        ticketCode += numField5.getText().toString() + numField4.getText().toString() +
                numField3.getText().toString() + numField2.getText().toString() +
                numField1.getText().toString();

        //Se agrega la serie al ticket
        ticketCode += serField3.getText().toString() + serField2.getText().toString() +
                serField1.getText().toString();

        return ticketCode;
    }

    /**
     * Metodo para suscribirnos al topic de Firebase Cloud Messaging
     */
    private void subscribeToTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic(TipoAlerta.Diario.name());
        FirebaseMessaging.getInstance().subscribeToTopic(TipoAlerta.Cuponazo.name());
        FirebaseMessaging.getInstance().subscribeToTopic(TipoAlerta.FinSemana.name());
        FirebaseMessaging.getInstance().subscribeToTopic(TipoAlerta.Extra.name());
    }

    /**
     * Receptor para obtener el resultado exitoso, con datos y/o sin datos o el error y poder
     * mostrarlo al usuario
     */
    private class ManualReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cierro popup de progreso
            progressDialog.dismiss();

            //Dependiendo del tipo mostramos un resultado u otro
            switch (intent.getAction()) {
                case "com.daldalix.manual.intent.action.OK":

                    mostrarResultado();

                    break;

                case "com.daldalix.manual.intent.action.ERROR":
                    //Se muestra el error de parseo de la web
                    new MaterialDialog.Builder(requireActivity())
                            .title(R.string.common_error_parseo_title)
                            .backgroundColorRes(R.color.card_background)
                            .content(R.string.common_error_parseo_text)
                            .backgroundColorRes(R.color.card_background)
                            .positiveText(R.string.action_aceptar)
                            .show();

                    break;

                case "com.daldalix.manual.intent.action.SIN_DATOS":

                    //Se muestra el error de conexion o la falta de datos
                    new MaterialDialog.Builder(requireActivity())
                            .title(R.string.common_error_datos_title)
                            .content(R.string.common_error_datos_text)
                            .backgroundColorRes(R.color.card_background)
                            .positiveText(R.string.action_aceptar)
                            .show();

                    break;

                case "com.daldalix.manual.intent.action.NOBD":

                    premioText.setText(getResources().getString(R.string.fragment_common_no_bd));
                    // The detail card stays hidden here, so the prize card is lifted by the detail
                    // plus info heights to take its place. noDataShown tells RestartCards to
                    // move it back.
                    cardPremio.animate().translationY(-(cardDetail.getHeight() + cardInfo.getHeight()));
                    cardPremio.setVisibility(View.VISIBLE);
                    cardPremio.startAnimation(loadRightAnim);
                    cardsShown = true;
                    noDataShown = true;

                    new MaterialDialog.Builder(requireActivity()).
                            title(R.string.action_save_alertafecha_title).
                            content(R.string.action_save_alertafecha_text).
                            backgroundColorRes(R.color.card_background).
                            positiveText(R.string.action_aceptar).
                            negativeText(R.string.action_cancelar).
                            callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    // There is only one alert slot. An empty slot is filled at
                                    // once; otherwise the user is shown the stored alert and asked
                                    // before it is replaced.
                                    String res = MainActivity.prefs.getString("alerta_fecha1", "");
                                    if ("".equals(res)) {
                                        //Guardamos la alerta del ticket actual
                                        SharedPreferences.Editor editor = MainActivity.prefs.edit();
                                        // getTicketCode runs when the user confirms, so edits made
                                        // to the fields since the search go into the saved alert.
                                        editor.putString("alerta_fecha1", getTicketCode());
                                        editor.apply();

                                        //Nos susbcribimos a los topics de Firebase Cloud Messaging
                                        subscribeToTopics();

                                        Toast.makeText(getActivity(), getResources().getString(R.string.action_save_alert), Toast.LENGTH_LONG).show();
                                    } else {
                                        //Asociar alerta-fecha
                                        //Preguntamos de nuevo si quiere guardar esa alerta porque ya hay una guardada
                                        new MaterialDialog.Builder(requireActivity()).
                                                title(getResources().getString(R.string.action_save_alertafecha_title2)).
                                                content(getResources().getString(R.string.action_save_alertafecha_text2) + "\n" + getResources().getString(R.string.fragment_man_date) + " " + TicketParser.formatDate(res) + "\n" + getResources().getString(R.string.fragment_man_numero) + " " + TicketParser.extractTicketNumber(res) + "\n" + getResources().getString(R.string.fragment_man_serie) + " " + TicketParser.extractTicketSeries(res)).
                                                backgroundColorRes(R.color.card_background).
                                                positiveText(R.string.action_save).
                                                negativeText(R.string.action_cancelar).
                                                callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog materialDialog) {
                                                        //Guardamos la alerta del ticket actual
                                                        SharedPreferences.Editor editor = MainActivity.prefs.edit();
                                                        editor.putString("alerta_fecha1", getTicketCode());
                                                        editor.apply();

                                                        //Nos susbcribimos a los topics de Firebase Cloud Messaging
                                                        subscribeToTopics();

                                                        Toast.makeText(getActivity(), getResources().getString(R.string.action_save_alert), Toast.LENGTH_LONG).show();
                                                        Log.i("ManualFragment", "ReceptorManual.onReceive() - Alerta " + getTicketCode());
                                                    }
                                                }).
                                                show();
                                    }//if-else
                                }//d
                            }).
                            show();
                    shareText = getResources().getString(R.string.action_share_prem_text2);

                    break;

                default:
                    break;
            }//switch

            //Se muestra el anuncio de interstitial
            if (MainActivity.canShowInterstitial()) {
                MainActivity.interstitialAd.show(requireActivity());
            }//if
        }
    }
}
