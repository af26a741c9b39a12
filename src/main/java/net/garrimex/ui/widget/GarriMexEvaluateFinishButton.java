/*
 * Serves as the finishing button of a rating flow: it reads a bound rating bar id from XML
 * attributes, restyles its background and check icon as the rating changes or as it is enabled,
 * and on click reports a positive or negative evaluation to the registered listener. Click
 * handling is wired in onAttachedToWindow, which looks up the rating bar in the parent by the
 * stored id. Without an id, clicks report five full stars. A configured skin resource takes
 * precedence over the built-in drawables.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.ui.helper.SkinHelper;
import net.garrimex.utils.ResResolver;

/**
 * 实现评价完成按钮标签
 */

public class GarriMexEvaluateFinishButton extends AppCompatButton {
  private Context mContext;
  /**
   * Resource id of the rating bar, read from the garrimex_binding_rating_bar attribute. It stays 0
   * when the attribute or styleable is absent, which switches clicks to a fixed five-star positive
   * result.
   */
  private int bindRatingBarId;
  /**
   * Set in onDraw from which compound slot holds the icon. When true, invalidateButton places the
   * icon on the right instead of the left.
   */
  private boolean isRtl;
  private OnEvaluateFinishListener mListener;

  public interface OnEvaluateFinishListener {

    void onPositiveEvaluate(int star, boolean fullStar);

    void onNegativeEvaluate(int star);
  }

  public GarriMexEvaluateFinishButton(Context context) {
    super(context);
    mContext = context;
  }

  public GarriMexEvaluateFinishButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    // A null styleable skips attribute reading, so bindRatingBarId stays 0.
    int[] styleable = ResResolver.getStyleable("garrimex_evaluate_finish_button");
    if (styleable != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, styleable);
      bindRatingBarId = array.getResourceId(
          ResResolver.getStyleableFieldIndex("garrimex_evaluate_finish_button",
              "garrimex_binding_rating_bar"), 0);
      array.recycle();
    }
    //for skin
    SkinHelper.updateBackground(SkinHelper.SKIN_RATE_SUBMIT, this);
  }

  /**
   * No skin background is applied here, unlike the two-argument constructor.
   */
  public GarriMexEvaluateFinishButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    int[] styleable = ResResolver.getStyleable("garrimex_evaluate_finish_button");
    if (styleable != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, styleable);
      bindRatingBarId = array.getResourceId(
          ResResolver.getStyleableFieldIndex("garrimex_evaluate_finish_button",
              "garrimex_binding_rating_bar"), 0);
      array.recycle();
    }
  }

  /**
   * Puts the icon in the left slot normally, or in the right slot when isRtl is set, and clears
   * the other slots.
   */
  private void invalidateButton(int bgId, int iconId) {
    setBackgroundDrawable(ContextCompat.getDrawable(mContext, bgId));
    setCompoundDrawablesWithIntrinsicBounds(isRtl ? 0 : iconId, 0, isRtl ? iconId
        : 0, 0);
  }

  /**
   * Clears every compound icon first, then applies the submit skin when evaluated or the
   * submit-unable skin otherwise. It returns false when the matching skin resource is empty, so
   * the caller falls back to built-in drawables.
   */
  private boolean isInvalidatedButtonWithSkin(boolean isEvaluated) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    if (isEvaluated && !TextUtils.isEmpty(SkinHelper.getSkinResource(SkinHelper.SKIN_RATE_SUBMIT))) {
      SkinHelper.updateBackground(SkinHelper.SKIN_RATE_SUBMIT, this);
      return true;
    } else if (!isEvaluated && !TextUtils.isEmpty(SkinHelper.getSkinResource(SkinHelper.SKIN_RATE_SUBMIT_UNABLE))) {
      SkinHelper.updateBackground(SkinHelper.SKIN_RATE_SUBMIT_UNABLE, this);
      return true;
    } else {
      return false;
    }
  }

  public void bindWithRatingBar(final GarriMexRatingBar ratingBar) {
    if (ratingBar != null) {
      ratingBar.setOnStatusChangedListener(new GarriMexRatingBar.OnStatusChangedListener() {
        @Override
        public void onRateStatusChanged(int selectStar) {
          // Only a full five-star selection gets a green background with a white check. One to
          // four stars give a white background with a green check.
          if (selectStar == 5) {
            invalidateButton(
                ResResolver.getDrawableId("garrimex_bg_finish_button_green"),
                ResResolver.getDrawableId("garrimex_svg_ic_check_white"));
          } else {
            invalidateButton(
                ResResolver.getDrawableId("garrimex_bg_finish_button_white"),
                ResResolver.getDrawableId("garrimex_svg_ic_check_green"));
          }
        }
      });
    }
  }

  /**
   * Without a skin, enable false gives a white background and a grey check, while true gives a
   * green check.
   */
  public void enableButton(boolean enable) {
    if (!isInvalidatedButtonWithSkin(enable)) {
      invalidateButton(ResResolver.getDrawableId("garrimex_bg_finish_button_white"),
          ResResolver.getDrawableId(enable ? "garrimex_svg_ic_check_green" :
              "garrimex_svg_ic_check_grey"));
    }
    setEnabled(enable);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An existing click listener set by the caller is kept, and none of this wiring happens.
    if (!hasOnClickListeners()) {
      if (bindRatingBarId != 0) {
        // Searches only the parent's subtree, so the rating bar must sit under the same parent.
        final GarriMexRatingBar ratingBar = ((ViewGroup) getParent()).findViewById(bindRatingBarId);
        // Star-driven restyling is skipped when a submit skin exists, so the skin background is
        // not overwritten.
        if (TextUtils.isEmpty(SkinHelper.getSkinResource(SkinHelper.SKIN_RATE_SUBMIT))) {
          bindWithRatingBar(ratingBar);
        }
        // Read once at attach time as the threshold. With detailStar 3, a selection of 3 reports
        // negative, and 4 reports positive together with the bar's full-star flag.
        final int detailStar = ResponseMqttHelper.getEvaluationEntity().getDetailStar();
        setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mListener != null) {
              if (ratingBar.getSelectGrade() <= detailStar) {
                mListener.onNegativeEvaluate(ratingBar.getSelectGrade());
              } else {
                mListener.onPositiveEvaluate(ratingBar.getSelectGrade(), ratingBar.isFullStar());
              }
            }
          }
        });

      } else {
        setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mListener != null) {
              mListener.onPositiveEvaluate(5, true);
            }
          }
        });
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The layouts centre the label beside the icon. This records the icon's side, which
    // invalidateButton reuses.
    Drawable[] drawables = getCompoundDrawables();
    // Slot 0 is the left icon and slot 2 is the right one. With neither, isRtl keeps its previous
    // value.
    if (drawables[0] != null) {
      isRtl = false;
    } else if (drawables[2] != null) {
      isRtl = true;
    }
    super.onDraw(canvas);
  }

  /**
   * A null listener makes clicks do nothing.
   */
  public void setOnEvaluateFinishListener(OnEvaluateFinishListener listener) {
    this.mListener = listener;
  }
}
