/*
 * Binds the eight child views of the item_vip card, under a FrameLayout root, into typed public
 * fields. bind searches for each id in field order and stops at the first one missing, throwing
 * with its resource name. Otherwise every field holds a view and the root is kept for getRoot. The
 * two inflate overloads only inflate and then pass the root to bind.
 */
package com.weltetra.wslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.coorchice.library.SuperTextView;
import com.weltetra.wslib.R;
import com.weltetra.wslib.widget.NumberRollingView;

/**
 * Holds the views of R.layout.item_vip (one VIP product card) under a FrameLayout root. All eight
 * ids are required.
 */
public final class ItemVipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NumberRollingView animPrice;

  @NonNull
  public final SuperTextView bg;

  @NonNull
  public final SuperTextView note;

  @NonNull
  public final TextView originalPrice;

  @NonNull
  public final TextView price;

  /**
   * Declared as a plain View, so any view type under sel_bg is accepted.
   */
  @NonNull
  public final View selBg;

  @NonNull
  public final TextView tag;

  @NonNull
  public final TextView title;

  private ItemVipBinding(@NonNull FrameLayout rootView, @NonNull NumberRollingView animPrice,
      @NonNull SuperTextView bg, @NonNull SuperTextView note, @NonNull TextView originalPrice,
      @NonNull TextView price, @NonNull View selBg, @NonNull TextView tag,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.animPrice = animPrice;
    this.bg = bg;
    this.note = note;
    this.originalPrice = originalPrice;
    this.price = price;
    this.selBg = selBg;
    this.tag = tag;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from the layout are not applied
    // until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipBinding bind(@NonNull View rootView) {
    int id;
    // The label groups all eight lookups. Any null jumps past the constructor to the error code,
    // with id still set to the lookup that failed.
    missingId: {
      id = R.id.anim_price;
      // The lookup result is cast to the variable's type. A view found under anim_price that is
      // not a NumberRollingView throws ClassCastException rather than giving null, and the same
      // holds for the other typed fields.
      NumberRollingView animPrice = ViewBindings.findChildViewById(rootView, id);
      if (animPrice == null) {
        break missingId;
      }

      id = R.id.bg;
      SuperTextView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.note;
      SuperTextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.original_price;
      TextView originalPrice = ViewBindings.findChildViewById(rootView, id);
      if (originalPrice == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.sel_bg;
      View selBg = ViewBindings.findChildViewById(rootView, id);
      if (selBg == null) {
        break missingId;
      }

      id = R.id.tag;
      TextView tag = ViewBindings.findChildViewById(rootView, id);
      if (tag == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemVipBinding((FrameLayout) rootView, animPrice, bg, note, originalPrice, price,
          selBg, tag, title);
    }
    // Example: with the first seven views present and title missing, id is R.id.title and the
    // exception text ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
