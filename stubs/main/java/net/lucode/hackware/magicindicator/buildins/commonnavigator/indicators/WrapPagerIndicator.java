// Stand-in for the MagicIndicator library (not served by Maven Central here): a filled rounded
// box around the selected title's text (padded by horizontalPadding/verticalPadding) that slides
// to the next title as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class WrapPagerIndicator extends View implements IPagerIndicator {
    /**
     * The radius starts at 0 here, so corners stay square until setRoundRadius is called; the
     * library's indicator instead rounds by half the box height until a radius is set.
     */
    private float roundRadius;
    private int fillColor;
    /**
     * Both paddings start at 0 here, so the box hugs the text; the library's indicator starts with
     * a few dp of padding on each side.
     */
    private int horizontalPadding;
    private int verticalPadding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private List<PositionData> positions = new ArrayList<>();

    public WrapPagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rect.width() <= 0f) {
            return;
        }
        paint.setColor(fillColor);
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions.isEmpty()) {
            return;
        }
        int from = Math.max(0, Math.min(position, positions.size() - 1));
        int to = Math.min(from + 1, positions.size() - 1);
        PositionData a = positions.get(from);
        PositionData b = positions.get(to);
        rect.set(
                a.mContentLeft - horizontalPadding + (b.mContentLeft - a.mContentLeft) * positionOffset,
                a.mContentTop - verticalPadding + (b.mContentTop - a.mContentTop) * positionOffset,
                a.mContentRight + horizontalPadding + (b.mContentRight - a.mContentRight) * positionOffset,
                a.mContentBottom + verticalPadding + (b.mContentBottom - a.mContentBottom) * positionOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The box is placed by onPageScrolled, which the navigator calls for every move.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The box depends only on the scroll position.
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }
}
