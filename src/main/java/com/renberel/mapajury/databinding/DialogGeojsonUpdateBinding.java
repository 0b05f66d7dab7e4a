/*
 * Binds dialog_geojson_update, a LinearLayout with a ProgressBar and three TextViews, to typed
 * fields. inflate builds the tree from the layout, bind looks up the four children by id under the
 * root, and the private constructor stores them. A returned binding therefore always has every
 * field set, and a missing view ends bind with a NullPointerException naming its id.
 */
package com.renberel.mapajury.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renberel.mapajury.R;

public final class DialogGeojsonUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView updateFileText;

  @NonNull
  public final ProgressBar updateProgressBar;

  @NonNull
  public final TextView updateProgressText;

  @NonNull
  public final TextView updateStatusText;

  /**
   * Only bind calls this, after checking each view for null, so the constructor itself does no
   * checks.
   */
  private DialogGeojsonUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull TextView updateFileText, @NonNull ProgressBar updateProgressBar,
      @NonNull TextView updateProgressText, @NonNull TextView updateStatusText) {
    this.rootView = rootView;
    this.updateFileText = updateFileText;
    this.updateProgressBar = updateProgressBar;
    this.updateProgressText = updateProgressText;
    this.updateStatusText = updateStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGeojsonUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and then added to parent only if attachToParent is true. parent
   * must be non-null in that case, since addView is called on it.
   */
  @NonNull
  public static DialogGeojsonUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_geojson_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGeojsonUpdateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order is updateFileText, updateProgressBar, updateProgressText, updateStatusText.
    // The id of the first one not found is what the exception reports.
    missingId: {
      id = R.id.updateFileText;
      TextView updateFileText = ViewBindings.findChildViewById(rootView, id);
      if (updateFileText == null) {
        break missingId;
      }

      id = R.id.updateProgressBar;
      ProgressBar updateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      id = R.id.updateProgressText;
      TextView updateProgressText = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressText == null) {
        break missingId;
      }

      id = R.id.updateStatusText;
      TextView updateStatusText = ViewBindings.findChildViewById(rootView, id);
      if (updateStatusText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. Any other root type throws ClassCastException here,
      // not the missing-view error.
      return new DialogGeojsonUpdateBinding((LinearLayout) rootView, updateFileText,
          updateProgressBar, updateProgressText, updateStatusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
