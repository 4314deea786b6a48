/*
 * Converts dp to whole pixels, rounding half up: 5dp at density 1.5 gives 8.
 */
package com.app.chonglangbao.utils;

import android.content.Context;

public class LayoutUtil {
	/**
	 * 将dp转化成像素
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}
}
