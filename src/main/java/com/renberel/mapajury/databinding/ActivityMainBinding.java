/*
 * Binds the activity_main layout to typed fields so callers can reach its map, search, toolbar and
 * footer views without repeated lookups. The path runs through inflate, which builds the view tree
 * from R.layout.activity_main, then through bind, which finds each required child by id under the
 * root and passes them all to the private constructor. A binding exists only after every lookup
 * has succeeded, so each public field is non-null from creation on. A missing id stops bind with a
 * NullPointerException that names that id.
 */
package com.renberel.mapajury.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renberel.mapajury.R;

import org.osmdroid.views.MapView;

/**
 * Immutable holder: every field is final and assigned once, and instances come only from bind
 * because the constructor is private.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts it to LinearLayout, so a layout whose root is another
   * view type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelSearchButton;

  @NonNull
  public final ImageView centerCrosshair;

  @NonNull
  public final Button clearSearchButton;

  @NonNull
  public final Button confirmSearchButton;

  @NonNull
  public final TextView coordinatesText;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final Button layersButton;

  @NonNull
  public final Button locationButton;

  @NonNull
  public final ImageView logoButton;

  @NonNull
  public final FrameLayout mapContainer;

  /**
   * bind types this lookup as MapView, so the view with this id must be that class or a subclass,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final LinearLayout searchContainer;

  @NonNull
  public final AutoCompleteTextView searchInput;

  @NonNull
  public final LinearLayout searchResults;

  @NonNull
  public final ScrollView searchResultsContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Stores the root and the 18 child views in the order bind passes them. It makes no checks of
   * its own and relies on bind having rejected nulls.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button cancelSearchButton,
      @NonNull ImageView centerCrosshair, @NonNull Button clearSearchButton,
      @NonNull Button confirmSearchButton, @NonNull TextView coordinatesText,
      @NonNull TextView copyrightText, @NonNull TextView distanceText,
      @NonNull LinearLayout footer, @NonNull Button layersButton, @NonNull Button locationButton,
      @NonNull ImageView logoButton, @NonNull FrameLayout mapContainer, @NonNull MapView mapView,
      @NonNull LinearLayout searchContainer, @NonNull AutoCompleteTextView searchInput,
      @NonNull LinearLayout searchResults, @NonNull ScrollView searchResultsContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cancelSearchButton = cancelSearchButton;
    this.centerCrosshair = centerCrosshair;
    this.clearSearchButton = clearSearchButton;
    this.confirmSearchButton = confirmSearchButton;
    this.coordinatesText = coordinatesText;
    this.copyrightText = copyrightText;
    this.distanceText = distanceText;
    this.footer = footer;
    this.layersButton = layersButton;
    this.locationButton = locationButton;
    this.logoButton = logoButton;
    this.mapContainer = mapContainer;
    this.mapView = mapView;
    this.searchContainer = searchContainer;
    this.searchInput = searchInput;
    this.searchResults = searchResults;
    this.searchResultsContainer = searchResultsContainer;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same root instance on every call, never a new inflation.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is returned detached from any container.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is used only to build layout params for the root, and attachToParent decides
   * whether the root is then added to it. parent must be non-null whenever attachToParent is true,
   * since addView is called on it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below means the returned view is always the layout's
    // own root. When LayoutInflater attaches the view itself, it returns the parent instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception comes after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the activity_main ids. The lookups search under rootView,
   * and rootView itself must be a LinearLayout for the final cast.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so leaving this labeled block leaves id set to the
    // first id that was not found. The checks run in alphabetical field order, so if both mapView
    // and toolbar are absent, the error names mapView.
    missingId: {
      id = R.id.cancelSearchButton;
      Button cancelSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearchButton == null) {
        break missingId;
      }

      id = R.id.centerCrosshair;
      ImageView centerCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (centerCrosshair == null) {
        break missingId;
      }

      id = R.id.clearSearchButton;
      Button clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.confirmSearchButton;
      Button confirmSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmSearchButton == null) {
        break missingId;
      }

      id = R.id.coordinatesText;
      TextView coordinatesText = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesText == null) {
        break missingId;
      }

      id = R.id.copyrightText;
      TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.layersButton;
      Button layersButton = ViewBindings.findChildViewById(rootView, id);
      if (layersButton == null) {
        break missingId;
      }

      id = R.id.locationButton;
      Button locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.logoButton;
      ImageView logoButton = ViewBindings.findChildViewById(rootView, id);
      if (logoButton == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.searchInput;
      AutoCompleteTextView searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchResults;
      LinearLayout searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.searchResultsContainer;
      ScrollView searchResultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, cancelSearchButton, centerCrosshair,
          clearSearchButton, confirmSearchButton, coordinatesText, copyrightText, distanceText,
          footer, layersButton, locationButton, logoButton, mapContainer, mapView, searchContainer,
          searchInput, searchResults, searchResultsContainer, toolbar);
    }
    // Turns the numeric id into its full resource name, such as
    // com.renberel.mapajury:id/searchInput when searchInput was the first view missing, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // bind either returns a complete binding or throws; it never returns a partly filled one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
