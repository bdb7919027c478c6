/*
 * Robolectric tests of the CategoryActivity menu screen. They check that the helper overlay shows
 * only on the first visit and hides on a touch, that the menu image comes from a bundled asset,
 * and that each entry starts its screen while the hotline starts a call. firstRun reproduces what
 * the launch leaves behind, so each test opens the menu as on a first run.
 */
package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.image.ImageCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	/** What WelcomeActivity does before the menu on the first run: loadCacheImageName, then checkData. */
	@Before
	public void firstRun() {
		ImageCacheManager.loadCacheImageName(RuntimeEnvironment.getApplication());
		SharedPreferenceUtils.setValue(RuntimeEnvironment.getApplication(), "menuimg", VersionInfo.menu_url);
	}

	@Test
	public void helperShowsOnTheFirstVisitOnlyAndATouchHidesIt() {
		CategoryActivity first = Robolectric.setupActivity(CategoryActivity.class);
		View helper = first.findViewById(R.id.helper);
		assertEquals(View.VISIBLE, helper.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) is enough to hide the helper.
		helper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, helper.getVisibility());

		// A fresh activity in the same test shows no helper, so the first visit is remembered
		// beyond the first instance.
		CategoryActivity second = Robolectric.setupActivity(CategoryActivity.class);
		assertEquals(View.GONE, second.findViewById(R.id.helper).getVisibility());
	}

	@Test
	public void menuImageComesFromTheBundledAsset() {
		CategoryActivity menu = Robolectric.setupActivity(CategoryActivity.class);

		ImageView iv = (ImageView) menu.findViewById(R.id.iv);
		// the bundled 160x120 img/menu_5284a460bbfcd.png, not the 48x48 placeholder
		assertEquals(160, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void entriesOpenTheirScreensAndTheHotlineCalls() {
		CategoryActivity menu = Robolectric.setupActivity(CategoryActivity.class);
		// tvLuohong is followed in OpenedScreensTest
		int[] entries = { R.id.tvProductShow, R.id.tvProductQKLShow, R.id.tvShopAddress, R.id.ivMention };
		Class<?>[] screens = { ProductDisplayActivity.class, ProductQKLDisplayActivity.class, ShopCityActivity.class, MentionListActivity.class };
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes each intent, so every pass sees only the intent from
			// its own click.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		menu.findViewById(R.id.tvCallphone).performClick();
		Intent call = shadowOf(menu).getNextStartedActivity();
		// The hotline starts ACTION_CALL with a tel: URI rather than a dial screen.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
