// Stand-in for the MagicIndicator library (not served by Maven Central here): a rounded line under
// the selected title that slides to the next title as the pager scrolls (its left edge eased by
// startInterpolator, its right edge by endInterpolator) and blends between the given colours.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title, less xOffset on each side. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's text, less xOffset on each side. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line is lineWidth long, centred on the title. */
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private float xOffset;
    private float yOffset;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final ArgbEvaluator argb = new ArgbEvaluator();
    private List<PositionData> positions = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRect.width() <= 0f) {
            return;
        }
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions.isEmpty()) {
            return;
        }
        int from = Math.max(0, Math.min(position, positions.size() - 1));
        int to = Math.min(from + 1, positions.size() - 1);
        if (!colors.isEmpty()) {
            int c0 = colors.get(from % colors.size());
            int c1 = colors.get(to % colors.size());
            paint.setColor((Integer) argb.evaluate(positionOffset, c0, c1));
        }
        float[] a = edges(positions.get(from));
        float[] b = edges(positions.get(to));
        float left = a[0] + (b[0] - a[0]) * startInterpolator.getInterpolation(positionOffset);
        float right = a[1] + (b[1] - a[1]) * endInterpolator.getInterpolation(positionOffset);
        float bottom = getHeight() - yOffset;
        lineRect.set(left, bottom - lineHeight, right, bottom);
        invalidate();
    }

    // The line's left and right ends under one title, after the mode and xOffset.
    private float[] edges(PositionData p) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return new float[]{p.mContentLeft + xOffset, p.mContentRight - xOffset};
            case MODE_EXACTLY: {
                float center = p.mLeft + p.width() / 2f;
                return new float[]{center - lineWidth / 2f, center + lineWidth / 2f};
            }
            default:
                return new float[]{p.mLeft + xOffset, p.mRight - xOffset};
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The line is placed by onPageScrolled, which the navigator calls for every move.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The line depends only on the scroll position.
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    /** The line's place as last computed, in this view's coordinates. */
    public RectF getLineRect() {
        return lineRect;
    }

    public Paint getPaint() {
        return paint;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported");
        }
        this.mode = mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(Integer... colors) {
        this.colors = new ArrayList<>(Arrays.asList(colors));
        if (!this.colors.isEmpty()) {
            paint.setColor(this.colors.get(0));
        }
    }
}
