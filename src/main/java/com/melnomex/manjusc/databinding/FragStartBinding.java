/*
 * Wraps the frag_start layout and exposes eighteen required descendants as typed fields under a
 * ConstraintLayout root, among them an EditText, a ScrollView, two nested ConstraintLayouts and
 * several image and text views. Both inflate overloads end in bind, which resolves the ids one by
 * one in the order the fields are declared and hands them all to the private constructor. If any
 * id cannot be found, no binding is created; bind throws, naming the first absent id. Apart from
 * the root, every field is public and final, so callers read the views directly but cannot replace
 * them.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.wslib.widget.WActionBar;
import com.melnomex.manjusc.R;

public final class FragStartBinding implements ViewBinding {
  /**
   * Held separately from constraint and constraint2, which are nested layouts found by id, not the
   * root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WActionBar action;

  @NonNull
  public final TextView clear;

  /**
   * Typed as ConstraintLayout; a view with this id of another class causes a ClassCastException in
   * bind.
   */
  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ConstraintLayout constraint2;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final TextView contentTextTv;

  /**
   * The only field typed EditText; the other text fields are declared as TextView.
   */
  @NonNull
  public final EditText contentTv;

  @NonNull
  public final ImageView editBgIv;

  @NonNull
  public final TextView explanation;

  @NonNull
  public final TextView goHomeTv;

  @NonNull
  public final ImageView loadingIv;

  @NonNull
  public final TextView nextTv;

  @NonNull
  public final TextView paste;

  @NonNull
  public final TextView report;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final ImageView textBgIv;

  @NonNull
  public final TextView tvNumber;

  /**
   * Parameter order mirrors the field declarations and the argument order of bind's constructor
   * call; both must change together when a view is added.
   */
  private FragStartBinding(@NonNull ConstraintLayout rootView, @NonNull WActionBar action,
      @NonNull TextView clear, @NonNull ConstraintLayout constraint,
      @NonNull ConstraintLayout constraint2, @NonNull ScrollView contentScrollView,
      @NonNull TextView contentTextTv, @NonNull EditText contentTv, @NonNull ImageView editBgIv,
      @NonNull TextView explanation, @NonNull TextView goHomeTv, @NonNull ImageView loadingIv,
      @NonNull TextView nextTv, @NonNull TextView paste, @NonNull TextView report,
      @NonNull TextView text1, @NonNull TextView text2, @NonNull ImageView textBgIv,
      @NonNull TextView tvNumber) {
    this.rootView = rootView;
    this.action = action;
    this.clear = clear;
    this.constraint = constraint;
    this.constraint2 = constraint2;
    this.contentScrollView = contentScrollView;
    this.contentTextTv = contentTextTv;
    this.contentTv = contentTv;
    this.editBgIv = editBgIv;
    this.explanation = explanation;
    this.goHomeTv = goHomeTv;
    this.loadingIv = loadingIv;
    this.nextTv = nextTv;
    this.paste = paste;
    this.report = report;
    this.text1 = text1;
    this.text2 = text2;
    this.textBgIv = textBgIv;
    this.tvNumber = tvNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container until it is added
   * to one.
   */
  @NonNull
  public static FragStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; it is applied afterwards with addView, which
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.frag_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only below rootView: ViewBindings.findChildViewById checks each child subtree, so the
   * root itself never satisfies a lookup.
   */
  @NonNull
  public static FragStartBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    missingId: {
      // Lookups run in field order; with several ids absent, the earliest one here is the one
      // reported, e.g. missing both clear and tv_number reports clear.
      id = R.id.action;
      WActionBar action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.clear;
      TextView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.constraint;
      ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.constraint2;
      ConstraintLayout constraint2 = ViewBindings.findChildViewById(rootView, id);
      if (constraint2 == null) {
        break missingId;
      }

      id = R.id.content_scroll_view;
      ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.content_text_tv;
      TextView contentTextTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTextTv == null) {
        break missingId;
      }

      id = R.id.content_tv;
      EditText contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.edit_bg_iv;
      ImageView editBgIv = ViewBindings.findChildViewById(rootView, id);
      if (editBgIv == null) {
        break missingId;
      }

      id = R.id.explanation;
      TextView explanation = ViewBindings.findChildViewById(rootView, id);
      if (explanation == null) {
        break missingId;
      }

      id = R.id.go_home_tv;
      TextView goHomeTv = ViewBindings.findChildViewById(rootView, id);
      if (goHomeTv == null) {
        break missingId;
      }

      id = R.id.loading_iv;
      ImageView loadingIv = ViewBindings.findChildViewById(rootView, id);
      if (loadingIv == null) {
        break missingId;
      }

      id = R.id.next_tv;
      TextView nextTv = ViewBindings.findChildViewById(rootView, id);
      if (nextTv == null) {
        break missingId;
      }

      id = R.id.paste;
      TextView paste = ViewBindings.findChildViewById(rootView, id);
      if (paste == null) {
        break missingId;
      }

      id = R.id.report;
      TextView report = ViewBindings.findChildViewById(rootView, id);
      if (report == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text_bg_iv;
      ImageView textBgIv = ViewBindings.findChildViewById(rootView, id);
      if (textBgIv == null) {
        break missingId;
      }

      id = R.id.tv_number;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      // All eighteen references are non-null here; the root cast is the last step that can fail,
      // with ClassCastException if the root is not a ConstraintLayout.
      return new FragStartBinding((ConstraintLayout) rootView, action, clear, constraint,
          constraint2, contentScrollView, contentTextTv, contentTv, editBgIv, explanation, goHomeTv,
          loadingIv, nextTv, paste, report, text1, text2, textBgIv, tvNumber);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows the
    // id's name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
