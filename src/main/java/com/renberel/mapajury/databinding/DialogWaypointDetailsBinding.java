/*
 * Provides typed fields for the dialog_waypoint_details layout: a LinearLayout root with two
 * EditText fields and one TextView. inflate creates the tree and calls bind, which verifies each
 * child in turn and throws on the first missing one instead of returning a partial binding.
 * Filling in the text of these views and reading the edits back is left to the caller.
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
 * Holds only final view references; there is no other state, so one binding can be kept for as
 * long as its view tree is in use.
 */
public final class DialogWaypointDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editWaypointDescription;

  @NonNull
  public final EditText editWaypointName;

  @NonNull
  public final TextView textCoordinates;

  /**
   * Both EditText parameters share a type, so swapping editWaypointDescription and
   * editWaypointName in the call from bind would compile and silently exchange the two fields.
   */
  private DialogWaypointDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editWaypointDescription, @NonNull EditText editWaypointName,
      @NonNull TextView textCoordinates) {
    this.rootView = rootView;
    this.editWaypointDescription = editWaypointDescription;
    this.editWaypointName = editWaypointName;
    this.textCoordinates = textCoordinates;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWaypointDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWaypointDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the result is the inflated root, which bind needs to find the
    // children.
    View root = inflater.inflate(R.layout.dialog_waypoint_details, parent, false);
    // Requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWaypointDetailsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still names the view that was missing.
    int id;
    // Order matters only for which missing view is reported: editWaypointDescription is checked
    // first, textCoordinates last.
    missingId: {
      id = R.id.editWaypointDescription;
      EditText editWaypointDescription = ViewBindings.findChildViewById(rootView, id);
      if (editWaypointDescription == null) {
        break missingId;
      }

      id = R.id.editWaypointName;
      EditText editWaypointName = ViewBindings.findChildViewById(rootView, id);
      if (editWaypointName == null) {
        break missingId;
      }

      id = R.id.textCoordinates;
      TextView textCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (textCoordinates == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast fails only after all three children have been
      // found.
      return new DialogWaypointDetailsBinding((LinearLayout) rootView, editWaypointDescription,
          editWaypointName, textCoordinates);
    }
    // The message uses the full resource name, e.g. "com.renberel.mapajury:id/textCoordinates".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
