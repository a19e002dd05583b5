/*
 * Binds the frag_generate layout, a ConstraintLayout root carrying 36 views looked up by id. These
 * are one WActionBar, two inner ConstraintLayouts, two ScrollViews, four LinearLayouts, three
 * ImageViews and 24 TextViews. The static inflate overloads inflate frag_generate and pass the
 * root to bind, and bind can also be called directly on a root built elsewhere. bind resolves the
 * views one by one in field order and calls the private constructor only after all are found. Each
 * public field then holds a non-null reference into that one view tree.
 */
package com.melnomex.manjusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetra.wslib.widget.WActionBar;
import com.melnomex.manjusc.R;

public final class FragGenerateBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. The inner constraint1 and constraint2 have the same type
   * but are separate views found inside this root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WActionBar action;

  @NonNull
  public final TextView buli1;

  @NonNull
  public final TextView buli2;

  @NonNull
  public final TextView buli3;

  @NonNull
  public final TextView buli4;

  /**
   * The lookup searches the whole subtree under the root, so views nested inside constraint1,
   * constraint2 or the scroll views are still found and get their own fields. Holding a container
   * does not stand in for its children.
   */
  @NonNull
  public final ConstraintLayout constraint1;

  @NonNull
  public final ConstraintLayout constraint2;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final ScrollView contentScrollView2;

  @NonNull
  public final TextView contentTextTv;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView fengge1;

  @NonNull
  public final TextView fengge2;

  @NonNull
  public final TextView fengge3;

  @NonNull
  public final TextView generateVideoTv;

  @NonNull
  public final TextView goHomeTv;

  /**
   * loadingIv, text2BgIv and textBgIv are the only ImageView fields. textBgIv sits after text5 in
   * both the field list and the lookup order, not next to text2BgIv.
   */
  @NonNull
  public final ImageView loadingIv;

  @NonNull
  public final TextView loadingText1;

  @NonNull
  public final TextView loadingText2;

  @NonNull
  public final LinearLayout menu1;

  @NonNull
  public final LinearLayout menu2;

  @NonNull
  public final LinearLayout menu3;

  @NonNull
  public final LinearLayout menu4;

  @NonNull
  public final TextView peiyin1;

  @NonNull
  public final TextView peiyin2;

  @NonNull
  public final TextView report;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final ImageView text2BgIv;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  @NonNull
  public final TextView text5;

  @NonNull
  public final ImageView textBgIv;

  @NonNull
  public final TextView textTip;

  @NonNull
  public final TextView zimu1;

  @NonNull
  public final TextView zimu2;

  /**
   * Takes the root and the 36 views by position. Since 24 parameters are TextView, swapping two of
   * them in the call in bind still compiles but binds each field to the other view, so the
   * argument order there must follow this list.
   */
  private FragGenerateBinding(@NonNull ConstraintLayout rootView, @NonNull WActionBar action,
      @NonNull TextView buli1, @NonNull TextView buli2, @NonNull TextView buli3,
      @NonNull TextView buli4, @NonNull ConstraintLayout constraint1,
      @NonNull ConstraintLayout constraint2, @NonNull ScrollView contentScrollView,
      @NonNull ScrollView contentScrollView2, @NonNull TextView contentTextTv,
      @NonNull TextView contentTv, @NonNull TextView fengge1, @NonNull TextView fengge2,
      @NonNull TextView fengge3, @NonNull TextView generateVideoTv, @NonNull TextView goHomeTv,
      @NonNull ImageView loadingIv, @NonNull TextView loadingText1, @NonNull TextView loadingText2,
      @NonNull LinearLayout menu1, @NonNull LinearLayout menu2, @NonNull LinearLayout menu3,
      @NonNull LinearLayout menu4, @NonNull TextView peiyin1, @NonNull TextView peiyin2,
      @NonNull TextView report, @NonNull TextView text1, @NonNull TextView text2,
      @NonNull ImageView text2BgIv, @NonNull TextView text3, @NonNull TextView text4,
      @NonNull TextView text5, @NonNull ImageView textBgIv, @NonNull TextView textTip,
      @NonNull TextView zimu1, @NonNull TextView zimu2) {
    this.rootView = rootView;
    this.action = action;
    this.buli1 = buli1;
    this.buli2 = buli2;
    this.buli3 = buli3;
    this.buli4 = buli4;
    this.constraint1 = constraint1;
    this.constraint2 = constraint2;
    this.contentScrollView = contentScrollView;
    this.contentScrollView2 = contentScrollView2;
    this.contentTextTv = contentTextTv;
    this.contentTv = contentTv;
    this.fengge1 = fengge1;
    this.fengge2 = fengge2;
    this.fengge3 = fengge3;
    this.generateVideoTv = generateVideoTv;
    this.goHomeTv = goHomeTv;
    this.loadingIv = loadingIv;
    this.loadingText1 = loadingText1;
    this.loadingText2 = loadingText2;
    this.menu1 = menu1;
    this.menu2 = menu2;
    this.menu3 = menu3;
    this.menu4 = menu4;
    this.peiyin1 = peiyin1;
    this.peiyin2 = peiyin2;
    this.report = report;
    this.text1 = text1;
    this.text2 = text2;
    this.text2BgIv = text2BgIv;
    this.text3 = text3;
    this.text4 = text4;
    this.text5 = text5;
    this.textBgIv = textBgIv;
    this.textTip = textTip;
    this.zimu1 = zimu1;
    this.zimu2 = zimu2;
  }

  /**
   * Returns ConstraintLayout rather than View, as a covariant override of the ViewBinding method,
   * so callers get the root's concrete type without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragGenerateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root's layout_ attributes produce no LayoutParams. The binding
    // itself is the same as from the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragGenerateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the root keep its XML layout_ attributes,
    // and the inflater still returns the root itself rather than the parent. addView then attaches
    // it before bind runs and needs a non-null parent.
    View root = inflater.inflate(R.layout.frag_generate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragGenerateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every step writes id before calling findChildViewById. A break from any of the 36 checks
    // therefore leaves id holding the failed view's id for the message after the block.
    missingId: {
      id = R.id.action;
      WActionBar action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.buli1;
      TextView buli1 = ViewBindings.findChildViewById(rootView, id);
      if (buli1 == null) {
        break missingId;
      }

      id = R.id.buli2;
      TextView buli2 = ViewBindings.findChildViewById(rootView, id);
      if (buli2 == null) {
        break missingId;
      }

      id = R.id.buli3;
      TextView buli3 = ViewBindings.findChildViewById(rootView, id);
      if (buli3 == null) {
        break missingId;
      }

      id = R.id.buli4;
      TextView buli4 = ViewBindings.findChildViewById(rootView, id);
      if (buli4 == null) {
        break missingId;
      }

      id = R.id.constraint1;
      ConstraintLayout constraint1 = ViewBindings.findChildViewById(rootView, id);
      if (constraint1 == null) {
        break missingId;
      }

      id = R.id.constraint2;
      ConstraintLayout constraint2 = ViewBindings.findChildViewById(rootView, id);
      if (constraint2 == null) {
        break missingId;
      }

      // Ids are snake_case in the layout and camelCase in the fields: content_scroll_view fills
      // contentScrollView, and content_scroll_view2 fills contentScrollView2.
      id = R.id.content_scroll_view;
      ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.content_scroll_view2;
      ScrollView contentScrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView2 == null) {
        break missingId;
      }

      id = R.id.content_text_tv;
      TextView contentTextTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTextTv == null) {
        break missingId;
      }

      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.fengge1;
      TextView fengge1 = ViewBindings.findChildViewById(rootView, id);
      if (fengge1 == null) {
        break missingId;
      }

      id = R.id.fengge2;
      TextView fengge2 = ViewBindings.findChildViewById(rootView, id);
      if (fengge2 == null) {
        break missingId;
      }

      id = R.id.fengge3;
      TextView fengge3 = ViewBindings.findChildViewById(rootView, id);
      if (fengge3 == null) {
        break missingId;
      }

      id = R.id.generate_video_tv;
      TextView generateVideoTv = ViewBindings.findChildViewById(rootView, id);
      if (generateVideoTv == null) {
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

      id = R.id.loading_text1;
      TextView loadingText1 = ViewBindings.findChildViewById(rootView, id);
      if (loadingText1 == null) {
        break missingId;
      }

      id = R.id.loading_text2;
      TextView loadingText2 = ViewBindings.findChildViewById(rootView, id);
      if (loadingText2 == null) {
        break missingId;
      }

      id = R.id.menu1;
      // menu1 to menu4 must be LinearLayout or a subclass in the layout. A view of another type
      // with this id is not null, so it passes the null check and throws ClassCastException at
      // this assignment instead.
      LinearLayout menu1 = ViewBindings.findChildViewById(rootView, id);
      if (menu1 == null) {
        break missingId;
      }

      id = R.id.menu2;
      LinearLayout menu2 = ViewBindings.findChildViewById(rootView, id);
      if (menu2 == null) {
        break missingId;
      }

      id = R.id.menu3;
      LinearLayout menu3 = ViewBindings.findChildViewById(rootView, id);
      if (menu3 == null) {
        break missingId;
      }

      id = R.id.menu4;
      LinearLayout menu4 = ViewBindings.findChildViewById(rootView, id);
      if (menu4 == null) {
        break missingId;
      }

      id = R.id.peiyin1;
      TextView peiyin1 = ViewBindings.findChildViewById(rootView, id);
      if (peiyin1 == null) {
        break missingId;
      }

      id = R.id.peiyin2;
      TextView peiyin2 = ViewBindings.findChildViewById(rootView, id);
      if (peiyin2 == null) {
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

      // text2_bg_iv is checked between text2 and text3. If text2_bg_iv and text3 were both
      // missing, the exception would name text2_bg_iv, and text3 would never be looked up.
      id = R.id.text2_bg_iv;
      ImageView text2BgIv = ViewBindings.findChildViewById(rootView, id);
      if (text2BgIv == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.text4;
      TextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.text5;
      TextView text5 = ViewBindings.findChildViewById(rootView, id);
      if (text5 == null) {
        break missingId;
      }

      id = R.id.text_bg_iv;
      ImageView textBgIv = ViewBindings.findChildViewById(rootView, id);
      if (textBgIv == null) {
        break missingId;
      }

      // text_tip comes after text_bg_iv and before zimu1 and zimu2, the last two lookups. A
      // missing zimu2 is therefore reported only when all 35 earlier views exist.
      id = R.id.text_tip;
      TextView textTip = ViewBindings.findChildViewById(rootView, id);
      if (textTip == null) {
        break missingId;
      }

      id = R.id.zimu1;
      TextView zimu1 = ViewBindings.findChildViewById(rootView, id);
      if (zimu1 == null) {
        break missingId;
      }

      id = R.id.zimu2;
      TextView zimu2 = ViewBindings.findChildViewById(rootView, id);
      if (zimu2 == null) {
        break missingId;
      }

      // All 36 locals are non-null here. The root cast is the last check: a rootView that is not a
      // ConstraintLayout throws ClassCastException even after every child lookup has passed.
      return new FragGenerateBinding((ConstraintLayout) rootView, action, buli1, buli2, buli3,
          buli4, constraint1, constraint2, contentScrollView, contentScrollView2, contentTextTv,
          contentTv, fengge1, fengge2, fengge3, generateVideoTv, goHomeTv, loadingIv, loadingText1,
          loadingText2, menu1, menu2, menu3, menu4, peiyin1, peiyin2, report, text1, text2,
          text2BgIv, text3, text4, text5, textBgIv, textTip, zimu1, zimu2);
    }
    // Worked case: a layout lacking loading_text1 breaks with id equal to R.id.loading_text1. The
    // message becomes the fixed prefix followed by that id's package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
