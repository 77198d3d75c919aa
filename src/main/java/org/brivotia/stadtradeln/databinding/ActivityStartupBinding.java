/*
 * Binds the startup layout, whose FrameLayout root holds the ViewPager2 of the start screens.
 * inflate passes the root to bind, which requires the pager id and casts the root to FrameLayout;
 * getRoot returns that root.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.activity_startup, whose only child is the pager of the start screens.
 */
public final class ActivityStartupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 startupViewpager;

  /**
   * Reached only from bind, after the pager was found.
   */
  private ActivityStartupBinding(@NonNull FrameLayout rootView,
      @NonNull ViewPager2 startupViewpager) {
    this.rootView = rootView;
    this.startupViewpager = startupViewpager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned view is the layout's root even when it is attached, because attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.activity_startup, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartupBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    // With only one child, the labelled block just leads to the shared error path when the pager
    // is missing.
    missingId: {
      id = R.id.startup_viewpager;
      ViewPager2 startupViewpager = ViewBindings.findChildViewById(rootView, id);
      if (startupViewpager == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ActivityStartupBinding((FrameLayout) rootView, startupViewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing id comes out as a NullPointerException, never as a null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
