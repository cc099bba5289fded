/*
 * Runs the onboarding step where the user grants the overlay permission and, on Android 13 and
 * later, the notification permission. onCreate binds the layout and points every overlay control
 * at the system overlay settings screen. It points the notification controls at a runtime request
 * and starts a collector in the lifecycle scope. onResume writes the current overlay grant into
 * the view model's state and re-syncs the switches, because grants change outside the app.
 * Continue either marks onboarding done and restarts into the main screen for premium users, or
 * opens the upgrade screen.
 */
package com.prilanix.screendimmer.onboarding.permission;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.activities.MainActivity;
import com.prilanix.screendimmer.upgrade.UpgradeActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textview.MaterialTextView;

import unnamed.BaseActivity;
import unnamed.Coroutines;
import unnamed.Extensions;
import unnamed.Failures;
import unnamed.KotlinClasses;
import unnamed.LazyViewModel;
import unnamed.OverlayPermissionBinding;
import unnamed.OverlayPermissionViewModel;
import unnamed.OverlayStateCollector;
import unnamed.PermissionContract;
import unnamed.PermissionUtils;
import unnamed.PrefManager;
import unnamed.ResultCallbacks;
import unnamed.ResultLauncher;
import unnamed.StateCell;
import unnamed.ViewLookup;
import unnamed.ViewModelOwnerSupplier;

public final class OverlayPermissionActivity extends BaseActivity {

    /**
     * Read through getValue() in onResume to reach the overlay permission state cell; the three
     * suppliers are handed to LazyViewModel as given.
     */
    public final LazyViewModel viewModel;
    /**
     * Registered in the constructor, so it exists before any notification click can call launch
     * with POST_NOTIFICATIONS; results go to the ResultCallbacks passed here.
     */
    public final ResultLauncher notificationPermissionLauncher;

    /**
     * Assigned once in onCreate, and only after every required view is found; it stays null if the
     * lookup aborts.
     */
    public OverlayPermissionBinding binding;
    /**
     * Taken from the extra_from_settings intent extra, and false when the extra is absent.
     */
    public boolean openedFromSettings;

    public OverlayPermissionActivity() {
        ViewModelOwnerSupplier viewModelFactory = new ViewModelOwnerSupplier(this, 0);
        this.viewModel = new LazyViewModel(KotlinClasses.get(OverlayPermissionViewModel.class),
                new ViewModelOwnerSupplier(this, 1),
                viewModelFactory,
                new ViewModelOwnerSupplier(this, 2));

        notificationPermissionLauncher = registerForResult(new ResultCallbacks(29, this),
                new PermissionContract(1));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_overlay_permission, null, false);

        // Look up every view of the layout; the first missing one aborts with its resource name.
        int missingId;
        findViews:
        {
            // additionalPermsCard, buttonContainer and headerSection must exist, but they are only
            // checked and not stored in the binding.
            missingId = R.id.additionalPermsCard;
            if ((LinearLayout) ViewLookup.findChildById(root, R.id.additionalPermsCard) == null) {
                break findViews;
            }
            missingId = R.id.buttonContainer;
            if ((LinearLayout) ViewLookup.findChildById(root, R.id.buttonContainer) == null) {
                break findViews;
            }
            missingId = R.id.continueButton;
            MaterialButton continueButton = (MaterialButton) ViewLookup.findChildById(root, R.id.continueButton);
            if (continueButton == null) {
                break findViews;
            }
            missingId = R.id.headerSection;
            if ((LinearLayout) ViewLookup.findChildById(root, R.id.headerSection) == null) {
                break findViews;
            }
            missingId = R.id.howToEnableLink;
            MaterialTextView howToEnableLink = (MaterialTextView) ViewLookup.findChildById(root,
                    R.id.howToEnableLink);
            if (howToEnableLink == null) {
                break findViews;
            }
            missingId = R.id.notificationCard;
            LinearLayout notificationCard = (LinearLayout) ViewLookup.findChildById(root, R.id.notificationCard);
            if (notificationCard == null) {
                break findViews;
            }
            missingId = R.id.notificationDescription;
            MaterialTextView notificationDescription = (MaterialTextView) ViewLookup.findChildById(root,
                    R.id.notificationDescription);
            if (notificationDescription == null) {
                break findViews;
            }
            missingId = R.id.notificationSwitch;
            MaterialSwitch notificationSwitch = (MaterialSwitch) ViewLookup.findChildById(root,
                    R.id.notificationSwitch);
            if (notificationSwitch == null) {
                break findViews;
            }
            missingId = R.id.overlayCard;
            LinearLayout overlayCard = (LinearLayout) ViewLookup.findChildById(root, R.id.overlayCard);
            if (overlayCard == null) {
                break findViews;
            }
            missingId = R.id.overlaySwitch;
            MaterialSwitch overlaySwitch = (MaterialSwitch) ViewLookup.findChildById(root, R.id.overlaySwitch);
            if (overlaySwitch == null) {
                break findViews;
            }

            ConstraintLayout rootLayout = (ConstraintLayout) root;
            OverlayPermissionBinding views = new OverlayPermissionBinding();
            views.continueButton = continueButton;
            views.howToEnableLink = howToEnableLink;
            views.notificationCard = notificationCard;
            views.notificationDescription = notificationDescription;
            views.notificationSwitch = notificationSwitch;
            views.overlayCard = overlayCard;
            views.overlaySwitch = overlaySwitch;
            binding = views;
            setContentView(rootLayout);
        }
        // binding is assigned only at the end of the block, so null here means a break happened
        // and missingId names the absent view. Returning keeps the listeners below from touching a
        // null binding.
        if (binding == null) {
            Failures.raise("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
            return;
        }

        openedFromSettings = getIntent().getBooleanExtra("extra_from_settings", false);

        ((LinearLayout) binding.overlayCard).setOnClickListener(v -> openOverlaySettings());

        ((MaterialSwitch) binding.overlaySwitch).setOnClickListener(v -> openOverlaySettings());

        ((MaterialTextView) binding.howToEnableLink).setOnClickListener(v -> openOverlaySettings());

        ((LinearLayout) binding.notificationCard).setOnClickListener(v -> {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that,
            // or when it is already granted, a click does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (PermissionUtils.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        });

        ((MaterialSwitch) binding.notificationSwitch).setOnClickListener(v -> {
            // Same rule as the card. Tapping toggles the switch visually, but updateSwitches later
            // sets it back to the real grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (PermissionUtils.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        });

        ((MaterialButton) binding.continueButton).setOnClickListener(v -> completeOnboarding());

        // Starts OverlayStateCollector in the activity's lifecycle scope, then sets the switches
        // once so they are right before the first resume.
        Coroutines.launch(Extensions.lifecycleScope(this), null, null, new OverlayStateCollector(this, null, 1), 3);
        updateSwitches();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-checks the overlay grant on every resume, because the user changes it on the settings
        // screen opened by openOverlaySettings. The fresh value goes into the view model's state
        // cell, and the switches are re-read directly.
        OverlayPermissionViewModel state = (OverlayPermissionViewModel) viewModel.getValue();
        StateCell overlayState = state.overlayPermissionState;
        Boolean granted = Settings.canDrawOverlays(state.context);
        overlayState.setState(null, granted);
        updateSwitches();
    }

    /**
     * Sets each switch from the live grant, which undoes whatever state a click toggled it to.
     */
    public final void updateSwitches() {
        ((MaterialSwitch) binding.overlaySwitch).setChecked(Settings.canDrawOverlays(this));

        // Below API 33 notifications need no runtime grant, so the card is dimmed to half opacity,
        // the switch is disabled and shown checked, and the description says so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean granted = PermissionUtils.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
            ((MaterialSwitch) binding.notificationSwitch).setChecked(granted);
        } else {
            ((LinearLayout) binding.notificationCard).setAlpha(0.5f);
            ((MaterialSwitch) binding.notificationSwitch).setEnabled(false);
            ((MaterialTextView) binding.notificationDescription).setText(getString(R.string.notification_not_required));
            ((MaterialSwitch) binding.notificationSwitch).setChecked(true);
        }

        // Continue is enabled on every refresh, whatever either grant is.
        enableContinueButton();
    }

    /**
     * The package: URI points the system overlay screen at this app alone rather than at the list
     * of all apps.
     */
    public final void openOverlaySettings() {
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())
        );
        startActivity(intent);
    }

    /**
     * Alpha is set to 1 along with enabling, so the button also looks active.
     */
    public final void enableContinueButton() {
        ((MaterialButton) binding.continueButton).setEnabled(true);
        ((MaterialButton) binding.continueButton).setAlpha(1f);
    }

    public final void completeOnboarding() {
        // Only premium users finish onboarding here; the onboarding_completed_v1 flag is written
        // on this branch alone.
        if (PrefManager.isPremium()) {
            SharedPreferences.Editor editor = PrefManager.mPref.edit();
            editor.putBoolean("onboarding_completed_v1", true);
            // apply() writes to disk asynchronously, but the in-memory value is visible at once.
            editor.apply();

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK takes effect only with NEW_TASK. Together they drop the onboarding
            // screens, so Back from MainActivity does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // No finish() on this branch, so backing out of the upgrade screen returns to this
            // permission screen.
            Intent intent = new Intent(this, UpgradeActivity.class);
            intent.putExtra("extra_from_onboarding", true);
            startActivity(intent);
        }
    }

}
