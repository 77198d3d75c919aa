/*
 * Binds the radar_web_fragment layout, exposing a message text view and the layout's root. bind
 * looks up only the message view. radarWebView is not searched for; it is the root view itself, so
 * it and getRoot return the same object.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

public final class RadarWebFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView message;

  /**
   * Not a child; bind assigns the root view here, so it is the same instance as rootView.
   */
  @NonNull
  public final ConstraintLayout radarWebView;

  private RadarWebFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView message,
      @NonNull ConstraintLayout radarWebView) {
    this.rootView = rootView;
    this.message = message;
    this.radarWebView = radarWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadarWebFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadarWebFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attaching, when requested, happens on the next lines
    // with a non-null parent required.
    View root = inflater.inflate(R.layout.radar_web_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadarWebFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in 'id'.
    int id;
    missingId: {
      // message is the only view looked up by id, so it is the only name this bind can report as
      // missing.
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Cast of the root itself; a non-ConstraintLayout root throws ClassCastException here.
      ConstraintLayout radarWebView = (ConstraintLayout) rootView;

      return new RadarWebFragmentBinding((ConstraintLayout) rootView, message, radarWebView);
    }
    // Reached only when message is absent, turning its id into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
