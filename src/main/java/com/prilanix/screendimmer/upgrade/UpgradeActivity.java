/*
 * Runs a purchase screen offering three plan cards (yearly, monthly and one-time) and connects it
 * to a billing connection. onCreate binds the views by hand and shows either skip or back
 * depending on the onboarding extra. It then builds and connects the billing client with this
 * activity as its purchases listener, attaches click listeners, starts a state collector on the
 * lifecycle scope, and preselects the yearly plan. selectPlan stores the chosen product id in the
 * view model, restyles the cards and relabels the subscribe button from the loaded product
 * details. onPurchasesUpdated checks each purchased record's signature and sends it to
 * handlePurchase, or posts a cancel or failure state. binding and billingClient are assigned only
 * in onCreate, and every later read throws through the lateinit check if they are still null.
 */
package com.prilanix.screendimmer.upgrade;

import android.content.Intent;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.icu.util.TimeUnit;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.activities.MainActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AcknowledgeCallback;
import unnamed.AcknowledgeParams;
import unnamed.ActivitySetup;
import unnamed.ActivityUpgradeBinding;
import unnamed.BaseActivity;
import unnamed.BillingClientBuilder;
import unnamed.BillingConnection;
import unnamed.BillingResponse;
import unnamed.BillingSetupCallback;
import unnamed.BindingErrors;
import unnamed.CoroutineLaunch;
import unnamed.GroupValueList;
import unnamed.InsetsCompat;
import unnamed.InsetsPaddingListener;
import unnamed.KotlinClasses;
import unnamed.LateinitChecks;
import unnamed.LazyViewModel;
import unnamed.LifecycleScopes;
import unnamed.Lists;
import unnamed.MutableValueFlow;
import unnamed.PlanDetails;
import unnamed.PlanSupport;
import unnamed.PlanType;
import unnamed.PremiumStore;
import unnamed.PurchaseCancelled;
import unnamed.PurchaseCompleted;
import unnamed.PurchaseFailed;
import unnamed.PurchaseRecord;
import unnamed.PurchaseVerifier;
import unnamed.PurchasesListener;
import unnamed.RegexMatchResult;
import unnamed.Requirements;
import unnamed.ThemeColors;
import unnamed.UpgradeClickListener;
import unnamed.UpgradeStateCollector;
import unnamed.UpgradeViewModel;
import unnamed.ValuePair;
import unnamed.ViewCompatRegistry;
import unnamed.ViewFinder;
import unnamed.ViewModelProducer;

public final class UpgradeActivity extends BaseActivity implements PurchasesListener {
	public static final int DEFAULT_VALUE;
	/**
	 * Assigned once in onCreate, and only after every required child view is found; each reader
	 * null-checks it and throws via LateinitChecks rather than returning early.
	 */
	public ActivityUpgradeBinding binding;
	/**
	 * Built and connected in onCreate and closed in onDestroy; acknowledgements in handlePurchase
	 * go through this same connection.
	 */
	public BillingConnection billingClient;
	/**
	 * Read from the "extra_from_onboarding" intent boolean, which defaults to false when the extra
	 * is absent.
	 */
	public boolean fromOnboarding;
	public final LazyViewModel viewModelDelegate;

	static {
		DEFAULT_VALUE = 0;
	}

	public UpgradeActivity() {
		ViewModelProducer factoryProducer = new ViewModelProducer(this, 0);
		this.viewModelDelegate = new LazyViewModel(KotlinClasses.of(UpgradeViewModel.class), new ViewModelProducer(this, 1), factoryProducer, new ViewModelProducer(this, 2));
	}

	// Turns an ISO-8601 billing period such as "P1M" into localized text.
	public final String formatBillingPeriod(String str) {
		// A null or empty period yields "", and text the pattern cannot match is returned
		// unchanged.
		if (str != null && str.length() != 0) {
			// Only one component is captured, and find searches anywhere in the text, so "P1Y2M"
			// matches just "P1Y" and formats as one year, with the month part ignored.
			Pattern pattern = Pattern.compile("P(?:(\\d+)D|(\\d+)W|(\\d+)M|(\\d+)Y)");
			pattern.getClass();
			Matcher matcher = pattern.matcher(str);
			matcher.getClass();
			RegexMatchResult match = !matcher.find(0) ? null : new RegexMatchResult(matcher, str);
			if (match != null) {
				ValuePair period;
				// The groups are tested in the order D, W, M, Y, and the first one with non-empty
				// text picks the unit; for "P3M" groups 1 and 2 are empty and group 3 holds "3".
				if (((CharSequence) ((GroupValueList) match.groupValues()).get(1)).length() > 0) {
					Object obj = ((GroupValueList) match.groupValues()).get(1);
					TimeUnit timeUnit = MeasureUnit.DAY;
					period = new ValuePair(obj, timeUnit);
				} else if (((CharSequence) ((GroupValueList) match.groupValues()).get(2)).length() > 0) {
					Object obj = ((GroupValueList) match.groupValues()).get(2);
					TimeUnit timeUnit = MeasureUnit.WEEK;
					period = new ValuePair(obj, timeUnit);
				} else if (((CharSequence) ((GroupValueList) match.groupValues()).get(3)).length() > 0) {
					Object obj = ((GroupValueList) match.groupValues()).get(3);
					TimeUnit timeUnit = MeasureUnit.MONTH;
					period = new ValuePair(obj, timeUnit);
				} else if (((CharSequence) ((GroupValueList) match.groupValues()).get(4)).length() <= 0) {
					return str;
				} else {
					Object obj = ((GroupValueList) match.groupValues()).get(4);
					TimeUnit timeUnit = MeasureUnit.YEAR;
					period = new ValuePair(obj, timeUnit);
				}
				String str2 = (String) period.first;
				TimeUnit timeUnit2 = (TimeUnit) period.second;
				// Uses the first locale of the current configuration with WIDE width, so an
				// English locale turns "P3M" into "3 months" rather than an abbreviated form.
				MeasureFormat instance = MeasureFormat.getInstance(getResources().getConfiguration().getLocales().get(0), MeasureFormat.FormatWidth.WIDE);
				// Integer.parseInt throws NumberFormatException when the digits exceed the int
				// range, e.g. "P9999999999D".
				Measure measure = new Measure(Integer.valueOf(Integer.parseInt(str2)), timeUnit2);
				String format = instance.format(measure);
				format.getClass();
				return format;
			}
			return str;
		}
		return "";
	}

	/**
	 * Each call goes through the delegate instead of caching the view model in a field.
	 */
	public final UpgradeViewModel getViewModel() {
		return (UpgradeViewModel) viewModelDelegate.getValue();
	}

	public final void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK with CLEAR_TASK empties the task, so pressing back from the main screen cannot
		// return here; finish() also ends this activity right away.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * str must be non-null because it is compared with equals. An id other than the three product
	 * ids is still stored, but all three cards then get the unselected style.
	 */
	public final void selectPlan(String str) {
		MutableValueFlow selectedFlow = getViewModel().selectedPlanFlow;
		selectedFlow.getClass();
		selectedFlow.updateState((Object) null, str);
		// A theme attribute that does not resolve falls back to 0, which Android treats as a fully
		// transparent color.
		Integer i = ThemeColors.resolveColor(this, R.attr.colorPrimary);
		int intValue = i != null ? i.intValue() : 0;
		Integer i2 = ThemeColors.resolveColor(this, R.attr.colorOutlineVariant);
		int intValue2 = i2 != null ? i2.intValue() : 0;
		Integer i3 = ThemeColors.resolveColor(this, R.attr.colorPrimaryContainer);
		int intValue3 = i3 != null ? i3.intValue() : 0;
		Integer i4 = ThemeColors.resolveColor(this, R.attr.colorSurfaceContainer);
		int intValue4 = i4 != null ? i4.intValue() : 0;
		ActivityUpgradeBinding yearlyBinding = binding;
		if (yearlyBinding == null) {
			LateinitChecks.throwUninitialized("binding");
			throw null;
		}
		// Each card is paired with whether its product id equals str, so at most one card is
		// marked as selected.
		ValuePair yearlyPair = new ValuePair(yearlyBinding.cardYearly, Boolean.valueOf(str.equals("product_yearly")));
		ActivityUpgradeBinding monthlyBinding = binding;
		if (monthlyBinding == null) {
			LateinitChecks.throwUninitialized("binding");
			throw null;
		}
		ValuePair monthlyPair = new ValuePair(monthlyBinding.cardMonthly, Boolean.valueOf(str.equals("product_monthly")));
		ActivityUpgradeBinding lifetimeBinding = binding;
		if (lifetimeBinding == null) {
			LateinitChecks.throwUninitialized("binding");
			throw null;
		}
		for (ValuePair pair : (List<ValuePair>) Lists.asList(new ValuePair[]{yearlyPair, monthlyPair, new ValuePair(lifetimeBinding.cardLifetime, Boolean.valueOf(str.equals("product_one_time")))})) {
			Object obj = pair.first;
			obj.getClass();
			MaterialCardView materialCardView = (MaterialCardView) obj;
			boolean booleanValue = ((Boolean) pair.second).booleanValue();
			// A selected card gets the primary stroke, a 2dp width and a primary-container
			// background; the others get the outline-variant stroke, a 1dp width and a
			// surface-container background.
			materialCardView.setStrokeColor(booleanValue ? intValue : intValue2);
			materialCardView.setStrokeWidth(getResources().getDimensionPixelSize(booleanValue ? R.dimen.space_2dp : R.dimen.space_1dp));
			materialCardView.setCardBackgroundColor(booleanValue ? intValue3 : intValue4);
		}
		// Runs after the flow update so the button text matches the newly chosen plan.
		updateSubscribeButton();
	}

	public final void updateSubscribeButton() {
		// Looks up the details for the currently selected product id; when they are not loaded yet
		// the lookup gives null and the button keeps its current text.
		PlanDetails details = (PlanDetails) getViewModel().productDetails.get(getViewModel().selectedPlan.source.getValue());
		if (details != null) {
			ActivityUpgradeBinding currentBinding = binding;
			if (currentBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			TextView textView = currentBinding.btnSubscribe;
			String str = details.freeTrialPeriod;
			String str2 = details.formattedPrice;
			String string;
			// A non-empty trial period takes priority over price, so a plan that offers a trial
			// shows the free-trial label whatever it costs.
			if (str != null && str.length() != 0) {
				string = getString(R.string.start_free_trial);
			} else if (details.productId.equals("product_one_time")) {
				string = getString(R.string.buy_for, str2);
			} else {
				string = getString(R.string.subscribe_for, str2);
			}
			textView.setText(string);
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Inflated with no parent and not attached; the root is installed later through
		// setContentView once the binding has been built.
		View view = getLayoutInflater().inflate(R.layout.activity_upgrade, null, false);
		int id;
		// Binds the views by hand; the first missing one is reported below.
		findViews: {
			// id always holds the last looked-up resource, so when a lookup returns null and
			// breaks out, the error below names exactly the view that was missing.
			id = R.id.btnBack;
			ImageButton btnBack = (ImageButton) ViewFinder.findChildViewById(view, id);
			if (btnBack == null) break findViews;
			id = R.id.btnRestore;
			MaterialButton btnRestore = (MaterialButton) ViewFinder.findChildViewById(view, id);
			if (btnRestore == null) break findViews;
			id = R.id.btnSkip;
			MaterialButton btnSkip = (MaterialButton) ViewFinder.findChildViewById(view, id);
			if (btnSkip == null) break findViews;
			id = R.id.btnSubscribe;
			MaterialButton btnSubscribe = (MaterialButton) ViewFinder.findChildViewById(view, id);
			if (btnSubscribe == null) break findViews;
			id = R.id.cardLifetime;
			MaterialCardView cardLifetime = (MaterialCardView) ViewFinder.findChildViewById(view, id);
			if (cardLifetime == null) break findViews;
			id = R.id.cardMonthly;
			MaterialCardView cardMonthly = (MaterialCardView) ViewFinder.findChildViewById(view, id);
			if (cardMonthly == null) break findViews;
			id = R.id.cardYearly;
			MaterialCardView cardYearly = (MaterialCardView) ViewFinder.findChildViewById(view, id);
			if (cardYearly == null) break findViews;
			id = R.id.headerLayout;
			LinearLayout headerLayout = (LinearLayout) ViewFinder.findChildViewById(view, id);
			if (headerLayout == null) break findViews;
			id = R.id.shimmerLayout;
			ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) ViewFinder.findChildViewById(view, id);
			if (shimmerLayout == null) break findViews;
			id = R.id.subscriptionOptions;
			LinearLayout subscriptionOptions = (LinearLayout) ViewFinder.findChildViewById(view, id);
			if (subscriptionOptions == null) break findViews;
			id = R.id.tvLifetimePrice;
			TextView tvLifetimePrice = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvLifetimePrice == null) break findViews;
			id = R.id.tvLifetimeStrikethrough;
			TextView tvLifetimeStrikethrough = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvLifetimeStrikethrough == null) break findViews;
			id = R.id.tvMonthlyFree;
			TextView tvMonthlyFree = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvMonthlyFree == null) break findViews;
			id = R.id.tvMonthlyPrice;
			TextView tvMonthlyPrice = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvMonthlyPrice == null) break findViews;
			id = R.id.tvMonthlyTrial;
			TextView tvMonthlyTrial = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvMonthlyTrial == null) break findViews;
			id = R.id.tvYearlyFree;
			TextView tvYearlyFree = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvYearlyFree == null) break findViews;
			id = R.id.tvYearlyPrice;
			TextView tvYearlyPrice = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvYearlyPrice == null) break findViews;
			id = R.id.tvYearlySavings;
			TextView tvYearlySavings = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvYearlySavings == null) break findViews;
			id = R.id.tvYearlyTrial;
			TextView tvYearlyTrial = (TextView) ViewFinder.findChildViewById(view, id);
			if (tvYearlyTrial == null) break findViews;
			// The inflated root must itself be a ScrollView for this cast to succeed.
			ScrollView root = (ScrollView) view;
			binding = new ActivityUpgradeBinding(root, btnBack, btnRestore, btnSkip, btnSubscribe, cardLifetime, cardMonthly,
					cardYearly, headerLayout, shimmerLayout, subscriptionOptions, tvLifetimePrice, tvLifetimeStrikethrough,
					tvMonthlyFree, tvMonthlyPrice, tvMonthlyTrial, tvYearlyFree, tvYearlyPrice, tvYearlySavings, tvYearlyTrial);
			setContentView(root);
			boolean booleanExtra = getIntent().getBooleanExtra("extra_from_onboarding", false);
			this.fromOnboarding = booleanExtra;
			ActivityUpgradeBinding headerBinding = binding;
			if (headerBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			LinearLayout linearLayout = headerBinding.headerLayout;
			InsetsPaddingListener insetsListener = new InsetsPaddingListener(27);
			WeakHashMap viewMap = ViewCompatRegistry.viewMap;
			InsetsCompat.setOnApplyWindowInsetsListener(linearLayout, insetsListener);
			ActivityUpgradeBinding skipBinding = binding;
			if (skipBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			// 0 is VISIBLE and 8 is GONE. Skip shows only when coming from onboarding and back
			// only otherwise, so exactly one of the two is visible.
			skipBinding.btnSkip.setVisibility(booleanExtra ? 0 : 8);
			ActivityUpgradeBinding backBinding = binding;
			if (backBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			ImageButton imageButton = backBinding.btnBack;
			boolean z = !this.fromOnboarding;
			imageButton.setVisibility(z ? 0 : 8);
			ActivityUpgradeBinding subscribeBinding = binding;
			if (subscribeBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			// Subscribe starts disabled until it is enabled somewhere outside this method.
			subscribeBinding.btnSubscribe.setEnabled(false);
			ActivitySetup.INSTANCE.apply(this);
			BillingClientBuilder builder = new BillingClientBuilder(this);
			// Registering this activity as the listener routes purchase results to
			// onPurchasesUpdated.
			builder.listener = this;
			builder.pendingPurchases = new PlanSupport(18);
			builder.enabled = true;
			// The client is assigned before startConnection and before any click listener exists,
			// so handlers that reach billingClient find it set.
			this.billingClient = builder.build();
			this.billingClient.startConnection(new BillingSetupCallback(15, this));
			ActivityUpgradeBinding listenerBinding = binding;
			if (listenerBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			// Each listener gets the activity and a distinct int from 0 to 6, one per clickable
			// view.
			listenerBinding.btnBack.setOnClickListener(new UpgradeClickListener(this, 0));
			listenerBinding = binding;
			if (listenerBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			listenerBinding.btnSkip.setOnClickListener(new UpgradeClickListener(this, 1));
			listenerBinding = binding;
			if (listenerBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			listenerBinding.cardYearly.setOnClickListener(new UpgradeClickListener(this, 2));
			listenerBinding = binding;
			if (listenerBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			listenerBinding.cardMonthly.setOnClickListener(new UpgradeClickListener(this, 3));
			listenerBinding = binding;
			if (listenerBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			listenerBinding.cardLifetime.setOnClickListener(new UpgradeClickListener(this, 4));
			listenerBinding = binding;
			if (listenerBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			listenerBinding.btnSubscribe.setOnClickListener(new UpgradeClickListener(this, 5));
			listenerBinding = binding;
			if (listenerBinding == null) {
				LateinitChecks.throwUninitialized("binding");
				throw null;
			}
			listenerBinding.btnRestore.setOnClickListener(new UpgradeClickListener(this, 6));
			// The collector is launched on this activity's lifecycle scope, after every listener
			// has been attached.
			CoroutineLaunch.launch(LifecycleScopes.scopeOf(this), null, null, new UpgradeStateCollector(this, null, 1), 3);
			// Preselecting yearly styles the cards and stores the choice before any user tap. The
			// button text is set here only if product details are already present.
			selectPlan("product_yearly");
			return;
		}
		// Reached only by breaking out of the lookup block. The message names the resource of the
		// first view that was not found.
		BindingErrors.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// If onCreate stopped at a missing view, billingClient was never assigned and the lateinit
		// check throws here.
		BillingConnection connection = this.billingClient;
		if (connection != null) {
			connection.endConnection();
		} else {
			LateinitChecks.throwUninitialized("billingClient");
			throw null;
		}
	}

	@Override
	public final void onPurchasesUpdated(BillingResponse response, List list) {
		PlanType plan;
		response.getClass();
		// Code 0 goes through the purchase list, code 1 posts a cancelled state, and any other
		// code posts a failure with the purchase_failed string.
		int i = response.responseCode;
		if (i == 0) {
			// A success with a null list ends without changing any state.
			if (list != null) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					PurchaseRecord purchase = (PurchaseRecord) it.next();
					ArrayList products = purchase.getProducts();
					PlanType.Companion.getClass();
					plan = PlanSupport.fromProducts(products);
					// A record is skipped silently when its products map to no known plan or its
					// purchase state is not 1.
					if (plan != null && purchase.getPurchaseState() == 1) {
						getViewModel();
						String str = purchase.originalJson;
						str.getClass();
						String str2 = purchase.signature;
						str2.getClass();
						boolean z = false;
						// An IOException from verification leaves z false, so the record is
						// handled the same as a bad signature.
						try {
							z = PurchaseVerifier.verify(str, str2);
						} catch (IOException unused) {
						}
						if (z) {
							handlePurchase(purchase, plan);
						} else {
							UpgradeViewModel viewModel2 = getViewModel();
							String string = getString(R.string.purchase_failed);
							string.getClass();
							MutableValueFlow state = viewModel2.purchaseState;
							state.getClass();
							// The failure is posted per record, so several unverified records in
							// one update each post to the same flow.
							state.updateState((Object) null, new PurchaseFailed(string));
						}
					}
				}
				return;
			}
			return;
		} else if (i != 1) {
			UpgradeViewModel viewModel3 = getViewModel();
			String string2 = getString(R.string.purchase_failed);
			string2.getClass();
			MutableValueFlow failedState = viewModel3.purchaseState;
			failedState.getClass();
			failedState.updateState((Object) null, new PurchaseFailed(string2));
			return;
		} else {
			MutableValueFlow cancelledState = getViewModel().purchaseState;
			cancelledState.getClass();
			cancelledState.updateState((Object) null, PurchaseCancelled.INSTANCE);
		}
	}

	public final void handlePurchase(PurchaseRecord purchase, PlanType plan) {
		// A record without an "acknowledged" field counts as acknowledged (optBoolean defaults to
		// true), so premium is granted at once without an acknowledge call.
		if (!purchase.json.optBoolean("acknowledged", true)) {
			String token = purchase.getPurchaseToken();
			if (token != null) {
				AcknowledgeParams params = new AcknowledgeParams(3);
				params.purchaseToken = token;
				BillingConnection connection = this.billingClient;
				if (connection != null) {
					// The callback is given this activity and the plan; nothing in this branch
					// grants premium or posts a purchase state.
					connection.acknowledgePurchase(params, new AcknowledgeCallback(this, 0, plan));
				} else {
					LateinitChecks.throwUninitialized("billingClient");
					throw null;
				}
			} else {
				// Requirements.fail is called with a message when the purchase token is null, so
				// no acknowledge request is sent.
				Requirements.fail("Purchase token must be set");
			}
		} else {
			UpgradeViewModel viewModel = getViewModel();
			// Premium is granted before the completed state is posted, so observers of
			// purchaseState see the store already updated.
			PremiumStore.grant(plan);
			MutableValueFlow state = viewModel.purchaseState;
			state.getClass();
			state.updateState((Object) null, PurchaseCompleted.INSTANCE);
		}
	}
}
