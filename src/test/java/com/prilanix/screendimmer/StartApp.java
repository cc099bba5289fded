/*
 * Drives the app from the command line as one Robolectric test. System properties are read first,
 * and preferences, permissions and broadcasts are all in place before the first screen opens, so
 * the app's startup code sees them. open builds each screen, the click loop acts on the current
 * screen and follows explicit starts, and show reports side effects and renders the final screen.
 * After each open, click and report, runServices drains the services the app queued. SERVICES
 * keeps one controller per service class and CONNECTED keeps the connections already served, so
 * repeated starts reach the same instance and each binding is answered once.
 */
package com.prilanix.screendimmer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs MyApplication, then the launcher activity or the one named
 * by -Dactivity, with -Dextras, through to resumed; follows the screens it opens (-Dfollow), clicks
 * the views named by -Dclick (an id, a text shown, or back) in turn, prints each screen's visible texts and saves a PNG.
 * -Dprefs presets preferences (not the purchase flags): key=b:true, key=i:3, key=f:0.5, key=l:0, key=s:text; -Doverlay=true
 * grants the overlay permission, -Dgrant=permission,... runtime permissions; -Dalarms=true fires the
 * alarms the app set; -Dbroadcast=action,... sends broadcasts to the app before the screen opens. Services the app starts are run as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Runs the whole session in a fixed order. A malformed prefs or extras entry, such as one
     * without "=" or with a value its parser rejects, throws before any screen opens.
     */
    @Test
    public void start() throws Exception {
        android.content.Context app = ApplicationProvider.getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String pref : list("prefs")) {
            String[] kv = pref.split("=", 2);
            if (PURCHASE_FLAGS.contains(kv[0])) { // only a purchase, or a test's own call, sets these
                System.out.println("== refused " + kv[0] + ": a purchase flag");
                continue;
            }
            // The type letter sits at index 0 and the value starts after the colon at index 2:
            // "count=i:3" splits into "count" and "i:3", giving putInt("count", 3).
            String v = kv[1].substring(2);
            // Any letter other than b, i, f or l, not only s, stores the value as a string.
            switch (kv[1].charAt(0)) {
                case 'b': editor.putBoolean(kv[0], Boolean.parseBoolean(v)); break;
                case 'i': editor.putInt(kv[0], Integer.parseInt(v)); break;
                case 'f': editor.putFloat(kv[0], Float.parseFloat(v)); break;
                case 'l': editor.putLong(kv[0], Long.parseLong(v)); break;
                default: editor.putString(kv[0], v);
            }
        }
        // commit() rather than apply(), so the values are written before any broadcast or screen
        // below reads them.
        editor.commit();
        // Boolean.getBoolean is true only for a property equal to "true", ignoring case; in every
        // other case the overlay permission is set to denied.
        ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("overlay"));
        // Without -Dgrant the list is empty and nothing is granted.
        shadowOf((android.app.Application) app).grantPermissions(list("grant"));
        // Each broadcast is limited to the app's own package, and the main looper is idled after
        // each one so its receivers finish before the next is sent.
        for (String action : list("broadcast")) {
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            ShadowLooper.idleMainLooper();
        }
        // Without -Dactivity the launcher intent is used. A name starting with "." is relative to
        // the package, so ".about.AboutActivity" becomes the package name followed by that suffix.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, name.startsWith(".") ? app.getPackageName() + name : name));
        // Only the exact strings "true" and "false" become boolean extras; every other value,
        // numbers included, is passed as a string.
        for (String extra : list("extras")) {
            String[] kv = extra.split("=", 2);
            if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        // The number of started screens to follow, 3 by default; each screen opened after a click
        // or in the final loop uses up one.
        int follow = Integer.getInteger("follow", 3);
        Activity activity = open(intent);
        // Screens left open under the current one, which Back pops.
        java.util.Deque<Activity> below = new java.util.ArrayDeque<>();
        for (String click : list("click")) {
            if (click.equals("back")) { // the Back key: when the screen finishes, the one below it shows again
                System.out.println("click back");
                activity.onBackPressed();
                ShadowLooper.idleMainLooper();
                // If the screen handles Back without finishing, it stays current. If nothing is
                // below it, the finished screen also stays current and is still shown.
                if (activity.isFinishing() && !below.isEmpty()) activity = below.pop();
                continue;
            }
            // getIdentifier returns 0 when no id resource has that name, and then the text search
            // is used instead.
            int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
            // The loop walks up from the match to the first clickable ancestor, because a label
            // inside a clickable row need not be clickable itself; the walk stops at the window
            // root, whose parent is not a View.
            View view = id != 0 ? activity.findViewById(id) : withText(activity.getWindow().getDecorView(), click);
            while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            System.out.println("click " + click + (view == null ? " (not on this screen)" : ""));
            if (view != null) view.performClick();
            ShadowLooper.idleMainLooper();
            // Services started by the click run before the next started screen is read.
            runServices();
            // getNextStartedActivity removes the intent it returns, so each start is seen once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent, one with no component, is only printed. For an explicit one, the
            // post-decrement compares before it subtracts: with follow at 1, the first start opens
            // and leaves 0, and the next is not opened and leaves -1.
            if (next != null && next.getComponent() == null) System.out.println("== started " + next);
            else if (next != null && follow-- > 0) {
                // A screen that finished while starting the next one is not kept for Back.
                if (!activity.isFinishing()) below.push(activity);
                activity = open(next);
            }
        }
        Intent next;
        // After the clicks, a screen that finished itself on the way to another screen is followed
        // while the budget lasts; a missing or implicit start ends the loop.
        while (follow-- > 0 && activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            activity = open(next);
        }
        // Reports and renders whichever screen is current, finished or not.
        show(activity);
    }

    /**
     * Keys that the prefs loop refuses to write.
     */
    private static final java.util.Set<String> PURCHASE_FLAGS = java.util.Set.of("fladjfaljr3l45j3l4", "hlvcnytc58y77k9r2m");

    /**
     * One controller per service class name, kept across calls so a service is created once and
     * later starts and binds reach the same instance.
     */
    private static final java.util.Map<String, ServiceController<? extends Service>> SERVICES = new java.util.HashMap<>();

    /**
     * Connections already handed a binder, so each binding is answered only once.
     */
    private static final java.util.List<ServiceConnection> CONNECTED = new java.util.ArrayList<>();

    /**
     * Runs the services the app started or bound, as Android would: created once, then each start
     * delivered, and each new binding handed the service's binder. Robolectric lists a bindService
     * intent among the starts: an intent without action, while a new binding waits, is its bind.
     */
    private static void runServices() {
        android.app.Application app = ApplicationProvider.getApplicationContext();
        // Every connection currently bound through the application, old and new.
        java.util.List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // Forgets connections that have since been unbound, so a later bind with the same object
        // counts as new.
        CONNECTED.retainAll(bound);
        java.util.Deque<ServiceConnection> binds = new java.util.ArrayDeque<>(bound);
        // What remains are the bindings still waiting for their binder, answered in the order the
        // shadow lists them.
        binds.removeAll(CONNECTED);
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // An intent without action counts as a bind only while a binding waits; otherwise it
            // is delivered as a start with a null action.
            ServiceConnection bind = intent.getAction() == null ? binds.poll() : null;
            System.out.println("== service " + name + " " + (bind != null ? "bound" : intent.getAction()));
            ServiceController<? extends Service> controller = SERVICES.get(name);
            try {
                if (controller == null) {
                    // The service class is loaded by the component's class name; a class that is
                    // not a Service makes asSubclass throw ClassCastException.
                    SERVICES.put(name, controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (bind != null) {
                CONNECTED.add(bind);
                bind.onServiceConnected(intent.getComponent(), controller.get().onBind(intent));
            } else {
                // Each start is delivered with its own intent. The start id passed is the number
                // of service classes created so far, not a count per service.
                controller.withIntent(intent).startCommand(0, SERVICES.size());
            }
            // Work the service posts runs before the next queued intent is read, and that work may
            // queue more intents.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Opens the explicit intent's activity and returns it. The class must be on the test
     * classpath, or the run fails with its name.
     */
    private static Activity open(Intent intent) {
        System.out.println("== open " + intent.getComponent().getClassName() + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("not built yet: " + intent.getComponent().getClassName());
        }
        // setup() drives the activity through create, start, post-create, resume and becoming
        // visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs what the lifecycle callbacks posted to the main looper before the activity is
        // inspected.
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        // A screen that finishes during setup is marked in the output and still returned, so the
        // caller can follow the start it made.
        if (activity.isFinishing()) System.out.println("(finishing)");
        runServices();
        return activity;
    }

    /**
     * Reports alarms (fired if asked), the latest toast, notifications and overlay windows, then
     * prints the screen's texts and saves the PNG.
     */
    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        runServices();
        android.app.AlarmManager alarms = activity.getSystemService(android.app.AlarmManager.class);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            System.out.println("== alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + ", every " + alarm.getIntervalMs() / 60000 + " min");
            if (Boolean.getBoolean("alarms")) {
                // the user has left the app by the time the alarm goes off
                android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                        activity.getPackageName(), android.os.Process.myPid(), null);
                // IMPORTANCE_CACHED makes the app's process look backgrounded to any code that
                // reads running processes from ActivityManager when the alarm fires.
                process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                shadowOf(activity.getSystemService(android.app.ActivityManager.class)).setProcesses(java.util.List.of(process));
                // Sends the alarm's PendingIntent as the system would at its trigger time, then
                // idles so whatever it targets runs.
                alarm.operation.send();
                ShadowLooper.idleMainLooper();
                System.out.println("== alarm fired");
            }
        }
        System.out.println("== screen " + activity.getClass().getName());
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("== latest toast: " + toast);
        android.app.NotificationManager notifications = activity.getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("== notification " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        // The window manager shadow lists every view added to it, the activity's own window among
        // them, so only overlay-type windows are reported.
        Object windows = org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(android.view.WindowManager.class));
        for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) windows).getViews()) {
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            if (lp.type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                // The colour prints as eight hex digits with alpha first, so opaque black shows as
                // #FF000000; a background that is not a ColorDrawable prints as "-".
                System.out.println("== overlay window alpha " + lp.alpha + ", colour " + (window.getBackground() instanceof android.graphics.drawable.ColorDrawable
                        ? String.format("#%08X", ((android.graphics.drawable.ColorDrawable) window.getBackground()).getColor()) : "-"));
            }
        }
        // The decor view is laid out at a fixed 1080 by 2200 pixels, so the text walk and the PNG
        // both use that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        texts(root, "");
        Bitmap bitmap = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // -Dpng picks the output path; the default lies under target, which must exist for
        // FileOutputStream to open it.
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png);
    }

    /**
     * Prints each non-empty TextView in a depth-first walk, with its resource entry name in
     * brackets.
     */
    private static void texts(View view, String indent) {
        // A hidden or zero-size view ends the walk there, so nothing below it is printed either.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Unset ids are not above 0, and ids from View.generateViewId have no package byte in
            // their top eight bits; both print as [], so only resource ids are looked up.
            String id = view.getId() > 0 && (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + "[" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static View withText(View view, String text) {
        // the whole text, or its first line (a tile's "Ocean" above "Premium")
        if (view instanceof TextView && ((TextView) view).getText().toString().split("\n")[0].equals(text)) return view;
        // Searches the children in order, depth first, and returns the first match. Visibility is
        // not checked, so a hidden view can be found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads a comma-separated property; an unset or blank property gives an empty array. Items are
     * not trimmed, so "a, b" gives "a" and " b".
     */
    private static String[] list(String property) {
        String value = System.getProperty(property, "").trim();
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
