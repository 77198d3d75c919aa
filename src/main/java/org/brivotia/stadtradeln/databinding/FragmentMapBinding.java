/*
 * Holds typed references to the map screen: the map view, its buttons, the style switch and a
 * splash text. inflate builds the layout and passes the root to bind, which looks up each view by
 * id in a fixed order. For each of the four includes, bind finds the included root and hands it to
 * that layout's own binding class. A missing view or an exception from a nested bind stops the
 * whole binding, and getRoot returns the ConstraintLayout root.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mapbox.mapboxsdk.maps.MapView;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.fragment_map. The four include fields are nested bindings, so the views
 * of the included layouts are reached through them.
 */
public final class FragmentMapBinding implements ViewBinding {
  /**
   * Root of the map layout, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCenterMap;

  /**
   * Typed as the Mapbox MapView, so the view with this id must be of that class.
   */
  @NonNull
  public final MapView mainMapView;

  /**
   * A nested binding, not a view; its getRoot is the include's root view.
   */
  @NonNull
  public final PartialRadarCreateBinding radarCreate;

  @NonNull
  public final PartialReportsBinding reportsInclude;

  @NonNull
  public final Button showReportButton;

  @NonNull
  public final Button showTrackButton;

  @NonNull
  public final TextView splashText;

  @NonNull
  public final SwitchCompat swSwitchMapStyle;

  @NonNull
  public final PartialTrackingRunningBinding trackingRunningInclude;

  @NonNull
  public final PartialTrackingStoppedBinding trackingStoppedInclude;

  /**
   * Private: only bind creates it, after every view and nested binding was found.
   */
  private FragmentMapBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCenterMap,
      @NonNull MapView mainMapView, @NonNull PartialRadarCreateBinding radarCreate,
      @NonNull PartialReportsBinding reportsInclude, @NonNull Button showReportButton,
      @NonNull Button showTrackButton, @NonNull TextView splashText,
      @NonNull SwitchCompat swSwitchMapStyle,
      @NonNull PartialTrackingRunningBinding trackingRunningInclude,
      @NonNull PartialTrackingStoppedBinding trackingStoppedInclude) {
    this.rootView = rootView;
    this.ivCenterMap = ivCenterMap;
    this.mainMapView = mainMapView;
    this.radarCreate = radarCreate;
    this.reportsInclude = reportsInclude;
    this.showReportButton = showReportButton;
    this.showTrackButton = showTrackButton;
    this.splashText = splashText;
    this.swSwitchMapStyle = swSwitchMapStyle;
    this.trackingRunningInclude = trackingRunningInclude;
    this.trackingStoppedInclude = trackingStoppedInclude;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached first, so the return value is the fragment layout's root; the parent, if
    // any, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    // The order of lookups is the order of errors: when two ids are missing, only the first in
    // this sequence is reported.
    missingId: {
      id = R.id.iv_center_map;
      ImageView ivCenterMap = ViewBindings.findChildViewById(rootView, id);
      if (ivCenterMap == null) {
        break missingId;
      }

      id = R.id.mainMapView;
      MapView mainMapView = ViewBindings.findChildViewById(rootView, id);
      if (mainMapView == null) {
        break missingId;
      }

      id = R.id.radarCreate;
      // Looked up as a plain View, since its type depends on the root of the included layout.
      View radarCreate = ViewBindings.findChildViewById(rootView, id);
      if (radarCreate == null) {
        break missingId;
      }
      // The include id names the included layout's root, which its own binding wraps.
      PartialRadarCreateBinding binding_radarCreate = PartialRadarCreateBinding.bind(radarCreate);

      id = R.id.reportsInclude;
      View reportsInclude = ViewBindings.findChildViewById(rootView, id);
      if (reportsInclude == null) {
        break missingId;
      }
      // Each nested bind runs right after its include is found, so an exception from it ends bind
      // before the later ids are checked.
      PartialReportsBinding binding_reportsInclude = PartialReportsBinding.bind(reportsInclude);

      id = R.id.showReportButton;
      Button showReportButton = ViewBindings.findChildViewById(rootView, id);
      if (showReportButton == null) {
        break missingId;
      }

      id = R.id.showTrackButton;
      Button showTrackButton = ViewBindings.findChildViewById(rootView, id);
      if (showTrackButton == null) {
        break missingId;
      }

      id = R.id.splashText;
      TextView splashText = ViewBindings.findChildViewById(rootView, id);
      if (splashText == null) {
        break missingId;
      }

      id = R.id.sw_switch_map_style;
      SwitchCompat swSwitchMapStyle = ViewBindings.findChildViewById(rootView, id);
      if (swSwitchMapStyle == null) {
        break missingId;
      }

      id = R.id.trackingRunningInclude;
      View trackingRunningInclude = ViewBindings.findChildViewById(rootView, id);
      if (trackingRunningInclude == null) {
        break missingId;
      }
      // The running and stopped tracking layouts are separate includes, each wrapped in its own
      // binding.
      PartialTrackingRunningBinding binding_trackingRunningInclude =
          PartialTrackingRunningBinding.bind(trackingRunningInclude);

      id = R.id.trackingStoppedInclude;
      View trackingStoppedInclude = ViewBindings.findChildViewById(rootView, id);
      if (trackingStoppedInclude == null) {
        break missingId;
      }
      PartialTrackingStoppedBinding binding_trackingStoppedInclude =
          PartialTrackingStoppedBinding.bind(trackingStoppedInclude);

      // Throws ClassCastException if the layout root is not a ConstraintLayout; the nested
      // bindings take the place of the include views.
      return new FragmentMapBinding((ConstraintLayout) rootView, ivCenterMap, mainMapView,
          binding_radarCreate, binding_reportsInclude, showReportButton, showTrackButton,
          splashText, swSwitchMapStyle, binding_trackingRunningInclude,
          binding_trackingStoppedInclude);
    }
    // id holds the failed lookup, for example R.id.trackingStoppedInclude when only that include
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
