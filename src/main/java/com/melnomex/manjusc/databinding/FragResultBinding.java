/*
 * Maps the frag_result layout onto nine typed child views, including a Media3 PlayerView, a
 * ScrollView with a text view, and several image and text views, under a ConstraintLayout root.
 * Construction goes from inflate to bind to the private constructor: bind checks children in
 * declaration order and passes them on only when all nine exist. The binding holds no state
 * besides these final references, and getRoot hands back the root.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.wslib.widget.WActionBar;
import com.melnomex.manjusc.R;

public final class FragResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WActionBar action;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final TextView contentTextTv;

  @NonNull
  public final ImageView playIv;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView report;

  @NonNull
  public final TextView saveTv;

  @NonNull
  public final ImageView textBgIv;

  @NonNull
  public final TextView textTip;

  /**
   * Private so the non-null guarantees on the fields come solely from bind's checks.
   */
  private FragResultBinding(@NonNull ConstraintLayout rootView, @NonNull WActionBar action,
      @NonNull ScrollView contentScrollView, @NonNull TextView contentTextTv,
      @NonNull ImageView playIv, @NonNull PlayerView playerView, @NonNull TextView report,
      @NonNull TextView saveTv, @NonNull ImageView textBgIv, @NonNull TextView textTip) {
    this.rootView = rootView;
    this.action = action;
    this.contentScrollView = contentScrollView;
    this.contentTextTv = contentTextTv;
    this.playIv = playIv;
    this.playerView = playerView;
    this.report = report;
    this.saveTv = saveTv;
    this.textBgIv = textBgIv;
    this.textTip = textTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout params are left unset; use the three-argument form when the
   * parent is known.
   */
  @NonNull
  public static FragResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_result, parent, false);
    // Attachment happens before bind, so if a child is missing, the root has already been added to
    // parent when the exception is thrown.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view, not only one produced by inflate; its descendants must carry all nine ids,
   * and a child with a listed id but a different class fails with ClassCastException when assigned
   * to its typed local.
   */
  @NonNull
  public static FragResultBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.action;
      WActionBar action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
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

      id = R.id.play_iv;
      ImageView playIv = ViewBindings.findChildViewById(rootView, id);
      if (playIv == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.report;
      TextView report = ViewBindings.findChildViewById(rootView, id);
      if (report == null) {
        break missingId;
      }

      id = R.id.save_tv;
      TextView saveTv = ViewBindings.findChildViewById(rootView, id);
      if (saveTv == null) {
        break missingId;
      }

      id = R.id.text_bg_iv;
      ImageView textBgIv = ViewBindings.findChildViewById(rootView, id);
      if (textBgIv == null) {
        break missingId;
      }

      id = R.id.text_tip;
      TextView textTip = ViewBindings.findChildViewById(rootView, id);
      if (textTip == null) {
        break missingId;
      }

      // Only reached when none of the nine lookups broke out of the labeled block.
      return new FragResultBinding((ConstraintLayout) rootView, action, contentScrollView,
          contentTextTv, playIv, playerView, report, saveTv, textBgIv, textTip);
    }
    // Builds the message from the full resource name of the id that was not found, in the
    // package:type/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
