/*
 * Wraps an inflated frag_mine layout, whose root must be a ConstraintLayout, and exposes its eight
 * required child views as typed final fields. Callers either inflate the layout through one of the
 * inflate overloads, which both end in bind, or pass an already inflated view to bind directly.
 * bind resolves every child before constructing the object, so an instance exists only once all
 * views were found; otherwise it throws instead of returning a partial binding. Fields are
 * assigned once in the private constructor and do not change afterwards.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.wslib.widget.TitleView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melnomex.manjusc.R;

public final class FragMineBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; kept private so callers reach it only through that
   * method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TitleView about;

  @NonNull
  public final RoundedImageView avatar;

  @NonNull
  public final TitleView cache;

  @NonNull
  public final TitleView opinion;

  @NonNull
  public final TitleView privacy;

  @NonNull
  public final TitleView privacyCenter;

  @NonNull
  public final TitleView update;

  @NonNull
  public final TitleView user;

  /**
   * Only bind calls this, after every lookup succeeded, so each argument is non-null.
   */
  private FragMineBinding(@NonNull ConstraintLayout rootView, @NonNull TitleView about,
      @NonNull RoundedImageView avatar, @NonNull TitleView cache, @NonNull TitleView opinion,
      @NonNull TitleView privacy, @NonNull TitleView privacyCenter, @NonNull TitleView update,
      @NonNull TitleView user) {
    this.rootView = rootView;
    this.about = about;
    this.avatar = avatar;
    this.cache = cache;
    this.opinion = opinion;
    this.privacy = privacy;
    this.privacyCenter = privacyCenter;
    this.update = update;
    this.user = user;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent forced to false so the root still gets layout params from parent,
   * then adds it by hand; passing true with a null parent fails at addView with a
   * NullPointerException.
   */
  @NonNull
  public static FragMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragMineBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.about;
      TitleView about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.avatar;
      RoundedImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.cache;
      TitleView cache = ViewBindings.findChildViewById(rootView, id);
      if (cache == null) {
        break missingId;
      }

      id = R.id.opinion;
      TitleView opinion = ViewBindings.findChildViewById(rootView, id);
      if (opinion == null) {
        break missingId;
      }

      id = R.id.privacy;
      TitleView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.privacy_center;
      TitleView privacyCenter = ViewBindings.findChildViewById(rootView, id);
      if (privacyCenter == null) {
        break missingId;
      }

      id = R.id.update;
      TitleView update = ViewBindings.findChildViewById(rootView, id);
      if (update == null) {
        break missingId;
      }

      id = R.id.user;
      TitleView user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      // The cast runs only after all eight lookups; a root that is not a ConstraintLayout raises
      // ClassCastException here rather than the missing-view error.
      return new FragMineBinding((ConstraintLayout) rootView, about, avatar, cache, opinion,
          privacy, privacyCenter, update, user);
    }
    // id still holds the last value assigned before the break, so the message names the first
    // missing view in lookup order, e.g. a layout lacking both cache and user reports cache.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
