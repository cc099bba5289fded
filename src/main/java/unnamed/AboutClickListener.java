package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.activities.about.AboutActivity;

/**
 * Opens what an About row names. row: 0 rate on Google Play, 1 report bugs, 2 privacy policy,
 * 3 licences, 4 developer page, 5 follow us, 6 WhatsApp, 7 Ampere Flow, 8 Equalizer.
 */
public final class AboutClickListener implements View.OnClickListener {
    /** Each row's address (strings_about.xml), by row; the store page takes this app's package. */
    private static final int[] ADDRESSES = {
            R.string.about_url_rate, R.string.about_url_report_bugs, R.string.about_url_privacy_policy,
            R.string.about_url_licenses, R.string.about_url_developer_page, R.string.about_url_follow_us,
            R.string.about_url_whatsapp, R.string.about_url_ampere_flow, R.string.about_url_equalizer};

    private final AboutActivity activity;
    private final int row;

    public AboutClickListener(AboutActivity activity, int row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        Uri address = Uri.parse(activity.getString(ADDRESSES[row], activity.getPackageName()));
        // The bug report is an e-mail (mailto:); every other row is a page to view.
        activity.startActivity(new Intent(row == 1 ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, address));
    }
}
