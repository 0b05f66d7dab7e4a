/*
 * Binds the item_gmina layout, a LinearLayout root with four TextViews, to final fields so code
 * that fills the item reaches each text by name. inflate produces the view tree and passes it to
 * bind, which checks that all four IDs resolve and otherwise throws for the first missing one. The
 * binding only stores the views; setting their text is left to the caller.
 */
package com.renberel.mapajury.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renberel.mapajury.R;

/**
 * Every field is non-null and fixed after construction, so code that fills the item can set all
 * four texts without checks.
 */
public final class ItemGminaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gminaCaveCountText;

  @NonNull
  public final TextView gminaLastUpdateText;

  @NonNull
  public final TextView gminaNumberText;

  @NonNull
  public final TextView gminaSizeText;

  /**
   * All four view parameters are TextViews, so the argument order in bind is the only thing
   * keeping each field on its own view.
   */
  private ItemGminaBinding(@NonNull LinearLayout rootView, @NonNull TextView gminaCaveCountText,
      @NonNull TextView gminaLastUpdateText, @NonNull TextView gminaNumberText,
      @NonNull TextView gminaSizeText) {
    this.rootView = rootView;
    this.gminaCaveCountText = gminaCaveCountText;
    this.gminaLastUpdateText = gminaLastUpdateText;
    this.gminaNumberText = gminaNumberText;
    this.gminaSizeText = gminaSizeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGminaBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout params for the root come from no container and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGminaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToRoot is false so the inflater returns
    // the item root, and attaching happens below only when requested.
    View root = inflater.inflate(R.layout.item_gmina, parent, false);
    // A null parent with this flag set fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGminaBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the view that is missing.
    int id;
    // Children are checked in the order gminaCaveCountText, gminaLastUpdateText, gminaNumberText,
    // gminaSizeText; the first null one stops the search.
    missingId: {
      id = R.id.gminaCaveCountText;
      TextView gminaCaveCountText = ViewBindings.findChildViewById(rootView, id);
      if (gminaCaveCountText == null) {
        break missingId;
      }

      id = R.id.gminaLastUpdateText;
      TextView gminaLastUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (gminaLastUpdateText == null) {
        break missingId;
      }

      id = R.id.gminaNumberText;
      TextView gminaNumberText = ViewBindings.findChildViewById(rootView, id);
      if (gminaNumberText == null) {
        break missingId;
      }

      id = R.id.gminaSizeText;
      TextView gminaSizeText = ViewBindings.findChildViewById(rootView, id);
      if (gminaSizeText == null) {
        break missingId;
      }

      // The root cast happens only once all four TextViews are found, so a root of another class
      // raises ClassCastException here.
      return new ItemGminaBinding((LinearLayout) rootView, gminaCaveCountText, gminaLastUpdateText,
          gminaNumberText, gminaSizeText);
    }
    // Converts the ID to a name such as "com.renberel.mapajury:id/gminaSizeText" for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
