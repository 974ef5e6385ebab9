/*
 * Maps the credit block's inflated layout to its three value text views. It can be used on its own
 * through inflate. For an include, bind is called on the included root directly, which is how the
 * home-tab binding builds its creditView.
 */
package com.dravonex.fastprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

/**
 * Binding for R.layout.view_credit, the user's points, free credit and top-up credit. It is
 * included in the home screen as creditView. All three values are required.
 */
public final class ViewCreditBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView freeCreditValueTextView;

  @NonNull
  public final TextView pointValueTextView;

  @NonNull
  public final TextView topupCreditValueTextView;

  private ViewCreditBinding(@NonNull LinearLayout rootView,
      @NonNull TextView freeCreditValueTextView, @NonNull TextView pointValueTextView,
      @NonNull TextView topupCreditValueTextView) {
    this.rootView = rootView;
    this.freeCreditValueTextView = freeCreditValueTextView;
    this.pointValueTextView = pointValueTextView;
    this.topupCreditValueTextView = topupCreditValueTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCreditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCreditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, but attaching is left to addView below; a null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.view_credit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCreditBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Checks run free credit, then points, then top-up credit. The first null breaks out with id
    // still naming it; for example, id is pointValueTextView when only that view is absent.
    missingId: {
      id = R.id.freeCreditValueTextView;
      TextView freeCreditValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (freeCreditValueTextView == null) {
        break missingId;
      }

      id = R.id.pointValueTextView;
      TextView pointValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (pointValueTextView == null) {
        break missingId;
      }

      id = R.id.topupCreditValueTextView;
      TextView topupCreditValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (topupCreditValueTextView == null) {
        break missingId;
      }

      // When bound from an include, rootView is the included layout's root, which must be a
      // LinearLayout or this cast throws ClassCastException.
      return new ViewCreditBinding((LinearLayout) rootView, freeCreditValueTextView,
          pointValueTextView, topupCreditValueTextView);
    }
    // Converts the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
