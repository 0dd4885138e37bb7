/*
 * Turns a numeric error code into a localized message with the code appended, e.g. 404 gives the
 * text of string error_404 followed by (404).
 */
package com.bravanor.kazhu.util;

import android.content.Context;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;

public class ErrorCodeUtills {

    /**
     * 获取ErrorMessage
     */
    public static String getErrorMessage(int errorCode) {
        Context ctx = KaZhuApplication.getContext();
        String name = "error_" + errorCode;
        int id = ctx.getResources().getIdentifier(name, "string", Utils.getPackageName());
        String msgText;
        // getIdentifier returns 0 when no such string exists, so unknown codes fall back to
        // error_unknown.
        if (id > 0) {
            msgText = ctx.getString(id);

        } else {
            msgText = ctx.getString(R.string.error_unknown);
        }
        return msgText + "(" + errorCode + ")";
    }
}
