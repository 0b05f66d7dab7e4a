/*
 * Gives typed access to the views of the custom info window layout: a LinearLayout root holding a
 * details button and title and snippet text views. inflate builds the tree and passes it to bind,
 * which finds each of the three views by id and builds the object only if all are present. If one
 * is missing, bind throws instead of returning.
 */
package com.renberel.mapajury.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renberel.mapajury.R;

public final class CustomInfoWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button detailsButton;

  @NonNull
  public final TextView infoWindowSnippet;

  @NonNull
  public final TextView infoWindowTitle;

  /**
   * Private; reached only from bind once all three views have been found.
   */
  private CustomInfoWindowBinding(@NonNull LinearLayout rootView, @NonNull Button detailsButton,
      @NonNull TextView infoWindowSnippet, @NonNull TextView infoWindowTitle) {
    this.rootView = rootView;
    this.detailsButton = detailsButton;
    this.infoWindowSnippet = infoWindowSnippet;
    this.infoWindowTitle = infoWindowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams here but is not attached to; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.custom_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomInfoWindowBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the most recent lookup, so a break leaves the missing view's id for the
    // message below.
    missingId: {
      id = R.id.detailsButton;
      Button detailsButton = ViewBindings.findChildViewById(rootView, id);
      if (detailsButton == null) {
        break missingId;
      }

      id = R.id.infoWindowSnippet;
      TextView infoWindowSnippet = ViewBindings.findChildViewById(rootView, id);
      if (infoWindowSnippet == null) {
        break missingId;
      }

      id = R.id.infoWindowTitle;
      TextView infoWindowTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoWindowTitle == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout.
      return new CustomInfoWindowBinding((LinearLayout) rootView, detailsButton, infoWindowSnippet,
          infoWindowTitle);
    }
    // getResourceName turns the numeric id into its full name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
