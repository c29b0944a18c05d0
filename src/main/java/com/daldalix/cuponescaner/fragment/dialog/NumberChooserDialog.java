/*
 * Shows a grid of round number chips for picking a combination for one of three coupon types, and
 * writes the picks back into a text field held statically by the matching screen. onCreateDialog
 * must run first: it reads couponType from the arguments, builds the dialog and creates
 * selectedNumbers, and makeChipBackground, onClick and onOkButtonClick all depend on these. The
 * field's current text seeds the selection. Each chip tap toggles a two-digit label in
 * selectedNumbers and repaints the chip. The list is joined with " - " and written back when OK is
 * pressed or when an eleventh number is picked; types other than SUPER, SIETE39 and EURO show
 * chips but write nothing.
 */
package com.daldalix.cuponescaner.fragment.dialog;

import android.animation.ObjectAnimator;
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
import com.daldalix.cuponescaner.fragment.JackpotFragment;
import com.daldalix.cuponescaner.fragment.ScanFragment;
import com.daldalix.cuponescaner.fragment.Siete39Fragment;

import java.util.ArrayList;

/**
 * Clase que muestra la lista de números para que se seleccionen
 * <p/>
 */
public class NumberChooserDialog extends DialogFragment implements
        View.OnClickListener {

    /**
     * Joined result for the target field. Only onOkButtonClick and the auto-finish in onClick fill
     * it, because onCreateDialog works on a local of the same name.
     */
    private String selectedText = "";
    /**
     * Two-digit labels in the order they were added: pre-selected chips in grid order first, then
     * taps in tap order. It is null until onCreateDialog creates it.
     */
    private ArrayList<String> selectedNumbers;
    /**
     * Set from the bundle argument in onCreateDialog; every switch below reads it, so chips can
     * only be painted after that.
     */
    private TipoSorteo couponType;

    /**
     * Builds a new two-state background for one chip. The not-pressed state gets the type's normal
     * fill, or the shared selected fill when checked is true, and the pressed state gets the
     * type's dark shade. Each call creates new shapes, so no two chips share a drawable.
     */
    private Drawable makeChipBackground(boolean checked) {
        ShapeDrawable defaultShape = new ShapeDrawable(new OvalShape());
        ShapeDrawable defaultShapeBorder = new ShapeDrawable(new OvalShape());
        if (!checked) {
            switch (couponType) {
                case SUPER:
                    defaultShape.getPaint().setColor(getResources().getColor(R.color.primaryColorSuper));
                    defaultShapeBorder.getPaint().setColor(getResources().getColor(R.color.primaryColorDarkSuper));
                    break;
                case SIETE39:
                    defaultShape.getPaint().setColor(getResources().getColor(R.color.primaryColor739));
                    defaultShapeBorder.getPaint().setColor(getResources().getColor(R.color.primaryColorDark739));
                    break;
                case EURO:
                    defaultShape.getPaint().setColor(getResources().getColor(R.color.primaryColorJack));
                    defaultShapeBorder.getPaint().setColor(getResources().getColor(R.color.primaryColorDarkJack));
                    break;
                default:
                    defaultShape.getPaint().setColor(getResources().getColor(R.color.primaryColor));
                    defaultShapeBorder.getPaint().setColor(getResources().getColor(R.color.primaryColorDark));
                    break;
            }
        } else {
            switch (couponType) {
                case SUPER:
                    defaultShape.getPaint().setColor(getResources().getColor(R.color.selectedColor739));
                    defaultShapeBorder.getPaint().setColor(getResources().getColor(R.color.primaryColorDarkSuper));
                    break;
                case SIETE39:
                    defaultShape.getPaint().setColor(getResources().getColor(R.color.selectedColor739));
                    defaultShapeBorder.getPaint().setColor(getResources().getColor(R.color.primaryColorDark739));
                    break;
                case EURO:
                    defaultShape.getPaint().setColor(getResources().getColor(R.color.selectedColor739));
                    defaultShapeBorder.getPaint().setColor(getResources().getColor(R.color.primaryColorDarkJack));
                    break;
                default:
                    defaultShape.getPaint().setColor(getResources().getColor(R.color.selectedColor739));
                    defaultShapeBorder.getPaint().setColor(getResources().getColor(R.color.primaryColorDark));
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

    public NumberChooserDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Closes without writing anything to the target field.
     */
    private void onBackButtonClick(View view) {
        dismiss();
    }

    /**
     * Rebuilds selectedText from selectedNumbers, writes it to the current type's field and
     * closes; with autoDismiss off, this listener is what closes the dialog.
     */
    private void onOkButtonClick(View view) {
        selectedText = "";
        for (String number : selectedNumbers) {
            if (number.length() == 1) {
                number = "0" + number;
            }
            selectedText = selectedText + number + " - ";
        }
        // Removes the trailing " - ". For example, ["05", "12"] gives "05 - 12 - ", which is cut
        // by three characters to "05 - 12". An empty list leaves "" and skips the cut.
        if (selectedText.length() > 1) {
            selectedText = selectedText.substring(0, selectedText.length() - 3);
        }
        TextView editSelectedNumbers;
        // SUPER writes to ScanFragment.combInput, SIETE39 to Siete39Fragment.combinationText and
        // EURO to JackpotFragment.combinationInput; that static field must be set at this point.
        // Any other type writes nothing.
        switch (couponType) {
            case SUPER:
                editSelectedNumbers = ScanFragment.combInput;
                editSelectedNumbers.setText(selectedText);
                break;
            case SIETE39:
                editSelectedNumbers = Siete39Fragment.combinationText;
                editSelectedNumbers.setText(selectedText);
                break;
            case EURO:
                editSelectedNumbers = JackpotFragment.combinationInput;
                editSelectedNumbers.setText(selectedText);
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Animates scrollY from the top to the view's bottom edge over the duration in the
     * animation_delayed integer resource.
     */
    private void scrollToEnd(ScrollView scrollView) {
        ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", 0, scrollView.getBottom());
        anim.setDuration(getResources().getInteger(R.integer.animation_delayed)).start();
    }

    /**
     * Handles chip taps, where each tag is the chip's zero-based grid index; views without a tag
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            Integer selectedNumberId = (int) v.getTag();
            String selectedNumberText;
            // The label is the index plus one, padded to two digits: tag 0 gives "01" and tag 11
            // gives "12". This matches the labels used for seeding in onCreateDialog, so string
            // equality finds them in the list.
            selectedNumberText = String.valueOf(selectedNumberId + 1);
            if (selectedNumberText.length() == 1) {
                selectedNumberText = "0" + selectedNumberText;
            }

            // Toggles the chip: a label already chosen is removed and its chip repainted
            // unchecked; otherwise the label is added and the chip painted checked.
            if (selectedNumbers.contains(selectedNumberText)) {
                applyBackground(v, makeChipBackground(false));
                selectedNumbers.remove(selectedNumberText);
            } else {
                applyBackground(v, makeChipBackground(true));
                selectedNumbers.add(selectedNumberText);
            }

            // Auto-finish: once the list passes ten entries, that is on the eleventh pick, the
            // selection is joined and written as the OK button does, and the dialog closes.
            // Unselecting only shrinks the list, so it never triggers this.
            if (selectedNumbers.size() > 10) {
                selectedText = "";
                for (String number : selectedNumbers) {
                    if (number.length() == 1) {
                        number = "0" + number;
                    }
                    selectedText = selectedText + number + " - ";
                }
                if (selectedText.length() > 1) {
                    selectedText = selectedText.substring(0, selectedText.length() - 3);
                }
                TextView editSelectedNumbers;
                switch (couponType) {
                    case SUPER:
                        editSelectedNumbers = ScanFragment.combInput;
                        editSelectedNumbers.setText(selectedText);
                        break;
                    case SIETE39:
                        editSelectedNumbers = Siete39Fragment.combinationText;
                        editSelectedNumbers.setText(selectedText);
                        break;
                    case EURO:
                        editSelectedNumbers = JackpotFragment.combinationInput;
                        editSelectedNumbers.setText(selectedText);
                        break;
                    default:
                        break;
                }
                dismiss();
            }
        }
    }

    /**
     * Reads the type from the arguments, which must hold an int under the bundle_arg_tipo key. It
     * then builds the dialog, wires the buttons and chips, and pre-selects chips found in the
     * target field's text.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog to show to the user
        couponType = TipoSorteo.buscarPorCodigo(getArguments().getInt(getString(R.string.bundle_arg_tipo)));
        // SUPER and SIETE39 have their own layouts, while EURO and any other type use the jack
        // layout. autoDismiss(false) means only dismiss() in the listeners closes the dialog.
        MaterialDialog.Builder md = null;
        switch (couponType) {
            case SUPER:
                md = new MaterialDialog.Builder(requireActivity())
                        .title("Combinación")
                        .backgroundColor(ContextCompat.getColor(requireContext(), R.color.card_background))
                        .autoDismiss(false)
                        .customView(R.layout.dialog_comb_sup_chooser, false);
                break;
            case SIETE39:
                md = new MaterialDialog.Builder(requireActivity())
                        .title("Combinación")
                        .backgroundColor(ContextCompat.getColor(requireContext(), R.color.card_background))
                        .autoDismiss(false)
                        .customView(R.layout.dialog_comb_739_chooser, false);
                break;
            default:
                md = new MaterialDialog.Builder(requireActivity())
                        .title("Combinación")
                        .backgroundColor(ContextCompat.getColor(requireContext(), R.color.card_background))
                        .autoDismiss(false)
                        .customView(R.layout.dialog_comb_jack_chooser, false);
                break;
        }

        final MaterialDialog materialDialog = md.build();

        // A new list for each build, so picks from an earlier dialog do not carry over.
        selectedNumbers = new ArrayList<>();

        com.gc.materialdesign.views.Button buttonBack = (com.gc.materialdesign.views.Button) materialDialog.getCustomView().findViewById(R.id.button_back);
        buttonBack.setOnClickListener(this::onBackButtonClick);

        com.gc.materialdesign.views.Button buttonOk = (com.gc.materialdesign.views.Button) materialDialog.getCustomView().findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(this::onOkButtonClick);

        // The layout must contain a ScrollView with this id. The scroll to the bottom is posted so
        // that it runs later on the UI thread rather than while the dialog is being built.
        final ScrollView scrollView = (ScrollView) materialDialog.getCustomView().findViewById(R.id.site39_scrollview);
        scrollView.post(() -> scrollToEnd(scrollView));

        // Local copy of the field's text, used only to seed chips; it shadows the selectedText
        // field.
        String selectedText = "";

        GridLayout partsGridLayout = (GridLayout) materialDialog.getCustomView().findViewById(R.id.grid);

        // Tints both buttons with the type's primary color and reads the text from the same static
        // field that OK writes to. In the default case the text stays empty, so no chip starts
        // selected.
        switch (couponType) {
            case SUPER:
                buttonBack.setBackgroundColor(getResources().getColor(R.color.primaryColorSuper));
                buttonOk.setBackgroundColor(getResources().getColor(R.color.primaryColorSuper));
                EditText editTextSuper = ScanFragment.combInput;
                selectedText = editTextSuper.getText().toString();
                break;
            case SIETE39:
                buttonBack.setBackgroundColor(getResources().getColor(R.color.primaryColor739));
                buttonOk.setBackgroundColor(getResources().getColor(R.color.primaryColor739));
                EditText editText739 = Siete39Fragment.combinationText;
                selectedText = editText739.getText().toString();
                break;
            case EURO:
                buttonBack.setBackgroundColor(getResources().getColor(R.color.primaryColorJack));
                buttonOk.setBackgroundColor(getResources().getColor(R.color.primaryColorJack));
                EditText editTextEuro = JackpotFragment.combinationInput;
                selectedText = editTextEuro.getText().toString();
                break;
            default:
                break;
        }

        // Each grid child must be a FrameLayout, and its index becomes its tag. A chip starts
        // checked when its label occurs anywhere in the text: with "03 - 17", children 2 and 16
        // are checked, and "03" and "17" enter the list in that order.
        for (int i = 0, size = partsGridLayout.getChildCount(); i < size; i++) {
            String selectedNumberText;
            FrameLayout frameLayout = (FrameLayout) partsGridLayout.getChildAt(i);

            frameLayout.setTag(i);
            frameLayout.setOnClickListener(this);

            selectedNumberText = String.valueOf(i + 1);

            Drawable drawable;
            if (String.valueOf(i + 1).length() == 1) {
                selectedNumberText = "0" + String.valueOf(i + 1);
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
