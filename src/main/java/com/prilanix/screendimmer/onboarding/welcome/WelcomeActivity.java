/*
 * Runs the first onboarding screen. onCreate binds the layout and aborts if a view is missing. It
 * then launches a background reminder task for each required permission not yet granted, and wires
 * Start to the overlay permission screen and the language button to its listener. On a fresh
 * start, with no saved state, it sets the decorative views to the animators' starting values and
 * plays one staggered entrance set. After 1400 ms it posts infinite loops on the glow and ring,
 * and those animators go into a list that onDestroy cancels. A recreated activity skips all
 * animation and leaves the views at their layout values.
 */
package com.prilanix.screendimmer.onboarding.welcome;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.onboarding.permission.OverlayPermissionActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundDispatcher;
import unnamed.BaseActivity;
import unnamed.Coroutines;
import unnamed.Dispatching;
import unnamed.Extensions;
import unnamed.Failures;
import unnamed.PermissionReminderTask;
import unnamed.RequiredPermission;
import unnamed.Scopes;
import unnamed.TaskDispatcher;
import unnamed.ViewLookup;
import unnamed.WelcomeActionListener;
import unnamed.WelcomeBinding;

/**
 * First onboarding screen: it schedules a reminder for any missing permission, then plays a staged
 * entrance animation followed by endless loops, which are cancelled when it is destroyed.
 */
public final class WelcomeActivity extends BaseActivity {

    /**
     * Set once in onCreate; it is null only when a required view was missing.
     */
    public WelcomeBinding binding;
    /**
     * Holds the infinite animators started by the delayed runnables, so that onDestroy can cancel
     * each of them.
     */
    private final List<Animator> loops = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_welcome, null, false);

        // Look up every view of the layout; the first missing one aborts with its resource name.
        int missingId;
        // tvAppName and tvTagline must exist, but they are only checked and not passed to
        // WelcomeBinding.
        findViews:
        {
            missingId = R.id.appIcon;
            ImageView appIcon = (ImageView) ViewLookup.findChildById(root, R.id.appIcon);
            if (appIcon == null) {
                break findViews;
            }
            missingId = R.id.btnLanguage;
            MaterialButton btnLanguage = (MaterialButton) ViewLookup.findChildById(root, R.id.btnLanguage);
            if (btnLanguage == null) {
                break findViews;
            }
            missingId = R.id.btnStart;
            MaterialButton btnStart = (MaterialButton) ViewLookup.findChildById(root, R.id.btnStart);
            if (btnStart == null) {
                break findViews;
            }
            missingId = R.id.buttonContainer;
            LinearLayout buttonContainer = (LinearLayout) ViewLookup.findChildById(root, R.id.buttonContainer);
            if (buttonContainer == null) {
                break findViews;
            }
            missingId = R.id.contentSection;
            LinearLayout contentSection = (LinearLayout) ViewLookup.findChildById(root, R.id.contentSection);
            if (contentSection == null) {
                break findViews;
            }
            missingId = R.id.glowEffect;
            View glowEffect = ViewLookup.findChildById(root, R.id.glowEffect);
            if (glowEffect == null) {
                break findViews;
            }
            missingId = R.id.ringOuter;
            View ringOuter = ViewLookup.findChildById(root, R.id.ringOuter);
            if (ringOuter == null) {
                break findViews;
            }
            missingId = R.id.tvAppName;
            if ((MaterialTextView) ViewLookup.findChildById(root, R.id.tvAppName) == null) {
                break findViews;
            }
            missingId = R.id.tvTagline;
            if ((MaterialTextView) ViewLookup.findChildById(root, R.id.tvTagline) == null) {
                break findViews;
            }

            ConstraintLayout rootLayout = (ConstraintLayout) root;
            binding = new WelcomeBinding(rootLayout, appIcon, btnLanguage, btnStart,
                    buttonContainer, contentSection, glowEffect, ringOuter);
            setContentView(rootLayout);
        }
        // binding is assigned only at the end of the block, so null means a break happened and
        // missingId names the absent view. The return keeps the code below off a null binding.
        if (binding == null) {
            Failures.raise("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
            return;
        }

        // The list holds only OVERLAY, so the loop runs once. The default arm counts any other
        // constant as not granted, so adding one to the list would always schedule its reminder.
        List<RequiredPermission> permissions = List.of(RequiredPermission.OVERLAY);
        for (RequiredPermission permission : permissions) {
            boolean isGranted = switch (permission) {
                case OVERLAY -> Settings.canDrawOverlays(this);
                default -> false;
            };

            if (!isGranted) {
                // Uses displayNameOf and falls back to fallbackNameOf only when the first returns
                // null.
                String permissionName = Extensions.displayNameOf(permission);
                if (permissionName == null) {
                    permissionName = Extensions.fallbackNameOf(permission);
                }
                TaskDispatcher defaultDispatcher = Dispatching.instance;
                // The reminder runs on a scope created over BackgroundDispatcher rather than the
                // activity's lifecycleScope, and it receives this activity and the permission
                // name.
                Coroutines.launch(Scopes.create(BackgroundDispatcher.instance), null, null,
                        new PermissionReminderTask(this, permissionName, null), 3);
            }
        }

        ((MaterialButton) binding.btnStart).setOnClickListener(v -> {
            // The welcome screen is not finished, so Back from the permission screen returns here.
            Intent intent = new Intent(this, OverlayPermissionActivity.class);
            startActivity(intent);
        });

        ((MaterialButton) binding.btnLanguage).setOnClickListener(new WelcomeActionListener(this, 1));

        // Runs only on first creation. The views are first set to exactly the animators'
        // from-values, so nothing shows at full opacity during the start delays. After recreation
        // this whole block is skipped, including the loops.
        if (savedInstanceState == null) {
            ((View) binding.glowEffect).setAlpha(0f);
            ((View) binding.glowEffect).setScaleX(0.6f);
            ((View) binding.glowEffect).setScaleY(0.6f);
            ((View) binding.ringOuter).setAlpha(0f);
            ((View) binding.ringOuter).setScaleX(0.5f);
            ((View) binding.ringOuter).setScaleY(0.5f);
            ((View) binding.ringOuter).setRotation(-30f);
            ((ImageView) binding.appIcon).setAlpha(0f);
            ((ImageView) binding.appIcon).setTranslationY(80f);
            ((LinearLayout) binding.contentSection).setAlpha(0f);
            ((LinearLayout) binding.contentSection).setTranslationY(40f);
            ((LinearLayout) binding.buttonContainer).setAlpha(0f);
            ((LinearLayout) binding.buttonContainer).setTranslationY(60f);

            // Each window is start delay plus duration: icon fade 200–800 ms and slide 200–900 ms,
            // glow 400–1300 ms, ring 500–1400 ms, content 700–1300 ms, buttons 900–1500 ms.
            ObjectAnimator iconFade = ObjectAnimator.ofFloat((ImageView) binding.appIcon, View.ALPHA, 0f, 1f);
            iconFade.setDuration(600);
            iconFade.setStartDelay(200);

            ObjectAnimator iconSlide = ObjectAnimator.ofFloat((ImageView) binding.appIcon, View.TRANSLATION_Y, 80f, 0f);
            iconSlide.setDuration(700);
            iconSlide.setStartDelay(200);
            // Tension 0.8 lets the icon pass slightly beyond its resting position before settling
            // at translation 0.
            iconSlide.setInterpolator(new OvershootInterpolator(0.8f));

            ObjectAnimator glowFade = ObjectAnimator.ofFloat((View) binding.glowEffect, View.ALPHA, 0f, 1f);
            glowFade.setDuration(800);
            glowFade.setStartDelay(400);

            ObjectAnimator glowScaleX = ObjectAnimator.ofFloat((View) binding.glowEffect, View.SCALE_X, 0.6f, 1f);
            glowScaleX.setDuration(900);
            glowScaleX.setStartDelay(400);
            // Scale decelerates into 1 while the fade stays on the default interpolator, so the
            // glow reaches full size softly.
            glowScaleX.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator glowScaleY = ObjectAnimator.ofFloat((View) binding.glowEffect, View.SCALE_Y, 0.6f, 1f);
            glowScaleY.setDuration(900);
            glowScaleY.setStartDelay(400);
            glowScaleY.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator ringFade = ObjectAnimator.ofFloat((View) binding.ringOuter, View.ALPHA, 0f, 1f);
            ringFade.setDuration(700);
            ringFade.setStartDelay(500);

            ObjectAnimator ringScaleX = ObjectAnimator.ofFloat((View) binding.ringOuter, View.SCALE_X, 0.5f, 1f);
            ringScaleX.setDuration(800);
            ringScaleX.setStartDelay(500);
            ringScaleX.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator ringScaleY = ObjectAnimator.ofFloat((View) binding.ringOuter, View.SCALE_Y, 0.5f, 1f);
            ringScaleY.setDuration(800);
            ringScaleY.setStartDelay(500);
            ringScaleY.setInterpolator(new DecelerateInterpolator());

            // The ring turns from -30 to 0 degrees while it grows. Its 900 ms run from a 500 ms
            // delay ends at 1400 ms, the last entrance animator on the ring.
            ObjectAnimator ringRotate = ObjectAnimator.ofFloat((View) binding.ringOuter, View.ROTATION, -30f, 0f);
            ringRotate.setDuration(900);
            ringRotate.setStartDelay(500);
            ringRotate.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator contentFade = ObjectAnimator.ofFloat((LinearLayout) binding.contentSection, View.ALPHA, 0f, 1f);
            contentFade.setDuration(500);
            contentFade.setStartDelay(700);

            ObjectAnimator contentSlide = ObjectAnimator.ofFloat((LinearLayout) binding.contentSection, View.TRANSLATION_Y, 40f, 0f);
            contentSlide.setDuration(600);
            contentSlide.setStartDelay(700);
            contentSlide.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator buttonFade = ObjectAnimator.ofFloat((LinearLayout) binding.buttonContainer, View.ALPHA, 0f, 1f);
            buttonFade.setDuration(500);
            buttonFade.setStartDelay(900);

            ObjectAnimator buttonSlide = ObjectAnimator.ofFloat((LinearLayout) binding.buttonContainer, View.TRANSLATION_Y, 60f, 0f);
            buttonSlide.setDuration(600);
            buttonSlide.setStartDelay(900);
            buttonSlide.setInterpolator(new DecelerateInterpolator());

            AnimatorSet animatorSet = new AnimatorSet();
            // playTogether starts all thirteen animators at once; the staggering comes only from
            // each start delay.
            animatorSet.playTogether(
                    iconFade, iconSlide,
                    glowFade, glowScaleX, glowScaleY,
                    ringFade, ringScaleX, ringScaleY, ringRotate,
                    contentFade, contentSlide,
                    buttonFade, buttonSlide
            );
            // The set is not kept in loops; it ends by itself at 1500 ms when the buttons' slide
            // finishes.
            animatorSet.start();

            ((View) binding.glowEffect).postDelayed(() -> {
                // The delay of 1400 ms comes after the glow's entrance ends at 1300 ms, so the
                // pulse starts from the scale 1 and alpha 1 already reached. Each 2500 ms cycle
                // runs 1 to 1.15 to 1, so RESTART causes no jump.
                ObjectAnimator glowPulseX = ObjectAnimator.ofFloat((View) binding.glowEffect, View.SCALE_X, 1f, 1.15f, 1f);
                glowPulseX.setDuration(2500);
                glowPulseX.setRepeatCount(ObjectAnimator.INFINITE);
                glowPulseX.setRepeatMode(ObjectAnimator.RESTART);

                ObjectAnimator glowPulseY = ObjectAnimator.ofFloat((View) binding.glowEffect, View.SCALE_Y, 1f, 1.15f, 1f);
                glowPulseY.setDuration(2500);
                glowPulseY.setRepeatCount(ObjectAnimator.INFINITE);
                glowPulseY.setRepeatMode(ObjectAnimator.RESTART);

                // Alpha dips to 0.7 at mid-cycle, in step with the scale peak, because all three
                // share the 2500 ms duration and start together.
                ObjectAnimator glowPulseAlpha = ObjectAnimator.ofFloat((View) binding.glowEffect, View.ALPHA, 1f, 0.7f, 1f);
                glowPulseAlpha.setDuration(2500);
                glowPulseAlpha.setRepeatCount(ObjectAnimator.INFINITE);
                glowPulseAlpha.setRepeatMode(ObjectAnimator.RESTART);

                AnimatorSet glowPulse = new AnimatorSet();
                glowPulse.playTogether(glowPulseX, glowPulseY, glowPulseAlpha);
                glowPulse.start();
                // Kept so that onDestroy can cancel it; an infinite animator never ends on its
                // own.
                loops.add(glowPulse);
            }, 1400);

            ((View) binding.ringOuter).postDelayed(() -> {
                // Starts at 1400 ms, just as the entrance rotation reaches 0. 360 degrees over
                // 40000 ms is 9 degrees per second, and since 360 looks the same as 0 each RESTART
                // is seamless. LinearInterpolator keeps the speed even, where the default would
                // ease in and out on every turn.
                ObjectAnimator ringRotateContinuous = ObjectAnimator.ofFloat((View) binding.ringOuter, View.ROTATION, 0f, 360f);
                ringRotateContinuous.setDuration(40000);
                ringRotateContinuous.setRepeatCount(ObjectAnimator.INFINITE);
                ringRotateContinuous.setRepeatMode(ObjectAnimator.RESTART);
                ringRotateContinuous.setInterpolator(new LinearInterpolator());
                ringRotateContinuous.start();
                loops.add(ringRotateContinuous);

                ObjectAnimator ringPulseAlpha = ObjectAnimator.ofFloat((View) binding.ringOuter, View.ALPHA, 1f, 0.5f, 1f);
                // A 3000 ms period against the glow's 2500 ms lets the two pulses drift apart and
                // line up again every 15000 ms.
                ringPulseAlpha.setDuration(3000);
                ringPulseAlpha.setRepeatCount(ObjectAnimator.INFINITE);
                ringPulseAlpha.setRepeatMode(ObjectAnimator.RESTART);
                ringPulseAlpha.start();
                loops.add(ringPulseAlpha);
            }, 1400);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each infinite loop so that none keeps animating this destroyed activity's views.
        for (Animator loop : loops) loop.cancel();
    }

}
