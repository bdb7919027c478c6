/*
 * Holds a wheel's items in an array, along with text settings. getItemsCount and getItemText read
 * the array; size, minimum height and color are plain fields with setters.
 */
package com.zalrevel.view.widget.wheel.adapters;

import android.content.Context;

/**
 * The items of a WheelView and how their text is drawn.
 */
public class ArrayWheelAdapter<T> {

	private T[] items;
	private int textSize = 24;
	private int textMinHeight;
	private int textColor = 0xFF585858;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItemText(int index) {
		// String.valueOf turns a null item into the text "null". An index outside 0 to length-1
		// throws.
		return String.valueOf(items[index]);
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextMinHeight() {
		return textMinHeight;
	}

	public void setTextMinHeight(int textMinHeight) {
		this.textMinHeight = textMinHeight;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
