/*
 * Robolectric tests for the welcome screen. With overlay drawing denied it still shows the start
 * button and posts a reminder notification naming the missing permission. The start button opens
 * the permission screen, and the language button sets the app locale through AppCompatDelegate.
 * start builds any onboarding activity from its name below the onboarding package and is shared
 * with OverlayPermissionActivityTest.
 */
package com.prilanix.screendimmer.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppLocalesMetadataHolderService;
import androidx.test.core.app.ApplicationProvider;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.upgrade.UpgradeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Delegates to UpgradeActivityTest.start with an empty intent, so screen is a dotted path such
     * as welcome.WelcomeActivity.
     */
    static ActivityController<? extends Activity> start(String screen) {
        return UpgradeActivityTest.start("com.prilanix.screendimmer.onboarding." + screen, new Intent());
    }

    @Test
    public void welcomeRemindsOfTheMissingPermissionAndStarts() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Overlay drawing is denied but notifications are granted: the reminder needs the
        // notification permission to be posted, and the missing overlay grant to be about.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity activity = start("welcome.WelcomeActivity").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The notification arrives asynchronously, so the list is re-read after each 10 ms sleep
        // for up to 200 rounds, about two seconds; if it is still empty, get(0) fails the test.
        for (int i = 0; i < 200 && posted.isEmpty(); i++, posted = shadowOf(manager).getAllNotifications()) Thread.sleep(10);
        assertEquals("channel_id", posted.get(0).getChannelId());
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Display over other apps"));

        activity.findViewById(R.id.btnStart).performClick();
        assertEquals("com.prilanix.screendimmer.onboarding.permission.OverlayPermissionActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageButtonSetsTheAppLanguage() throws Exception {
        Activity activity = start("welcome.WelcomeActivity").get();
        activity.findViewById(R.id.btnLanguage).performClick();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, languages.getCount()); // the system default and English, the languages res/ holds
        // Position 1 is English and position 0 the system default; the choice is applied once the
        // main looper idles.
        languages.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // kept across restarts before Android 13
        assertTrue(AppLocalesMetadataHolderService.getServiceInfo(activity).metaData.getBoolean("autoStoreLocales"));
    }
}
