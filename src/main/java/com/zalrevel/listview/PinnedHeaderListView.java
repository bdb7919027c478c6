package com.zalrevel.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 顶部悬停分组标题的ListView: the header view is not a child of the list; it is measured and laid
 * out with the list and drawn over its top, moved up by setPinnedHeaderTop.
 */
public class PinnedHeaderListView extends ListView {
	private View mHeaderView;
	private int mHeaderTop;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public View getPinnedHeaderView() {
		return mHeaderView;
	}

	/**
	 * 0 keeps the header at the top of the list; a negative top pushes it up.
	 */
	public void setPinnedHeaderTop(int top) {
		mHeaderTop = top;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null) {
			canvas.save();
			canvas.translate(0, mHeaderTop);
			drawChild(canvas, mHeaderView, getDrawingTime());
			canvas.restore();
		}
	}
}
