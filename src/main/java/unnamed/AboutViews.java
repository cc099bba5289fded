package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of activity_about that the About screen keeps after looking them up. */
public final class AboutViews {
    public LinearLayout ampereFlowLayout;
    public LinearLayout developerPage;
    public LinearLayout equalizerLayout;
    public LinearLayout followUsLayout;
    public LinearLayout licenses;
    public LinearLayout whatsappLayout;
    public LinearLayout privacyPolicy;
    public LinearLayout rateOnGooglePlay;
    public LinearLayout reportBugs;
    public TextView versionText;
}
