/*
 * Hosts the app's settings screen: onCreate sets up the toolbar and places SettingsFragment in the
 * content frame. The fragment loads the preferences XML, writes the consent status into the
 * info_bravovia summary, switches the app-wide night mode from the mode_night checkbox, and counts
 * taps on info_version to reveal the Firebase messaging token. The tap count is static, so it is
 * shared by every instance of the screen for the life of the process.
 */
package com.daldalix.cuponescaner.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.preference.CustomCheckboxPreference;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class PreferenceActivity extends AppCompatActivity {
    /**
     * Counts taps on info_version and is never reset here, so once it passes ten, every later tap
     * fetches the token again.
     */
    private static int clickCount;

    @SuppressLint("NewApi")
    private static void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception exception) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity_custom);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // replace swaps whatever fragment is in content_frame for a new SettingsFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment())
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home goes back through onBackPressed, the same as the system back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ValidFragment")
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Left empty because the preferences are loaded in onCreate instead.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The color is resolved through MainActivity.appContext, which must already be set
            // when this screen opens.
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.appContext, R.color.primaryColorDark));

            // The findPreference calls below rely on the keys info_bravovia, mode_night and
            // info_version being in R.xml.preferences, which is loaded here first.
            addPreferencesFromResource(R.xml.preferences);

            String consentStatus;
            // The private preferences file is named after MainActivity. A missing bravovia_consent
            // key reads as false and shows as not active.
            if (getActivity().getApplicationContext().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean("bravovia_consent", false)) {
                consentStatus = getResources().getString(R.string.preference_bravovia_activo);
            } else {
                consentStatus = getResources().getString(R.string.preference_bravovia_no_activo);
            }

            // The info_bravovia text is the list label and the status joined by a single space.
            findPreference("info_bravovia").setSummary(getResources().getString(R.string.preference_list_bravovia_text) + " " + consentStatus);

            findPreference("mode_night").setOnPreferenceClickListener(preference -> {
                CustomCheckboxPreference checkbox = ((CustomCheckboxPreference) preference);

                // The checkbox state sets the app-wide default: checked gives MODE_NIGHT_YES and
                // unchecked gives MODE_NIGHT_NO. Returning true marks the click as handled.
                if (checkbox.isChecked()) {
                    AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_NO);
                }

                return true;
            });

            // Hidden option: after more than ten taps on the version entry, show and copy the FCM token
            findPreference("info_version").setOnPreferenceClickListener(preference -> {
                clickCount++;
                // The check is strict, so the eleventh tap is the first that passes.
                if (10 < clickCount) {
                    // AppConstants.ready is set on each passing tap, before the token request
                    // starts.
                    AppConstants.ready = true;
                    // Taken now: the token may come after the screen is gone.
                    final Context appContext = getActivity().getApplicationContext();
                    // getToken is asynchronous. onComplete runs later with either a failure, which
                    // is logged and ends the handler, or the token, which is logged, shown in a
                    // toast and copied.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(PreferenceActivity.class.getSimpleName(), "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            String token = task.getResult();

                            Log.d(PreferenceActivity.class.getSimpleName(), "FCM TOKEN:" + token);
                            Toast.makeText(appContext, "FCM TOKEN:" + token, Toast.LENGTH_SHORT).show();

                            Log.i(PreferenceActivity.class.getSimpleName(), "PreferenceActivity.onCreate - ID " + token);
                            copyToClipboard(appContext, token);
                        }
                    });
                }

                return true;
            });
        }
    }
}
