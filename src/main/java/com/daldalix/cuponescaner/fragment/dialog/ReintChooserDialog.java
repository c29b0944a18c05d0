/*
 * Shows a grid of round chips labeled from 00 upward for picking reintegro values, and writes the
 * picks into the field of the screen that opened it. onCreateDialog must run first: it reads
 * couponType from the arguments, picks the layout from the type and the parent fragment, resolves
 * reintField for SIETE39 and creates selectedNumbers. For SIETE39, a single tap writes that value
 * and closes the dialog. For EURO, taps toggle up to four chips and the fourth pick closes the
 * dialog. Other types show chips, ignore taps and write nothing on OK.
 */
package com.daldalix.cuponescaner.fragment.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.commons.ennum.TipoSorteo;
import com.daldalix.cuponescaner.fragment.DiaFragment;
import com.daldalix.cuponescaner.fragment.JackpotFragment;
import com.daldalix.cuponescaner.fragment.Siete39Fragment;

import java.util.ArrayList;

/**
 * Clase que muestra la lista de números para que se seleccionen
 * <p/>
 */
public class ReintChooserDialog extends DialogFragment implements
        View.OnClickListener {

    /**
     * Filled by onOkButtonClick and by onClick for SIETE39 and EURO. onCreateDialog uses a local
     * of the same name instead.
     */
    private String selectedText = "";
    /**
     * Two-digit labels: pre-selected ones in grid order, then taps in order. Created in
     * onCreateDialog.
     */
    private ArrayList<String> selectedNumbers;
    private TipoSorteo couponType;
    /**
     * Target field for SIETE39 only, chosen from the parent fragment in onCreateDialog. It stays
     * null for other types, and only SIETE39 paths use it.
     */
    private EditText reintField;

    /**
     * Builds a new two-state chip background. The not-pressed state gets the type's normal fill,
     * or its selected fill when checked, and the pressed state gets a darker shade. SIETE39 uses
     * the Dia colors whichever parent opened the dialog.
     */
    private Drawable makeChipBackground(boolean checked) {
        ShapeDrawable defaultShape = new ShapeDrawable(new OvalShape());
        ShapeDrawable defaultShapeBorder = new ShapeDrawable(new OvalShape());
        if (!checked) {
            switch (couponType) {
                case SUPER:
                    defaultShape.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorSuper));
                    defaultShapeBorder.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDarkSuper));
                    break;
                case SIETE39:
                    defaultShape.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDia));
                    defaultShapeBorder.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDarkDia));
                    break;
                case EURO:
                    defaultShape.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorJack));
                    defaultShapeBorder.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDarkJack));
                    break;
                default:
                    defaultShape.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColor));
                    defaultShapeBorder.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDark));
                    break;
            }
        } else {
            switch (couponType) {
                case SUPER:
                    defaultShape.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.selectedColor739));
                    defaultShapeBorder.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDarkSuper));
                    break;
                case SIETE39:
                    defaultShape.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.selectedColorDia));
                    defaultShapeBorder.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDia));
                    break;
                case EURO:
                    defaultShape.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.selectedColor739));
                    defaultShapeBorder.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDarkJack));
                    break;
                default:
                    defaultShape.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.selectedColor739));
                    defaultShapeBorder.getPaint().setColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDark));
                    break;
            }
        }

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_pressed}, defaultShape);
        drawable.addState(new int[]{android.R.attr.state_pressed}, defaultShapeBorder);

        return drawable;
    }

    private void applyBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public ReintChooserDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Closes without writing to any field.
     */
    private void onBackButtonClick(View view) {
        dismiss();
    }

    /**
     * OK writes to reintField, the opener's field (7/39 or Mi Día), for SIETE39 and to JackpotFragment.reintegroInput
     * for EURO. SUPER and other types write nothing, but the dialog still closes.
     */
    private void onOkButtonClick(View view) {
        selectedText = "";
        for (String number : selectedNumbers) {
            if (number.length() == 1) {
                number = "0" + number;
            }
            selectedText = selectedText + number + " - ";
        }
        // Drops the trailing " - ": ["03", "07"] becomes "03 - 07 - " and then "03 - 07". An empty
        // list gives "" and skips the cut.
        if (selectedText.length() > 1) {
            selectedText = selectedText.substring(0, selectedText.length() - 3);
        }
        TextView editSelectedNumbers;
        switch (couponType) {
            case SIETE39:
                editSelectedNumbers = reintField;
                editSelectedNumbers.setText(selectedText);
                break;
            case EURO:
                editSelectedNumbers = JackpotFragment.reintegroInput;
                editSelectedNumbers.setText(selectedText);
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Handles chip taps. Here the tag is the number itself, not the index plus one; views without
     * a tag are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            Integer selectedNumberId = (int) v.getTag();
            String selectedNumberText;
            // Pads to two digits as the seeding does: tag 3 gives "03" and tag 12 gives "12".
            if (selectedNumberId > 9) {
                selectedNumberText = String.valueOf(selectedNumberId);
            } else {
                selectedNumberText = "0" + selectedNumberId;
            }
            // For EURO, taps toggle chips, four at most, and the dialog stays open while three or
            // fewer are chosen. The fourth selection is written to reintegroInput and closes the
            // dialog.
            if (TipoSorteo.EURO == couponType) {
                if (selectedNumbers.contains(selectedNumberText)) {
                    applyBackground(v, makeChipBackground(false));
                    selectedNumbers.remove(selectedNumberText);
                } else if (selectedNumbers.size() < 4) {
                    applyBackground(v, makeChipBackground(true));
                    selectedNumbers.add(selectedNumberText);
                }

                // This point is still reached after an ignored tap. If four are already chosen,
                // for example four pre-selected from the field, tapping another chip rewrites the
                // same four and closes the dialog.
                selectedText = "";
                if (selectedNumbers.size() <= 3) {
                    return;
                }
                // Values stay in tap order, not sorted: taps on 03, 07, 01 and 09 give "03 - 07 -
                // 01 - 09".
                for (String number : selectedNumbers) {
                    if (number.length() == 1) {
                        number = "0" + number;
                    }
                    selectedText = selectedText + number + " - ";
                }
                if (selectedText.length() > 1) {
                    selectedText = selectedText.substring(0, selectedText.length() - 3);
                }

                JackpotFragment.reintegroInput.setText(selectedText);
            } else if (TipoSorteo.SIETE39 == couponType) {
                // The list is updated only when it holds exactly one value; an empty list, or
                // several values pre-selected from the text, stay as they are. The chip is not
                // repainted because the dialog closes right after.
                if (selectedNumbers.size() == 1) {
                    selectedNumbers.remove(0);
                    selectedNumbers.add(selectedNumberText);
                }

                // Only the tapped value is written, replacing whatever the field held, so SIETE39
                // closes after one tap.
                selectedText = selectedNumberText;
                reintField.setText(selectedNumberText);
            } else {
                // Other types keep the dialog open and change nothing; only Back or OK closes it.
                return;
            }

            dismiss();
        }
    }

    /**
     * Reads the type from the arguments, which must hold an int under the bundle_arg_tipo key.
     * Builds a dialog that closes only through its listeners, and seeds chips from the target
     * field's current text.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog to show to the user
        couponType = TipoSorteo.buscarPorCodigo(getArguments().getInt(getString(R.string.bundle_arg_tipo)));
        // EURO switches to the jack layout, 7/39 (which opens this as its child) to its 0-9 one. The
        // layout is applied once after the switch, so every branch gets a custom view.
        int layoutId = getParentFragment() instanceof Siete39Fragment ? R.layout.dialog_reint_739_chooser : R.layout.dialog_reint_chooser;
        MaterialDialog.Builder md = null;
        switch (couponType) {
            case SIETE39:
                md = new MaterialDialog.Builder(requireActivity())
                        .title("Combinación")
                        .autoDismiss(false)
                        .backgroundColorRes(R.color.card_background);
                break;
            case EURO:
                md = new MaterialDialog.Builder(requireActivity())
                        .title("Soles")
                        .backgroundColor(ContextCompat.getColor(requireContext(), R.color.card_background))
                        .autoDismiss(false)
                        .backgroundColorRes(R.color.card_background);
                layoutId = R.layout.dialog_reint_jack_chooser;
                break;
            default:
                md = new MaterialDialog.Builder(requireActivity())
                        .title("Combinación")
                        .backgroundColorRes(R.color.card_background)
                        .autoDismiss(false);
                break;
        }

        final MaterialDialog materialDialog = md.customView(layoutId, false).build();

        // A new list for each build, so earlier picks do not carry over.
        selectedNumbers = new ArrayList<>();

        com.gc.materialdesign.views.Button buttonBack = (com.gc.materialdesign.views.Button) materialDialog.getCustomView().findViewById(R.id.button_back);
        buttonBack.setOnClickListener(this::onBackButtonClick);

        com.gc.materialdesign.views.Button buttonOk = (com.gc.materialdesign.views.Button) materialDialog.getCustomView().findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(this::onOkButtonClick);

        // The chosen layout must contain this ScrollView, the grid and both buttons, or these
        // lookups fail.
        final ScrollView scrollView = (ScrollView) materialDialog.getCustomView().findViewById(R.id.site39_scrollview);
        scrollView.fullScroll(View.FOCUS_DOWN);

        // Local text used only for seeding chips; it shadows the selectedText field.
        String selectedText = "";

        GridLayout partsGridLayout = (GridLayout) materialDialog.getCustomView().findViewById(R.id.grid);

        switch (couponType) {
            case SIETE39:
                buttonBack.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDia));
                buttonOk.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primaryColorDia));
                // If the parent is Siete39Fragment, this is Siete39Fragment.reintegroText; any
                // other parent gives DiaFragment.reintegroField. Either static field must be set
                // when the dialog opens.
                reintField = getParentFragment() instanceof Siete39Fragment ? Siete39Fragment.reintegroText : DiaFragment.reintegroField;
                selectedText = reintField.getText().toString();
                break;
            case EURO:
                buttonBack.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primaryColorJack));
                buttonOk.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primaryColorJack));
                // Reads the same JackpotFragment.reintegroInput that onClick and OK write to for
                // EURO.
                EditText editTextEuro = JackpotFragment.reintegroInput;
                selectedText = editTextEuro.getText().toString();
                break;
            // Other types leave the text empty, so every chip starts unchecked.
            default:
                break;
        }

        // Each grid child must be a FrameLayout, and its index is both its tag and its number, so
        // child 0 is "00" and child 10 is "10". A chip starts checked when its label occurs
        // anywhere in the text: "03 - 07" checks children 3 and 7.
        for (int i = 0, size = partsGridLayout.getChildCount(); i < size; i++) {
            String selectedNumberText;
            FrameLayout frameLayout = (FrameLayout) partsGridLayout.getChildAt(i);

            frameLayout.setTag(i);
            frameLayout.setOnClickListener(this);

            selectedNumberText = String.valueOf(i);

            Drawable drawable;
            if (String.valueOf(i).length() == 1) {
                selectedNumberText = "0" + String.valueOf(i);
            }
            if (selectedText.contains(selectedNumberText)) {
                drawable = makeChipBackground(true);
                selectedNumbers.add(selectedNumberText);
            } else {
                drawable = makeChipBackground(false);
            }

            applyBackground(frameLayout, drawable);
        }
        if (this.selectedText.length() > 1) {
            this.selectedText = this.selectedText.substring(0, this.selectedText.length() - 3);
        }

        return materialDialog;
    }
}
