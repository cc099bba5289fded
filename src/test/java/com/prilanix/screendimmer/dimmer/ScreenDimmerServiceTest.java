/*
 * Tests ScreenDimmerService's overlay window and provides start, overlays and assertOverlay to
 * other tests. The service is started through the same startForegroundService call the app makes,
 * then built and run by Robolectric from the intent recorded on the application. Overlays are
 * found among the window manager shadow's views by their TYPE_APPLICATION_OVERLAY type. The tests
 * change stored preferences and call updateOverlay or applyDimLevel directly to see the window
 * redrawn.
 */
package com.prilanix.screendimmer.dimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.prilanix.screendimmer.utils.ScreenDimmerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import unnamed.AppExtensions;
import unnamed.FilterMode;
import unnamed.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class ScreenDimmerServiceTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /** Starts the service as the app does (startForegroundService). */
    public static ServiceController<ScreenDimmerService> start(Context app, String action) {
        // ContextCompat picks startForegroundService or startService by API level; either way
        // Robolectric only records the intent.
        ContextCompat.startForegroundService(app, new Intent(app, ScreenDimmerService.class).setAction(action));
        // Takes the recorded intent off the queue, so the built service receives it with its
        // action and component as sent.
        Intent started = shadowOf((Application) app).getNextStartedService();
        // Robolectric does not run the service on its own, so here it is created and given one
        // start with start id 1.
        return Robolectric.buildService(ScreenDimmerService.class, started).create().startCommand(0, 1);
    }

    /** The overlay windows (activities' windows left out). */
    public static List<View> overlays(Context app) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The shadow also holds activity windows, which are filtered out by their type.
        return windows.getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    public static void assertOverlay(Context app, int color, float alpha) {
        List<View> views = overlays(app);
        // Exactly one overlay must exist, so a second overlay added without removing the first
        // fails here.
        assertEquals(1, views.size());
        // The background must be a ColorDrawable; any other drawable fails with ClassCastException
        // rather than an assertion message.
        assertEquals(color, ((ColorDrawable) views.get(0).getBackground()).getColor());
        assertEquals(alpha, ((WindowManager.LayoutParams) views.get(0).getLayoutParams()).alpha, 0.01f);
    }

    @Test
    public void drawsTheStoredOverlayRedrawsItAndStops() {
        // Preferences are committed before the service starts, so its first start reads them.
        PrefManager.mPref.edit().putBoolean("67kj65kj6kj465", true).putFloat("j3lk45j3llkj", 0.5f)
                .putInt("j43k4424lk23l234j3", FilterMode.ADVANCED.ordinal())
                .putFloat("hj3k4h534kjh", 1f).putFloat("jg8fjh9kg42k3h4", 0.5f).commit();
        ServiceController<ScreenDimmerService> controller = start(app, "start_service");
        ScreenDimmerService service = controller.get();
        assertTrue(overlays(app).isEmpty()); // no overlay permission yet
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission now granted, this call adds the window that the first start left
        // out.
        service.updateOverlay();
        assertOverlay(app, Color.rgb(255, 0, 127), 0.4f);

        // Only the mode changes here, so the colour follows the mode while the alpha stays 0.4.
        PrefManager.mPref.edit().putInt("j43k4424lk23l234j3", FilterMode.BLUE_FILTER.ordinal()).commit();
        service.updateOverlay();
        assertOverlay(app, Color.rgb(255, 143, 0), 0.4f);
        // In DIM mode, with the first float value raised from 0.5 to 1, the overlay is plain black
        // at alpha 0.8.
        PrefManager.mPref.edit().putInt("j43k4424lk23l234j3", FilterMode.DIM.ordinal()).putFloat("j3lk45j3llkj", 1f).commit();
        service.updateOverlay();
        assertOverlay(app, Color.BLACK, 0.8f);

        // A start with the stop action removes the window, and the service stops itself rather
        // than being stopped from outside.
        controller.withIntent(new Intent(app, ScreenDimmerService.class).setAction("stop")).startCommand(0, 2);
        assertTrue(overlays(app).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void scheduleTurnedOnThroughTheBoundServiceIsReCheckedUntilItsWindowEnds() {
        ShadowSettings.setCanDrawOverlays(true);
        PrefManager.mPref.edit().putBoolean("67kj65kj6kj465", true).commit();
        ServiceController<ScreenDimmerService> controller = start(app, "start_service");
        ScreenDimmerService service = controller.get();
        Calendar now = Calendar.getInstance();
        // Sunset is one hour before now (hour + 23 mod 24, same minute) and the morning hour one
        // after. With no transition the level is the maximum 50 at once, and 50 % of the overlay's
        // 0.8 gives alpha 0.4.
        PrefManager.mPref.edit().putBoolean("sch_enabled_key", true).putInt("sch_max_intensity", 50).putInt("sch_transition_hrs", 0)
                .putInt("sch_sunset_hour", (now.get(Calendar.HOUR_OF_DAY) + 23) % 24).putInt("sch_sunset_min", now.get(Calendar.MINUTE))
                .putInt("sch_morning_hour", (now.get(Calendar.HOUR_OF_DAY) + 1) % 24).commit();
        // As SettingsFragment does while bound to the running service.
        service.applyDimLevel(AppExtensions.scheduledIntensity(service));
        // The same colour that the schedule test expects for scheduled dimming.
        assertOverlay(app, Color.rgb(255, 143, 0), 0.4f);
        // The window ends now (as the clock passing its end would); the next re-check turns dimming off.
        PrefManager.mPref.edit().putInt("sch_morning_hour", now.get(Calendar.HOUR_OF_DAY)).putInt("sch_morning_min", now.get(Calendar.MINUTE)).commit();
        // The service's re-check must fall within the 61 seconds the main looper is advanced; when
        // it finds the window ended, it removes the overlay.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(overlays(app).isEmpty());
        controller.destroy();
    }
}
