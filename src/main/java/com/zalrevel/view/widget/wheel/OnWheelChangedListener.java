package com.zalrevel.view.widget.wheel;

/**
 * Told of every change of a wheel's current item.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
