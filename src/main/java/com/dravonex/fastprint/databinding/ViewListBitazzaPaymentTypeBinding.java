/*
 * Binds the two views of one inflated payment type row, an icon and a name. inflate produces the
 * row and passes its root to bind; bind finds both children by id or throws, then wraps them with
 * the root in a holder whose fields are final.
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
 * Binding for R.layout.view_list_bitazza_payment_type: one coin row, its icon and its name.
 */
public final class ViewListBitazzaPaymentTypeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView nameTextView;

  /**
   * Reached only from bind, once both iconImageView and nameTextView were found.
   */
  private ViewListBitazzaPaymentTypeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView iconImageView, @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.iconImageView = iconImageView;
    this.nameTextView = nameTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewListBitazzaPaymentTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the returned root is detached and its layout_ attributes are not applied
    // until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListBitazzaPaymentTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_list_bitazza_payment_type, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListBitazzaPaymentTypeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // If iconImageView is absent the block exits at once, so nameTextView is not searched and the
    // error names only iconImageView.
    missingId: {
      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // A root other than a LinearLayout throws ClassCastException here.
      return new ViewListBitazzaPaymentTypeBinding((LinearLayout) rootView, iconImageView,
          nameTextView);
    }
    // Runs only after a break; the thrown NullPointerException carries the full resource name of
    // the absent id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
