/*
 * Wraps the activity_fl layout, whose root FrameLayout is also its only bound view, so getRoot and
 * frameLayout return the same object. Both inflate overloads end in bind, which only checks for
 * null and casts.
 */
package com.weltetra.wslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.weltetra.wslib.R;

/**
 * Holds R.layout.activity_fl, whose root is the FrameLayout frameLayout.
 */
public final class ActivityFlBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  private ActivityFlBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. Passing parent lets the root's layout
    // parameters be read, and attaching happens below.
    View root = inflater.inflate(R.layout.activity_fl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlBinding bind(@NonNull View rootView) {
    // The annotation does not stop Java callers from passing null, so a null root fails here with
    // the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root itself carries the id frameLayout.
    FrameLayout frameLayout = (FrameLayout) rootView;
    // Both arguments are the same object. A root that is not a FrameLayout has already thrown
    // ClassCastException at the cast above.
    return new ActivityFlBinding((FrameLayout) rootView, frameLayout);
  }
}
