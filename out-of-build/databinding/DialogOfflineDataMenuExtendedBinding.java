/*
 * Gives typed access to the views of the offline data dialog layout: a ScrollView root with ten
 * buttons and four status text views. Callers either call inflate, which builds the view tree and
 * passes it to bind, or hand an existing tree straight to bind. bind looks up each view by id and
 * builds the object only when all fourteen are found. The fields are set once in the private
 * constructor and never change, so each instance stays tied to the single view tree it was bound
 * from.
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

public final class DialogOfflineDataMenuExtendedBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers reach the root with its ScrollView
   * type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public view field is final and was non-null when bind found it, so callers can use it
   * without a null check.
   */
  @NonNull
  public final Button btnCaveFilesInfo;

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
   * Only bind calls this constructor, and only after every lookup has succeeded.
   */
  private DialogOfflineDataMenuExtendedBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCaveFilesInfo, @NonNull Button btnDeleteAllData,
      @NonNull Button btnDeleteGmina, @NonNull Button btnDownloadCaveFiles,
      @NonNull Button btnDownloadGmina, @NonNull Button btnGeojsonInfo,
      @NonNull Button btnManageTiles, @NonNull Button btnTilesInfo,
      @NonNull Button btnUpdateGeojson, @NonNull Button btnUpdateGmina,
      @NonNull TextView caveFilesStatusText, @NonNull TextView geojsonStatusText,
      @NonNull TextView tilesStatusText, @NonNull TextView totalStorageText) {
    this.rootView = rootView;
    this.btnCaveFilesInfo = btnCaveFilesInfo;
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
  public static DialogOfflineDataMenuExtendedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no LayoutParams from its layout attributes until
    // something adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOfflineDataMenuExtendedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the root's LayoutParams are built for it, with attachment
    // left to the step below; attachToParent true needs a non-null parent, since addView is called
    // on it.
    View root = inflater.inflate(R.layout.dialog_offline_data_menu_extended, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both paths end in bind, so the checks for missing views run however the tree was created.
    return bind(root);
  }

  @NonNull
  public static DialogOfflineDataMenuExtendedBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the id that was not found.
    int id;
    // Any lookup that returns null leaves this block, skips the return and reaches the throw
    // below. Lookups run in field order, so only the first missing view is reported: if
    // btnDeleteGmina and totalStorageText were both absent, the message would name btnDeleteGmina.
    missingId: {
      id = R.id.btnCaveFilesInfo;
      // findChildViewById searches the views beneath rootView and returns null when no view has
      // this id.
      Button btnCaveFilesInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnCaveFilesInfo == null) {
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

      // The cast needs rootView itself to be a ScrollView; it runs only after all fourteen lookups
      // have succeeded.
      return new DialogOfflineDataMenuExtendedBinding((ScrollView) rootView, btnCaveFilesInfo,
          btnDeleteAllData, btnDeleteGmina, btnDownloadCaveFiles, btnDownloadGmina, btnGeojsonInfo,
          btnManageTiles, btnTilesInfo, btnUpdateGeojson, btnUpdateGmina, caveFilesStatusText,
          geojsonStatusText, tilesStatusText, totalStorageText);
    }
    // The message carries the full resource name, for example "com.renberel.mapajury:id/btnDeleteGmina"
    // when that button is absent. A NullPointerException is thrown rather than a null field being
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
