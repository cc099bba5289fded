/*
 * Tests the upgrade screen and its billing flow, reaching the screen only by class name through
 * start(). Helpers click views, idle the main looper so that posted work and toasts finish, and
 * call public screen methods by name through reflection. The tests cover plan-card selection, the
 * results of subscribe and restore when no billing service answers, the onboarding skip, period
 * wording, and purchase outcomes. They also cover the preference keys that each plan grant sets.
 */
package com.prilanix.screendimmer.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.card.MaterialCardView;
import com.prilanix.screendimmer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.BillingResponse;
import unnamed.PlanType;
import unnamed.PrefManager;
import unnamed.PremiumStore;
import unnamed.PurchaseRecord;
import unnamed.PurchasesListener;

/** The screen is named, not linked: it enters the build with MainActivity, and until then these tests skip. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    /**
     * Kept as a string so the test needs no compile-time link; it is compared against the
     * component of the started intent.
     */
    private static final String MAIN = "com.prilanix.screendimmer.activities.MainActivity";

    /**
     * The intent gets its component from setClassName, so callers pass only extras. After setup(),
     * the main looper is idled so that work the screen posts at start has run. asSubclass throws
     * ClassCastException if the named class is not an Activity.
     */
    public static ActivityController<? extends Activity> start(String screen, Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent.setClassName(ApplicationProvider.getApplicationContext(), screen)).setup();
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            // assumeNoException throws an assumption failure, so the test is reported as skipped
            // and the return below is not reached.
            assumeNoException("left out of the build", e);
            return null;
        }
    }

    private static Activity open(boolean fromOnboarding) {
        // extra_from_onboarding decides whether Skip or Back is shown (see the first two tests).
        return start("com.prilanix.screendimmer.upgrade.UpgradeActivity", new Intent().putExtra("extra_from_onboarding", fromOnboarding)).get();
    }

    /**
     * getMethods lists only public methods, inherited ones included. The first method with a
     * matching name is invoked whatever its parameter types, so overloads are not told apart.
     * Failures from inside the method arrive wrapped in InvocationTargetException.
     */
    private static Object call(Activity activity, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : activity.getClass().getMethods()) {
            if (m.getName().equals(method)) return m.invoke(activity, args);
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * A selected card is recognised by its stroke width being exactly space_2dp in pixels.
     */
    private static boolean highlighted(Activity activity, int card) {
        return ((MaterialCardView) activity.findViewById(card)).getStrokeWidth() == activity.getResources().getDimensionPixelSize(R.dimen.space_2dp);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets handlers and toasts that the click posted run before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void assertToast(Activity activity, int message) {
        ShadowLooper.idleMainLooper();
        // Only the latest toast is compared, so earlier toasts in the same test do not matter.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static PurchaseRecord purchase(String product) throws Exception {
        // The Purchase constructor parses this JSON and can throw JSONException, hence throws
        // Exception. The literal "signature" goes with the purchase that the listener test below
        // expects to fail.
        return new PurchaseRecord(new Purchase("{\"productId\":\"" + product
                + "\",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature"));
    }

    private static BillingResponse response(int code) {
        // A BillingResult that carries only a response code, with no debug message.
        return new BillingResponse(BillingResult.newBuilder().setResponseCode(code).build());
    }

    @Test
    public void plansStayUnpaidWithoutBilling() {
        Activity activity = open(false);
        // The yearly plan is selected when the screen opens.
        assertTrue(highlighted(activity, R.id.cardYearly));
        assertFalse(highlighted(activity, R.id.cardMonthly) || highlighted(activity, R.id.cardLifetime));
        click(activity, R.id.cardMonthly);
        assertTrue(highlighted(activity, R.id.cardMonthly));
        assertFalse(highlighted(activity, R.id.cardYearly) || highlighted(activity, R.id.cardLifetime));
        click(activity, R.id.cardLifetime);
        assertTrue(highlighted(activity, R.id.cardLifetime));
        assertFalse(highlighted(activity, R.id.cardYearly) || highlighted(activity, R.id.cardMonthly));
        // Skip is hidden when the screen is not opened from onboarding.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSkip).getVisibility());

        assertTrue(activity.findViewById(R.id.btnSubscribe).isEnabled());
        click(activity, R.id.btnSubscribe);
        // Subscribe stays enabled, but with no billing service it only shows the
        // billing_unavailable toast and grants nothing.
        assertToast(activity, R.string.billing_unavailable);
        assertFalse(PrefManager.isPremium());

        click(activity, R.id.btnRestore);
        // The billing client retries its connection before it answers the queries.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertToast(activity, R.string.no_purchases_found);

        click(activity, R.id.btnBack);
        // Back finishes the screen instead of starting another one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipFromOnboardingOpensTheMainScreen() {
        Activity activity = open(true);
        // From onboarding, Back is hidden, the reverse of the Skip case above.
        assertEquals(View.GONE, activity.findViewById(R.id.btnBack).getVisibility());
        click(activity, R.id.btnSkip);
        assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Skipping also marks onboarding as completed in the preferences, without granting
        // premium.
        assertTrue(PrefManager.mPref.getBoolean("onboarding_completed_v1", false));
        assertFalse(PrefManager.isPremium());
    }

    @Test
    public void billingPeriodsInWords() throws Exception {
        Activity activity = open(false);
        // ISO 8601 periods become a count and a unit, singular for 1 (P1M gives "1 month") and
        // plural above 1 (P2W gives "2 weeks").
        assertEquals("1 month", call(activity, "formatBillingPeriod", "P1M"));
        assertEquals("1 year", call(activity, "formatBillingPeriod", "P1Y"));
        assertEquals("2 weeks", call(activity, "formatBillingPeriod", "P2W"));
        assertEquals("3 days", call(activity, "formatBillingPeriod", "P3D"));
    }

    @Test
    public void unverifiedOrCancelledPurchasesGrantNothing() throws Exception {
        Activity activity = open(false);
        PurchasesListener listener = (PurchasesListener) activity;
        // An OK response is still expected to end in purchase_failed for this purchase and grant
        // nothing.
        listener.onPurchasesUpdated(response(BillingResponseCode.OK), List.of(purchase("product_yearly")));
        assertToast(activity, R.string.purchase_failed);
        // A USER_CANCELED response arrives with a null list, which the listener must accept
        // without failing.
        listener.onPurchasesUpdated(response(BillingResponseCode.USER_CANCELED), null);
        assertToast(activity, R.string.purchase_cancelled);
        assertFalse(PrefManager.isPremium());
        // Neither outcome opens another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAcknowledgedPurchaseGrantsItsPlanAndOpensTheMainScreen() throws Exception {
        Activity activity = open(true);
        // Calls handlePurchase directly with a purchase already marked acknowledged, skipping the
        // listener path tested above.
        call(activity, "handlePurchase", purchase("product_one_time"), PlanType.LIFETIME);
        ShadowLooper.idleMainLooper();
        // A lifetime grant sets only the first key and not the second.
        assertTrue(PrefManager.mPref.getBoolean("fladjfaljr3l45j3l4", false));
        assertFalse(PrefManager.mPref.getBoolean("hlksghlk34h52k4l5h", false));
        assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing all preferences first means the asserts below see only what the monthly grant
        // writes, which is the second key alone.
        PrefManager.mPref.edit().clear().commit();
        PremiumStore.grant(PlanType.MONTHLY);
        assertTrue(PrefManager.mPref.getBoolean("hlksghlk34h52k4l5h", false));
        assertFalse(PrefManager.mPref.getBoolean("fladjfaljr3l45j3l4", false));
    }
}
