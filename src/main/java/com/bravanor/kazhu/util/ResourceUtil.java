/*
 * Builds filled rounded-rectangle drawables from color strings and reads color resources through
 * the application context.
 */
package com.bravanor.kazhu.util;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;

import com.bravanor.kazhu.KaZhuApplication;

public class ResourceUtil {

    public static ShapeDrawable getShapeDrawable(String color) {
        // The default corner radius is 5dp converted to pixels.
        int round = Utils.dip2px(5);
        return ShapeUtil.getShapeDrawable(round, praseColor(color), false);
    }

    public static ShapeDrawable getShapeDrawable(int round, String color) {
        return ShapeUtil.getShapeDrawable(round, praseColor(color), false);
    }

    /**
     * Empty or unparseable input yields Color.BLUE. A missing # is added, so ff0000 parses as
     * #ff0000.
     */
    public static int praseColor(String color) {
        int ret = Color.BLUE;
        if (!TextUtils.isEmpty(color)) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            try {
                ret = Color.parseColor(color);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Resolves against the application context, not an Activity, so theme-specific values do not
     * apply.
     */
    public static int getColor(int resId) {
        return KaZhuApplication.getContext().getResources().getColor(resId);
    }

}
