/*
 * Keeps a count of open progress requests and a delayed callback on a shared Handler.
 * getProgressDialog raises openCount. dimissProgressDialog lowers it, and once it reaches zero or
 * below it posts the runnable to run after 700 ms. Each method swallows any exception it hits.
 */
package com.zalrevel.util;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public class ProgressUtil {
	static Context _context;
	static HashMap<String, Integer> lodingmap;
	static Boolean callbacksRemoved = false;
	static int openCount = 0;
	/**
	 * Created when the class loads, so it uses the looper of the thread that first touches
	 * ProgressUtil.
	 */
	private static Handler timeH = new Handler();

	static Runnable runnable = new Runnable() {

		@Override
		public void run() {
		}
	};

	private ProgressUtil() {

	}

	public static void getProgressDialog(Context context) {
		try {
			openCount++;
			createProgressDialog(context);
		} catch (Exception e) {

		}
	}

	public static void dimissProgressDialog(Context context) {
		try {
			openCount--;
			if (openCount <= 0) {
				timeH.postDelayed(runnable, 700);
				// Clamping means extra dismiss calls leave the count at zero; two dismisses after
				// one open still leave 0.
				openCount = 0;
			}
		} catch (Exception e) {

		}
	}

	private static void createProgressDialog(Context context) {
		try {
			_context = context;
			// Only the first call removes pending callbacks, because callbacksRemoved is never reset
			// in this class.
			if (!callbacksRemoved) {
				callbacksRemoved = true;
				timeH.removeCallbacks(runnable);
			}
			
		} catch (Exception e) {

		}
	}
}
