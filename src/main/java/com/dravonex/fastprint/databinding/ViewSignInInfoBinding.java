/*
 * Binds a sign-in info layout by looking up its two required LinearLayout children under a given
 * root view and keeping them with that root; bind fails at once when either child is absent.
 */
package com.dravonex.fastprint.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.dravonex.fastprint.R;

public final class ViewSignInInfoBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout callView;

  @NonNull
  public final LinearLayout lineView;

  private ViewSignInInfoBinding(@NonNull View rootView, @NonNull LinearLayout callView,
      @NonNull LinearLayout lineView) {
    this.rootView = rootView;
    this.callView = callView;
    this.lineView = lineView;
  }

  @NonNull
  public static ViewSignInInfoBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends each failed lookup to one shared error path, with id still holding
    // the ID of the first view that was not found.
    missingId: {
      id = R.id.callView;
      LinearLayout callView = ViewBindings.findChildViewById(rootView, id);
      if (callView == null) {
        break missingId;
      }

      id = R.id.lineView;
      LinearLayout lineView = ViewBindings.findChildViewById(rootView, id);
      if (lineView == null) {
        break missingId;
      }

      return new ViewSignInInfoBinding(rootView, callView, lineView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
