/*
 * Serves as both the click listener and the change listener for SettingsFragment rows, with the
 * selector choosing the behaviour. Time pickers and change handlers write straight to
 * PrefManager.mPref, then refresh the fragment's summaries and push the result to the reminder or
 * the schedule. PrefManager.init must have run first, because mPref is lateinit.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import androidx.preference.Preference;

import com.prilanix.screendimmer.activities.MainActivity;
import com.prilanix.screendimmer.activities.PermissionTutorialActivity;
import com.prilanix.screendimmer.activities.about.AboutActivity;
import com.prilanix.screendimmer.onboarding.permission.OverlayPermissionActivity;
import com.prilanix.screendimmer.upgrade.UpgradeActivity;
import com.prilanix.screendimmer.fragments.SettingsFragment;

/**
 * SettingsFragment's row listeners, by selector. Clicks: 10 dim-start time, 6 sunset, 7 morning
 * (time pickers); 0, 1, 2, 11 action rows. Changes: 3 reminder switch, 4 schedule mode, 5 schedule
 * switch, 8 transition, 9 maximum intensity.
 */
public final class PreferenceListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private final SettingsFragment fragment;
    private final int selector;

    public PreferenceListener(SettingsFragment fragment, int selector) {
        this.fragment = fragment;
        this.selector = selector;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (selector) {
            // The dim-start time uses its own hour and minute keys, defaults to 21:00, and feeds
            // the reminder rather than the schedule.
            case 10: pickTime("lk34j5lk34j5lk345", 21, "hg45hg45hg45hg45", false); return true;
            case 6: pickTime("sch_sunset_hour", 18, "sch_sunset_min", true); return true;
            case 7: pickTime("sch_morning_hour", 7, "sch_morning_min", true); return true;
            case 0: open(new Intent(fragment.requireContext(), OverlayPermissionActivity.class).putExtra("extra_from_settings", true)); return true;
            case 1: open(new Intent(fragment.requireContext(), PermissionTutorialActivity.class)); return true;
            case 2: open(new Intent(fragment.requireContext(), UpgradeActivity.class)); return true;
            case 11: open(new Intent(fragment.requireContext(), AboutActivity.class)); return true;
            // Returning false leaves the click to the preference's default handling.
            default: return false;
        }
    }

    private void open(Intent intent) {
        fragment.startActivity(intent);
    }

    /**
     * The dialog opens at the stored time, or at defaultHour:00, in the device's 12- or 24-hour
     * format. Both values are stored in one apply before any summary is refreshed.
     */
    private void pickTime(String hourKey, int defaultHour, String minuteKey, boolean schedule) {
        SharedPreferences prefs = PrefManager.mPref;
        Context context = fragment.requireContext();
        new TimePickerDialog(context, (view, hour, minute) -> {
            prefs.edit().putInt(hourKey, hour).putInt(minuteKey, minute).apply();
            // For example, picking 22:30 for the dim start stores 22 and 30, refreshes that
            // summary and reschedules the reminder, and skips the schedule update.
            if (!schedule) {
                fragment.updateDimStartSummary();
                MainActivity.scheduleReminder(context);
                return;
            }
            fragment.updateSunsetMorningSummaries();
            scheduleChanged();
        }, prefs.getInt(hourKey, defaultHour), prefs.getInt(minuteKey, 0), DateFormat.is24HourFormat(context)).show();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // An editor is opened for every selector, but only selectors 4, 5, 8 and 9 reach the
        // shared apply below.
        SharedPreferences.Editor editor = PrefManager.mPref.edit();
        switch (selector) {
            // The casts rely on each row's value type (String for the mode, Boolean for switches,
            // Integer for sliders). Any other type throws ClassCastException.
            case 4: editor.putString("sch_mode", (String) newValue); break;
            case 5: editor.putBoolean("sch_enabled_key", (Boolean) newValue); break;
            case 8: editor.putInt("sch_transition_hrs", (Integer) newValue); break;
            case 9: editor.putInt("sch_max_intensity", (Integer) newValue); break;
            case 3:
                // The reminder switch: stored now, so the reminder is set or cancelled by the new value.
                editor.putBoolean("reminder_enabled", (Boolean) newValue).apply();
                MainActivity.scheduleReminder(fragment.requireContext());
                return true;
            // Unknown selectors accept the change without storing it or notifying anyone.
            default: return true;
        }
        // Stored before the preference stores it, so the summaries and the service see it now.
        editor.apply();
        // The intensity summaries are refreshed for all four selectors, the mode and switch
        // included.
        fragment.updateIntensitySummaries();
        scheduleChanged();
        return true;
    }

    /** While the schedule is on, its changes reach the service; off, a bound service goes back to the overlay switch. */
    private void scheduleChanged() {
        // This reads the stored flag, so it must follow editor.apply(). apply updates the
        // in-memory preferences at once, so the new switch value is already seen here.
        if (PrefManager.mPref.getBoolean("sch_enabled_key", false)) {
            fragment.notifyScheduleChanged();
        } else if (fragment.getDimmerService() != null) {
            fragment.startDimmerService();
        }
    }
}
