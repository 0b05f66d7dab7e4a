/*
 * Wraps the dialog_tile_download layout: a LinearLayout root holding one ProgressBar and three
 * TextViews. inflate builds the tree and passes it to bind, which finds the four children in
 * field-name order and creates the binding only if all are present. The binding sets no progress
 * or text itself; callers update the progress bar and the three TextViews through the public
 * fields.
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

/**
 * Each field is final and non-null once constructed, so callers can update the views without null
 * checks.
 */
public final class DialogTileDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tileDownloadInfoText;

  @NonNull
  public final ProgressBar tileDownloadProgressBar;

  @NonNull
  public final TextView tileDownloadProgressText;

  @NonNull
  public final TextView tileDownloadStatusText;

  /**
   * Three of the parameters are TextViews, so their order must match the call in bind or the info,
   * progress and status texts would be swapped without a compile error.
   */
  private DialogTileDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tileDownloadInfoText, @NonNull ProgressBar tileDownloadProgressBar,
      @NonNull TextView tileDownloadProgressText, @NonNull TextView tileDownloadStatusText) {
    this.rootView = rootView;
    this.tileDownloadInfoText = tileDownloadInfoText;
    this.tileDownloadProgressBar = tileDownloadProgressBar;
    this.tileDownloadProgressText = tileDownloadProgressText;
    this.tileDownloadStatusText = tileDownloadStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTileDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTileDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; attachToRoot is false so it returns the
    // inflated root and not the parent.
    View root = inflater.inflate(R.layout.dialog_tile_download, parent, false);
    // Adding by hand needs a non-null parent when this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view that was inflated elsewhere from this layout, so long as its root is a
   * LinearLayout and all four IDs resolve.
   */
  @NonNull
  public static DialogTileDownloadBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that view, so for a layout lacking
    // tileDownloadProgressText the message names that entry and tileDownloadStatusText is never
    // checked.
    missingId: {
      id = R.id.tileDownloadInfoText;
      TextView tileDownloadInfoText = ViewBindings.findChildViewById(rootView, id);
      if (tileDownloadInfoText == null) {
        break missingId;
      }

      id = R.id.tileDownloadProgressBar;
      ProgressBar tileDownloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (tileDownloadProgressBar == null) {
        break missingId;
      }

      id = R.id.tileDownloadProgressText;
      TextView tileDownloadProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tileDownloadProgressText == null) {
        break missingId;
      }

      id = R.id.tileDownloadStatusText;
      TextView tileDownloadStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tileDownloadStatusText == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded; a root of another class raises
      // ClassCastException instead of the missing-view exception.
      return new DialogTileDownloadBinding((LinearLayout) rootView, tileDownloadInfoText,
          tileDownloadProgressBar, tileDownloadProgressText, tileDownloadStatusText);
    }
    // Reached only by a break; getResourceName turns the number into a name such as
    // "com.renberel.mapajury:id/tileDownloadInfoText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
