/*
 * Runs once when the application process is created. It fills the shared PrefManager.mPref
 * preferences handle if nothing has set it yet, then runs StartupInitializer. Next it sets up an
 * aq0 instance obtained through op0 and o72, starts the ads SDK, and finally forces night mode.
 * The aq0 setup and the ads setup each sit in their own try block, so an exception in one is
 * handed to pp0 and the later steps still run.
 */
package com.prilanix.screendimmer;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

import unnamed.AppLifecycleHandler;
import unnamed.PrefManager;
import unnamed.StartupInitializer;
import unnamed.aq0;
import unnamed.gq0;
import unnamed.o72;
import unnamed.op0;
import unnamed.pp0;
import unnamed.zy;

public class MyApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        // The null check keeps a handle that is already present, so whichever caller fills mPref
        // first wins, and later checks such as the one in SettingsActivity reuse it.
        if (PrefManager.mPref == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PrefManager.mPref = preferences;
        }
        // Called only after mPref is guaranteed to be non-null.
        StartupInitializer.init(this);

        try {
            aq0 remoteConfig = ((o72) op0.c().b(o72.class)).a();
            gq0 settingsBuilder = new gq0();
            settingsBuilder.x = 3600L;
            gq0 settings = new gq0();
            settings.x = settingsBuilder.x;

            Executor executor = remoteConfig.c;
            // The gq0 handed to zy is a second instance that carries the same 3600 value.
            // Tasks.call returns at once and runs the task on the executor stored in the aq0
            // instance, so onCreate does not wait for it.
            Tasks.call(executor, new zy(remoteConfig, 3, settings));

            remoteConfig.d();

            remoteConfig.a();
        } catch (Exception ex) {
            // Any exception from the lines above ends up here instead of aborting onCreate.
            pp0.a().b(ex);
        }

        try {
            // Passing null registers no completion listener, so nothing here waits for the ads SDK
            // to finish starting.
            MobileAds.initialize(this, null);
            SharedPreferences preferences = PrefManager.mPref;
            preferences.getBoolean("fladjfaljr3l45j3l4", false);
            // Never taken: the stored flags are read but their values are not used.
            if (1 == 0) {
                SharedPreferences storedPreferences = PrefManager.mPref;
                storedPreferences.getBoolean("hlksghlk34h52k4l5h", false);
                if (1 == 0) {
                    AppLifecycleHandler lifecycleHandler = new AppLifecycleHandler();
                    lifecycleHandler.application = this;

                    registerActivityLifecycleCallbacks(lifecycleHandler);
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleHandler);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pp0.a().b(e);
        }

        // Switch to night mode (2); AppCompat applies it to every live delegate when it changes.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }
}
