/*
 * Static helpers that let the game-screen tests in this package act as a user would. They switch
 * pager tabs, answer date pickers, pick list items, find chooser grids, press card header buttons
 * and read texts. Where the app posts its UI work, a helper idles the main looper before it looks
 * up the fragment, dialog or view holder that work creates. Several helpers rely on fixed view
 * positions or fragment tags.
 */
package com.daldalix.cuponescaner.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.MainActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the game screens' tests do as a user would: open a tab, pick from pickers, lists and choosers. */
final class Gestures {

    /**
     * Only static helpers are offered, so the class cannot be built.
     */
    private Gestures() {
    }

    /**
     * Moves the pager to the tab and idles so its fragment gets attached. It returns the first
     * attached fragment of the given class, or throws an AssertionError naming the class when none
     * is found.
     */
    static <T extends Fragment> T openTab(MainActivity activity, int tab, Class<T> screen) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) return screen.cast(fragment);
        }
        throw new AssertionError(screen.getSimpleName() + " not shown");
    }

    /** Clicks a date field and picks a date (month from 0) in the picker it shows under tag. */
    static void pickDate(Activity activity, View field, String tag, int year, int month, int day) {
        field.performClick();
        // The date picker lives in the activity's platform fragment manager, not the support one.
        // Pending transactions are run so that the lookup by tag finds the picker.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        // The date is delivered straight to the picker's listener, the same way a confirmed
        // selection would reach the screen.
        picker.getOnDateSetListener().onDateSet(picker, year, month, day);
    }

    /** Clicks a field that opens a list and picks its item at index. */
    static void pickItem(View field, int index) {
        field.performClick();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // findViewHolderForAdapterPosition finds only rows that are laid out. The list is scrolled
        // to the index and the looper idled so that the row exists before it is clicked.
        list.getRecyclerView().scrollToPosition(index);
        ShadowLooper.idleMainLooper();
        list.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** The number grid of the chooser dialog a click just opened in fragments. */
    static GridLayout chooserGrid(FragmentManager fragments) {
        ShadowLooper.idleMainLooper();
        // Chooser dialogs are shown under the tag "dialog", and their numbers sit in the view with
        // id grid.
        return ((DialogFragment) fragments.findFragmentByTag("dialog")).getDialog().findViewById(R.id.grid);
    }

    /**
     * The card's first child is taken as its header, and the header's second child is the button
     * that gets clicked.
     */
    static void pressHeaderButton(View card) {
        ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(1).performClick();
    }

    static String text(View screen, int... ids) {
        String[] texts = new String[ids.length];
        // The texts are joined with single spaces, so an empty field shows up as a doubled space
        // in the result.
        for (int i = 0; i < ids.length; i++) texts[i] = ((TextView) screen.findViewById(ids[i])).getText().toString();
        return String.join(" ", texts);
    }

    /**
     * Reads the title of the most recently shown MaterialDialog.
     */
    static String dialogTitle() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
    }
}
