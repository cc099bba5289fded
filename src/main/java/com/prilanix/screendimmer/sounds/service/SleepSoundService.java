/*
 * Drives a background mix of looping sounds behind a Media3 session and its playback notification.
 * Each SoundsState snapshot passes through updatePlayback, which stops everything when no sounds
 * are left and requests audio focus when play starts. It then turns each sound into a
 * raw-resource, local-file or URL Uri, rebuilds the notification metadata when its text or icon
 * changes, hands the set to the player and starts or cancels the timer job. applyVolumes combines
 * timer, mixer, fade-in and ducking factors into each child player's volume, reading the
 * startTimes and focusRequestTime that updatePlayback keeps. onCreate must build the player,
 * session and focus helper before any other method runs, and onDestroy tears them down.
 */
package com.prilanix.screendimmer.sounds.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.prilanix.screendimmer.R;
import com.prilanix.screendimmer.utils.ApiKeyProvider;

import kotlinx.coroutines.Job;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ActiveSound;
import unnamed.AudioFocusCallback;
import unnamed.AudioFocusHelper;
import unnamed.BundledSource;
import unnamed.CollectionUtils;
import unnamed.CommonUtils;
import unnamed.ContextUtils;
import unnamed.Coroutines;
import unnamed.EmptyMap;
import unnamed.FadeLoop;
import unnamed.FileLocation;
import unnamed.GeneratedSound;
import unnamed.GeneratedSource;
import unnamed.HeadphonesMonitor;
import unnamed.LateinitChecks;
import unnamed.LazyValue;
import unnamed.ListUtils;
import unnamed.LoadPolicy;
import unnamed.MainDispatchers;
import unnamed.MapUtils;
import unnamed.MetadataBuilder;
import unnamed.MixerLevel;
import unnamed.MultiSoundPlayer;
import unnamed.NoisyCallback;
import unnamed.NoisyReceiver;
import unnamed.RawLocation;
import unnamed.RawResourceSource;
import unnamed.ReceiverCompat;
import unnamed.RemoteCatalog;
import unnamed.RemoteEntry;
import unnamed.RemoteSource;
import unnamed.ScopeUtils;
import unnamed.ServiceCallback;
import unnamed.ServiceCoroutine;
import unnamed.ServiceScope;
import unnamed.SetPlayingAction;
import unnamed.SoundCatalog;
import unnamed.SoundCoroutine;
import unnamed.SoundInfo;
import unnamed.SoundRepository;
import unnamed.SoundSource;
import unnamed.SoundsModule;
import unnamed.SoundsState;
import unnamed.StringJoin;
import unnamed.TrackMetadata;
import unnamed.UnreachableBranch;
import unnamed.UrlLocation;
import unnamed.ValuePair;

public final class SleepSoundService extends MediaSessionService {

    /**
     * Coroutines launched by this service run here. The supervisor job keeps one failing child
     * from cancelling the others, and the immediate main dispatcher runs work at once when already
     * on the main thread; onDestroy cancels the whole scope.
     */
    public final ServiceScope scope = ScopeUtils.newScope(
            ContextUtils.plus(CommonUtils.supervisorJob(), MainDispatchers.main.immediate));
    public MultiSoundPlayer player;
    public MediaSession session;
    /**
     * Last metadata built for the notification, reused while lastNotificationKey is unchanged.
     */
    public TrackMetadata notification;
    public Job timerJob;
    public AudioFocusHelper audioFocus;
    /**
     * While true, applyVolumes scales every sound by 0.3.
     */
    public boolean ducked;
    /**
     * Joined titles, timer text and icon resource of the last notification, separated by "|". It
     * is compared each update so the bitmap and metadata are rebuilt only when one of them
     * changes.
     */
    public String lastNotificationKey;

    // Sounds whose local file is missing and for which a task has already been
    // launched, so the same sound is not started twice.
    public final LinkedHashSet<GeneratedSound> pendingDownloads = new LinkedHashSet<>();

    // Cache of notification bitmap bytes keyed by icon resource, so we don't
    // allocate and compress a drawable on every state change.
    public final LinkedHashMap<Integer, byte[]> iconCache = new LinkedHashMap<>();

    // Elapsed-realtime milliseconds when each sound first started during the current
    // play session. Used to drive a 3-second fade-in. Entries are removed when the
    // sound leaves the session map; all entries are cleared when playback stops.
    public final LinkedHashMap<String, Long> startTimes = new LinkedHashMap<>();

    // Elapsed-realtime ms when audio focus was last granted. Used as a floor for the
    // 3 s fade-in start time.
    public long focusRequestTime = 0L;

    // Tracks whether we are in a play session.
    public boolean playing = false;

    /**
     * Passed to the AudioFocusHelper in onCreate, so it exists before the helper is built.
     */
    public final AudioFocusCallback focusListener = new AudioFocusCallback(this);

    public boolean quietMode = false;

    @Override
    public final MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        // The session is assigned in onCreate. A controller asking before then gets the
        // uninitialized-property error rather than a null session.
        MediaSession session = this.session;
        if (session == null) {
            LateinitChecks.throwUninitialized("session");
            throw null;
        }
        return session;
    }

    /**
     * Computes the final ExoPlayer volume for each sound in [state] by multiplying:
     * <ul>
     *   <li><b>Timer fade-out</b> — when a timer is set, the volume ramps down over the
     *       last 120 seconds of the countdown.</li>
     *   <li><b>Mixer fade-out</b> — the volume ramps down while the mixer value is below 5.</li>
     *   <li><b>Sound fade-in</b> — each sound rises from 0 to its configured level over
     *       3 seconds from the time it was first added to the current play session.</li>
     *   <li><b>Individual slider</b> and a 0.3 factor while ducked.</li>
     * </ul>
     * Volumes are applied directly to the child ExoPlayers of the multiplexing player.
     */
    public final void applyVolumes(SoundsState state) {
        // Elapsed realtime, not wall-clock time, so fade-in math is unaffected by clock changes.
        // It must share a time base with startTimes and focusRequestTime.
        long nowMs = SystemClock.elapsedRealtime();
        boolean timerSet = state.timerTotalSeconds > 0;
        double remainingSeconds = state.timerRemainingSeconds;

        float timerVolume;
        // Squaring gives a curve that drops faster near zero. With 60 s left, linear is 0.5 and
        // timerVolume is 0.25; at 120 s or more, or with no timer, it stays 1.
        if (timerSet && !(remainingSeconds >= 120.0)) {
            double linear = CommonUtils.clamp01(remainingSeconds / 120.0);
            timerVolume = (float) (linear * linear);
        } else {
            timerVolume = 1.0F;
        }

        MixerLevel mixerVolume = state.mixer;
        Double mixerVal = mixerVolume != null
            ? (double) mixerVolume.value
            : null;
        // With no mixer level, or a value of 5 or more, the factor is 1. A value of 2 gives 0.4.
        float masterFactor = mixerVal != null && !(mixerVal >= 5.0)
            ? (float) CommonUtils.clamp01(mixerVal / 5.0)
            : 1.0F;

        MultiSoundPlayer player = this.player;
        if (player == null) {
            LateinitChecks.throwUninitialized("player");
            throw null;
        }
        // Initial capacity for the per-sound volume map, never below 16.
        int size = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(state.sounds, 10));
        if (size < 16) {
            size = 16;
        }
        LinkedHashMap<String, Float> targetVolumes = new LinkedHashMap<String, Float>(size);
        for (ActiveSound sound : state.sounds) {
            // The fade-in starts at the later of the focus grant time and the sound's own start
            // time. A sound with no recorded start falls back to the focus grant time. If 1500 ms
            // have passed since then, fadeIn is 1.5 / 3 = 0.5.
            long sessionStart = focusRequestTime;
            Long addedAt = startTimes.get(sound.id);
            float fadeIn = (float) CommonUtils.clamp01(
                    (nowMs - Math.max(sessionStart, addedAt != null ? addedAt : focusRequestTime)) / 1000.0 / 3.0);
            // Slider volume is on a 0 to 100 scale. Volume 80, full fade-in, 60 s left on the
            // timer and ducking gives 0.8 * 1 * 0.25 * 1 * 0.3 = 0.06.
            targetVolumes.put(sound.id,
                    sound.volume / 100.0F * fadeIn * timerVolume * masterFactor * (ducked ? 0.3F : 1.0F));
        }
        // Walks the player's own map rather than the state. Any child player with no matching
        // sound in this state is set to 0.
        for (Map.Entry<String, ExoPlayer> entry : player.players.entrySet()) {
            Float target = targetVolumes.get(entry.getKey());
            float vol = target != null ? target : 0.0F;
            entry.getValue().setVolume(vol);
        }
    }

    public final void updatePlayback(SoundsState state) {
        List<ActiveSound> sounds = state.sounds;
        boolean shouldPlay = state.isPlaying;
        // With an empty list, the timer, player contents, fade-in times and audio focus are all
        // dropped before the service stops itself. The rest of the method can then assume at least
        // one sound, which the first-sound lookup for the icon depends on.
        if (sounds.isEmpty()) {
            Job existingTimer = timerJob;
            if (existingTimer != null) {
                ScopeUtils.cancelJob(existingTimer);
            }
            timerJob = null;
            MultiSoundPlayer player = this.player;
            if (player == null) {
                LateinitChecks.throwUninitialized("player");
                throw null;
            }
            player.updateSounds(EmptyMap.INSTANCE, false, null);
            startTimes.clear();
            AudioFocusHelper focus = audioFocus;
            if (focus == null) {
                LateinitChecks.throwUninitialized("focus");
                throw null;
            }
            focus.abandon();
            playing = false;
            stopSelf();
            return;
        }
        // Focus is requested only on the change from not playing to playing. Updates during an
        // ongoing session skip this block.
        if (shouldPlay && !playing) {
            AudioFocusHelper focus = audioFocus;
            if (focus == null) {
                LateinitChecks.throwUninitialized("focus");
                throw null;
            }
            boolean granted;
            if (focus.hasFocus) {
                granted = true;
            } else {
                AudioManager audioManager = focus.audioManager;
                int result;
                if (Build.VERSION.SDK_INT >= 26) {
                    AudioFocusRequest request = focus.focusRequest;
                    result = audioManager.requestAudioFocus(request);
                } else {
                    // STREAM_MUSIC, AUDIOFOCUS_GAIN
                    result = audioManager.requestAudioFocus(focus.changeListener, 3, 1);
                }
                // 1 is AUDIOFOCUS_REQUEST_GRANTED. Any other result, including a delayed grant,
                // counts as refused.
                granted = result == 1;
                focus.hasFocus = granted;
            }
            // On refusal, playing stays false and the state is pushed back to paused, so the
            // player is not updated with a play request.
            if (!granted) {
                SoundsModule.dispatch(new SetPlayingAction(false));
                return;
            }
            // Resets the floor used for fade-in, so every sound ramps up again after resuming.
            focusRequestTime = SystemClock.elapsedRealtime();
        }
        playing = shouldPlay;
        ArrayList mediaItemPairs = new ArrayList();
        for (ActiveSound sound : sounds) {
            SoundInfo planted = SoundCatalog.find(sound.id);
            Uri uri;
            // Sounds not found in the catalog get no Uri and are left out of the player's items.
            if (planted == null) {
                uri = null;
            } else {
                SoundSource source = planted.source;
                SoundRepository repository = SoundsModule.repository;
                if (repository == null) {
                    LateinitChecks.throwUninitialized("repository");
                    throw null;
                }
                LazyValue remoteCatalog = (LazyValue) repository.remoteCatalog;
                String soundId = planted.id;
                Object location;
                resolve: {
                    if (source instanceof BundledSource) {
                        location = new RawLocation(((BundledSource) source).rawResId);
                    } else if (source instanceof GeneratedSource) {
                        GeneratedSound generated = ((GeneratedSource) source).sound;
                        // Generated audio is looked up as "<key>_v1.wav" in the repository's
                        // generated directory and used only if the file already exists.
                        File file = new File((File) repository.generatedDir, generated.key.concat("_v1.wav"));
                        if (!file.exists()) {
                            file = null;
                        }
                        location = file != null
                            ? new FileLocation(file)
                            : null;
                    } else {
                        if (!source.equals(RemoteSource.INSTANCE)) {
                            UnreachableBranch.fail();
                            return;
                        }
                        // Prefer a previously cached copy, otherwise stream from the server.
                        RemoteEntry cached = (RemoteEntry) ((RemoteCatalog) remoteCatalog.get()).entries.get(soundId);
                        // A cached remote copy is named from the catalog entry's version and the
                        // sound id. A new version gives a new name, so an older file no longer
                        // matches.
                        File file = cached != null
                            ? new File((File) repository.remoteDir, SoundRepository.fileNameFor(cached.version, soundId))
                            : null;
                        if (file != null) {
                            if (!file.exists()) {
                                file = null;
                            }
                            if (file != null) {
                                location = new FileLocation(file);
                                break resolve;
                            }
                        }
                        RemoteEntry entry = (RemoteEntry) ((RemoteCatalog) remoteCatalog.get()).entries.get(soundId);
                        // With no catalog entry the URL is null, which leaves the location null
                        // and drops the sound from this pass.
                        String url = entry != null
                            ? StringJoin.concat(ApiKeyProvider.getServerUrl(),
                                    SoundRepository.fileNameFor(entry.version, soundId))
                            : null;
                        location = url != null
                            ? new UrlLocation(url)
                            : null;
                    }
                }
                if (location instanceof RawLocation) {
                    uri = RawResourceSource.buildRawResourceUri(((RawLocation) location).resId);
                } else if (location instanceof FileLocation) {
                    uri = Uri.fromFile(((FileLocation) location).file);
                } else if (location instanceof UrlLocation) {
                    uri = Uri.parse(((UrlLocation) location).url);
                } else {
                    if (location != null) {
                        UnreachableBranch.fail();
                        return;
                    }
                    // Missing generated file: start creating it once.
                    GeneratedSource generatedSource = source instanceof GeneratedSource
                        ? (GeneratedSource) source
                        : null;
                    if (generatedSource != null) {
                        GeneratedSound generated = generatedSource.sound;
                        // add returns false when the sound is already in the set, so repeated
                        // state updates launch at most one task per sound.
                        if (pendingDownloads.add(generated)) {
                            Coroutines.launch(scope, null, null, new SoundCoroutine(this, generated, null, 21), 3);
                        }
                    }
                    uri = null;
                }
            }
            // Sounds without a Uri are filtered out, so mediaItems may hold fewer entries than the
            // state's list.
            ValuePair pair = uri != null ? new ValuePair(sound.id, uri) : null;
            if (pair != null) {
                mediaItemPairs.add(pair);
            }
        }
        Map<String, Uri> mediaItems = MapUtils.toMap(mediaItemPairs);
        MultiSoundPlayer player = this.player;
        if (player == null) {
            LateinitChecks.throwUninitialized("player");
            throw null;
        }
        ArrayList labels = new ArrayList();
        for (ActiveSound sound : sounds) {
            SoundInfo planted = SoundCatalog.find(sound.id);
            if (planted != null) {
                labels.add(planted);
            }
        }
        ArrayList strings = new ArrayList(CollectionUtils.sizeOrDefault(labels, 10));
        int count = labels.size();
        int i = 0;
        while (i < count) {
            Object item = labels.get(i);
            i++;
            strings.add(getString(((SoundInfo) item).titleRes));
        }
        String remaining;
        if (state.timerTotalSeconds > 0) {
            remaining = getString(R.string.sounds_notification_timer_left,
                    Integer.valueOf((state.timerRemainingSeconds + 59) / 60));
        } else {
            remaining = getString(R.string.sounds_notification_no_timer);
        }
        // The notification icon comes from the first sound; the music-note drawable is used when
        // that sound is not in the catalog.
        SoundInfo planted = SoundCatalog.find(((ActiveSound) ListUtils.first(sounds)).id);
        int iconRes = planted != null
            ? planted.iconRes
            : R.drawable.ic_sym_music_note;
        String names = ListUtils.joinToString(strings, null, null, null, null, 63);
        String notificationKey = new StringBuilder(names).append("|").append(remaining).append("|").append(iconRes).toString();
        TrackMetadata existing = notification;
        // The metadata is also built on the first pass, when there is no earlier notification to
        // reuse.
        if (!notificationKey.equals(lastNotificationKey) || existing == null) {
            lastNotificationKey = notificationKey;
            MetadataBuilder builder = new MetadataBuilder();
            builder.title = ListUtils.joinToString(strings, " + ", null, null, null, 62);
            builder.subtitle = remaining;
            builder.albumTitle = getString(R.string.app_name);
            Integer icon = iconRes;
            // Icons are cached by resource id, so switching between sounds reuses the PNG bytes
            // already made for each icon.
            byte[] entry = this.iconCache.get(icon);
            if (entry == null) {
                Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(getColor(R.color.ss_primary_container));
                Drawable drawable = getDrawable(iconRes);
                if (drawable != null) {
                    // mutate keeps the tint from changing other users of the same drawable's
                    // shared state.
                    Drawable mutate = drawable.mutate();
                    if (mutate != null) {
                        mutate.setTint(getColor(R.color.ss_on_primary_container));
                        // Draws the icon in the central 128x128 square of the 256x256 tile,
                        // leaving a 64 px margin of background colour on each side.
                        mutate.setBounds(64, 64, 192, 192);
                        mutate.draw(canvas);
                    }
                }
                // ByteArrayOutputStream.close declares IOException, so try-with-resources needs
                // the catch even though writing to memory does not fail that way.
                try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    entry = out.toByteArray();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
                this.iconCache.put(icon, entry);
            }
            // 3 = front cover picture type
            builder.setArtwork(entry, 3);
            existing = new TrackMetadata(builder);
            notification = existing;
        }
        player.updateSounds(mediaItems, shouldPlay, existing);
        long updateTime = SystemClock.elapsedRealtime();
        // putIfAbsent keeps the first start time of a sound already playing, so an ongoing fade-in
        // is not restarted by later updates.
        for (String key : mediaItems.keySet()) {
            startTimes.putIfAbsent(key, updateTime);
        }
        // Drops start times of sounds no longer in the player. A sound removed and added again
        // fades in from zero once more.
        startTimes.keySet().retainAll(mediaItems.keySet());
        // Volumes are set right after the player gets its new items, so new sounds take their
        // fade-in, timer and mixer factors in the same pass.
        applyVolumes(state);
        Job timerJob = this.timerJob;
        if (shouldPlay) {
            // An active timer job is kept, so repeated updates while playing do not stack loops.
            if (timerJob != null && timerJob.isActive()) {
                return;
            }
            this.timerJob = Coroutines.launch(scope, null, null, new FadeLoop(this, null), 3);
            return;
        }
        // When paused, the timer job is cancelled and cleared, so the next play launches a fresh
        // one.
        if (timerJob != null) {
            ScopeUtils.cancelJob(timerJob);
        }
        this.timerJob = null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Runs before anything reads SoundsModule.headphones or repository, which are checked as
        // initialized later in this method and in updatePlayback.
        SoundsModule.init(this);
        Looper mainLooperRef = getMainLooper();
        // The API key header is given to the player along with the main looper.
        Map headers = Collections.singletonMap("X-API-Key", ApiKeyProvider.INSTANCE.getApiKey());
        LoadPolicy loadPolicy = new LoadPolicy(10);
        player = new MultiSoundPlayer(this, mainLooperRef, headers, loadPolicy);
        MultiSoundPlayer existingPlayer = player;
        if (existingPlayer == null) {
            LateinitChecks.throwUninitialized("player");
            throw null;
        }
        MediaSession.Builder sessionBuilder = new MediaSession.Builder(this, existingPlayer);
        sessionBuilder.setId("sleep_sounds");
        sessionBuilder.setCallback(new ServiceCallback(15, this));
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android releases. SINGLE_TOP
        // reuses the sounds screen when it is already on top instead of stacking another.
        PendingIntent sessionActivityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent().setClassName(this, "com.prilanix.screendimmer.sounds.ui.SleepSoundsActivity")
                .putExtra("source", "notification").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        sessionBuilder.setSessionActivity(sessionActivityPendingIntent);
        session = sessionBuilder.build();

        DefaultMediaNotificationProvider.Builder multiplexWrapper = new DefaultMediaNotificationProvider.Builder(this);
        multiplexWrapper.setChannelId("sleep_sounds_playback");
        multiplexWrapper.setChannelName(R.string.sounds_notification_channel);
        DefaultMediaNotificationProvider provider = multiplexWrapper.build();
        provider.setSmallIcon(R.drawable.ic_sym_music_note);
        // A custom channel id and small icon are used for the playback notification the service
        // posts for its session.
        setMediaNotificationProvider(provider);
        MediaSession sessionVal = session;
        if (sessionVal == null) {
            LateinitChecks.throwUninitialized("session");
            throw null;
        }
        addSession(sessionVal);
        audioFocus = new AudioFocusHelper(this, focusListener);
        HeadphonesMonitor headsetMonitor = SoundsModule.headphones;
        if (headsetMonitor == null) {
            LateinitChecks.throwUninitialized("headphones");
            throw null;
        }
        NoisyCallback onNoisy = new NoisyCallback(10, this);
        // The receiver lives on the shared headphones monitor and is registered only when none is
        // set, so a second onCreate does not register a duplicate.
        if (headsetMonitor.receiver == null) {
            NoisyReceiver receiver = new NoisyReceiver(4, onNoisy);
            ReceiverCompat.register(headsetMonitor.context, receiver,
                    new IntentFilter("android.media.AUDIO_BECOMING_NOISY"), null, 4);
            headsetMonitor.receiver = receiver;
        }
        ServiceCoroutine stateCollector = new ServiceCoroutine(this, null, 8);
        Coroutines.launch(scope, null, null, stateCollector, 3);
    }

    @Override
    public final void onDestroy() {
        // The timer job is cancelled first, then the whole scope, which also stops any generation
        // tasks still running.
        Job timerJob = this.timerJob;
        if (timerJob != null) {
            timerJob.cancel(null);
        }
        ScopeUtils.cancelScope(scope);
        HeadphonesMonitor headsetMonitor = SoundsModule.headphones;
        if (headsetMonitor == null) {
            LateinitChecks.throwUninitialized("headphones");
            throw null;
        }
        NoisyReceiver receiver = headsetMonitor.receiver;
        if (receiver != null) {
            headsetMonitor.context.unregisterReceiver(receiver);
        }
        // Cleared after unregistering so the next onCreate registers a fresh receiver.
        headsetMonitor.receiver = null;
        AudioFocusHelper focus = audioFocus;
        if (focus == null) {
            LateinitChecks.throwUninitialized("focus");
            throw null;
        }
        focus.abandon();
        MediaSession session = this.session;
        if (session == null) {
            LateinitChecks.throwUninitialized("session");
            throw null;
        }
        try {
            session.release();
        } catch (Exception exception) {
            // Failures while releasing the session are ignored during teardown.
        }
        MultiSoundPlayer player = this.player;
        if (player == null) {
            LateinitChecks.throwUninitialized("player");
            throw null;
        }
        // The player is released after the session that wraps it, and super.onDestroy runs last.
        player.release();
        super.onDestroy();
    }

    /**
     * Rethrows a checked exception without declaring it, since the generic cast is erased at
     * runtime. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so the
     * compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
