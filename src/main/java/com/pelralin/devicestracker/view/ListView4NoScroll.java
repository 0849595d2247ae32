/*
 * A ListView that takes the full height of its content, so it can sit inside a scrolling parent
 * without scrolling on its own.
 */
package com.pelralin.devicestracker.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.RequiresApi;

public class ListView4NoScroll extends ListView {

	public ListView4NoScroll(Context context) {
		super(context);
	}
	
	public ListView4NoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListView4NoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ListView4NoScroll(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	
	/*
	 * 配合其它类似于scrollView控件使 可去除子View相关滑动事件
	 */
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 keeps the size inside the 30 bits that MeasureSpec leaves beside
		// the mode bits; with AT_MOST, the list measures its rows up to that bound, so its height
		// becomes the total height of its rows.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  View.MeasureSpec.AT_MOST));
	}

	
}
