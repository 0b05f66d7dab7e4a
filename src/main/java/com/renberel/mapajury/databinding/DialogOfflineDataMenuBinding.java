/*
 * Exposes the twelve Button and five TextView children of the dialog_offline_data_menu layout as
 * final fields, with a ScrollView as the root. inflate creates the tree and hands it to bind,
 * which resolves all seventeen children in field-name order and throws on the first one it cannot
 * find. The binding sets no text and attaches no click handlers; callers fill the status texts and
 * wire the buttons through these fields after a successful bind.
 */
package com.renberel.mapajury.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renberel.mapajury.R;

/**
 * Instances can only come from bind, directly or through inflate, so each of the seventeen view
 * fields is non-null once an object exists.
 */
public final class DialogOfflineDataMenuBinding implements ViewBinding {
  /**
   * Holds the layout root after the cast in bind; getRoot returns it with the narrower ScrollView
   * type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView appUpdateStatusText;

  @NonNull
  public final Button btnAppUpdateInfo;

  @NonNull
  public final Button btnCaveFilesInfo;

  @NonNull
  public final Button btnCheckAppUpdate;

  @NonNull
  public final Button btnDeleteAllData;

  @NonNull
  public final Button btnDeleteGmina;

  @NonNull
  public final Button btnDownloadCaveFiles;

  @NonNull
  public final Button btnDownloadGmina;

  @NonNull
  public final Button btnGeojsonInfo;

  @NonNull
  public final Button btnManageTiles;

  @NonNull
  public final Button btnTilesInfo;

  @NonNull
  public final Button btnUpdateGeojson;

  @NonNull
  public final Button btnUpdateGmina;

  @NonNull
  public final TextView caveFilesStatusText;

  @NonNull
  public final TextView geojsonStatusText;

  @NonNull
  public final TextView tilesStatusText;

  @NonNull
  public final TextView totalStorageText;

  /**
   * Eighteen positional parameters, twelve of them Buttons; if the order drifted from the call in
   * bind, swapping btnDeleteAllData and btnDeleteGmina for example, it would still compile but
   * each field would point at the other button.
   */
  private DialogOfflineDataMenuBinding(@NonNull ScrollView rootView,
      @NonNull TextView appUpdateStatusText, @NonNull Button btnAppUpdateInfo,
      @NonNull Button btnCaveFilesInfo, @NonNull Button btnCheckAppUpdate,
      @NonNull Button btnDeleteAllData, @NonNull Button btnDeleteGmina,
      @NonNull Button btnDownloadCaveFiles, @NonNull Button btnDownloadGmina,
      @NonNull Button btnGeojsonInfo, @NonNull Button btnManageTiles, @NonNull Button btnTilesInfo,
      @NonNull Button btnUpdateGeojson, @NonNull Button btnUpdateGmina,
      @NonNull TextView caveFilesStatusText, @NonNull TextView geojsonStatusText,
      @NonNull TextView tilesStatusText, @NonNull TextView totalStorageText) {
    this.rootView = rootView;
    this.appUpdateStatusText = appUpdateStatusText;
    this.btnAppUpdateInfo = btnAppUpdateInfo;
    this.btnCaveFilesInfo = btnCaveFilesInfo;
    this.btnCheckAppUpdate = btnCheckAppUpdate;
    this.btnDeleteAllData = btnDeleteAllData;
    this.btnDeleteGmina = btnDeleteGmina;
    this.btnDownloadCaveFiles = btnDownloadCaveFiles;
    this.btnDownloadGmina = btnDownloadGmina;
    this.btnGeojsonInfo = btnGeojsonInfo;
    this.btnManageTiles = btnManageTiles;
    this.btnTilesInfo = btnTilesInfo;
    this.btnUpdateGeojson = btnUpdateGeojson;
    this.btnUpdateGmina = btnUpdateGmina;
    this.caveFilesStatusText = caveFilesStatusText;
    this.geojsonStatusText = geojsonStatusText;
    this.tilesStatusText = tilesStatusText;
    this.totalStorageText = totalStorageText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOfflineDataMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so no container supplies layout params and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOfflineDataMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself, which bind needs;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_offline_data_menu, parent, false);
    // A true value with a null parent fails at addView, so callers that attach must supply the
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Performs seventeen lookups each time it runs, so callers should keep the returned binding
   * rather than bind the same view again.
   */
  @NonNull
  public static DialogOfflineDataMenuBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so when the block is left early it names the view that was not
    // found.
    int id;
    // A null result breaks past the return straight to the throw; views after the missing one are
    // never looked up, so fixing one missing ID can expose the next.
    missingId: {
      id = R.id.appUpdateStatusText;
      TextView appUpdateStatusText = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateStatusText == null) {
        break missingId;
      }

      id = R.id.btnAppUpdateInfo;
      Button btnAppUpdateInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnAppUpdateInfo == null) {
        break missingId;
      }

      id = R.id.btnCaveFilesInfo;
      Button btnCaveFilesInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnCaveFilesInfo == null) {
        break missingId;
      }

      id = R.id.btnCheckAppUpdate;
      Button btnCheckAppUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckAppUpdate == null) {
        break missingId;
      }

      id = R.id.btnDeleteAllData;
      Button btnDeleteAllData = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAllData == null) {
        break missingId;
      }

      id = R.id.btnDeleteGmina;
      Button btnDeleteGmina = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteGmina == null) {
        break missingId;
      }

      id = R.id.btnDownloadCaveFiles;
      Button btnDownloadCaveFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadCaveFiles == null) {
        break missingId;
      }

      id = R.id.btnDownloadGmina;
      Button btnDownloadGmina = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadGmina == null) {
        break missingId;
      }

      id = R.id.btnGeojsonInfo;
      Button btnGeojsonInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnGeojsonInfo == null) {
        break missingId;
      }

      id = R.id.btnManageTiles;
      Button btnManageTiles = ViewBindings.findChildViewById(rootView, id);
      if (btnManageTiles == null) {
        break missingId;
      }

      id = R.id.btnTilesInfo;
      Button btnTilesInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnTilesInfo == null) {
        break missingId;
      }

      id = R.id.btnUpdateGeojson;
      Button btnUpdateGeojson = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateGeojson == null) {
        break missingId;
      }

      id = R.id.btnUpdateGmina;
      Button btnUpdateGmina = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateGmina == null) {
        break missingId;
      }

      id = R.id.caveFilesStatusText;
      TextView caveFilesStatusText = ViewBindings.findChildViewById(rootView, id);
      if (caveFilesStatusText == null) {
        break missingId;
      }

      id = R.id.geojsonStatusText;
      TextView geojsonStatusText = ViewBindings.findChildViewById(rootView, id);
      if (geojsonStatusText == null) {
        break missingId;
      }

      id = R.id.tilesStatusText;
      TextView tilesStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tilesStatusText == null) {
        break missingId;
      }

      id = R.id.totalStorageText;
      TextView totalStorageText = ViewBindings.findChildViewById(rootView, id);
      if (totalStorageText == null) {
        break missingId;
      }

      // Casting only after all lookups succeed means a non-ScrollView root raises
      // ClassCastException here, not the missing-view exception.
      return new DialogOfflineDataMenuBinding((ScrollView) rootView, appUpdateStatusText,
          btnAppUpdateInfo, btnCaveFilesInfo, btnCheckAppUpdate, btnDeleteAllData, btnDeleteGmina,
          btnDownloadCaveFiles, btnDownloadGmina, btnGeojsonInfo, btnManageTiles, btnTilesInfo,
          btnUpdateGeojson, btnUpdateGmina, caveFilesStatusText, geojsonStatusText, tilesStatusText,
          totalStorageText);
    }
    // The exception carries the readable resource name of the first missing view, e.g.
    // "com.renberel.mapajury:id/btnManageTiles", rather than its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Reachable only by a break out of the block above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
