/*
 * Binds the web view screen, whose root is a swipe-to-refresh container around a WebView. inflate
 * creates the tree and passes its root to bind. bind finds the WebView by id and takes the refresh
 * layout straight from the root. It therefore fails only when the WebView is missing or the root
 * is not a SwipeRefreshLayout.
 */
package org.brivotia.stadtradeln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.brivotia.stadtradeln.R;

/**
 * Binding for R.layout.fragment_webview. The root is the refresh layout itself, so refreshLayout
 * and getRoot() are the same object.
 */
public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * Same object as rootView, kept so callers can reach the refresh container by its own name.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final WebView webView;

  private FragmentWebviewBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment is left to the addView below.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is named in the exception.
    int id;
    missingId: {
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // refreshLayout is the root itself: findChildViewById only searches below the root.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      // Both arguments are the same root instance, so rootView and refreshLayout always match.
      return new FragmentWebviewBinding((SwipeRefreshLayout) rootView, refreshLayout, webView);
    }
    // Only the WebView lookup can break out of the block, so the message always names the webView
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
