/*
 * Checks the schedule's window and ramp through ScheduleUtils, then through ScreenDimmerService
 * with a window built around the current time. It shows that the pause flag turns dimming off
 * inside the window, and that the flag is cleared once the current minute falls outside the
 * window. Helpers from ScreenDimmerServiceTest start the service and read its overlay windows.
 */
package com.prilanix.screendimmer.dimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import com.prilanix.screendimmer.utils.ScreenDimmerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;

import unnamed.PrefManager;
import unnamed.ScheduleUtils;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRuleTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Read once when the test instance is built, so the application must already have set
     * PrefManager.mPref.
     */
    private final SharedPreferences prefs = PrefManager.mPref;

    /**
     * Stores a window given in minutes of the day. floorMod wraps values outside 0..1439, so -30
     * becomes 1410, stored as 23:30, and 1470 is stored as 00:30.
     */
    private void window(int sunset, int morning) {
        sunset = Math.floorMod(sunset, 1440);
        morning = Math.floorMod(morning, 1440);
        prefs.edit().putInt("sch_sunset_hour", sunset / 60).putInt("sch_sunset_min", sunset % 60)
                .putInt("sch_morning_hour", morning / 60).putInt("sch_morning_min", morning % 60).commit();
    }

    @Test
    public void windowCrossesMidnightRampsToTheMaximumAndPauses() {
        prefs.edit().putBoolean("sch_enabled_key", true).putInt("sch_transition_hrs", 2).putInt("sch_max_intensity", 80).commit();
        window(22 * 60, 6 * 60);
        // The window includes its start minute and excludes its end: 22:00 and 05:59 are in, 21:59
        // and 06:00 are out. Midnight is in because the window crosses it.
        assertFalse(ScheduleUtils.isInDimWindow(21 * 60 + 59));
        assertTrue(ScheduleUtils.isInDimWindow(22 * 60));
        assertTrue(ScheduleUtils.isInDimWindow(0));
        assertTrue(ScheduleUtils.isInDimWindow(5 * 60 + 59));
        assertFalse(ScheduleUtils.isInDimWindow(6 * 60));
        // With a 2-hour ramp to 80: at 22:00 no time has passed, giving 0, and at 23:00 half the
        // ramp gives 0.4. At 01:00 the ramp is over and the ratio is the full 0.8, while noon lies
        // outside the window and gives 0.
        assertEquals(0f, ScheduleUtils.currentRatio(22 * 60), 0.001f);
        assertEquals(0.4f, ScheduleUtils.currentRatio(23 * 60), 0.001f);
        assertEquals(0.8f, ScheduleUtils.currentRatio(60), 0.001f);
        assertEquals(0f, ScheduleUtils.currentRatio(12 * 60), 0.001f);

        // The service: one hour into the two-hour ramp gives 40 % (of the overlay's 0.8 opacity).
        ShadowSettings.setCanDrawOverlays(true);
        // The current minute of the day, so the window lies around the real clock that the service
        // reads.
        int minute = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        window(minute - 60, minute + 60);
        ServiceController<ScreenDimmerService> controller = ScreenDimmerServiceTest.start(app, "start_service");
        ScreenDimmerServiceTest.assertOverlay(app, Color.rgb(255, 143, 0), 0.32f);

        // With the pause flag set, delivering the same start again removes the overlay even though
        // the window still holds; start ids 2 and 3 follow the first start's 1.
        prefs.edit().putBoolean("sch_paused_tomorrow", true).commit();
        Intent again = new Intent(app, ScreenDimmerService.class).setAction("start_service");
        controller.withIntent(again).startCommand(0, 2);
        assertTrue(ScreenDimmerServiceTest.overlays(app).isEmpty());

        // Outside the window: no dimming, and the pause ends with the window.
        window(minute + 60, minute + 120);
        // The window now begins an hour from now, so this start finds the current minute outside
        // it.
        controller.withIntent(again).startCommand(0, 3);
        assertTrue(ScreenDimmerServiceTest.overlays(app).isEmpty());
        assertFalse(prefs.getBoolean("sch_paused_tomorrow", true));
        controller.destroy();
    }
}
