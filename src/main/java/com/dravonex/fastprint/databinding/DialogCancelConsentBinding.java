/*
 * Binds a LinearLayout-rooted layout to two TextView children. There is only the three-argument
 * inflate, so callers must state a parent, which may be null, and whether to attach. inflate hands
 * the root to bind, which throws on the first missing id.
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

public final class DialogCancelConsentBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both fields are declared as TextView, so any TextView subclass under these ids, including a
   * Button, passes the lookup.
   */
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView okButton;

  private DialogCancelConsentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelButton, @NonNull TextView okButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCancelConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then attached by hand. A null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_cancel_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCancelConsentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // cancelButton is checked before okButton. If both are missing, only cancelButton is named.
    missingId: {
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.okButton;
      TextView okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new DialogCancelConsentBinding((LinearLayout) rootView, cancelButton, okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
