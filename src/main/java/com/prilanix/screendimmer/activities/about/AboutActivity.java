/*
 * Builds the About screen and attaches a click handler to each of its rows. onCreate inflates the
 * layout and looks up every required view in turn, stopping with an error that names the first one
 * it cannot find. If all are present, it stores them in an AboutViews holder, installs the toolbar
 * as the action bar with an Up arrow, and calls setupViews. setupViews gives each row an
 * AboutClickListener with its own integer, writes the version text, and shows or hides the
 * whatsappLayout row based on a two-letter country code.
 */
package com.prilanix.screendimmer.activities.about;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.prilanix.screendimmer.R;

import java.util.Locale;

import unnamed.AboutClickListener;
import unnamed.AboutViews;
import unnamed.CompatActivity;
import unnamed.CrashReporter;
import unnamed.ViewErrors;
import unnamed.ViewFinder;

public final class AboutActivity extends CompatActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Assigned once in onCreate, and only after every required view has been found. If a view is
     * missing, it stays null, which is why setupViews returns early on null.
     */
    public AboutViews aboutViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize view bindings
        View rootView = getLayoutInflater().inflate(R.layout.activity_about, null, false);
        // index always holds the ID of the view being looked up. When a lookup returns null, the
        // error at the end names that ID; for example, a missing developer_page leaves index at
        // R.id.developer_page.
        int index = R.id.ampere_flow_layout;
        LinearLayout ampereFlowLayout = (LinearLayout) ViewFinder.findChildView(rootView, R.id.ampere_flow_layout);
        if (ampereFlowLayout != null) {
            index = R.id.developer_page;
            LinearLayout developerPage = (LinearLayout) ViewFinder.findChildView(rootView, R.id.developer_page);
            if (developerPage != null) {
                index = R.id.equalizer_layout;
                LinearLayout equalizerLayout = (LinearLayout) ViewFinder.findChildView(rootView, R.id.equalizer_layout);
                if (equalizerLayout != null) {
                    index = R.id.follow_us_layout;
                    LinearLayout followUsLayout = (LinearLayout) ViewFinder.findChildView(rootView, R.id.follow_us_layout);
                    if (followUsLayout != null) {
                        index = R.id.licenses;
                        LinearLayout licenses = (LinearLayout) ViewFinder.findChildView(rootView, R.id.licenses);
                        if (licenses != null) {
                            index = R.id.ll_whatsapp;
                            LinearLayout whatsappLayout = (LinearLayout) ViewFinder.findChildView(rootView, R.id.ll_whatsapp);
                            if (whatsappLayout != null) {
                                index = R.id.playback_logo;
                                ImageView playbackLogo = (ImageView) ViewFinder.findChildView(rootView, R.id.playback_logo);
                                if (playbackLogo != null) {
                                    index = R.id.privacy_policy;
                                    LinearLayout privacyPolicy = (LinearLayout) ViewFinder.findChildView(rootView, R.id.privacy_policy);
                                    if (privacyPolicy != null) {
                                        index = R.id.rate_on_google_play;
                                        LinearLayout rateOnGooglePlay = (LinearLayout) ViewFinder.findChildView(rootView, R.id.rate_on_google_play);
                                        if (rateOnGooglePlay != null) {
                                            index = R.id.report_bugs;
                                            LinearLayout reportBugs = (LinearLayout) ViewFinder.findChildView(rootView, R.id.report_bugs);
                                            if (reportBugs != null) {
                                                index = R.id.toolbar;
                                                // The toolbar and the version row must both be
                                                // present, but neither is stored in AboutViews. The
                                                // toolbar is fetched again after setContentView.
                                                Toolbar toolbar = (Toolbar) ViewFinder.findChildView(rootView, R.id.toolbar);
                                                if (toolbar != null) {
                                                    index = R.id.version;
                                                    LinearLayout version = (LinearLayout) ViewFinder.findChildView(rootView, R.id.version);
                                                    if (version != null) {
                                                        index = R.id.version_tv;
                                                        TextView versionTv = (TextView) ViewFinder.findChildView(rootView, R.id.version_tv);
                                                        if (versionTv != null) {
                                                            // The cast assumes the root of activity_about is a
                                                            // LinearLayout; any other root type throws
                                                            // ClassCastException here.
                                                            LinearLayout root = (LinearLayout) rootView;
                                                            AboutViews views = new AboutViews();
                                                            views.ampereFlowLayout = ampereFlowLayout;
                                                            views.developerPage = developerPage;
                                                            views.equalizerLayout = equalizerLayout;
                                                            views.followUsLayout = followUsLayout;
                                                            views.licenses = licenses;
                                                            views.whatsappLayout = whatsappLayout;
                                                            views.privacyPolicy = privacyPolicy;
                                                            views.rateOnGooglePlay = rateOnGooglePlay;
                                                            views.reportBugs = reportBugs;
                                                            views.versionText = versionTv;
                                                            aboutViews = views;

                                                            // setContentView must run before findViewById,
                                                            // because before this call the lookup has no content
                                                            // view to search.
                                                            setContentView(root);
                                                            Toolbar toolbarView = findViewById(R.id.toolbar);
                                                            toolbarView.setTitle(getString(R.string.about));
                                                            setSupportActionBar(toolbarView);

                                                            ActionBar actionBar = getSupportActionBar();
                                                            if (actionBar != null) {
                                                                actionBar.setDisplayHomeAsUpEnabled(true);
                                                            }

                                                            // Runs only after aboutViews has been assigned, so
                                                            // setupViews sees the views found above.
                                                            setupViews();
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups above returned null. setupViews is then
        // never called.
        ViewErrors.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(index)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this activity when the Up arrow is pressed, and reports the event as handled by
        // returning true.
        finish();
        return true;
    }

    private void setupViews() {
        // Guards against the case where onCreate failed to find every view and left aboutViews
        // null.
        if (aboutViews == null) return;
        final LinearLayout llWhatsapp = (LinearLayout) aboutViews.whatsappLayout;
        LinearLayout rateOnGooglePlay = (LinearLayout) aboutViews.rateOnGooglePlay;
        LinearLayout reportBugs = (LinearLayout) aboutViews.reportBugs;
        LinearLayout privacyPolicy = (LinearLayout) aboutViews.privacyPolicy;
        LinearLayout licenses = (LinearLayout) aboutViews.licenses;
        TextView versionTv = (TextView) aboutViews.versionText;
        LinearLayout developerPage = (LinearLayout) aboutViews.developerPage;
        LinearLayout followUs = (LinearLayout) aboutViews.followUsLayout;
        LinearLayout ampereFlowLayout = (LinearLayout) aboutViews.ampereFlowLayout;
        LinearLayout equalizerLayout = (LinearLayout) aboutViews.equalizerLayout;

        // Set click listeners
        rateOnGooglePlay.setOnClickListener(new AboutClickListener(this, 0));
        // Each row gets its own AboutClickListener, told apart by an integer from 0 to 8. What
        // each integer does is decided inside AboutClickListener.
        reportBugs.setOnClickListener(new AboutClickListener(this, 1));
        privacyPolicy.setOnClickListener(new AboutClickListener(this, 2));
        licenses.setOnClickListener(new AboutClickListener(this, 3));

        // Show the app version
        versionTv.setText("1.4.5");

        developerPage.setOnClickListener(new AboutClickListener(this, 4));

        followUs.setOnClickListener(new AboutClickListener(this, 5));

        llWhatsapp.setOnClickListener(new AboutClickListener(this, 6));

        ampereFlowLayout.setOnClickListener(new AboutClickListener(this, 7));

        equalizerLayout.setOnClickListener(new AboutClickListener(this, 8));

        // Country code from the SIM, then the network (not on CDMA), then the default locale
        boolean hideWhatsapp = false;
        // code stays null until a source gives a usable value. SIM and network values count only
        // when they are exactly two characters long.
        String code = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            // A SIM ISO code of any length other than two is skipped, and the network code is
            // tried instead.
            if (simCountry != null && simCountry.length() == 2) {
                code = simCountry.toUpperCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    code = networkCountry.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
            // Any failure while reading telephony state, such as the service being unavailable, is
            // reported and does not stop setup. code keeps whatever it held before the exception,
            // and if it is still null the locale decides.
            CrashReporter.getInstance().recordException(e);
        }
        // Uses the default locale's country only when neither telephony source produced a code.
        if (code == null) {
            String country = Locale.getDefault().getCountry();
            if (country != null) code = country.toUpperCase(Locale.US);
        }

        // Only the exact upper-case code PK sets the flag. Every other code, and null, leaves the
        // row visible.
        if ("PK".equals(code)) {
            hideWhatsapp = true;
        } else {
            hideWhatsapp = false;
        }

        // Visibility is set on both branches, so the row's state never depends on what the layout
        // declared.
        if (hideWhatsapp) {
            llWhatsapp.setVisibility(View.GONE);
        } else {
            llWhatsapp.setVisibility(View.VISIBLE);
        }
    }
}
