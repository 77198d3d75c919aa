/*
 * Binds the startup_logo_fragment layout: two image views under a ConstraintLayout root. inflate
 * builds the tree and passes it to bind. bind resolves both images before it creates the holder,
 * so neither field can be null.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

public final class StartupLogoFragmentBinding implements ViewBinding {
  /**
   * Same instance that getRoot returns for the whole life of the binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView startupLogo;

  @NonNull
  public final ImageView startupSponsor;

  /**
   * Private; bind is the only caller and has already found both images.
   */
  private StartupLogoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView startupLogo, @NonNull ImageView startupSponsor) {
    this.rootView = rootView;
    this.startupLogo = startupLogo;
    this.startupSponsor = startupSponsor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartupLogoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartupLogoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes layout params here; adding to it is done below and needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.startup_logo_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartupLogoFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in 'id'.
    int id;
    missingId: {
      // startupLogo is checked before startupSponsor, so when both are missing the logo is the one
      // reported.
      id = R.id.startupLogo;
      ImageView startupLogo = ViewBindings.findChildViewById(rootView, id);
      if (startupLogo == null) {
        break missingId;
      }

      id = R.id.startupSponsor;
      ImageView startupSponsor = ViewBindings.findChildViewById(rootView, id);
      if (startupSponsor == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new StartupLogoFragmentBinding((ConstraintLayout) rootView, startupLogo,
          startupSponsor);
    }
    // id names the lookup that failed; getResourceName makes it readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
