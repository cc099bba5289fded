/*
 * Checks the about screen: its title, up arrow and version, and that each link row starts an
 * intent for its own address. It also checks the rule that shows or hides the WhatsApp row by
 * country. The country test builds a fresh activity for each case after setting the telephony
 * shadow, and it restores the default locale it changes.
 */
package com.prilanix.screendimmer.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.activities.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsTheRowsAndEachOpensItsAddress() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("1.4.5", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());

        // Each pair is a row's view id and the string resource of its address, which is formatted
        // with the package name.
        int[][] rows = {{R.id.rate_on_google_play, R.string.about_url_rate}, {R.id.report_bugs, R.string.about_url_report_bugs},
                {R.id.privacy_policy, R.string.about_url_privacy_policy}, {R.id.licenses, R.string.about_url_licenses},
                {R.id.developer_page, R.string.about_url_developer_page}, {R.id.follow_us_layout, R.string.about_url_follow_us},
                {R.id.ll_whatsapp, R.string.about_url_whatsapp}, {R.id.ampere_flow_layout, R.string.about_url_ampere_flow},
                {R.id.equalizer_layout, R.string.about_url_equalizer}};
        for (int[] row : rows) {
            // Each click queues one start, and getNextStartedActivity takes it off the queue, so
            // each row is checked against its own start.
            activity.findViewById(row[0]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only the bug report row sends, with ACTION_SENDTO; every other row opens its address
            // with ACTION_VIEW.
            assertEquals(row[0] == R.id.report_bugs ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, next.getAction());
            // Here the literal package name is the format argument; the next assertion shows that
            // getPackageName gives the same rate address.
            assertEquals(activity.getString(row[1], "com.prilanix.screendimmer"), next.getDataString());
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.prilanix.screendimmer",
                activity.getString(R.string.about_url_rate, activity.getPackageName()));

        // Up returns true and finishes the screen.
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whatsAppRowIsHiddenOnlyInPakistan() {
        // The SIM country decides when it is set: pk on the SIM hides the row even with a US
        // network, and a US SIM shows it despite a pk network.
        assertEquals(View.GONE, whatsApp("pk", "us"));
        assertEquals(View.VISIBLE, whatsApp("us", "pk"));
        // An empty SIM country falls back to the network country.
        assertEquals(View.GONE, whatsApp("", "pk"));
        Locale locale = Locale.getDefault();
        try {
            // With both countries empty, the default locale's country decides: PK hides the row
            // and US shows it.
            Locale.setDefault(new Locale("ur", "PK"));
            assertEquals(View.GONE, whatsApp("", ""));
            Locale.setDefault(Locale.US);
            assertEquals(View.VISIBLE, whatsApp("", ""));
        } finally {
            // Restores the locale so later tests keep the same default.
            Locale.setDefault(locale);
        }
    }

    /**
     * Sets the shadow telephony countries, builds a new activity so that onCreate reads them, and
     * returns the row's visibility.
     */
    private static int whatsApp(String simCountry, String networkCountry) {
        Context app = ApplicationProvider.getApplicationContext();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso(simCountry);
        shadowOf(tm).setNetworkCountryIso(networkCountry);
        return Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.ll_whatsapp).getVisibility();
    }
}
