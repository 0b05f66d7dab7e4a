/*
 * Binds the dialog_pin_login layout, whose root is a LinearLayout, to three fields: two TextViews
 * and an EditText. inflate creates the views and bind checks that each of the three children
 * exists before building the binding, throwing on the first one missing. Reading the typed input
 * and showing text in the two TextViews is left to the caller.
 */
package com.renberel.mapajury.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renberel.mapajury.R;

public final class DialogPinLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pinError;

  @NonNull
  public final EditText pinInput;

  @NonNull
  public final TextView pinTitle;

  private DialogPinLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView pinError,
      @NonNull EditText pinInput, @NonNull TextView pinTitle) {
    this.rootView = rootView;
    this.pinError = pinError;
    this.pinInput = pinInput;
    this.pinTitle = pinTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root that bind expects; when
    // attachToParent is true it is then added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pin_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinLoginBinding bind(@NonNull View rootView) {
    // Kept outside the block so the failing ID is still known after a break.
    int id;
    // Lookups run in the order pinError, pinInput, pinTitle, and the first null one ends the
    // search.
    missingId: {
      id = R.id.pinError;
      TextView pinError = ViewBindings.findChildViewById(rootView, id);
      if (pinError == null) {
        break missingId;
      }

      id = R.id.pinInput;
      EditText pinInput = ViewBindings.findChildViewById(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      id = R.id.pinTitle;
      TextView pinTitle = ViewBindings.findChildViewById(rootView, id);
      if (pinTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast fails with ClassCastException only after all
      // three children were found.
      return new DialogPinLoginBinding((LinearLayout) rootView, pinError, pinInput, pinTitle);
    }
    // Converts the numeric ID into its resource name, such as "com.renberel.mapajury:id/pinTitle",
    // so the exception names the entry in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
