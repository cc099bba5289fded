package unnamed;

import com.prilanix.screendimmer.fragments.SettingsFragment;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** What SettingsFragment's onResume runs: the summaries again (the time format may have changed). */
public final class SuspendTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final SettingsFragment fragment;

    public SuspendTask(SettingsFragment fragment, Continuation<?> completion, int selector) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        fragment.updateDimStartSummary();
        fragment.updateSunsetMorningSummaries();
        fragment.updateIntensitySummaries();
        return Unit.INSTANCE;
    }
}
