/*
 * Binds the track_display_activity layout, whose root is itself the FrameLayout exposed as
 * container. bind does no id lookups. It rejects a null root, then casts the root and stores it in
 * both fields. As a result, getRoot and container always return the same view.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.brivotia.stadtradeln.R;

public final class TrackDisplayActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not a separate child: bind stores the root here, so it is identical to rootView.
   */
  @NonNull
  public final FrameLayout container;

  private TrackDisplayActivityBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDisplayActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackDisplayActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent gives layout params; attaching with a null parent fails on the following add.
    View root = inflater.inflate(R.layout.track_display_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackDisplayActivityBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-view message, so a null root is reported here
    // under the name rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a FrameLayout; any other type throws ClassCastException.
    FrameLayout container = (FrameLayout) rootView;

    return new TrackDisplayActivityBinding((FrameLayout) rootView, container);
  }
}
