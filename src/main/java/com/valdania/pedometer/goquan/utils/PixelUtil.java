/*
 * Converts between dp and pixel units using the display density, reads the default display's
 * metrics and the system status bar height, and styles a TextView by replacing its text with a
 * Spannable that carries one size span and one colour span. The two span helpers do not depend on
 * the conversion methods. Each rebuilds the text from its plain characters, so any spans already
 * on the view are dropped.
 */
package com.valdania.pedometer.goquan.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

public class PixelUtil {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: 11dp
        // at density 1.5 gives 16.5 + 0.5 = 17.0, so the result is 17.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Fills a fresh DisplayMetrics from the window service's default display, rather than from the
     * resource metrics that the converters read.
     */
    public static DisplayMetrics getDisplay(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowMgr.getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }


    public static int dp2px(Context mContext, int dp) {
        // Unlike dip2px, the cast here truncates without rounding: 11dp at density 1.5 comes back
        // from applyDimension as 16.5 and is returned as 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext
                .getResources().getDisplayMetrics());
    }

    public static int pxToDp(Context context, int px) {
        // Divides by the density and rounds to the nearest whole dp: 25px at density 1.5 is 16.67,
        // returned as 17.
        return Math.round(px / getPixelScaleFactor(context));
    }

    /**
     * The logical density, as dip2px uses. At density 2, 100px becomes 50dp.
     */
    private static float getPixelScaleFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    public static void setTextViewSpan(TextView view, int fontSize, int start, int end, int color) {
        // Null views and text that is empty or only whitespace are left untouched. Start and end
        // are character offsets with end exclusive, and fontSize is taken in pixels by
        // AbsoluteSizeSpan.
        if (view != null && !TextUtils.isEmpty(view.getText().toString().trim())) {
            try {
                Spannable span = new SpannableString(view.getText().toString());
                span.setSpan(new AbsoluteSizeSpan(fontSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(span);
            } catch (Exception e) {
                // setSpan throws when the range does not fit the text, for example when end is
                // past its length; the view then shows its plain text without the new spans.
                e.printStackTrace();
                view.setText(view.getText().toString());
            }
        }
    }

    /**
     * Sets the text to start + target + end, then sizes and colours the stretch from the first
     * occurrence of targetString up to where endString begins. targetSize is a dimension resource
     * read as a pixel offset, and targetColor is a colour resource.
     */
    public static void setTextViewSpan(Context context,TextView tv, String startString, String targetString, String endString, @DimenRes int targetSize, @ColorRes int targetColor) {
        tv.setText(startString+targetString+endString);
        if (tv != null && !TextUtils.isEmpty(tv.getText().toString().trim())) {
            int startIndex= tv.getText().toString().indexOf(targetString);
            int endIndex= endString.length();
            int size= context.getResources().getDimensionPixelOffset(targetSize);
            // The end is counted back from the text length by endString's length. For "Walked ",
            // "120" and " steps" the text has 16 characters, the target starts at 7, and end is 16
            // - 6 = 10.
            int end= tv.getText().toString().length()-endIndex;
            int color= ContextCompat.getColor(context, targetColor);
            try {
                Spannable span = new SpannableString(tv.getText().toString());
                span.setSpan(new AbsoluteSizeSpan(size), startIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(color), startIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(span);
            } catch (Exception e) {
                e.printStackTrace();
                tv.setText(tv.getText().toString());
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name. getIdentifier returns 0
        // when no such resource exists, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
