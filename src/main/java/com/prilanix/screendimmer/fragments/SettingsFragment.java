/*
 * Manages the settings screen backed by a preferences XML. Preference objects are looked up lazily
 * through LazyValue and PreferenceFinder, and onCreatePreferences wires click and change listeners
 * to them as PreferenceListener instances with distinct integers. Summaries show times and values
 * read from the shared PrefManager.mPref. Most of these reads throw if mPref has not been set yet,
 * so mPref must be initialized before the screen is created. Schedule changes go to the
 * ScreenDimmerService held by a hosting SettingsActivity when one is bound; otherwise the service
 * is started, but only if scheduling is enabled.
 */
package com.prilanix.screendimmer.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.activities.SettingsActivity;
import com.prilanix.screendimmer.utils.ScreenDimmerService;

import java.util.Calendar;
import java.util.Date;

import unnamed.AppExtensions;
import unnamed.ArrayUtils;
import unnamed.BasePreferenceFragment;
import unnamed.CompatActivity;
import unnamed.CoroutineBuilders;
import unnamed.LazyValue;
import unnamed.LifecycleErrors;
import unnamed.PrefManager;
import unnamed.PreferenceFinder;
import unnamed.PreferenceListener;
import unnamed.PreferenceStore;
import unnamed.PropertyErrors;
import unnamed.ScheduleMode;
import unnamed.ServiceStarter;
import unnamed.SetupErrors;
import unnamed.StringParsing;
import unnamed.SuspendTask;

public final class SettingsFragment extends BasePreferenceFragment {

    /**
     * Each field resolves one preference through PreferenceFinder with its own integer on first
     * getValue. The result can be null, and every use below checks for that.
     */
    public final LazyValue dimStartPref = new LazyValue(new PreferenceFinder(this, 4));
    public final LazyValue enableSwitchPref = new LazyValue(new PreferenceFinder(this, 9));
    public final LazyValue scheduleSwitchPref = new LazyValue(new PreferenceFinder(this, 10));
    public final LazyValue sunsetPref = new LazyValue(new PreferenceFinder(this, 11));
    public final LazyValue morningPref = new LazyValue(new PreferenceFinder(this, 12));
    public final LazyValue transitionPref = new LazyValue(new PreferenceFinder(this, 13));
    public final LazyValue maxIntensityPref = new LazyValue(new PreferenceFinder(this, 0));
    public final LazyValue scheduleModePref = new LazyValue(new PreferenceFinder(this, 1));
    public final LazyValue firstActionPref = new LazyValue(new PreferenceFinder(this, 2));
    public final LazyValue secondActionPref = new LazyValue(new PreferenceFinder(this, 3));
    public final LazyValue thirdActionPref = new LazyValue(new PreferenceFinder(this, 6));
    public final LazyValue fourthActionPref = new LazyValue(new PreferenceFinder(this, 7));
    public final LazyValue fifthActionPref = new LazyValue(new PreferenceFinder(this, 8));

    @Override
    public final void onCreatePreferences(String key) {
        // getPreferenceManager returns null before the base onCreate has run, which leads to the
        // failure branch at the end.
        PreferenceManager manager = getPreferenceManager();
        if (manager != null) {
            int resId = R.xml.preferences;
            setPreferencesFromResource(resId, key);

            // Summaries are filled in before the listeners are attached, so the screen first shows
            // the stored values.
            updateDimStartSummary();
            Preference pref = (Preference) dimStartPref.getValue();
            if (pref != null) pref.setOnPreferenceClickListener(new PreferenceListener(this, 10));

            SwitchPreferenceCompat enablePref = (SwitchPreferenceCompat) enableSwitchPref.getValue();
            if (enablePref != null) enablePref.setOnPreferenceChangeListener(new PreferenceListener(this, 3));

            updateSunsetMorningSummaries();

            updateIntensitySummaries();

            ListPreference modePref = (ListPreference) scheduleModePref.getValue();
            if (modePref != null) {
                SharedPreferences pref1 = PrefManager.mPref;
                if (pref1 == null) {
                    PropertyErrors.uninitialized("mPref");
                    throw null;
                }
                // The stored mode is a string holding an ordinal and defaults to "1". Text that
                // does not parse as a number also falls back to index 1.
                String saved = pref1.getString("sch_mode", String.valueOf(1));
                int idx = 1;
                Integer intVal = saved != null ? StringParsing.toIntOrNull(saved) : null;
                if (intVal != null) {
                    idx = intVal;
                }
                // An index outside ScheduleMode.values() gives null and then BLUE_LIGHT; for
                // example, a saved "99" shows BLUE_LIGHT.
                ScheduleMode selected = (ScheduleMode) ArrayUtils.getOrNull(ScheduleMode.values(), idx);
                if (selected == null) {
                    selected = ScheduleMode.BLUE_LIGHT;
                }
                // ADVANCED is never shown as the selection and is replaced with BLUE_LIGHT.
                if (selected == ScheduleMode.ADVANCED) {
                    selected = ScheduleMode.BLUE_LIGHT;
                }
                // The list value is written back as the ordinal string of the chosen mode, so any
                // fallback above is what the list displays.
                modePref.setValue(String.valueOf(selected.ordinal()));
            }

            ListPreference pref2 = (ListPreference) scheduleModePref.getValue();
            if (pref2 != null) pref2.setOnPreferenceChangeListener(new PreferenceListener(this, 4));

            SwitchPreferenceCompat schPref = (SwitchPreferenceCompat) scheduleSwitchPref.getValue();
            if (schPref != null) schPref.setOnPreferenceChangeListener(new PreferenceListener(this, 5));

            Preference sunsetPrefVal = (Preference) sunsetPref.getValue();
            if (sunsetPrefVal != null) sunsetPrefVal.setOnPreferenceClickListener(new PreferenceListener(this, 6));

            Preference morningPrefVal = (Preference) morningPref.getValue();
            if (morningPrefVal != null) morningPrefVal.setOnPreferenceClickListener(new PreferenceListener(this, 7));

            SeekBarPreference transitionPrefVal = (SeekBarPreference) transitionPref.getValue();
            if (transitionPrefVal != null) transitionPrefVal.setOnPreferenceChangeListener(new PreferenceListener(this, 8));

            SeekBarPreference maxIntensityPrefVal = (SeekBarPreference) maxIntensityPref.getValue();
            if (maxIntensityPrefVal != null) maxIntensityPrefVal.setOnPreferenceChangeListener(new PreferenceListener(this, 9));

            Preference fifthPref = (Preference) fifthActionPref.getValue();
            if (fifthPref != null) fifthPref.setOnPreferenceClickListener(new PreferenceListener(this, 11));

            Preference firstPref = (Preference) firstActionPref.getValue();
            if (firstPref != null) firstPref.setOnPreferenceClickListener(new PreferenceListener(this, 0));

            Preference secondPref = (Preference) secondActionPref.getValue();
            if (secondPref != null) secondPref.setOnPreferenceClickListener(new PreferenceListener(this, 1));

            Preference thirdPref = (Preference) thirdActionPref.getValue();
            if (thirdPref != null) thirdPref.setOnPreferenceClickListener(new PreferenceListener(this, 2));
        } else {
            // Reached when the preference manager is not ready, in which case no preferences are
            // loaded and no listeners are attached.
            SetupErrors.fail("This should be called after super.onCreate.");
        }
    }

    public final void startDimmerService() {
        Intent i = new Intent(requireContext(), ScreenDimmerService.class);
        // The service receives the "start_service" action and acts on it.
        i.setAction("start_service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 (O) onward the start goes through ServiceStarter.startForeground, and
            // older versions use a plain startService.
            ServiceStarter.startForeground(requireContext(), i);
        } else {
            requireContext().startService(i);
        }
    }

    /**
     * Formats a time given hour and minute using the device's time format
     * (12-hour or 24-hour).
     */
    public final String formatTime(int hour, int min) {
        // Calendar.getInstance() starts at the current date and time, and only hour and minute are
        // replaced. For example, (21, 0) formats as "9:00 PM" under a 12-hour setting or "21:00"
        // under a 24-hour one.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        Date dateObject = cal.getTime();
        String result = DateFormat.getTimeFormat(requireContext()).format(dateObject);
        // The getClass() call throws NullPointerException if the formatter returned null.
        result.getClass();
        return result;
    }

    /**
     * Returns the {@link ScreenDimmerService} held by {@link SettingsActivity},
     * or null if the host is not a SettingsActivity.
     */
    public final ScreenDimmerService getDimmerService() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingsActivity) {
            // Reads the activity's service field directly, so the result is whatever the activity
            // currently holds, which may be null.
            return ((SettingsActivity) activity).service;
        }
        return null;
    }

    /**
     * Notifies the service about schedule setting changes.
     * <p>
     * If the service is bound and dimming is active, dimming is turned off when
     * outside the schedule window or updated to the scheduled intensity inside it.
     * If dimming is idle, the schedule is enabled and the window is active, dimming
     * is turned on. If the service is not bound and the schedule is enabled,
     * {@link #startDimmerService()} is called instead.
     */
    public final void notifyScheduleChanged() {
        android.util.Log.d("SettingsFragment", "notifyScheduleSettingsChanged: service bound=" + (getDimmerService() != null));
        if (getDimmerService() != null) {
            // Service is bound - call methods directly
            android.util.Log.d("SettingsFragment", "Calling refreshScheduledIntensity() directly");
            // The service is fetched and null-checked again rather than reusing the earlier check.
            ScreenDimmerService service = getDimmerService();
            if (service != null) {
                SharedPreferences pref = PrefManager.mPref;
                // In this bound branch a missing mPref is filled from the default shared
                // preferences using the service's application context. The unbound branch throws
                // instead.
                if (pref == null) {
                    Context context = service.getApplicationContext();
                    SharedPreferences p = PreferenceStore.getDefaultSharedPreferences(context);
                    p.getClass();
                    PrefManager.mPref = p;
                    pref = p;
                }
                // While dimming is on, leaving the schedule window turns it off. Inside the
                // window, the level is reset to AppExtensions.scheduledIntensity.
                if (service.dimmingActive) {
                    if (!AppExtensions.isInScheduleWindow(service)) {
                        service.deactivateDimming();
                    } else {
                        int transIntensity = AppExtensions.scheduledIntensity(service);
                        service.applyDimLevel(transIntensity);
                    }
                } else if (pref.getBoolean("sch_enabled_key", false) && AppExtensions.isInScheduleWindow(service)) {
                    service.activateDimming();
                }
            }
        } else {
            // Service not bound - check if we should start it
            SharedPreferences pref = PrefManager.mPref;
            if (pref == null) {
                PropertyErrors.uninitialized("mPref");
                throw null;
            }
            // With no bound service, nothing happens unless "sch_enabled_key" is true.
            if (pref.getBoolean("sch_enabled_key", false)) {
                android.util.Log.d("SettingsFragment", "Service not bound, starting service instead");
                startDimmerService();
            }
        }
    }

    public final void updateDimStartSummary() {
        SharedPreferences pref = PrefManager.mPref;
        // The PrefManager.mPref null check is repeated before each read. A missing mPref is
        // reported as uninitialized, and if that call returns, throw null raises
        // NullPointerException.
        if (pref == null) {
            PropertyErrors.uninitialized("mPref");
            throw null;
        }
        // Hour defaults to 21 and minute to 0, so the summary reads 21:00 in the device's time
        // format when nothing is saved.
        int hour = pref.getInt("lk34j5lk34j5lk345", 21);
        pref = PrefManager.mPref;
        if (pref == null) {
            PropertyErrors.uninitialized("mPref");
            throw null;
        }
        int min = pref.getInt("hg45hg45hg45hg45", 0);
        Preference prefVal = (Preference) dimStartPref.getValue();
        if (prefVal != null) prefVal.setSummary(formatTime(hour, min));
    }

    public final void updateSunsetMorningSummaries() {
        SharedPreferences pref;

        Preference sunsetTimeValue = (Preference) this.sunsetPref.getValue();
        if (sunsetTimeValue != null) {
            pref = PrefManager.mPref;
            if (pref == null) {
                PropertyErrors.uninitialized("mPref");
                throw null;
            } else {
                // Sunset defaults to 18:00 and morning to 07:00 when their keys are unset. Each
                // summary is skipped if its preference was not found.
                int hr = pref.getInt("sch_sunset_hour", 18);
                pref = PrefManager.mPref;
                if (pref == null) {
                    PropertyErrors.uninitialized("mPref");
                    throw null;
                } else {
                    sunsetTimeValue.setSummary(this.formatTime(hr, pref.getInt("sch_sunset_min", 0)));
                }
            }
        }

        Preference morningTimeValue = (Preference) this.morningPref.getValue();
        if (morningTimeValue != null) {
            pref = PrefManager.mPref;
            if (pref == null) {
                PropertyErrors.uninitialized("mPref");
                throw null;
            } else {
                int hr = pref.getInt("sch_morning_hour", 7);
                pref = PrefManager.mPref;
                if (pref == null) {
                    PropertyErrors.uninitialized("mPref");
                    throw null;
                } else {
                    morningTimeValue.setSummary(this.formatTime(hr, pref.getInt("sch_morning_min", 0)));
                }
            }
        }
    }

    public final void updateIntensitySummaries() {
        SharedPreferences pref;
        Object tranVal;

        Preference intensityOfTransition = (SeekBarPreference) transitionPref.getValue();
        if (intensityOfTransition != null) {
            pref = PrefManager.mPref;
            if (pref == null) {
                PropertyErrors.uninitialized("mPref");
                throw null;
            }
            // The transition duration defaults to 3 and is passed as the single format argument of
            // transition_duration_summary.
            tranVal = pref.getInt("sch_transition_hrs", 3);
            intensityOfTransition.setSummary(getFormattedString(new Object[]{tranVal}, R.string.transition_duration_summary));
        }

        Preference maxIntensityValue = (SeekBarPreference) maxIntensityPref.getValue();
        if (maxIntensityValue != null) {
            pref = PrefManager.mPref;
            if (pref == null) {
                PropertyErrors.uninitialized("mPref");
                throw null;
            }
            // Max intensity defaults to 100 and is inserted into max_intensity_summary the same
            // way.
            Object intensityVal = pref.getInt("sch_max_intensity", 100);
            maxIntensityValue.setSummary(getFormattedString(new Object[]{intensityVal}, R.string.max_intensity_summary));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The view's LifecycleOwner is read from LiveData. It is null before onCreateView or after
        // onDestroyView, and that null case reaches the failure branch.
        LifecycleOwner owner = getViewLifecycleOwnerLiveData().getValue();
        if (owner != null) {
            // The SuspendTask runs in the view lifecycle's scope, so it is tied to the fragment's
            // view rather than the fragment itself.
            CoroutineBuilders.launch(AppExtensions.lifecycleScope(owner), null, null, new SuspendTask(this, null, 7), 3);
        } else {
            LifecycleErrors.fail("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
    }
}
