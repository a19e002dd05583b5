// Stand-in for the BackgroundLibrary (not served by Maven Central here): an EditText whose
// background is a rounded box built from the bl_ attributes in its layout (bl_corners_radius,
// bl_solid_color, bl_stroke_width, bl_stroke_color), when the app's resources declare them.
package com.noober.background.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class BLEditText extends AppCompatEditText {
    public BLEditText(Context context) {
        super(context);
    }

    public BLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(attrs);
    }

    public BLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground(attrs);
    }

    private void applyBackground(AttributeSet attrs) {
        TypedArray corner = read(attrs, "bl_corners_radius");
        TypedArray solid = read(attrs, "bl_solid_color");
        TypedArray strokeWidth = read(attrs, "bl_stroke_width");
        TypedArray strokeColor = read(attrs, "bl_stroke_color");
        if (solid == null && strokeWidth == null && strokeColor == null) {
            recycle(corner);
            return;
        }
        GradientDrawable bg = new GradientDrawable();
        if (corner != null) {
            bg.setCornerRadius(corner.getDimension(0, 0f));
        }
        if (solid != null) {
            bg.setColor(solid.getColor(0, 0));
        }
        if (strokeWidth != null || strokeColor != null) {
            int width = strokeWidth != null ? strokeWidth.getDimensionPixelSize(0, 0) : 1;
            bg.setStroke(width, strokeColor != null ? strokeColor.getColor(0, 0) : 0xFF000000);
        }
        setBackground(bg);
        recycle(corner);
        recycle(solid);
        recycle(strokeWidth);
        recycle(strokeColor);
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

    private static void recycle(TypedArray a) {
        if (a != null) {
            a.recycle();
        }
    }
}
