/*
 * Robolectric tests for the settings screen. Schedule preferences are stored and summarised, and
 * once the activity is bound to ScreenDimmerService they are applied to its overlay straight away;
 * unbound, switching the schedule on starts the service instead. Action rows open their screens,
 * and a root key that is not a screen is rejected. open builds SettingsActivity and returns its
 * fragment. pick drives the time-picker dialog of a time preference and checks the summary the
 * fragment formats.
 */
package com.prilanix.screendimmer.settings;

import static com.prilanix.screendimmer.dimmer.ScreenDimmerServiceTest.assertOverlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;
import androidx.test.core.app.ApplicationProvider;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.activities.SettingsActivity;
import com.prilanix.screendimmer.dimmer.ScreenDimmerServiceTest;
import com.prilanix.screendimmer.fragments.SettingsFragment;
import com.prilanix.screendimmer.utils.ScreenDimmerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;

import unnamed.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PrefManager.mPref;

    private static SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the fragment transaction commit, so findFragmentById returns the fragment
        // rather than null.
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void pick(SettingsFragment settings, String key, int hour, int minute) {
        settings.findPreference(key).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The summary must equal formatTime for the same hour and minute, whatever format that
        // method produces.
        assertEquals(settings.formatTime(hour, minute), settings.findPreference(key).getSummary());
    }

    @Test
    public void scheduleChangesAreStoredShownAndReachTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Sunset is set an hour before the current hour and morning an hour after, so now falls
        // inside the window. At 14:xx sunset is 13 and morning 15; at 0:xx the modulo gives 23 and
        // 1, a window across midnight.
        prefs.edit().putInt("sch_sunset_hour", (hour + 23) % 24).putInt("sch_morning_hour", (hour + 1) % 24).commit();

        // Not bound: switching the schedule on starts the service.
        SettingsFragment settings = open();
        settings.findPreference("sch_enabled_key").performClick();
        assertTrue(prefs.getBoolean("sch_enabled_key", false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("start_service", started.getAction());
        ServiceController<ScreenDimmerService> controller = ScreenDimmerServiceTest.start(app, "start_service");
        ScreenDimmerService service = controller.get();

        // Bound: the changes reach the running service directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenDimmerService.class), service.onBind(started));
        settings = open();
        assertSame(service, ((SettingsActivity) settings.getActivity()).service);
        SeekBarPreference transition = settings.findPreference("sch_transition_hrs");
        // callChangeListener runs the fragment's listener as a user change would, and the value is
        // stored only if the listener accepts it.
        if (transition.callChangeListener(0)) transition.setValue(0);
        assertEquals("0 hours to full intensity", transition.getSummary());
        SeekBarPreference max = settings.findPreference("sch_max_intensity");
        if (max.callChangeListener(50)) max.setValue(50);
        assertEquals(50, prefs.getInt("sch_max_intensity", 0));
        assertEquals("50%", max.getSummary());
        // With the transition at 0 hours, the running overlay is expected at the new intensity at
        // once: 50% gives alpha 0.4 here. Mode 0 ('Dim') then turns the colour black at that
        // alpha.
        assertOverlay(app, Color.rgb(255, 143, 0), 0.4f);
        ListPreference mode = settings.findPreference("sch_mode");
        if (mode.callChangeListener("0")) mode.setValue("0");
        assertEquals("0", prefs.getString("sch_mode", null));
        assertEquals("Dim", mode.getSummary());
        assertOverlay(app, Color.BLACK, 0.4f);

        // Morning half an hour after sunset: the window has passed.
        pick(settings, "sch_morning", (hour + 23) % 24, 30);
        assertEquals(30, prefs.getInt("sch_morning_min", 0));
        assertTrue(ScreenDimmerServiceTest.overlays(app).isEmpty());
        pick(settings, "sch_sunset", 20, 15);
        assertEquals(20, prefs.getInt("sch_sunset_hour", 0));
        controller.destroy();
    }

    @Test
    public void actionRowsOpenTheirScreens() {
        SettingsFragment settings = open();
        // Each row pairs a preference key with the simple name of the activity it must open; the
        // leading dot in the endsWith check keeps a longer class name from matching.
        String[][] rows = {{"action_overlay_permission", "OverlayPermissionActivity"}, {"action_permission_help", "PermissionTutorialActivity"},
                {"action_premium", "UpgradeActivity"}, {"action_about", "AboutActivity"}};
        for (String[] row : rows) {
            settings.findPreference(row[0]).performClick();
            Intent next = shadowOf(settings.requireActivity()).getNextStartedActivity();
            assertTrue(next.getComponent().getClassName().endsWith("." + row[1]));
        }
        // The overlay permission row also flags its intent with extra_from_settings.
        settings.findPreference("action_overlay_permission").performClick();
        assertTrue(shadowOf(settings.requireActivity()).getNextStartedActivity().getBooleanExtra("extra_from_settings", false));
    }

    @Test
    public void aKeyThatNamesNoScreenFails() {
        SettingsFragment settings = open();
        // The preference library rejects a root key that names a list preference rather than a
        // PreferenceScreen, with this message.
        Exception e = assertThrows(IllegalArgumentException.class, () -> settings.onCreatePreferences("sch_mode"));
        assertEquals("Preference object with key sch_mode is not a PreferenceScreen", e.getMessage());
    }
}
