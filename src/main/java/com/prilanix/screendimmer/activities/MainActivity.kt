/*
 * Hosts the main dimmer screen: it gates entry on onboarding, inflates and binds the layout by
 * hand, and maps stored preferences onto the overlay switch, the brightness and colour sliders,
 * the filter-mode radio group and the schedule status panel. Slider moves are written straight to
 * preferences and pushed to the ScreenDimmerService reference in dimmerService, whose binding is
 * made in onStart and released in onStop. Service starts and stops go through intents carrying the
 * actions "start_service" and "stop", and refreshScheduleState picks one of four panel states from
 * the schedule flags and ScheduleUtils. Each resume bumps a counter and chooses a rating prompt,
 * an upgrade sheet with growing delays, or neither. onSharedPreferenceChanged reacts to the same
 * two flag keys that checkPurchases writes and recreates the activity; the companion sets or
 * cancels the daily reminder alarm.
 */
package com.prilanix.screendimmer.activities

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.prilanix.screendimmer.R
import com.prilanix.screendimmer.notification.ReminderNotificationService
import com.prilanix.screendimmer.onboarding.welcome.WelcomeActivity
import com.prilanix.screendimmer.utils.ScreenDimmerService
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.slider.Slider
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.willy.ratingbar.ScaleRatingBar
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityDimBinding
import unnamed.AppUpdateHelper
import unnamed.AppUtils
import unnamed.BillingConnectionListener
import unnamed.ConfigComponent
import unnamed.ControllerClickListener
import unnamed.DimmerServiceConnection
import unnamed.ExpandClickListener
import unnamed.FilterMode
import unnamed.FilterModeListener
import unnamed.MainCallbacks
import unnamed.MainClickListener
import unnamed.MainRunnable
import unnamed.MainViewModel
import unnamed.MiniPlayerBinding
import unnamed.MiniPlayerButtonListener
import unnamed.MiniPlayerCallback
import unnamed.MiniPlayerController
import unnamed.PrefManager
import unnamed.PrefNames
import unnamed.ReviewFlowListener
import unnamed.ScheduleUtils
import unnamed.ToggleCheckedListener
import unnamed.UpgradeBottomSheetDialog
import unnamed.UpgradeInitModel
import unnamed.logAnalyticsEvent

/**
 * Listens for billing purchase updates, preference changes and slider changes itself, so these
 * callbacks all run on this activity instance.
 */
class MainActivity : AppCompatActivity(), PurchasesUpdatedListener, SharedPreferences.OnSharedPreferenceChangeListener,
    Slider.OnChangeListener {

    /**
     * Stays null when onCreate leaves early for onboarding, which is why every later use goes
     * through a null check or an early return.
     */
    var binding: ActivityDimBinding? = null
    /**
     * Tracks whether the filter option rows are expanded; showManualMode reads it to re-show those
     * rows, and updateOverlayUi resets it to false whenever the overlay is off.
     */
    var filterExpanded = false
    var adView: AdView? = null
    var billingClient: BillingClient? = null
    var appUpdateHelper: AppUpdateHelper? = null
    val viewModel: MainViewModel by viewModels()
    /**
     * Null until a reference is stored outside this file; onStop clears it, so slider changes made
     * while it is null update preferences only.
     */
    var dimmerService: ScreenDimmerService? = null
    /**
     * Set only when bindService returns true, so onStop unbinds at most once per successful bind;
     * unbinding a connection that was never bound throws IllegalArgumentException.
     */
    var isServiceBound = false
    var consentManager: ConsentInformation? = null
    val serviceConnection = DimmerServiceConnection(0, this)
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        MainCallbacks(this),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appContext = applicationContext
        // PrefManager must be initialised before any of its preferences are read below.
        PrefManager.init(appContext)
        // An onboarding flag that is still false is treated as completed when the resume counter
        // that onResume increments is already above zero, so such users skip WelcomeActivity.
        if (!PrefManager.prefs.getBoolean("onboarding_completed_v1", false) && PrefManager.prefs.getInt("j43lk5j43lk5j34l5k43j5lk34", 0) > 0) {
            PrefManager.prefs.edit { putBoolean("onboarding_completed_v1", true) }
        }
        // Finishing and returning here means no listener, billing client or binding is set up for
        // this instance.
        if (!PrefManager.prefs.getBoolean("onboarding_completed_v1", false)) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
            return
        }

        // Registered on the file named by PrefNames.getDefaultName and unregistered from that same
        // file in onDestroy.
        getSharedPreferences(PrefNames.getDefaultName(this), Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this)
        // The billing client accepts pending one-time purchases and reconnects on its own;
        // purchase results arrive in onPurchasesUpdated because this activity is the listener.
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .enableAutoServiceReconnection()
            .build()
        billingClient?.startConnection(BillingConnectionListener(this))

        // Each required view is looked up by ID and a missing one throws NullPointerException
        // naming the resource, so every ID here must exist in activity_dim (and the mini-player
        // IDs in the included layout).
        val view = layoutInflater.inflate(R.layout.activity_dim, null, false)
        val alphaSeekBar = ViewBindings.findChildViewById<Slider>(view, R.id.alphaSeekBar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.alphaSeekBar))
        val blueSeekBar = ViewBindings.findChildViewById<Slider>(view, R.id.blueSeekBar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.blueSeekBar))
        val btnExpand = ViewBindings.findChildViewById<ImageButton>(view, R.id.btnExpand)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btnExpand))
        val btnPauseSchedule = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnPauseSchedule)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btnPauseSchedule))
        val btnSetting = ViewBindings.findChildViewById<ImageButton>(view, R.id.btnSetting)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btnSetting))
        val btnSounds = ViewBindings.findChildViewById<ImageButton>(view, R.id.btnSounds)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btnSounds))
        val btnUpgrade = ViewBindings.findChildViewById<ImageButton>(view, R.id.btn_upgrade)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btn_upgrade))
        // Looked up only to confirm the view exists; the result is not kept.
        ViewBindings.findChildViewById<MaterialCardView>(view, R.id.cv_night_screen)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.cv_night_screen))
        val enjoyingCard = ViewBindings.findChildViewById<MaterialCardView>(view, R.id.enjoying_card)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.enjoying_card))
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.enjoying_layout)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.enjoying_layout))
        val enjoyingTv = ViewBindings.findChildViewById<TextView>(view, R.id.enjoying_tv)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.enjoying_tv))
        val flAdContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.fl_ad_container)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.fl_ad_container))
        val greenSeekBar = ViewBindings.findChildViewById<Slider>(view, R.id.greenSeekBar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.greenSeekBar))
        val ivArrow = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_arrow)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.iv_arrow))
        val llAutoScheduleStatus = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llAutoScheduleStatus)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.llAutoScheduleStatus))
        val llOption1 = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llOption1)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.llOption1))
        val llOption2 = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llOption2)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.llOption2))
        val mainLayout = ViewBindings.findChildViewById<View>(view, R.id.main_layout)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.main_layout))
        val miniPlayerView = ViewBindings.findChildViewById<View>(view, R.id.miniPlayerInclude)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.miniPlayerInclude))
        val miniClose = ViewBindings.findChildViewById<ImageButton>(miniPlayerView, R.id.miniClose)
            ?: throw NullPointerException("Missing required view with ID: " + miniPlayerView.resources.getResourceName(R.id.miniClose))
        val miniPlay = ViewBindings.findChildViewById<MaterialButton>(miniPlayerView, R.id.miniPlay)
            ?: throw NullPointerException("Missing required view with ID: " + miniPlayerView.resources.getResourceName(R.id.miniPlay))
        val miniTimer = ViewBindings.findChildViewById<TextView>(miniPlayerView, R.id.miniTimer)
            ?: throw NullPointerException("Missing required view with ID: " + miniPlayerView.resources.getResourceName(R.id.miniTimer))
        val miniTitle = ViewBindings.findChildViewById<TextView>(miniPlayerView, R.id.miniTitle)
            ?: throw NullPointerException("Missing required view with ID: " + miniPlayerView.resources.getResourceName(R.id.miniTitle))
        // The cast requires the included mini-player root to be a MaterialCardView, or a
        // ClassCastException follows.
        val miniPlayerInclude = MiniPlayerBinding(miniPlayerView as MaterialCardView, miniClose, miniPlay, miniTimer, miniTitle, 3)
        val noBtn = ViewBindings.findChildViewById<MaterialButton>(view, R.id.no_btn)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.no_btn))
        val ratingBar = ViewBindings.findChildViewById<ScaleRatingBar>(view, R.id.rating_bar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.rating_bar))
        ViewBindings.findChildViewById<MaterialRadioButton>(view, R.id.rdAdvanced)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.rdAdvanced))
        ViewBindings.findChildViewById<MaterialRadioButton>(view, R.id.rdBlueFilter)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.rdBlueFilter))
        val rdGroup = ViewBindings.findChildViewById<RadioGroup>(view, R.id.rdGroup)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.rdGroup))
        ViewBindings.findChildViewById<MaterialRadioButton>(view, R.id.rdNoFilter)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.rdNoFilter))
        val redSeekBar = ViewBindings.findChildViewById<Slider>(view, R.id.redSeekBar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.redSeekBar))
        val toggleBtn = ViewBindings.findChildViewById<MaterialSwitch>(view, R.id.toggleBtn)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toggleBtn))
        val tvCurrentIntensity = ViewBindings.findChildViewById<TextView>(view, R.id.tvCurrentIntensity)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tvCurrentIntensity))
        val tvRatingHint = ViewBindings.findChildViewById<TextView>(view, R.id.tv_rating_hint)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_rating_hint))
        val tvScheduleStatus = ViewBindings.findChildViewById<TextView>(view, R.id.tvScheduleStatus)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tvScheduleStatus))
        val tvScheduleTime = ViewBindings.findChildViewById<TextView>(view, R.id.tvScheduleTime)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tvScheduleTime))
        val tvStatsBadge = ViewBindings.findChildViewById<TextView>(view, R.id.tvStatsBadge)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tvStatsBadge))
        val tvSubtitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_subtitle)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_subtitle))
        val yesBtn = ViewBindings.findChildViewById<MaterialButton>(view, R.id.yes_btn)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.yes_btn))
        // The layout root must be a ConstraintLayout for this cast and for the binding's root
        // type.
        val root = view as ConstraintLayout
        binding = ActivityDimBinding(
            root, alphaSeekBar, blueSeekBar, btnExpand, btnPauseSchedule, btnSetting, btnSounds,
            btnUpgrade, enjoyingCard, enjoyingTv, flAdContainer, greenSeekBar, ivArrow,
            llAutoScheduleStatus, llOption1, llOption2, mainLayout, miniPlayerInclude, noBtn,
            ratingBar, rdGroup, redSeekBar, toggleBtn, tvCurrentIntensity, tvRatingHint,
            tvScheduleStatus, tvScheduleTime, tvStatsBadge, tvSubtitle, yesBtn,
        )
        setContentView(root)

        // Mini player
        binding?.let { mainBinding ->
            val cardBinding = mainBinding.miniPlayerInclude
            // The controller is created from the mini-player card binding; its card click goes to
            // the controller, while play and close use separate listeners.
            val miniPlayer = MiniPlayerController(cardBinding, 0, MiniPlayerCallback(5, this))

            (cardBinding.root as MaterialCardView).setOnClickListener(ControllerClickListener(2, miniPlayer))
            (cardBinding.miniPlay as MaterialButton).setOnClickListener(MiniPlayerButtonListener(0))
            (cardBinding.miniClose as ImageButton).setOnClickListener(MiniPlayerButtonListener(1))

            // lifecycleScope cancels this observation when the activity is destroyed.
            lifecycleScope.launch {
                miniPlayer.observe(this@MainActivity)
            }
        }

        AppUtils.prepareActivity(this)

        // With the schedule enabled, the dimmer service is started straight away with the
        // "start_service" action; on API 26 and above this must be a foreground start.
        if (PrefManager.mPref.getBoolean("sch_enabled_key", false)) run startSchedule@{
            PrefManager.mPref.getBoolean("fladjfaljr3l45j3l4", false)
            if (1 == 0) {
                PrefManager.mPref.getBoolean("hlksghlk34h52k4l5h", false)
                if (1 == 0) {
                    return@startSchedule
                }
            }
            val intent = Intent(this, ScreenDimmerService::class.java)
            intent.action = "start_service"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        }

        PrefManager.mPref.getBoolean("fladjfaljr3l45j3l4", false)
        if (1 == 0) {
            PrefManager.mPref.getBoolean("hlksghlk34h52k4l5h", false)
            if (1 == 0) {
                val params = ConsentRequestParameters.Builder().build()
                val consentInformation = UserMessagingPlatform.getConsentInformation(this)
                consentManager = consentInformation
                consentInformation?.requestConsentInfoUpdate(this, params, MainCallbacks(this)) { }
            }
        }

        setupBannerAd()

        // With the schedule on, the schedule panel is refreshed and the service started if not
        // reported running; otherwise the overlay and filter controls are set from the stored
        // flags.
        binding?.let {
            val isDimLoaded = PrefManager.prefs.getBoolean("sch_enabled_key", false)
            if (isDimLoaded) {
                refreshScheduleState()
                if (!AppUtils.isServiceRunning(this)) {
                    startDimmerService()
                }
            } else {
                updateOverlayUi(it)
                updateFilterUi(it)
            }
            // Slider values are restored before the change listeners are attached below, and a
            // Material Slider rejects a value outside its range or off its step, so stored values
            // must stay valid for each slider; defaults are 1.0 for alpha and 0 for each colour.
            it.alphaSeekBar.value = PrefManager.prefs.getFloat("j3lk45j3llkj", 1.0f)
            it.redSeekBar.value = PrefManager.prefs.getFloat("hj3k4h534kjh", 0f)
            it.greenSeekBar.value = PrefManager.prefs.getFloat("kjl43k5j34lk5", 0f)
            it.blueSeekBar.value = PrefManager.prefs.getFloat("jg8fjh9kg42k3h4", 0f)
            it.tvStatsBadge.visibility = View.GONE
            // The upgrade button is shown and wired only for non-premium users.
            if (PrefManager.isPremium()){
                it.btnUpgrade.visibility = View.GONE
            }else{
                it.btnUpgrade.visibility = View.VISIBLE
                it.btnUpgrade.setOnClickListener(MainClickListener(this, 4))
            }
        }
        binding?.apply {
            // The integer passed to each MainClickListener selects the action it runs for that
            // view.
            mainLayout.setOnClickListener(MainClickListener(this@MainActivity, 0))
            alphaSeekBar.addOnChangeListener(this@MainActivity)
            redSeekBar.addOnChangeListener(this@MainActivity)
            greenSeekBar.addOnChangeListener(this@MainActivity)
            blueSeekBar.addOnChangeListener(this@MainActivity)

            tvStatsBadge.setOnClickListener(MainClickListener(this@MainActivity, 1))
            btnExpand.setOnClickListener(ExpandClickListener(this@MainActivity, 1, this))
            btnSetting.setOnClickListener(MainClickListener(this@MainActivity, 2))
            btnSounds.setOnClickListener(MainClickListener(this@MainActivity, 3))
            // Attached after updateOverlayUi and updateFilterUi have already set the switch and
            // radio group, so those initial settings do not reach these listeners.
            toggleBtn.setOnCheckedChangeListener(ToggleCheckedListener(this@MainActivity, this, 0))
            rdGroup.setOnCheckedChangeListener(FilterModeListener(this, this@MainActivity))
        }
    }

    /**
     * Starts the dimmer service, first asking for POST_NOTIFICATIONS on API 33 and above when it
     * is not granted.
     */
    fun startDimmerService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request does not block: the service start below goes ahead whatever the user
            // later answers.
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS, null)
        }

        val intent = Intent(this, ScreenDimmerService::class.java)
        intent.action = "start_service"
        // On API 26 and above startForegroundService obliges the service to call startForeground
        // within the system time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    // Banner ad with a collapsible bottom placement; the ad path is never taken, so the container is hidden
    fun setupBannerAd() {
        PrefManager.mPref.getBoolean("fladjfaljr3l45j3l4", false)
        if (1 == 0) {
            PrefManager.mPref.getBoolean("hlksghlk34h52k4l5h", false)
            if (1 == 0) {
                MobileAds.initialize(this) { }
                val banner = AdView(this)
                adView = banner
                banner.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                binding?.flAdContainer?.addView(banner)
                val display = windowManager.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)
                val adWidth = (outMetrics.widthPixels / outMetrics.density).toInt()
                val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
                adView?.setAdSize(adSize)
                try {
                    val extras = Bundle()
                    extras.putString("collapsible", "bottom")
                    extras.putString("collapsible_request_id", UUID.randomUUID().toString())
                    val adRequest = AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                    adView?.loadAd(adRequest)
                    return
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return
                }
            }
        }
        binding?.flAdContainer?.visibility = View.GONE
    }

    /**
     * Stores the moved slider's value under its own key and asks the service to redraw the
     * overlay.
     */
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        // Ignores programmatic changes so that setting a value in code does not write it back to
        // preferences.
        if (!fromUser) return
        val binding = binding
        // Matches on the slider instance; when binding is null no branch matches and nothing is
        // stored.
        when (slider) {
            binding?.alphaSeekBar -> {
                PrefManager.mPref.edit { putFloat("j3lk45j3llkj", value) }
                dimmerService?.updateOverlay()
            }
            binding?.redSeekBar -> {
                PrefManager.mPref.edit { putFloat("hj3k4h534kjh", value) }
                dimmerService?.updateOverlay()
            }
            binding?.blueSeekBar -> {
                PrefManager.mPref.edit { putFloat("jg8fjh9kg42k3h4", value) }
                dimmerService?.updateOverlay()
            }
            binding?.greenSeekBar -> {
                PrefManager.mPref.edit { putFloat("kjl43k5j34lk5", value) }
                dimmerService?.updateOverlay()
            }
        }
    }

    /**
     * Only a successful update with at least one purchase, received while the activity is resumed,
     * triggers a full re-check; anything else is ignored here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                lifecycleScope.launch { checkPurchases(true) }
            }
        }
    }

    /**
     * Runs on every return to the foreground, not only on first launch, so the counter below
     * counts resumes.
     */
    override fun onResume() {
        super.onResume()
        viewModel
        // The counter starts at 0, so the first resume stores 1.
        val launchCount = PrefManager.mPref.getInt("j43lk5j43lk5j34l5k43j5lk34", 0) + 1
        PrefManager.mPref.edit { putInt("j43lk5j43lk5j34l5k43j5lk34", launchCount) }

        refreshScheduleState()

        // Hide old upgrade views
        binding?.tvStatsBadge?.visibility = View.GONE
        binding?.enjoyingCard?.visibility = View.GONE

        viewModel
        // Any failure reading the remote setting is treated as in-app review disabled.
        val isReviewEnabled = try {
            FirebaseApp.getInstance().get(ConfigComponent::class.java).getDefault().isInAppReviewEnabled()
        } catch (e: Exception) {
            false
        }

        // Review off: show the card for non-premium users with the "l34k5j43lk5j34l5kj34l5kj34l5j"
        // flag unset after at least 3 resumes. Review on: show it when "kj323l4jhjk34hl23" is set
        // or the count is a multiple of 10 from 10 up, so 20 shows and 25 does not.
        val shouldShowRating = if (!isReviewEnabled) {
            !PrefManager.isPremium() && !PrefManager.prefs.getBoolean("l34k5j43lk5j34l5kj34l5kj34l5j", false) &&
                    PrefManager.prefs.getInt("j43lk5j43lk5j34l5k43j5lk34", 0) >= 3
        } else {
            PrefManager.mPref.getBoolean("kj323l4jhjk34hl23", false) ||
                    (PrefManager.mPref.getInt("j43lk5j43lk5j34l5k43j5lk34", 0) >= 10 &&
                            (PrefManager.mPref.getInt("j43lk5j43lk5j34l5k43j5lk34", 0) % 10 == 0))
        }
        if (!shouldShowRating) {
            viewModel
            // The upgrade sheet is considered only when the "l34k5j43lk5j34l5kj34l5kj34l5j" flag
            // is set and the user is not premium.
            if (PrefManager.prefs.getBoolean("l34k5j43lk5j34l5kj34l5kj34l5j", false) && !PrefManager.isPremium()) {
                val currentTime = System.currentTimeMillis()
                val lastCheckTime = PrefManager.prefs.getLong("kfghlsdjghfsdkjghsldk", 0)
                val retryCount = PrefManager.prefs.getInt("irutwivnfxluvxkgruo", 0)

                // Whole days by integer division, so 36 hours gives 1; with no stored time (0) the
                // result is very large and the sheet shows at once.
                val daysSinceLastCheck = (currentTime - lastCheckTime) / (1000L * 60 * 60 * 24)

                // Days to wait before the upgrade sheet is shown again
                val requiredDays = when (retryCount) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 4
                    else -> 7
                }

                // A clock set back before the stored time can make the day count negative, and the
                // sheet then waits until the gap closes.
                if (daysSinceLastCheck >= requiredDays) {
                    binding?.enjoyingCard?.visibility = View.GONE // Hide old rating card
                    val model = UpgradeInitModel()
                    val dialog = UpgradeBottomSheetDialog()
                    val args = bundleOf("init_model" to model)
                    dialog.arguments = args
                    dialog.show(supportFragmentManager, "UpgradeBottomSheetDialog")

                    viewModel
                    // Increment retry count but cap it
                    var nextRetryCount = PrefManager.mPref.getInt("irutwivnfxluvxkgruo", 0) + 1
                    if (nextRetryCount > 100) nextRetryCount = 100
                    PrefManager.mPref.edit { putInt("irutwivnfxluvxkgruo", nextRetryCount) }
                    // The show time is recorded so the next resume measures its wait from this
                    // moment.
                    val shownTime = System.currentTimeMillis()
                    PrefManager.mPref.edit { putLong("kfghlsdjghfsdkjghsldk", shownTime) }

                    logAnalyticsEvent("upgrade_card_shown")
                    return
                }
            }

            binding?.enjoyingCard?.visibility = View.GONE // Keep hidden if not shown above
            return
        }

        viewModel
        // Read again here; a failure again counts as disabled, which selects the custom card.
        val useInAppReview = try {
            FirebaseApp.getInstance().get(ConfigComponent::class.java).getDefault().isInAppReviewEnabled()
        } catch (_: Exception) {
            false
        }

        if (useInAppReview) {
            try {
                // The review flow is requested with the application context, and the listener
                // receives the manager so it can launch the flow once the request succeeds.
                val context = applicationContext ?: this
                val manager = ReviewManagerFactory.create(context)
                val updateTask = manager.requestReviewFlow()
                updateTask.addOnSuccessListener(ReviewFlowListener(manager, 4, this))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // With in-app review the custom card stays hidden and only the flow runs.
            binding?.enjoyingCard?.visibility = View.GONE
        } else {
            binding?.apply {
                enjoyingTv.text = getString(R.string.are_you_enjoying)
                yesBtn.text = getString(R.string.give_feedback)
                noBtn.text = getString(R.string.not_now)
                noBtn.visibility = View.VISIBLE
                enjoyingCard.visibility = View.GONE
                tvSubtitle.visibility = View.VISIBLE
                ratingBar.visibility = View.VISIBLE
                tvRatingHint.visibility = View.VISIBLE
                ivArrow.visibility = View.VISIBLE

                // The card is filled in while hidden and made visible only after all text,
                // visibility and listeners are set.
                tvSubtitle.text = getString(R.string.we_are_working_hard_for_a_better_experience_we_d_greatly_appreciate_if_you_could_rate_us)
                yesBtn.visibility = View.VISIBLE
                // The feedback button starts disabled.
                yesBtn.isEnabled = false
                ratingBar.setOnRatingChangeListener(MainCallbacks(this@MainActivity))
                yesBtn.setOnClickListener(MainClickListener(this@MainActivity, 7))
                noBtn.setOnClickListener(MainClickListener(this@MainActivity, 8))
                enjoyingCard.visibility = View.VISIBLE
            }
            logAnalyticsEvent("feedback_card_shown")
        }
    }

    /**
     * Unregistering a listener that was never registered is harmless, so this also covers an
     * instance that left onCreate early.
     */
    override fun onDestroy() { super.onDestroy(); getSharedPreferences(PrefNames.getDefaultName(this), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this) }

    /**
     * Reacts only to the two flag keys that checkPurchases writes; a null key, which is delivered
     * when the file is cleared, also returns early.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, s: String?) {
        if (s != "fladjfaljr3l45j3l4" && s != "hlksghlk34h52k4l5h") return
        invalidateOptionsMenu()
        // When both flags are now false the activity is recreated and a purchase-expired message
        // is shown; otherwise it is only recreated.
        if (!PrefManager.mPref.getBoolean("fladjfaljr3l45j3l4", false) && !PrefManager.mPref.getBoolean("hlksghlk34h52k4l5h", false)) {
            recreate()
            Toast.makeText(this, getString(R.string.purchase_expired_please_purchase_again), Toast.LENGTH_SHORT).show()
        } else {
            recreate()
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; a failed bind is only recorded,
     * and the activity goes on without a service reference.
     */
    override fun onStart() {
        super.onStart()
        try {
            val intent = Intent(this, ScreenDimmerService::class.java)
            val bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            if (bound) {
                isServiceBound = true
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    /**
     * This activity is removed from the service's listeners and the reference is dropped, so
     * slider changes made while stopped do not reach the service.
     */
    override fun onStop() {
        super.onStop()
        try {
            if (isServiceBound) {
                unbindService(serviceConnection)
                isServiceBound = false
                dimmerService?.listeners?.remove(this)
                dimmerService = null
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /** Shows the manual controls or the schedule status, depending on the schedule state. */
    fun refreshScheduleState() {
        // Without a schedule the manual controls are shown and the schedule flags are not read.
        val isScheduleEnabled = PrefManager.mPref.getBoolean("sch_enabled_key", false)
        if (!isScheduleEnabled) {
            showManualMode()
            return
        }
        val inDimWindow = ScheduleUtils.isInDimWindow(this)

        // Check if user paused for tomorrow
        val pauseUntilMillis = PrefManager.mPref.getBoolean("sch_paused_tomorrow", false)
        val isPausedForTomorrow = pauseUntilMillis

        // In the dim window the pause flag chooses between active and paused; outside it the
        // waiting panel is shown whatever the pause flag holds.
        if (inDimWindow && !isPausedForTomorrow) {
            showScheduleActive()
        } else {
            if(inDimWindow && isPausedForTomorrow){
                showSchedulePaused()
            }else{
                showScheduleWaiting()
            }
        }

    }

    /**
     * Restores the manual controls; the order matters because each step can undo the previous
     * one's visibility.
     */
    fun showManualMode() {
        val binding = binding ?: return
        binding.alphaSeekBar.visibility = View.VISIBLE
        binding.btnExpand.visibility = View.VISIBLE
        binding.llAutoScheduleStatus.visibility = View.GONE
        binding.toggleBtn.isEnabled = true
        // Sets the option rows from the stored mode and hides them while the overlay is off.
        updateFilterUi(binding)
        // An expanded panel re-shows the first option row, and the second one only in ADVANCED
        // mode.
        if (filterExpanded) {
            binding.llOption1.visibility = View.VISIBLE
            val currentMode = FilterMode.values().getOrNull(PrefManager.mPref.getInt("j43k4424lk23l234j3", 0)) ?: FilterMode.DIM
            if (currentMode == FilterMode.ADVANCED) binding.llOption2.visibility = View.VISIBLE
        }
        // Runs last so that a disabled overlay hides the option rows again and clears
        // filterExpanded.
        updateOverlayUi(binding)
    }

    /**
     * The schedule is in its dim window and not paused: manual controls are hidden and the switch
     * shows on but cannot be toggled.
     */
    fun showScheduleActive() {
        val binding = binding ?: return
        // Hide manual controls
        binding.alphaSeekBar.visibility = View.GONE
        binding.llOption1.visibility = View.GONE
        binding.llOption2.visibility = View.GONE
        binding.btnExpand.visibility = View.GONE
        // Show schedule status
        binding.llAutoScheduleStatus.visibility = View.VISIBLE
        binding.tvScheduleStatus.text = getString(R.string.schedule_active)
        // The next-morning time defaults to 07:00 when not stored.
        val mh = PrefManager.mPref.getInt("sch_morning_hour", 7)
        val mm = PrefManager.mPref.getInt("sch_morning_min", 0)
        binding.tvScheduleTime.text = getString(R.string.next_morning, formatTime(mh, mm))
        // Show current intensity
        val curRatio = ScheduleUtils.currentRatio(this)
        this.binding?.tvCurrentIntensity?.text = getString(R.string.current_intensity, (curRatio * 100).toInt())
        binding.tvCurrentIntensity.visibility = View.VISIBLE
        // Show Pause button
        binding.btnPauseSchedule.visibility = View.VISIBLE
        binding.btnPauseSchedule.text = getString(R.string.pause_until_tomorrow)
        binding.btnPauseSchedule.setOnClickListener(MainClickListener(this, 6))
        binding.toggleBtn.isEnabled = false
        binding.toggleBtn.isChecked = true
    }

    /**
     * Outside the dim window: the panel shows the start time, by default 18:00, and the pause
     * button and intensity are hidden.
     */
    fun showScheduleWaiting() {
        val binding = binding ?: return
        binding.alphaSeekBar.visibility = View.GONE
        binding.llOption1.visibility = View.GONE
        binding.llOption2.visibility = View.GONE
        binding.btnExpand.visibility = View.GONE
        binding.llAutoScheduleStatus.visibility = View.VISIBLE
        binding.tvScheduleStatus.text = getString(R.string.schedule_waiting)
        val sh = PrefManager.mPref.getInt("sch_sunset_hour", 18)
        val sm = PrefManager.mPref.getInt("sch_sunset_min", 0)
        binding.tvScheduleTime.text = getString(R.string.starts_at, formatTime(sh, sm))
        binding.tvCurrentIntensity.visibility = View.GONE
        binding.btnPauseSchedule.visibility = View.GONE
        binding.toggleBtn.isEnabled = false
        binding.toggleBtn.isChecked = false
    }

    /**
     * The schedule is in its window but paused: the button switches to resume and uses a different
     * click action than the pause button in showScheduleActive.
     */
    fun showSchedulePaused() {
        val binding = binding ?: return
        binding.alphaSeekBar.visibility = View.GONE
        binding.llOption1.visibility = View.GONE
        binding.llOption2.visibility = View.GONE
        binding.btnExpand.visibility = View.GONE
        binding.llAutoScheduleStatus.visibility = View.VISIBLE
        binding.tvScheduleStatus.text = getString(R.string.schedule_paused)
        val mh = PrefManager.mPref.getInt("sch_morning_hour", 7)
        val mm = PrefManager.mPref.getInt("sch_morning_min", 0)
        binding.tvScheduleTime.text = getString(R.string.next_morning, formatTime(mh, mm))
        binding.tvCurrentIntensity.visibility = View.GONE
        binding.btnPauseSchedule.visibility = View.VISIBLE
        binding.btnPauseSchedule.text = getString(R.string.resume_schedule)
        binding.btnPauseSchedule.setOnClickListener(MainClickListener(this, 5))
        binding.toggleBtn.isEnabled = false
        binding.toggleBtn.isChecked = false
    }

    /**
     * Turns the stored mode index into a FilterMode by ordinal; a negative or too large index such
     * as 5 falls back to DIM, and reordering the enum changes what stored indexes mean.
     */
    fun updateFilterUi(t: ActivityDimBinding) {
        val mode = FilterMode.values().getOrNull(PrefManager.mPref.getInt("j43k4424lk23l234j3", 0)) ?: FilterMode.DIM
        when (mode) {
            FilterMode.DIM -> {
                // Once the radio group listener from onCreate is attached, check() may call it
                // when the checked button changes.
                t.rdGroup.check(R.id.rdNoFilter)
                t.llOption1.visibility = View.GONE
                t.llOption2.visibility = View.GONE
            }
            FilterMode.BLUE_FILTER -> {
                t.rdGroup.check(R.id.rdBlueFilter)
                t.llOption1.visibility = View.VISIBLE
                t.llOption2.visibility = View.GONE
            }
            FilterMode.ADVANCED -> {
                t.rdGroup.check(R.id.rdAdvanced)
                t.llOption1.visibility = View.VISIBLE
                t.llOption2.visibility = View.VISIBLE
            }
        }
        // The option rows are hidden whenever the overlay flag is off or overlay permission is
        // missing, whatever the mode.
        val enabled = PrefManager.mPref.getBoolean("67kj65kj6kj465", false)
        if (!enabled || !Settings.canDrawOverlays(this)) {
            t.llOption1.visibility = View.GONE
            t.llOption2.visibility = View.GONE
        }
    }

    /**
     * Enables or disables the controls and starts or stops the service to match the overlay flag
     * together with overlay permission.
     */
    fun updateOverlayUi(t: ActivityDimBinding) {
        // A stored true flag counts as off when the user has since revoked overlay permission.
        val enabled = PrefManager.mPref.getBoolean("67kj65kj6kj465", false) && Settings.canDrawOverlays(this)
        if (enabled) {
            t.toggleBtn.isChecked = true
            t.alphaSeekBar.isEnabled = true
            t.redSeekBar.isEnabled = true
            t.greenSeekBar.isEnabled = true
            t.blueSeekBar.isEnabled = true
            t.btnExpand.isEnabled = true
            t.btnExpand.alpha = 1.0f
            // The service is started only if it is not reported running, so repeat calls do not
            // send repeated start intents.
            if (!AppUtils.isServiceRunning(this))
                startDimmerService()
        } else {
            t.toggleBtn.isChecked = false
            t.alphaSeekBar.isEnabled = false
            t.redSeekBar.isEnabled = false
            t.greenSeekBar.isEnabled = false
            t.blueSeekBar.isEnabled = false
            t.btnExpand.isEnabled = false
            t.btnExpand.alpha = 0.5f
            t.btnExpand.rotation = 0f
            t.llOption1.visibility = View.GONE
            t.llOption2.visibility = View.GONE
            filterExpanded = false
            // The service is stopped only while no schedule is enabled, because the schedule also
            // needs the service running.
            if (AppUtils.isServiceRunning(this) && !PrefManager.mPref.getBoolean("sch_enabled_key", false)) {
                val intent = Intent(this, ScreenDimmerService::class.java)
                intent.action = "stop"
                // The stop request is also sent as a foreground start on API 26 and above, so the
                // service must still meet the startForeground rule for this action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent)
                } else {
                    startService(intent)
                }
            }
        }
    }

    /**
     * Builds today's date at the given hour and minute and formats it in the device's 12- or
     * 24-hour style, so 18 and 0 give "6:00 PM" or "18:00".
     */
    fun formatTime(hour: Int, minute: Int): String {
        val cal = Calendar.getInstance().also {
            it.set(Calendar.HOUR_OF_DAY, hour)
            it.set(Calendar.MINUTE, minute)
        }
        return DateFormat.getTimeFormat(this).format(cal.time)
    }

    /**
     * Checks in-app purchases first and then subscriptions, each on the IO dispatcher; for each
     * type a matching purchase turns its flag on, and with checkReconnection set a result without
     * one may turn the flag off.
     */
    suspend fun checkPurchases(checkReconnection: Boolean) {
        val inAppResult: PurchasesResult? = withContext(Dispatchers.IO) {
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            )
        }
        // A null result, for example with no billing client, or a non-OK code skips this type;
        // failures are logged only when checkReconnection is set, with -1 standing for a null
        // result.
        if (inAppResult == null || inAppResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            if(checkReconnection){
                logAnalyticsEvent(
                    "purchase_query_failed",
                    "type" to "inapp",
                    "code" to (inAppResult?.billingResult?.responseCode ?: -1).toString(),
                )
            }
        } else {
            var isInAppActive = false
            for (pr in inAppResult.purchasesList) {
                // Pending or otherwise unfinished purchases are skipped and do not count as
                // active.
                if (pr.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                for (id in pr.products){
                    when (id) {
                        "product_monthly", "product_yearly", "product_one_time" -> {
                            // Each matching purchase is acknowledged and its time stored every
                            // time this runs, not only the first time.
                            AppUtils.acknowledgePurchase(billingClient, pr, "inapp")
                            viewModel
                            val purchaseTime = System.currentTimeMillis()
                            PrefManager.mPref.edit { putLong("lkjsf78dghld76jhsj6dlgkh", purchaseTime) }
                            // The main-thread runnable is posted only when the flag changes from
                            // false to true, so repeat checks do not post it again.
                            if (!PrefManager.mPref.getBoolean("fladjfaljr3l45j3l4", false)) {
                                PrefManager.mPref.edit { putBoolean("fladjfaljr3l45j3l4", true) }
                                Handler(Looper.getMainLooper()).post(MainRunnable(this, 3))
                            }
                            isInAppActive = true
                        }
                    }
                }
            }
            // A set flag is cleared only when checkReconnection is set and the view model allows
            // revoking this type.
            if (!isInAppActive && checkReconnection) {
                if (PrefManager.mPref.getBoolean("fladjfaljr3l45j3l4", false)) {
                    if (viewModel.canRevokePurchase("inapp")) {
                        PrefManager.mPref.edit { putBoolean("fladjfaljr3l45j3l4", false) }
                    }
                }
            }
        }

        // The subscription pass runs whatever the outcome of the in-app pass and uses the same
        // three product IDs with its own flag.
        val subResult: PurchasesResult? = withContext(Dispatchers.IO) {
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            )
        }
        if (subResult == null || subResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            if(checkReconnection){
                logAnalyticsEvent(
                    "purchase_query_failed",
                    "type" to "subs",
                    "code" to (subResult?.billingResult?.responseCode ?: -1).toString(),
                )
            }
        } else {
            var isSubsActive = false
            for (pr in subResult.purchasesList) {
                if (pr.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                for (id in pr.products) {
                    when (id) {
                        "product_monthly", "product_yearly", "product_one_time" -> {
                            AppUtils.acknowledgePurchase(billingClient, pr, "subs")
                            viewModel
                            val purchaseTime = System.currentTimeMillis()
                            PrefManager.mPref.edit { putLong("lkjsf78dghld76jhsj6dlgkh", purchaseTime) }
                            if (!PrefManager.mPref.getBoolean("hlksghlk34h52k4l5h", false)) {
                                PrefManager.mPref.edit { putBoolean("hlksghlk34h52k4l5h", true) }
                                // As with in-app purchases, the runnable is posted only when this
                                // flag turns from false to true.
                                Handler(Looper.getMainLooper()).post(MainRunnable(this, 4))
                            }
                            isSubsActive = true
                        }
                    }
                }
            }
            // Again, only a check with checkReconnection set and permission from the view model
            // may clear the subscription flag.
            if (!isSubsActive && checkReconnection) {
                if (PrefManager.mPref.getBoolean("hlksghlk34h52k4l5h", false)) {
                    if (viewModel.canRevokePurchase("subs")) {
                        PrefManager.mPref.edit { putBoolean("hlksghlk34h52k4l5h", false) }
                    }
                }
            }
        }
    }

    companion object {
        const val NO_FLAGS = 0

        /**
         * Sets the daily reminder alarm, received by ReminderNotificationService, for the dim-start
         * time (21:00 unless set), or cancels it while the settings' reminder switch is off. Alarms
         * do not survive a reboot, hence the BOOT_COMPLETED call.
         */
        @JvmStatic
        fun scheduleReminder(context: Context) {
            // Cancelling uses an identical PendingIntent (same request code and component), so it
            // matches the alarm set below.
            val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (!PrefManager.mPref.getBoolean("reminder_enabled", true)) return alarms.cancel(reminderIntent(context))
            // The next time is today at the stored hour and minute with seconds cleared, moved to
            // tomorrow when not strictly later than now: at 22:30 with 21:00 stored it becomes
            // 21:00 tomorrow, while at 20:00 it stays today.
            val now = Calendar.getInstance()
            val next = (now.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, PrefManager.mPref.getInt("lk34j5lk34j5lk345", 21))
                set(Calendar.MINUTE, PrefManager.mPref.getInt("hg45hg45hg45hg45", 0))
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
            }
            // An inexact repeating alarm lets the system shift delivery, so the reminder may
            // arrive somewhat after the set time each day.
            alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.timeInMillis, AlarmManager.INTERVAL_DAY, reminderIntent(context))
        }

        /**
         * FLAG_UPDATE_CURRENT reuses one PendingIntent for every call, and API 31 and above
         * require the mutability flag given here.
         */
        private fun reminderIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
            context, 0, Intent(context, ReminderNotificationService::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
