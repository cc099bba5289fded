/*
 * Robolectric tests for the onboarding permission screen. Its two switches follow the overlay and
 * POST_NOTIFICATIONS grants, and its cards open the overlay settings page or the runtime
 * permission request. Its continue button goes to the upgrade screen, or to the main screen once
 * premium is granted. The activity is built by name through WelcomeActivityTest.start. Grants are
 * changed on Robolectric shadows, and the screen is expected to pick them up after a pause and
 * resume.
 */
package com.prilanix.screendimmer.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Checkable;

import androidx.test.core.app.ApplicationProvider;

import com.prilanix.screendimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import unnamed.PlanType;
import unnamed.PrefManager;
import unnamed.PremiumStore;

@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionActivityTest {
    /**
     * Reads a switch through Checkable so the test does not depend on the switch class; a view
     * that is not Checkable throws ClassCastException.
     */
    private static boolean checked(Activity activity, int id) {
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    @Test
    public void switchesFollowTheGrantsAndCardsAskForThem() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<? extends Activity> controller = WelcomeActivityTest.start("permission.OverlayPermissionActivity");
        Activity activity = controller.get();
        assertFalse(checked(activity, R.id.overlaySwitch));
        assertFalse(checked(activity, R.id.notificationSwitch));

        // Both grants change while the activity is running. The switches are expected to refresh
        // on the pause and resume that follow, and idling the main looper runs anything posted
        // during resume.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(checked(activity, R.id.overlaySwitch));
        assertTrue(checked(activity, R.id.notificationSwitch));

        activity.findViewById(R.id.overlayCard).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent targets this app through a package: URI built from the application
        // id.
        assertEquals("package:com.prilanix.screendimmer", settings.getDataString());

        // Notifications are revoked first so the card has a permission to ask for; the shadow
        // keeps the last requestPermissions call for the array check.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.findViewById(R.id.notificationCard).performClick();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void continueLeadsToTheUpgradeScreenUnlessPremium() {
        Activity activity = WelcomeActivityTest.start("permission.OverlayPermissionActivity").get();
        activity.findViewById(R.id.continueButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.prilanix.screendimmer.upgrade.UpgradeActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_from_onboarding", false));
        assertFalse(PrefManager.mPref.getBoolean("onboarding_completed_v1", false));

        // Without premium the flag stays false. Once a yearly plan is granted, the same button
        // goes to the main screen, sets onboarding_completed_v1 and finishes the activity.
        PremiumStore.grant(PlanType.YEARLY);
        activity.findViewById(R.id.continueButton).performClick();
        assertEquals("com.prilanix.screendimmer.activities.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrefManager.mPref.getBoolean("onboarding_completed_v1", false));
        assertTrue(activity.isFinishing());
    }
}
