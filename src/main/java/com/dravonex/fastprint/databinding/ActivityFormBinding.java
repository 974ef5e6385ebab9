/*
 * Binds one activity_form view tree to typed fields under a FrameLayout root. inflate creates the
 * tree detached and hands it to bind. bind searches for filterLayout, nextButton, recyclerView and
 * toolbarView in that order and constructs the holder only when all four are present. At the first
 * absent view it throws instead of returning a partial holder.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;

/**
 * Binding for R.layout.activity_form. filterLayout holds the filter chips; nextButton, recyclerView
 * and toolbarView are required too.
 */
public final class ActivityFormBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as ChipGroup, so the view with this id must be a ChipGroup or a subclass; any other type
   * fails with ClassCastException at its assignment in bind.
   */
  @NonNull
  public final ChipGroup filterLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbarView;

  private ActivityFormBinding(@NonNull FrameLayout rootView, @NonNull ChipGroup filterLayout,
      @NonNull Button nextButton, @NonNull RecyclerView recyclerView,
      @NonNull MaterialToolbar toolbarView) {
    this.rootView = rootView;
    this.filterLayout = filterLayout;
    this.nextButton = nextButton;
    this.recyclerView = recyclerView;
    this.toolbarView = toolbarView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, the root's layout_ attributes become layout parameters even though the
    // root is not attached at this step.
    View root = inflater.inflate(R.layout.activity_form, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFormBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // id is declared outside the block so its value survives the break and names the lookup that
    // failed.
    missingId: {
      id = R.id.filterLayout;
      ChipGroup filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbarView;
      MaterialToolbar toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // Assumes a FrameLayout root. A different root element throws ClassCastException.
      return new ActivityFormBinding((FrameLayout) rootView, filterLayout, nextButton,
          recyclerView, toolbarView);
    }
    // Example: if the button lacks the nextButton id, the filterLayout check passes, the search
    // breaks at nextButton, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
