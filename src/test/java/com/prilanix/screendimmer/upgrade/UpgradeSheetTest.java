/*
 * Shows the sleep-sounds upgrade sheet on a BaseActivity host with a "source" argument. The test
 * checks that the sheet is added under its tag and that its upgrade button starts the upgrade
 * screen, matched by class name.
 */
package com.prilanix.screendimmer.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.prilanix.screendimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BaseActivity;
import unnamed.SleepSoundsUpgradeSheet;

@RunWith(RobolectricTestRunner.class)
public class UpgradeSheetTest {
    @Test
    public void sheetOffersTheUpgradeScreen() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SleepSoundsUpgradeSheet sheet = new SleepSoundsUpgradeSheet();
        Bundle args = new Bundle();
        args.putString("source", "preview");
        sheet.putArguments(args);
        sheet.showSheet(host.getHostFragmentManager(), "SleepSoundsUpgradeSheet");
        // Idling commits the fragment transaction, so the tag lookup and requireView below find
        // the sheet and its view.
        ShadowLooper.idleMainLooper();
        assertNotNull(host.getHostFragmentManager().findByTag("SleepSoundsUpgradeSheet"));

        sheet.requireView().findViewById(R.id.sheetUpgradeButton).performClick();
        assertEquals("com.prilanix.screendimmer.upgrade.UpgradeActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
