/*
 * Checks that starting the application under Robolectric sets the default night mode to yes and
 * gives PrefManager.mPref the default shared preferences of the application context.
 */
package com.prilanix.screendimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startsInNightModeWithTheDefaultPreferences() {
        MyApplication app = ApplicationProvider.getApplicationContext();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // assertSame, not assertEquals: Android keeps one SharedPreferences object per file, so
        // only the default file's own instance passes.
        assertSame(PreferenceManager.getDefaultSharedPreferences(app), PrefManager.mPref);
    }
}
