/*
 * A single Robolectric walk through the shop screens: the city list read from the bundled shop
 * data, the first city's shop list, and a call to one shop. The city adapter and the shop rows are
 * both filled asynchronously, so each step waits for them before asserting.
 */
package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop list: cities from the bundled asset_shop, then a city's shops. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

	/**
	 * The text of a TextView inside a list or layout row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void citiesThenTheCitysShopsAndACallToOne() throws Exception {
		final ShopCityActivity cities = Robolectric.setupActivity(ShopCityActivity.class);
		final ListView lv = (ListView) cities.findViewById(R.id.lv);
		// The adapter is set only once the cities are loaded, up to 10 s.
		TestSupport.idleUntil(() -> lv.getAdapter() != null, 10000);
		// Three bundled cities, in this order.
		assertEquals(3, lv.getAdapter().getCount());
		String[] names = { "上海", "北京", "杭州" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(lv.getAdapter().getView(i, null, lv), R.id.tvCityName));
		}

		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ShopDetailActivity shops = TestSupport.next(cities, ShopDetailActivity.class).get();
		final LinearLayout llShop = (LinearLayout) shops.findViewById(R.id.llShop);
		// Shop rows are added to the layout after the screen opens; the test waits up to 5 s for
		// the first.
		TestSupport.idleUntil(() -> llShop.getChildCount() > 0, 5000);
		// The heading joins continent, country and city with ">".
		assertEquals("亚洲>中国>上海", ((TextView) shops.findViewById(R.id.tvShopCity)).getText().toString());
		// The first city has two shops; the second row is checked.
		assertEquals(2, llShop.getChildCount());
		View second = llShop.getChildAt(1);
		assertEquals("徐家汇店", text(second, R.id.tvShopName));
		assertEquals("地址：上海市徐汇区示例路8号", text(second, R.id.tvShopAddress));
		assertEquals("订购电话：021-60000002", text(second, R.id.tvOrderPhone));

		// The row's phone icon places a direct call to that shop's order number.
		second.findViewById(R.id.ivPhoneTip).performClick();
		Intent call = shadowOf(shops).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-60000002", call.getDataString());
	}
}
