/*
 * Gives typed access to the root and six children of one inflated promotion row. inflate creates
 * the row, optionally adds it to a parent, and hands the root to bind; bind looks up each child by
 * id in a fixed order and builds the holder only when all six exist. Any absent child stops the
 * lookups and raises a NullPointerException naming that id, so callers get either a complete
 * binding or an exception.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

/**
 * Binding for R.layout.view_list_promotion: one promotion code row. filmView covers the row when
 * the code cannot be used, so it is the root's last child.
 */
public final class ViewListPromotionBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView checkMarkImageView;

  @NonNull
  public final TextView expireTexView;

  /**
   * Typed as plain View, so callers can use only View methods on it without a cast.
   */
  @NonNull
  public final View filmView;

  @NonNull
  public final TextView minimumAmountTextView;

  @NonNull
  public final ImageView promotionImageView;

  @NonNull
  public final TextView promotionTitleTextView;

  /**
   * Private; bind is the only path that creates a binding.
   */
  private ViewListPromotionBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView checkMarkImageView, @NonNull TextView expireTexView,
      @NonNull View filmView, @NonNull TextView minimumAmountTextView,
      @NonNull ImageView promotionImageView, @NonNull TextView promotionTitleTextView) {
    this.rootView = rootView;
    this.checkMarkImageView = checkMarkImageView;
    this.expireTexView = expireTexView;
    this.filmView = filmView;
    this.minimumAmountTextView = minimumAmountTextView;
    this.promotionImageView = promotionImageView;
    this.promotionTitleTextView = promotionTitleTextView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewListPromotionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListPromotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false even when a parent is given, so the parent only shapes the layout
    // params; adding happens in the next step.
    View root = inflater.inflate(R.layout.view_list_promotion, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListPromotionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // Lookups run in the order checkMarkImageView, expireTexView, filmView, minimumAmountTextView,
    // promotionImageView, promotionTitleTextView; for example, with both filmView and
    // promotionImageView absent, id is left at R.id.filmView and only that view is reported.
    missingId: {
      id = R.id.checkMarkImageView;
      ImageView checkMarkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkMarkImageView == null) {
        break missingId;
      }

      id = R.id.expireTexView;
      TextView expireTexView = ViewBindings.findChildViewById(rootView, id);
      if (expireTexView == null) {
        break missingId;
      }

      id = R.id.filmView;
      // Looked up as a plain View, so a view of any type carrying this id satisfies the check.
      View filmView = ViewBindings.findChildViewById(rootView, id);
      if (filmView == null) {
        break missingId;
      }

      id = R.id.minimumAmountTextView;
      TextView minimumAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (minimumAmountTextView == null) {
        break missingId;
      }

      id = R.id.promotionImageView;
      ImageView promotionImageView = ViewBindings.findChildViewById(rootView, id);
      if (promotionImageView == null) {
        break missingId;
      }

      id = R.id.promotionTitleTextView;
      TextView promotionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (promotionTitleTextView == null) {
        break missingId;
      }

      // The cast needs a FrameLayout root; any other root type throws ClassCastException.
      return new ViewListPromotionBinding((FrameLayout) rootView, checkMarkImageView, expireTexView,
          filmView, minimumAmountTextView, promotionImageView, promotionTitleTextView);
    }
    // The message carries the full resource name, so the log shows which required view the
    // inflated layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
