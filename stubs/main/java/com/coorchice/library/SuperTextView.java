// Stand-in for the SuperTextView library (not served by Maven Central here): a TextView drawn on a
// rounded box with a fill, an outline (in the text colour unless set) and, when the shader is on,
// a left-to-right gradient fill.
// The box comes from the stv_ attributes in its layout (stv_corner, stv_solid, stv_stroke_width,
// stv_stroke_color, stv_shaderEnable, stv_shaderStartColor, stv_shaderEndColor) when the app's
// resources declare them.
package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    private float corner;
    private int solid;
    private float strokeWidth;
    private int strokeColor;
    private boolean strokeColorSet;
    private boolean shaderEnable;
    private int shaderStartColor;
    private int shaderEndColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(attrs);
    }

    private void readAttrs(AttributeSet attrs) {
        TypedArray a;
        if ((a = read(attrs, "stv_corner")) != null) {
            corner = a.getDimension(0, 0f);
            a.recycle();
        }
        if ((a = read(attrs, "stv_solid")) != null) {
            solid = a.getColor(0, 0);
            a.recycle();
        }
        if ((a = read(attrs, "stv_stroke_width")) != null) {
            strokeWidth = a.getDimension(0, 0f);
            a.recycle();
        }
        if ((a = read(attrs, "stv_stroke_color")) != null) {
            strokeColor = a.getColor(0, 0);
            strokeColorSet = true;
            a.recycle();
        }
        if ((a = read(attrs, "stv_shaderEnable")) != null) {
            shaderEnable = a.getBoolean(0, false);
            a.recycle();
        }
        if ((a = read(attrs, "stv_shaderStartColor")) != null) {
            shaderStartColor = a.getColor(0, 0);
            a.recycle();
        }
        if ((a = read(attrs, "stv_shaderEndColor")) != null) {
            shaderEndColor = a.getColor(0, 0);
            a.recycle();
        }
    }

    // The attribute's value from the layout, or null when the layout does not set it.
    private TypedArray read(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (attrs == null || id == 0) {
            return null;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        if (!a.hasValue(0)) {
            a.recycle();
            return null;
        }
        return a;
    }

    public SuperTextView setShaderEnable(boolean enable) {
        shaderEnable = enable;
        invalidate();
        return this;
    }

    public SuperTextView setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        float r = Math.min(corner, Math.min(rect.width(), rect.height()) / 2f);
        paint.setStyle(Paint.Style.FILL);
        if (shaderEnable) {
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, shaderStartColor, shaderEndColor,
                    Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, r, r, paint);
            paint.setShader(null);
        } else if (solid != 0) {
            paint.setColor(solid);
            canvas.drawRoundRect(rect, r, r, paint);
        }
        if (strokeWidth > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // Without stv_stroke_color the outline takes the text colour.
            paint.setColor(strokeColorSet ? strokeColor : getCurrentTextColor());
            canvas.drawRoundRect(rect, r, r, paint);
        }
        super.onDraw(canvas);
    }
}
