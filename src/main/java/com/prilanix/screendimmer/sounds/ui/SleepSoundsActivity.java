/*
 * Builds the sleep sounds screen and keeps it in step with a view model and the shared
 * SleepSoundsManager. onCreate initialises the manager, inflates the layout and checks every
 * required view before building the binding. It then wires insets, category filter chips, the
 * sound grid, the layer list and the button listeners. Finally it launches one coroutine that
 * collects UI state and another in the manager's scope. onResume bumps a resume counter and, when
 * the manager is enabled, starts a background task. showSnackbar and showUpgradeSheet are helpers
 * that depend on onCreate having set the binding and fragment host.
 */
package com.prilanix.screendimmer.sounds.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.screendimmer.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivitySleepSoundsBinding;
import unnamed.AdapterCallback;
import unnamed.ArgumentFailures;
import unnamed.BackgroundDispatcher;
import unnamed.BaseActivity;
import unnamed.BundleHelper;
import unnamed.CategoryChipListener;
import unnamed.CollectionUtils;
import unnamed.Coroutines;
import unnamed.DispatcherHolder;
import unnamed.EventLogger;
import unnamed.IndexedIterator;
import unnamed.InsetsCompat;
import unnamed.InsetsListener;
import unnamed.KClassFactory;
import unnamed.LayerItemCallback;
import unnamed.LayerListAdapter;
import unnamed.Lifecycles;
import unnamed.ListFactory;
import unnamed.ListOps;
import unnamed.ManagerTask;
import unnamed.NullFailures;
import unnamed.SimpleClickListener;
import unnamed.SleepSoundsManager;
import unnamed.SleepSoundsUpgradeSheet;
import unnamed.SleepSoundsViewModel;
import unnamed.SleepTimerState;
import unnamed.SoundCategory;
import unnamed.SoundGridAdapter;
import unnamed.SoundsScreenClickListener;
import unnamed.StateValue;
import unnamed.UiStateCollector;
import unnamed.ValuePair;
import unnamed.ViewLookup;
import unnamed.ViewModelHolder;
import unnamed.ViewModelProducer;
import unnamed.WindowSetup;

public final class SleepSoundsActivity extends BaseActivity {
  public static final int DEFAULT_INDEX = 0;

  /**
   * Read through getValue in onResume, which casts the result to SleepSoundsViewModel.
   */
  public final ViewModelHolder viewModel = new ViewModelHolder(KClassFactory.create(SleepSoundsViewModel.class),  new ViewModelProducer(this, 1), new ViewModelProducer(this, 0), new ViewModelProducer(this, 2));
  /**
   * Both adapters are created with the activity, so onCreate attaches these same instances to
   * their RecyclerViews.
   */
  public final SoundGridAdapter soundAdapter = new SoundGridAdapter(new AdapterCallback(12));
  public final LayerListAdapter layerAdapter =
      new LayerListAdapter(new LayerItemCallback(7), new AdapterCallback(13));
  /**
   * Assigned only in onCreate, and only once every required view has been found; showSnackbar
   * reads root and panel from it, so it must not be called earlier.
   */
  public ActivitySleepSoundsBinding binding;
  public List filterItems;
  public Boolean upgradePending;
  public SleepTimerState activeTimer;

  /**
   * Returns the snackbar without showing it, so the caller must call show; duration is passed
   * straight to Snackbar.make.
   */
  public final Snackbar showSnackbar(int duration, String message) {
    View view = binding.root;
    // Walk up the hierarchy looking for a coordinator layout or the content frame to host the snackbar.
    ViewGroup parentGroup = null;
    // A CoordinatorLayout ends the walk at once, and a FrameLayout with the android content ID
    // ends it too. Any other FrameLayout is kept as a fallback while the walk goes on upward, so
    // the highest one seen wins. Because the binding root is a CoordinatorLayout, the first step
    // normally stops the walk.
    do {
      if (view instanceof CoordinatorLayout) {
        parentGroup = (ViewGroup) view;
        break;
      }
      if (view instanceof FrameLayout) {
        if (view.getId() == android.R.id.content) {
          parentGroup = (ViewGroup) view;
          break;
        }
        parentGroup = (ViewGroup) view;
      }
      // The walk ends when a parent is not a View, which happens at the top of the window
      // hierarchy.
      if (view != null) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
          view = (View) parent;
        } else {
          view = null;
        }
      }
    } while (view != null);
    if (parentGroup != null) {
      Snackbar snackbar = Snackbar.make(parentGroup, message, duration);
      View anchorView = binding.panel;
      // Anchoring places the snackbar above the bottom panel instead of over it. The layout
      // listener keeps that position updated if the panel moves or resizes.
      snackbar.setAnchorView(anchorView);
      snackbar.setAnchorViewLayoutListenerEnabled(true);
      return snackbar;
    }
    // Reached only when no coordinator or frame was found anywhere up the chain.
    ArgumentFailures.raise("No suitable parent found from the given view. Please provide a valid view.");
    return null;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SleepSoundsManager manager = SleepSoundsManager.INSTANCE;
    // The manager is initialised before anything below uses its scope or its enabled state.
    SleepSoundsManager.init(this);
    // Turning off decor fitting lets content draw behind the system bars. The insets listener set
    // up further down is what keeps the panel clear of them.
    WindowSetup.setDecorFits(getWindow(), false);
    // Inflated with no parent; the root is attached later through setContentView.
    View rootView = getLayoutInflater().inflate(R.layout.activity_sleep_sounds, null, false);
    // missingId always holds the ID currently being looked up, so the failure at the end names the
    // first absent view. For example, if mixChips is missing, missingId is still R.id.mixChips
    // when its null check fails.
    int missingId = R.id.categoryChips;
    ChipGroup categoryChips = (ChipGroup) ViewLookup.findById(rootView, R.id.categoryChips);
    if (categoryChips != null) {
      missingId = R.id.content;
      LinearLayout contentLayout = (LinearLayout) ViewLookup.findById(rootView, R.id.content);
      if (contentLayout != null) {
        missingId = R.id.emptyText;
        TextView emptyText = (TextView) ViewLookup.findById(rootView, R.id.emptyText);
        if (emptyText != null) {
          missingId = R.id.layerList;
          RecyclerView layerList = (RecyclerView) ViewLookup.findById(rootView, R.id.layerList);
          if (layerList != null) {
            missingId = R.id.mixChips;
            ChipGroup mixChips = (ChipGroup) ViewLookup.findById(rootView, R.id.mixChips);
            if (mixChips != null) {
              missingId = R.id.mixesLabel;
              TextView mixesLabel = (TextView) ViewLookup.findById(rootView, R.id.mixesLabel);
              if (mixesLabel != null) {
                missingId = R.id.mixesScroll;
                HorizontalScrollView mixesScroll = (HorizontalScrollView) ViewLookup.findById(rootView, R.id.mixesScroll);
                if (mixesScroll != null) {
                  missingId = R.id.panel;
                  MaterialCardView panel = (MaterialCardView) ViewLookup.findById(rootView, R.id.panel);
                  if (panel != null) {
                    missingId = R.id.panelContent;
                    LinearLayout panelContent = (LinearLayout) ViewLookup.findById(rootView, R.id.panelContent);
                    if (panelContent != null) {
                      missingId = R.id.playButton;
                      MaterialButton playButton = (MaterialButton) ViewLookup.findById(rootView, R.id.playButton);
                      if (playButton != null) {
                        missingId = R.id.previewBanner;
                        MaterialCardView previewBanner = (MaterialCardView) ViewLookup.findById(rootView, R.id.previewBanner);
                        if (previewBanner != null) {
                          missingId = R.id.previewText;
                          TextView previewText = (TextView) ViewLookup.findById(rootView, R.id.previewText);
                          if (previewText != null) {
                            missingId = R.id.previewUnlock;
                            MaterialButton previewUnlock = (MaterialButton) ViewLookup.findById(rootView, R.id.previewUnlock);
                            if (previewUnlock != null) {
                              // The layout's root view must be a CoordinatorLayout, otherwise this
                              // cast throws.
                              CoordinatorLayout coordinator = (CoordinatorLayout) rootView;
                              missingId = R.id.saveButton;
                              MaterialButton saveButton = (MaterialButton) ViewLookup.findById(rootView, R.id.saveButton);
                              if (saveButton != null) {
                                missingId = R.id.scroll;
                                // The scroll view is required to exist even though it is not kept
                                // in the binding.
                                if ((NestedScrollView) ViewLookup.findById(rootView, R.id.scroll) != null) {
                                  missingId = R.id.soundGrid;
                                  RecyclerView soundGrid = (RecyclerView) ViewLookup.findById(rootView, R.id.soundGrid);
                                  if (soundGrid != null) {
                                    missingId = R.id.timerButton;
                                    MaterialButton timerButton = (MaterialButton) ViewLookup.findById(rootView, R.id.timerButton);
                                    if (timerButton != null) {
                                      missingId = R.id.toolbar;
                                      MaterialToolbar toolbar = (MaterialToolbar) ViewLookup.findById(rootView, R.id.toolbar);
                                      if (toolbar != null) {
                                        binding = new ActivitySleepSoundsBinding(categoryChips, contentLayout, emptyText,
                                            layerList, mixChips, mixesLabel, mixesScroll, panel, panelContent, playButton,
                                            previewBanner, previewText, previewUnlock, coordinator, saveButton, soundGrid,
                                            timerButton, toolbar);
                                        setContentView(coordinator);
                                        // The panel's bottom padding is read before any insets are
                                        // applied and handed to the listener as its starting
                                        // value.
                                        final int initialBottomPadding = binding.panelContent.getPaddingBottom();
                                        InsetsCompat.setListener(binding.root, new InsetsListener(initialBottomPadding, 7, this));

                                        binding.toolbar.setNavigationOnClickListener(new SoundsScreenClickListener(this, 0));

                                        // "All" chip first, then one chip per sound category.
                                        final List allCategory = ListFactory.listOf(new ValuePair(null, R.string.sounds_category_all));
                                        // The list is only presized here, with a capacity derived
                                        // from the entry count; its contents come from the loop
                                        // below.
                                        final ArrayList categoryPairs = new ArrayList<>(CollectionUtils.sizeOrDefault(SoundCategory.ENTRIES, 10));
                                        final IndexedIterator iterator = new IndexedIterator(0, SoundCategory.ENTRIES);
                                        while (iterator.hasNext()) {
                                          final SoundCategory entry = (SoundCategory) iterator.next();
                                          categoryPairs.add(new ValuePair(entry, entry.labelRes));
                                        }
                                        // allCategory comes first, so the "All" chip is added
                                        // before any category chip.
                                        final List filterCandidates = ListOps.plus(allCategory, categoryPairs);

                                        for (final Object item : filterCandidates) {
                                          final ValuePair pair = (ValuePair) item;
                                          final SoundCategory category = (SoundCategory) pair.first;
                                          final int labelRes = ((Number) pair.second).intValue();
                                          // Inflated without attaching so the chip can be
                                          // configured first, then added explicitly to the group.
                                          Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_filter_chip, binding.categoryChips, false);
                                          // Each chip gets its own generated ID, which the
                                          // ChipGroup needs to track checked state across chips.
                                          chip.setId(View.generateViewId());
                                          chip.setText(labelRes);
                                          binding.categoryChips.addView(chip);
                                          // Only the "All" pair has a null category, so it is the
                                          // one chip checked at start. This happens before the
                                          // listener is attached, so the initial check does not
                                          // fire CategoryChipListener.
                                          chip.setChecked(category == null);
                                          chip.setOnCheckedChangeListener(new CategoryChipListener(this, category, 1));
                                        }

                                        // The sound grid uses three columns.
                                        binding.soundGrid.setLayoutManager(new GridLayoutManager(this, 3));
                                        binding.soundGrid.setAdapter(soundAdapter);
                                        binding.soundGrid.setItemAnimator(null);

                                        binding.layerList.setLayoutManager(new LinearLayoutManager(this));
                                        binding.layerList.setAdapter(layerAdapter);
                                        binding.layerList.setItemAnimator(null);

                                        binding.playButton.setOnClickListener(new SimpleClickListener(3));

                                        binding.timerButton.setOnClickListener(new SoundsScreenClickListener(this, 1));

                                        binding.saveButton.setOnClickListener(new SoundsScreenClickListener(this, 2));

                                        binding.previewUnlock.setOnClickListener(new SoundsScreenClickListener(this, 3));

                                        // This collector runs in the activity's lifecycle scope.
                                        // The next task runs in the manager's own scope on the
                                        // default dispatcher.
                                        Coroutines.launch(Lifecycles.scopeOf(this), null, null, new UiStateCollector(this, null, 2), 3);
                                        Coroutines.launch(SleepSoundsManager.scope, DispatcherHolder.DEFAULT, null, new ManagerTask(2, null, 3), 2);

                                        // A null saved state means a fresh start, so recreation
                                        // after a configuration change does not log a second open
                                        // event. A missing "source" extra is logged as "unknown".
                                        if (savedInstanceState == null) {
                                          final String source = getIntent().getStringExtra("source");
                                          final String resolvedSource = source != null ? source : "unknown";
                                          EventLogger.log("sounds_screen_open", new ValuePair("source", resolvedSource), null, null, 252);
                                        }
                                        return;
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when one of the lookups above returned null. The resource name of missingId
    // makes the message say which view was absent.
    NullFailures.raise("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
  }

  @Override
  public final void onResume() {
    super.onResume();
    // The counter is advanced by reading its current value and writing that value plus one. For
    // example, the first resume after creation moves it from 0 to 1, assuming it starts at 0.
    SleepSoundsViewModel model = (SleepSoundsViewModel) viewModel.getValue();
    StateValue resumeCount = model.resumeCount;
    resumeCount.update(null, ((Number) resumeCount.current()).intValue() + 1);
    SleepSoundsManager manager = SleepSoundsManager.INSTANCE;
    // The counter is bumped even when the manager is disabled; only the background task is
    // skipped.
    if (!SleepSoundsManager.isEnabled()) {
      return;
    }
    // Runs on the background dispatcher in the manager's scope, which is separate from the
    // activity lifecycle.
    Coroutines.launch(SleepSoundsManager.scope, BackgroundDispatcher.INSTANCE, null, new ManagerTask(2, null, 5), 2);
  }

  public final void showUpgradeSheet(String source) {
    // If a sheet with this tag is already present, nothing happens. Repeated calls, such as quick
    // taps, therefore cannot stack several upgrade sheets.
    if (getHostFragmentManager().findByTag("SleepSoundsUpgradeSheet") != null) {
      return;
    }
    SleepSoundsUpgradeSheet sheet = new SleepSoundsUpgradeSheet();
    // The caller's source is passed to the sheet under the "source" key, the same key the open
    // event uses.
    sheet.putArguments(BundleHelper.bundleOf(new ValuePair("source", source)));
    sheet.showSheet(getHostFragmentManager(), "SleepSoundsUpgradeSheet");
  }
}
