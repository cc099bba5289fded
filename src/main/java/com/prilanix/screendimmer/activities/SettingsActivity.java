/*
 * Shows a toolbar over a fragment container and, while the screen is visible, binds to
 * ScreenDimmerService if that service is already running. onCreate makes sure the shared
 * PrefManager.mPref handle exists, then builds the view binding by hand. onStart binds only when
 * ServiceUtils reports the service as running, and onStop unbinds and clears service and isBound.
 * No method of this class sets isBound to true, so unbinding in onStop depends on the connection
 * object updating it.
 */
package com.prilanix.screendimmer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.viewbinding.ViewBindings;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.utils.ScreenDimmerService;
import com.google.android.material.appbar.MaterialToolbar;

import unnamed.ActivitySettingsBinding;
import unnamed.BoundServiceConnection;
import unnamed.PrefManager;
import unnamed.ServiceUtils;

public final class SettingsActivity extends AppCompatActivity {

    public ActivitySettingsBinding binding;

    public ScreenDimmerService service;
    public boolean isBound = false;

    /**
     * One connection object serves the activity's whole life, because unbindService must receive
     * the same object that was passed to bindService.
     */
    public final BoundServiceConnection serviceConnection = new BoundServiceConnection(1, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Repeats the application's lazy fill; whichever handle was stored first is kept.
        if (PrefManager.mPref == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PrefManager.mPref = preferences;
        }

        View root = getLayoutInflater().inflate(R.layout.activity_settings, null, false);
        int id = R.id.fragment_container;
        // fragment_container is only checked for presence; the binding keeps just the root and the
        // toolbar.
        if (ViewBindings.findChildViewById(root, id) != null) {
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(root, id);
            if (toolbar != null) {
                ConstraintLayout layout = (ConstraintLayout) root;
                binding = new ActivitySettingsBinding(layout, toolbar);
                setContentView(layout);

                binding.toolbar.setNavigationOnClickListener(v -> finish());
                return;
            }
        }
        // A required view is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Binding only when the service is already running stops BIND_AUTO_CREATE from creating a
        // stopped service just because this screen was opened.
        if (ServiceUtils.isServiceRunning(this)) {
            Intent intent = new Intent(this, ScreenDimmerService.class);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }


    @Override
    public final void onStop() {
        super.onStop();
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the isBound guard, which is reset together with the service reference.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
            service = null;
        }
    }
}
