/*
 * Shows one of two step-by-step tutorials, chosen by TutorialType, together with a looping, muted
 * video. onCreate binds the inflated layout by hand, reads the tutorial type from the launching
 * intent, and fills the step texts and an optional device-specific hint according to that type's
 * ordinal. onStart builds a fresh ExoPlayer that reads through a disk cache, and onStop releases
 * it, so each visible period gets its own player. The tutorialType field set in onCreate is read
 * again in onStart to choose the video.
 */
package com.prilanix.screendimmer.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.prilanix.screendimmer.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import kotlin.NoWhenBranchMatchedException;

import unnamed.ActivityPermissionTutorialBinding;
import unnamed.PermissionTutorialClickListener;
import unnamed.TutorialPlayerListener;
import unnamed.TutorialType;
import unnamed.TutorialUtils;
import unnamed.VideoCacheProvider;
import unnamed.bx3;

public final class PermissionTutorialActivity extends AppCompatActivity {

    /**
     * Non-null only between onStart and onStop; onStop releases the player and clears this field.
     */
    public ExoPlayer player;
    /**
     * Assigned in onCreate; every later method reaches its views through this binding.
     */
    public ActivityPermissionTutorialBinding binding;
    /**
     * Chosen once in onCreate; onStart reads it to pick the online and backup video URLs.
     */
    public TutorialType tutorialType;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_permission_tutorial, null, false);
        // Holds the ID of the view currently being looked up, so if a lookup fails the exception
        // message can name that exact view.
        int id;
        // Breaking out of "missing" falls through to the throw below, while breaking out of
        // "bound" skips the throw once every view has been found.
        bound:
        {
            missing:
            {
                id = R.id.btn_open_settings;
                MaterialButton btnOpenSettings = (MaterialButton) bx3.g(root, id);
                if (btnOpenSettings == null) break missing;
                id = R.id.card_tutorial_video;
                MaterialCardView cardTutorialVideo = (MaterialCardView) bx3.g(root, id);
                if (cardTutorialVideo == null) break missing;
                id = R.id.player_view_tutorial;
                PlayerView playerViewTutorial = (PlayerView) bx3.g(root, id);
                if (playerViewTutorial == null) break missing;
                id = R.id.progress_video;
                ProgressBar progressVideo = (ProgressBar) bx3.g(root, id);
                if (progressVideo == null) break missing;
                id = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) bx3.g(root, id);
                if (toolbar == null) break missing;
                id = R.id.tv_step1_desc;
                TextView tvStep1Desc = (TextView) bx3.g(root, id);
                if (tvStep1Desc == null) break missing;
                id = R.id.tv_step1_title;
                TextView tvStep1Title = (TextView) bx3.g(root, id);
                if (tvStep1Title == null) break missing;
                id = R.id.tv_step2_desc;
                TextView tvStep2Desc = (TextView) bx3.g(root, id);
                if (tvStep2Desc == null) break missing;
                id = R.id.tv_step2_hint;
                TextView tvStep2Hint = (TextView) bx3.g(root, id);
                if (tvStep2Hint == null) break missing;
                id = R.id.tv_step2_title;
                TextView tvStep2Title = (TextView) bx3.g(root, id);
                if (tvStep2Title == null) break missing;
                id = R.id.tv_step3_desc;
                TextView tvStep3Desc = (TextView) bx3.g(root, id);
                if (tvStep3Desc == null) break missing;
                id = R.id.tv_step3_title;
                TextView tvStep3Title = (TextView) bx3.g(root, id);
                if (tvStep3Title == null) break missing;
                id = R.id.tv_step4_desc;
                TextView tvStep4Desc = (TextView) bx3.g(root, id);
                if (tvStep4Desc == null) break missing;
                id = R.id.tv_step4_title;
                TextView tvStep4Title = (TextView) bx3.g(root, id);
                if (tvStep4Title == null) break missing;

                // The cast requires the layout's top element to be the CoordinatorLayout itself;
                // any other type throws ClassCastException.
                CoordinatorLayout layout = (CoordinatorLayout) root;
                binding = new ActivityPermissionTutorialBinding(layout, btnOpenSettings, cardTutorialVideo,
                        playerViewTutorial, progressVideo, toolbar, tvStep1Desc, tvStep1Title, tvStep2Desc,
                        tvStep2Hint, tvStep2Title, tvStep3Desc, tvStep3Title, tvStep4Desc, tvStep4Title);
                setContentView(layout);
                break bound;
            }
            // A required view is absent from the inflated layout.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }

        // valueOf needs the exact constant name, case included, so "OVERLAY" matches but "overlay"
        // drops to the fallback below. A missing extra never reaches valueOf.
        String typeString = getIntent().getStringExtra("extra_tutorial_type");
        TutorialType result = TutorialType.OVERLAY;
        if (typeString != null) {
            try {
                result = TutorialType.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                // Unknown names fall back to the overlay tutorial.
            }
        }
        tutorialType = result;

        // titleRes is a string resource ID held on the enum constant and resolved here through
        // getString.
        binding.toolbar.setTitle(getString(tutorialType.titleRes));
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // is actually in place.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // Ordinal 0 fills the overlay texts, ordinal 1 the background pop-up texts. Any other
        // ordinal throws NoWhenBranchMatchedException.
        switch (tutorialType.ordinal()) {
            case 0:
                binding.tvStep1Title.setText(R.string.overlay_tutorial_step1_title);
                binding.tvStep1Desc.setText(R.string.overlay_tutorial_step1_desc);

                binding.tvStep2Title.setText(R.string.overlay_tutorial_step2_title);
                binding.tvStep2Desc.setText(R.string.overlay_tutorial_step2_desc);

                binding.tvStep3Title.setText(R.string.overlay_tutorial_step3_title);
                binding.tvStep3Desc.setText(R.string.overlay_tutorial_step3_desc);

                binding.tvStep4Title.setText(R.string.overlay_tutorial_step4_title);
                binding.tvStep4Desc.setText(R.string.overlay_tutorial_step4_desc);

                binding.btnOpenSettings.setText(R.string.open_overlay_settings);
                break;
            case 1:
                binding.tvStep1Title.setText(R.string.background_popup_tutorial_step1_title);
                binding.tvStep1Desc.setText(R.string.background_popup_tutorial_step1_desc);

                binding.tvStep2Title.setText(R.string.background_popup_tutorial_step2_title);
                binding.tvStep2Desc.setText(R.string.background_popup_tutorial_step2_desc);

                binding.tvStep3Title.setText(R.string.background_popup_tutorial_step3_title);
                binding.tvStep3Desc.setText(R.string.background_popup_tutorial_step3_desc);

                binding.tvStep4Title.setText(R.string.background_popup_tutorial_step4_title);
                binding.tvStep4Desc.setText(R.string.background_popup_tutorial_step4_desc);

                binding.btnOpenSettings.setText(R.string.open_app_settings);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        String specificHint;
        // This second switch picks an optional hint shown under step 2. A null result hides that
        // view further down.
        switch (tutorialType.ordinal()) {
            case 0: {
                Integer hintRes;
                // Brand ordinals are grouped by the hint they share. For example, ordinals 0, 3
                // and 6 get the installed-apps hint, and ordinals 2, 4, 7, 10 and 12 share the
                // scroll hint. Ordinal 13 yields no hint, and any ordinal outside 0 to 13 throws.
                switch (TutorialUtils.getDeviceBrand().ordinal()) {
                    case 0:
                    case 3:
                    case 6:
                        hintRes = R.string.overlay_hint_installed_apps;
                        break;
                    case 1:
                        hintRes = R.string.overlay_hint_enable_overlay;
                        break;
                    case 2:
                    case 4:
                    case 7:
                    case 10:
                    case 12:
                        hintRes = R.string.overlay_hint_scroll;
                        break;
                    case 5:
                    case 8:
                    case 9:
                    case 11:
                        hintRes = R.string.overlay_hint_find_in_list;
                        break;
                    case 13:
                        hintRes = null;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                // hintRes is an Integer so that null can mean "no hint"; getString is called only
                // with a real resource ID.
                specificHint = hintRes != null ? getString(hintRes) : null;
                break;
            }
            case 1:
                // For this tutorial only ordinals 1, 3 and 4 get a hard-coded English hint. Every
                // other ordinal falls to default and gets no hint, rather than throwing as the
                // overlay branch does.
                switch (TutorialUtils.getDeviceBrand().ordinal()) {
                    case 1:
                        specificHint = "On Xiaomi: Look under \"Other permissions\" in the app settings";
                        break;
                    case 3:
                        specificHint = "On OPPO: Check under \"Permissions\" in app settings";
                        break;
                    case 4:
                        specificHint = "On Vivo: Check under \"Permissions\" in app settings";
                        break;
                    default:
                        specificHint = null;
                        break;
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        if (specificHint != null) {
            // The hint is passed as the argument of the tutorial_tip_prefix format string.
            binding.tvStep2Hint.setText(getString(R.string.tutorial_tip_prefix, specificHint));
            binding.tvStep2Hint.setVisibility(View.VISIBLE);
        } else {
            binding.tvStep2Hint.setVisibility(View.GONE);
        }

        binding.btnOpenSettings.setOnClickListener(new PermissionTutorialClickListener(this, 1));
    }

    @Override
    public final void onStart() {
        super.onStart();
        binding.cardTutorialVideo.setVisibility(View.VISIBLE);

        // Uri.parse throws on null, so the backup URL must be non-null whenever the online URL is
        // null or has nothing cached.
        String onlineUrl = TutorialUtils.getVideoUrl(this.tutorialType);
        String backupUrl = TutorialUtils.getBackupVideoUrl(this.tutorialType);

        Uri videoUri;
        if (onlineUrl != null) {
            // Use the online video only if part of it is already in the cache.
            boolean isCached = false;
            // Any failure while reading the cache is swallowed and leaves isCached false, which
            // selects the backup URL.
            try {
                SimpleCache cache = VideoCacheProvider.INSTANCE.getCache(this);
                Collection cachedSpans;
                // The spans are read while holding the cache's own monitor, the same lock
                // SimpleCache's synchronized methods use.
                synchronized (cache) {
                    cachedSpans = cache.getCachedSpans(onlineUrl);
                }
                isCached = !cachedSpans.isEmpty();
            } catch (Exception e) {
            }
            if (isCached) {
                videoUri = Uri.parse(onlineUrl);
            } else {
                videoUri = Uri.parse(backupUrl);
            }
        } else {
            videoUri = Uri.parse(backupUrl);
        }

        VideoCacheProvider cacheProvider = VideoCacheProvider.INSTANCE;
        // DefaultDataSource handles file, asset and content URIs itself and hands HTTP URIs to the
        // DefaultHttpDataSource factory, so either kind of video URL can be played.
        DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(this, new DefaultHttpDataSource.Factory());
        // After a cache error, FLAG_IGNORE_CACHE_ON_ERROR lets reads bypass the cache and go
        // upstream instead of failing playback.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(cacheProvider.getCache(this))
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        // Playback reads through the cache returned by VideoCacheProvider, the provider whose
        // cached spans are checked above to choose between the online and backup URL.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this)
                .setDataSourceFactory(cacheDataSourceFactory);

        player = new ExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).build();

        // The clip loops without end and plays muted.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setVolume(0);

        // The listener is given the chosen URI and is attached before prepare, so it receives
        // state changes from the very first load.
        TutorialPlayerListener playerListener = new TutorialPlayerListener(this, videoUri);
        player.addListener(playerListener);

        player.setMediaItem(MediaItem.fromUri(videoUri));
        player.prepare();
        player.setPlayWhenReady(true);

        // Because onStop releases the previous player, the view is attached to a newly built
        // player on every start.
        binding.playerViewTutorial.setPlayer(player);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The null check tolerates an onStart that failed before the player was built. Clearing
        // the field keeps the same player from being released twice.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
