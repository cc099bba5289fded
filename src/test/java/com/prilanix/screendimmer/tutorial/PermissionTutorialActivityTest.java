/*
 * Robolectric tests for the permission tutorial screen, each started through open() with an
 * optional tutorial type extra. The tests check which strings the screen shows for each type, how
 * the step-2 hint depends on Build.MANUFACTURER, and how the tutorial video player is set up. They
 * also check which settings intent the button starts, and that the player is released on stop. A
 * preference can point the video at an online URL; when that video is not cached, the screen is
 * expected to play the packaged raw resource instead.
 */
package com.prilanix.screendimmer.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.test.core.app.ApplicationProvider;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.activities.PermissionTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import unnamed.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionTutorialActivityTest {
    /**
     * The packaged raw-resource URI that the player is expected to load whenever no cached online
     * video exists for the type.
     */
    private static final String BACKUP = "android.resource://com.prilanix.screendimmer/raw/tutorial_backup";

    @Test
    public void showsTheOverlayStepsPlaysTheVideoAndOpensTheSettings() {
        // An absent extra (null) and an unknown name are both expected to give the same overlay
        // tutorial as "OVERLAY".
        for (String type : new String[] {"OVERLAY", null, "NO_SUCH_TYPE"}) {
            ActivityController<PermissionTutorialActivity> controller = open(type);
            PermissionTutorialActivity activity = controller.get();
            assertEquals(activity.getString(R.string.overlay_tutorial_title), activity.binding.toolbar.getTitle().toString());
            assertEquals(activity.getString(R.string.overlay_tutorial_step1_title), activity.binding.tvStep1Title.getText().toString());
            assertEquals(activity.getString(R.string.overlay_tutorial_step4_desc), activity.binding.tvStep4Desc.getText().toString());
            assertEquals(activity.getString(R.string.open_overlay_settings), activity.binding.btnOpenSettings.getText().toString());

            // Kept in a local because the activity clears its field on stop, so this reference is
            // the only way to check the release at the end.
            ExoPlayer player = activity.player;
            assertSame(player, activity.binding.playerViewTutorial.getPlayer());
            assertEquals(View.VISIBLE, activity.binding.cardTutorialVideo.getVisibility());
            assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
            // The delta is 0, so the volume must be exactly 0 (muted).
            assertEquals(0f, player.getVolume(), 0f);
            assertTrue(player.getPlayWhenReady());
            assertEquals(BACKUP, player.getCurrentMediaItem().localConfiguration.uri.toString());

            // performClick runs the listener at once, and the Robolectric shadow records the
            // started intent instead of launching it.
            activity.binding.btnOpenSettings.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
            // A package URI for this app, so the settings page opens on this app's own entry.
            assertEquals("package:com.prilanix.screendimmer", next.getDataString());

            // Pausing and stopping must both release the player and null the field; the released
            // instance is reached through the local copy taken above.
            controller.pause().stop();
            assertNull(activity.player);
            assertTrue(player.isReleased());
        }
    }

    @Test
    public void hintFollowsTheMakerAndAnUncachedOnlineVideoFallsBack() {
        // Picks a maker for which the screen has a step-2 hint; the next block uses a maker with
        // none.
        ShadowBuild.setManufacturer("Xiaomi");
        PermissionTutorialActivity activity = open("OVERLAY").get();
        assertEquals(View.VISIBLE, activity.binding.tvStep2Hint.getVisibility());
        assertEquals(activity.getString(R.string.tutorial_tip_prefix, activity.getString(R.string.overlay_hint_enable_overlay)),
                activity.binding.tvStep2Hint.getText().toString());

        ShadowBuild.setManufacturer("Fairphone");
        // For a maker with no hint, the hint view is hidden rather than left empty.
        assertEquals(View.GONE, open("OVERLAY").get().binding.tvStep2Hint.getVisibility());

        // commit() writes synchronously, so the URL is in place before the next screen is created;
        // the key is the prefix plus the type name.
        PrefManager.mPref.edit().putString("tutorial_video_url_OVERLAY", "http://127.0.0.1:9/tutorial.mp4").commit();
        // The online URL was never cached, so the player still gets the packaged resource.
        assertEquals(BACKUP, open("OVERLAY").get().player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void showsTheBackgroundPopupStepsAndOpensTheAppSettings() {
        ShadowBuild.setManufacturer("Xiaomi");
        PermissionTutorialActivity activity = open("BACKGROUND_POPUP").get();
        // The screen stays open, which shows that this type is recognised.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.background_popup_tutorial_step1_title), activity.binding.tvStep1Title.getText().toString());
        assertEquals(activity.getString(R.string.background_popup_tutorial_step4_desc), activity.binding.tvStep4Desc.getText().toString());
        // For this type the hint is a fixed English sentence placed inside the same tip-prefix
        // format.
        assertEquals(activity.getString(R.string.tutorial_tip_prefix, "On Xiaomi: Look under \"Other permissions\" in the app settings"),
                activity.binding.tvStep2Hint.getText().toString());

        activity.binding.btnOpenSettings.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // This type opens the app's details page rather than the overlay permission page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:com.prilanix.screendimmer", next.getDataString());
    }

    /**
     * With a null type the extra is left out entirely, which exercises the screen's default.
     * setup() takes the activity through create, start and resume so that its views and player
     * exist.
     */
    private static ActivityController<PermissionTutorialActivity> open(String type) {
        Context app = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(app, PermissionTutorialActivity.class);
        if (type != null) intent.putExtra("extra_tutorial_type", type);
        return Robolectric.buildActivity(PermissionTutorialActivity.class, intent).setup();
    }
}
