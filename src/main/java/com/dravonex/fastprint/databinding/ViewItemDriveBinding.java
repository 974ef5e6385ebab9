/*
 * Wraps one inflated drive-list row in typed references to its date, edit action, image and title
 * views. inflate creates the row and hands it to bind, which resolves the four ids in alphabetical
 * order and builds the binding. Each instance belongs to the one row root it was bound to.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

/**
 * Binding for R.layout.view_item_drive, one row of a drive listing. All four views are required.
 */
public final class ViewItemDriveBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateView;

  /**
   * editActionView and imageView are both ImageViews and differ only by id, so swapped ids in the
   * layout would not be caught by bind.
   */
  @NonNull
  public final ImageView editActionView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleView;

  private ViewItemDriveBinding(@NonNull LinearLayout rootView, @NonNull TextView dateView,
      @NonNull ImageView editActionView, @NonNull ImageView imageView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.dateView = dateView;
    this.editActionView = editActionView;
    this.imageView = imageView;
    this.titleView = titleView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given, the row gets that parent's layout params but is attached only if
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.view_item_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemDriveBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // id always holds the lookup in progress, so a break reports exactly that view; for example,
    // titleView when the first three were found.
    missingId: {
      id = R.id.dateView;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.editActionView;
      ImageView editActionView = ViewBindings.findChildViewById(rootView, id);
      if (editActionView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The row's root must be a LinearLayout, or this cast throws ClassCastException.
      return new ViewItemDriveBinding((LinearLayout) rootView, dateView, editActionView, imageView,
          titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
