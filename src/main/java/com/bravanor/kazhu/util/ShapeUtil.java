/*
 * Creates ShapeDrawables of rounded rectangles in a single color, either filled or outlined. Every
 * overload forwards to the seven-argument method. The single-radius ones use that radius for all
 * four corners, and a 1dp stroke width is supplied where none is given.
 */
package com.bravanor.kazhu.util;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class ShapeUtil {

    public static ShapeDrawable getShapeDrawableFill(int round, int color) {
        return getShapeDrawable(round, round, round, round, color, Utils.dip2px(1), false);
    }
    public static ShapeDrawable getShapeDrawableStroke(int round, int color) {
        return getShapeDrawable(round, round, round, round, color, Utils.dip2px(1), true);
    }
    
    public static ShapeDrawable getShapeDrawable(int round, int color, boolean onlyStroke) {
        return getShapeDrawable(round, round, round, round, color, Utils.dip2px(1), onlyStroke);
    }
    
    public static ShapeDrawable getShapeDrawable(int round, int color, int strokeWidth, boolean onlyStroke) {
        return getShapeDrawable(round, round, round, round, color, strokeWidth, onlyStroke);
    }
    
    public static ShapeDrawable getShapeDrawable(int lt, int rt, int rb, int lb, int color, boolean onlyStroke) {
        return getShapeDrawable(lt, rt, rb, lb, color, Utils.dip2px(1), onlyStroke);
    }
    

    public static ShapeDrawable getShapeDrawable(int lt, int rt, int rb, int lb, int color, int strokeWidth, boolean onlyStroke) {
        // RoundRectShape takes x and y radius pairs clockwise from top-left, so each corner value
        // appears twice.
        float[] outerR = new float[] {lt,lt,rt,rt,rb,rb,lb,lb};
        RectF inset = null;
        // With no inner rectangle, the shape is solid rather than a ring.
        RoundRectShape rr = new RoundRectShape(outerR, inset, null);
        
        ShapeDrawable rrd = new ShapeDrawable(rr);
        rrd.getPaint().setColor(color);
        rrd.getPaint().setStyle(onlyStroke?Paint.Style.STROKE:Paint.Style.FILL);
        // Stroke width only shows in STROKE style, so filled shapes ignore it.
        rrd.getPaint().setStrokeWidth(strokeWidth);
        return rrd;
    }
}
