package com.zalrevel.view.widget.wheel;

/**
 * Told when the user starts scrolling a wheel and when the wheel has settled on an item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
