/*
 * Binds dialog_drawing_settings to typed fields: a RadioGroup, five colour RadioButtons, a SeekBar
 * with its value TextView, and a plain View named previewLine. inflate builds the tree from the
 * layout, bind finds the nine children by id under the root, and the private constructor stores
 * them. The binding exists only when all nine are found. Here getRoot returns a ScrollView rather
 * than a LinearLayout.
 */
package com.renberel.mapajury.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renberel.mapajury.R;

public final class DialogDrawingSettingsBinding implements ViewBinding {
  /**
   * Root of the tree. bind casts it to ScrollView, so changing the layout's root element type
   * makes binding fail with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RadioButton colorBlack;

  @NonNull
  public final RadioButton colorBlue;

  @NonNull
  public final RadioButton colorGreen;

  @NonNull
  public final RadioGroup colorGroup;

  @NonNull
  public final RadioButton colorRed;

  @NonNull
  public final RadioButton colorYellow;

  /**
   * Typed only as View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View previewLine;

  @NonNull
  public final SeekBar widthSeekBar;

  @NonNull
  public final TextView widthValue;

  /**
   * The colour buttons and colorGroup are stored as separate fields. Nothing here checks that the
   * buttons sit inside the group.
   */
  private DialogDrawingSettingsBinding(@NonNull ScrollView rootView,
      @NonNull RadioButton colorBlack, @NonNull RadioButton colorBlue,
      @NonNull RadioButton colorGreen, @NonNull RadioGroup colorGroup,
      @NonNull RadioButton colorRed, @NonNull RadioButton colorYellow,
      @NonNull View previewLine, @NonNull SeekBar widthSeekBar, @NonNull TextView widthValue) {
    this.rootView = rootView;
    this.colorBlack = colorBlack;
    this.colorBlue = colorBlue;
    this.colorGreen = colorGreen;
    this.colorGroup = colorGroup;
    this.colorRed = colorRed;
    this.colorYellow = colorYellow;
    this.previewLine = previewLine;
    this.widthSeekBar = widthSeekBar;
    this.widthValue = widthValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDrawingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent only shapes the root's layout params unless attachToParent is true. In that
   * case parent must be non-null, because the root is added to it before bind runs.
   */
  @NonNull
  public static DialogDrawingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_drawing_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDrawingSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow alphabetical field order, so colorGroup is checked after colorGreen and
    // before colorRed. The first absent id stays in id when the block is left.
    missingId: {
      id = R.id.colorBlack;
      RadioButton colorBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorBlack == null) {
        break missingId;
      }

      id = R.id.colorBlue;
      RadioButton colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.colorGreen;
      RadioButton colorGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorGreen == null) {
        break missingId;
      }

      id = R.id.colorGroup;
      RadioGroup colorGroup = ViewBindings.findChildViewById(rootView, id);
      if (colorGroup == null) {
        break missingId;
      }

      id = R.id.colorRed;
      RadioButton colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.colorYellow;
      RadioButton colorYellow = ViewBindings.findChildViewById(rootView, id);
      if (colorYellow == null) {
        break missingId;
      }

      id = R.id.previewLine;
      View previewLine = ViewBindings.findChildViewById(rootView, id);
      if (previewLine == null) {
        break missingId;
      }

      id = R.id.widthSeekBar;
      SeekBar widthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (widthSeekBar == null) {
        break missingId;
      }

      id = R.id.widthValue;
      TextView widthValue = ViewBindings.findChildViewById(rootView, id);
      if (widthValue == null) {
        break missingId;
      }

      // Reached only once all nine lookups have returned views.
      return new DialogDrawingSettingsBinding((ScrollView) rootView, colorBlack, colorBlue,
          colorGreen, colorGroup, colorRed, colorYellow, previewLine, widthSeekBar, widthValue);
    }
    // A layout missing only widthValue, for example, gives a message ending in id/widthValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
