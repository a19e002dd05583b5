/*
 * Binds the frag_home layout, a ConstraintLayout root with a WActionBar and three ImageViews.
 * inflate builds the tree and calls bind, which looks up action, banner, duihua_iv and start_iv in
 * that order. bind returns a binding only when all four exist, so the fields can be used without
 * null checks.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.wslib.widget.WActionBar;
import com.melnomex.manjusc.R;

public final class FragHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WActionBar action;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final ImageView duihuaIv;

  @NonNull
  public final ImageView startIv;

  private FragHomeBinding(@NonNull ConstraintLayout rootView, @NonNull WActionBar action,
      @NonNull ImageView banner, @NonNull ImageView duihuaIv, @NonNull ImageView startIv) {
    this.rootView = rootView;
    this.action = action;
    this.banner = banner;
    this.duihuaIv = duihuaIv;
    this.startIv = startIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is false, the caller must add root to a container. When it is true,
    // parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.frag_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.action;
      WActionBar action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      // banner, duihuaIv and startIv are all ImageView, so a different view type under any of
      // these ids fails at its assignment rather than at the null check.
      id = R.id.duihua_iv;
      ImageView duihuaIv = ViewBindings.findChildViewById(rootView, id);
      if (duihuaIv == null) {
        break missingId;
      }

      id = R.id.start_iv;
      ImageView startIv = ViewBindings.findChildViewById(rootView, id);
      if (startIv == null) {
        break missingId;
      }

      // A binding is returned only after the fourth lookup succeeds. The cast requires rootView to
      // be a ConstraintLayout.
      return new FragHomeBinding((ConstraintLayout) rootView, action, banner, duihuaIv, startIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
