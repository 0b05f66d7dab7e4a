/*
 * Gives typed access to the views of the dialog_layers layout, whose root is a ScrollView: one
 * RadioGroup, eight CheckBox fields and five RadioButton fields. Both inflate overloads build the
 * view tree and pass it to bind, which looks up every required child in a fixed order and creates
 * an instance only when all of them exist. The binding attaches no listeners and reads or changes
 * no checked state; callers do that through the public fields and place getRoot where they need
 * it.
 */
package com.renberel.mapajury.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renberel.mapajury.R;

/**
 * Every field is final and set once by the private constructor, so instances come only from
 * inflate or bind, and a returned binding never holds a null view.
 */
public final class DialogLayersBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the layout root to that class before passing it in.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RadioGroup basemapGroup;

  @NonNull
  public final CheckBox checkEksploracje;

  @NonNull
  public final CheckBox checkGminy;

  @NonNull
  public final CheckBox checkJaskinie;

  @NonNull
  public final CheckBox checkJaskinieEU;

  @NonNull
  public final CheckBox checkKawerny;

  @NonNull
  public final CheckBox checkNadlesnictwa;

  @NonNull
  public final CheckBox checkSchroniska;

  @NonNull
  public final CheckBox checkSkaly;

  @NonNull
  public final RadioButton radioCarto;

  @NonNull
  public final RadioButton radioMapaJury;

  @NonNull
  public final RadioButton radioNMT;

  @NonNull
  public final RadioButton radioOSM;

  @NonNull
  public final RadioButton radioOrthophoto;

  /**
   * Several parameters share a type, so the order must match the call in bind exactly; swapping
   * checkGminy and checkSkaly, for example, would compile and silently wire the wrong boxes.
   */
  private DialogLayersBinding(@NonNull ScrollView rootView, @NonNull RadioGroup basemapGroup,
      @NonNull CheckBox checkEksploracje, @NonNull CheckBox checkGminy,
      @NonNull CheckBox checkJaskinie, @NonNull CheckBox checkJaskinieEU,
      @NonNull CheckBox checkKawerny, @NonNull CheckBox checkNadlesnictwa,
      @NonNull CheckBox checkSchroniska, @NonNull CheckBox checkSkaly,
      @NonNull RadioButton radioCarto, @NonNull RadioButton radioMapaJury,
      @NonNull RadioButton radioNMT, @NonNull RadioButton radioOSM,
      @NonNull RadioButton radioOrthophoto) {
    this.rootView = rootView;
    this.basemapGroup = basemapGroup;
    this.checkEksploracje = checkEksploracje;
    this.checkGminy = checkGminy;
    this.checkJaskinie = checkJaskinie;
    this.checkJaskinieEU = checkJaskinieEU;
    this.checkKawerny = checkKawerny;
    this.checkNadlesnictwa = checkNadlesnictwa;
    this.checkSchroniska = checkSchroniska;
    this.checkSkaly = checkSkaly;
    this.radioCarto = radioCarto;
    this.radioMapaJury = radioMapaJury;
    this.radioNMT = radioNMT;
    this.radioOSM = radioOSM;
    this.radioOrthophoto = radioOrthophoto;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayersBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from the parent
    // but still return the inflated root; with true it would return the parent, and bind would
    // then search the wrong view.
    View root = inflater.inflate(R.layout.dialog_layers, parent, false);
    // When this is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayersBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // just failed.
    int id;
    // Each step stores its ID and then breaks out on null, so only the first missing view in this
    // order (basemapGroup, the check boxes, then the radio buttons) is reported, and the later
    // ones are not checked.
    missingId: {
      id = R.id.basemapGroup;
      RadioGroup basemapGroup = ViewBindings.findChildViewById(rootView, id);
      if (basemapGroup == null) {
        break missingId;
      }

      id = R.id.checkEksploracje;
      CheckBox checkEksploracje = ViewBindings.findChildViewById(rootView, id);
      if (checkEksploracje == null) {
        break missingId;
      }

      id = R.id.checkGminy;
      CheckBox checkGminy = ViewBindings.findChildViewById(rootView, id);
      if (checkGminy == null) {
        break missingId;
      }

      id = R.id.checkJaskinie;
      CheckBox checkJaskinie = ViewBindings.findChildViewById(rootView, id);
      if (checkJaskinie == null) {
        break missingId;
      }

      id = R.id.checkJaskinieEU;
      CheckBox checkJaskinieEU = ViewBindings.findChildViewById(rootView, id);
      if (checkJaskinieEU == null) {
        break missingId;
      }

      id = R.id.checkKawerny;
      CheckBox checkKawerny = ViewBindings.findChildViewById(rootView, id);
      if (checkKawerny == null) {
        break missingId;
      }

      id = R.id.checkNadlesnictwa;
      CheckBox checkNadlesnictwa = ViewBindings.findChildViewById(rootView, id);
      if (checkNadlesnictwa == null) {
        break missingId;
      }

      id = R.id.checkSchroniska;
      CheckBox checkSchroniska = ViewBindings.findChildViewById(rootView, id);
      if (checkSchroniska == null) {
        break missingId;
      }

      id = R.id.checkSkaly;
      CheckBox checkSkaly = ViewBindings.findChildViewById(rootView, id);
      if (checkSkaly == null) {
        break missingId;
      }

      id = R.id.radioCarto;
      RadioButton radioCarto = ViewBindings.findChildViewById(rootView, id);
      if (radioCarto == null) {
        break missingId;
      }

      id = R.id.radioMapaJury;
      RadioButton radioMapaJury = ViewBindings.findChildViewById(rootView, id);
      if (radioMapaJury == null) {
        break missingId;
      }

      id = R.id.radioNMT;
      RadioButton radioNMT = ViewBindings.findChildViewById(rootView, id);
      if (radioNMT == null) {
        break missingId;
      }

      id = R.id.radioOSM;
      RadioButton radioOSM = ViewBindings.findChildViewById(rootView, id);
      if (radioOSM == null) {
        break missingId;
      }

      id = R.id.radioOrthophoto;
      RadioButton radioOrthophoto = ViewBindings.findChildViewById(rootView, id);
      if (radioOrthophoto == null) {
        break missingId;
      }

      // The cast runs only after all fourteen children are found, so a root that is not a
      // ScrollView fails here with ClassCastException rather than the missing-view error.
      return new DialogLayersBinding((ScrollView) rootView, basemapGroup, checkEksploracje,
          checkGminy, checkJaskinie, checkJaskinieEU, checkKawerny, checkNadlesnictwa,
          checkSchroniska, checkSkaly, radioCarto, radioMapaJury, radioNMT, radioOSM,
          radioOrthophoto);
    }
    // getResourceName returns the full "package:type/entry" form, e.g.
    // "com.renberel.mapajury:id/radioOSM", so the message points at the exact layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, because the labeled block otherwise returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
