/*
 * Binds the dialog_change_pin layout, a LinearLayout holding three EditText inputs and an error
 * TextView, to typed fields. inflate builds the tree, and bind finds each child by id under the
 * root before the private constructor stores them. A binding therefore exists only when all four
 * views are present.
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

/**
 * Instances are built only by bind, so each public field is non-null and fixed for the life of the
 * binding.
 */
public final class DialogChangePinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changePinError;

  @NonNull
  public final EditText confirmPinInput;

  @NonNull
  public final EditText newPinInput;

  @NonNull
  public final EditText oldPinInput;

  private DialogChangePinBinding(@NonNull LinearLayout rootView, @NonNull TextView changePinError,
      @NonNull EditText confirmPinInput, @NonNull EditText newPinInput,
      @NonNull EditText oldPinInput) {
    this.rootView = rootView;
    this.changePinError = changePinError;
    this.confirmPinInput = confirmPinInput;
    this.newPinInput = newPinInput;
    this.oldPinInput = oldPinInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangePinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when non-null, supplies layout params for the root. It must be non-null if
   * attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static DialogChangePinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_change_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangePinBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order changePinError, confirmPinInput, newPinInput, oldPinInput, and id
    // keeps the last one tried. A break therefore reports the first absent view: confirmPinInput
    // is named even when oldPinInput is also gone.
    missingId: {
      id = R.id.changePinError;
      TextView changePinError = ViewBindings.findChildViewById(rootView, id);
      if (changePinError == null) {
        break missingId;
      }

      id = R.id.confirmPinInput;
      EditText confirmPinInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPinInput == null) {
        break missingId;
      }

      id = R.id.newPinInput;
      EditText newPinInput = ViewBindings.findChildViewById(rootView, id);
      if (newPinInput == null) {
        break missingId;
      }

      id = R.id.oldPinInput;
      EditText oldPinInput = ViewBindings.findChildViewById(rootView, id);
      if (oldPinInput == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new DialogChangePinBinding((LinearLayout) rootView, changePinError, confirmPinInput,
          newPinInput, oldPinInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
