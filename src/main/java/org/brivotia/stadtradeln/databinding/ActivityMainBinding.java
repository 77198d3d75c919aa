/*
 * Holds typed references to the main screen's views: two indicator texts, the bottom navigation
 * and the ViewPager2. inflate builds the layout and hands its root to bind. bind looks up each
 * child by id, fails on the first missing one and casts the root to ConstraintLayout.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.activity_main: the page pager above the bottom navigation.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The ConstraintLayout root returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView betaIndicator;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final TextView stagingIndicator;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView betaIndicator,
      @NonNull BottomNavigationView bottomNav, @NonNull TextView stagingIndicator,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.betaIndicator = betaIndicator;
    this.bottomNav = bottomNav;
    this.stagingIndicator = stagingIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is neither attached nor given a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the root here; adding it happens below, after
    // inflation.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    // Lookups run in declaration order; the first null breaks out of the block and skips the
    // constructor call.
    missingId: {
      id = R.id.betaIndicator;
      TextView betaIndicator = ViewBindings.findChildViewById(rootView, id);
      if (betaIndicator == null) {
        break missingId;
      }

      id = R.id.bottom_nav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.stagingIndicator;
      TextView stagingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (stagingIndicator == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // ViewBindings.findChildViewById searches the root's descendants, so these views need not be
      // direct children of the root.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, betaIndicator, bottomNav,
          stagingIndicator, viewPager);
    }
    // id still holds the lookup that failed, for example R.id.view_pager when only the pager is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
