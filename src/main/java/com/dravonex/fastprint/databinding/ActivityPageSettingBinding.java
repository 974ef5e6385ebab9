/*
 * Binds one activity_page_setting tree to its next button and list under a LinearLayout root. bind
 * looks up nextButton and then recyclerView, and returns a holder only when both exist; otherwise
 * it throws naming the first missing id. Both inflate overloads end in bind, so they share its
 * checks.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

/**
 * Binding for R.layout.activity_page_setting: the grid of page-per-sheet choices and the next
 * button. The toolbar (id toolbar) is looked up by the activity itself.
 */
public final class ActivityPageSettingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button nextButton;

  /**
   * No adapter or layout manager is set here; the holder only exposes the RecyclerView.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private ActivityPageSettingBinding(@NonNull LinearLayout rootView, @NonNull Button nextButton,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPageSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPageSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_page_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so the holder is returned whether or not the root was attached.
    return bind(root);
  }

  @NonNull
  public static ActivityPageSettingBinding bind(@NonNull View rootView) {
    // The first view not found is the one reported.
    int id;
    missingId: {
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

      return new ActivityPageSettingBinding((LinearLayout) rootView, nextButton, recyclerView);
    }
    // If neither view is present, the message names nextButton, because its lookup comes first and
    // the break skips recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
