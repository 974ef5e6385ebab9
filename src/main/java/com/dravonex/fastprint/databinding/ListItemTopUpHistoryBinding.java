/*
 * Wraps one inflated row of the top-up history list in a holder of typed view references. inflate
 * builds the row, attaching it only when asked, then passes the root to bind, which finds each of
 * the five required children by id in a fixed order and fails on the first one absent. The fields
 * are final, so a holder stays tied to the row it was built from.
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
 * Binding for R.layout.list_item_top_up_history: one past top-up, with its reference, package
 * name, date, gateway icon and credit.
 */
public final class ListItemTopUpHistoryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView creditTextView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView paymentImageView;

  @NonNull
  public final TextView refTextView;

  /**
   * Only bind calls this, after every lookup has returned a non-null view.
   */
  private ListItemTopUpHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView creditTextView, @NonNull TextView dateTextView,
      @NonNull TextView nameTextView, @NonNull ImageView paymentImageView,
      @NonNull TextView refTextView) {
    this.rootView = rootView;
    this.creditTextView = creditTextView;
    this.dateTextView = dateTextView;
    this.nameTextView = nameTextView;
    this.paymentImageView = paymentImageView;
    this.refTextView = refTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTopUpHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes are not turned into layout params until it
    // is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTopUpHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_top_up_history, parent, false);
    // Requires a non-null parent; a null parent here throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTopUpHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.creditTextView;
      // findChildViewById returns null rather than throwing when no descendant has the id, which
      // these null checks rely on.
      TextView creditTextView = ViewBindings.findChildViewById(rootView, id);
      if (creditTextView == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.paymentImageView;
      ImageView paymentImageView = ViewBindings.findChildViewById(rootView, id);
      if (paymentImageView == null) {
        break missingId;
      }

      id = R.id.refTextView;
      TextView refTextView = ViewBindings.findChildViewById(rootView, id);
      if (refTextView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException, even though
      // all five lookups passed.
      return new ListItemTopUpHistoryBinding((LinearLayout) rootView, creditTextView, dateTextView,
          nameTextView, paymentImageView, refTextView);
    }
    // getResourceName gives the full package:type/entry name, so when only refTextView is absent
    // the message ends in id/refTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
