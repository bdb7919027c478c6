/*
 * Robolectric tests that open each screen the way the app does: the calling screen is clicked, its
 * started Intent is checked and replayed into the target activity through TestSupport.next, and
 * the opened screen's content and buttons are then asserted. Loading that happens off the main
 * thread is waited out with TestSupport.idleUntil, which steps the paused main looper until a
 * condition holds or the timeout passes. Tests that show bundled images first load
 * ImageCacheManager's image mapping. The pager helper only searches pages the ViewPager currently
 * has as children, so a test positions the pager before looking a page up.
 */
package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.zalrevel.bean.Person;
import com.zalrevel.util.FileManager;
import com.zalrevel.util.image.ImageCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** The tips, art photo, photo, birthday detail and map screens, each opened from its caller. */
@RunWith(RobolectricTestRunner.class)
public class OpenedScreensTest {

	/** The image in the pager's pages (the ones it holds now) whose tag is the given one. */
	private static ImageView pageImage(ViewPager pager, int id, Object tag) {
		// Compares with the wanted tag as receiver, so a page image with no tag is skipped; if no
		// held page matches, the test fails with an AssertionError naming the tag.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView iv = (ImageView) pager.getChildAt(i).findViewById(id);
			if (tag.equals(iv.getTag())) {
				return iv;
			}
		}
		throw new AssertionError("no page with " + tag);
	}

	/**
	 * The width of the decoded bitmap shows the sampling the loader used: a 160-pixel-wide bundled
	 * image read at half size gives 80. The drawable must be a BitmapDrawable or the cast fails.
	 */
	private static int bitmapWidth(ImageView iv) {
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void onceShowsThreeTipsOnTheFirstRunThenTheMenu() throws Exception {
		// WelcomeActivity starts its next screen only after its startup work, so the test steps
		// the looper for up to 15 s; peeking leaves the queued Intent in place for
		// TestSupport.next to take.
		final WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 15000);
		OnceActivity once = TestSupport.next(welcome, OnceActivity.class).get();

		ViewPager pager = (ViewPager) once.findViewById(R.id.viewPager);
		// Jumping straight to the last of the three pages without a smooth scroll, then idling,
		// makes the pager create that page before the children are searched.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		shadowOf(once.getMainLooper()).idle();
		// Children are searched instead of indexed; only the page whose drawable was created from
		// tips3, the last tip, is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			if (shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.tips3) {
				page.performClick();
			}
		}
		// Clicking the last tip must both start CategoryActivity and finish OnceActivity.
		assertEquals(CategoryActivity.class.getName(), shadowOf(once).getNextStartedActivity().getComponent().getClassName());
		assertTrue(once.isFinishing());
	}

	@Test
	public void luohongShowsOnePagePerBundledArt() throws Exception {
		// Loaded here because this test opens CategoryActivity directly, without the launch screen
		// that loads the mapping.
		ImageCacheManager.loadCacheImageName(RuntimeEnvironment.getApplication());
		CategoryActivity category = Robolectric.setupActivity(CategoryActivity.class);
		category.findViewById(R.id.tvLuohong).performClick();
		final LuohongActivity luohong = TestSupport.next(category, LuohongActivity.class).get();

		final ViewPager pager = (ViewPager) luohong.findViewById(R.id.viewPager);
		// The art adapter is filled after the screen is set up, so the test waits up to 10 s for
		// at least one page.
		TestSupport.idleUntil(() -> pager.getAdapter().getCount() > 0, 10000);
		assertEquals(2, pager.getAdapter().getCount());
		// The first art's page is found by the URL its image is tagged with.
		ImageView first = pageImage(pager, R.id.ivArt, "http://m.shop-app.example/iphone/img/arts/art_01.jpg");
		// the bundled 160x120 art, read at half size
		assertEquals(80, bitmapWidth(first));
		// Stepping the looper 20 ms lets a layout pass run, after which the image's laid-out
		// height must equal the height set in its layout params.
		shadowOf(luohong.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(first.getLayoutParams().height, first.getHeight());
		luohong.findViewById(R.id.ivBack).performClick();
		assertTrue(luohong.isFinishing());
	}

	@Test
	public void photoViewShowsTheCakeOfTheProductScreen() throws Exception {
		ImageCacheManager.loadCacheImageName(RuntimeEnvironment.getApplication());
		final ProductDisplayActivity products = Robolectric.setupActivity(ProductDisplayActivity.class);
		final ViewPager pager = (ViewPager) products.findViewById(R.id.viewPager);
		// The show-image button acts on the current cake, so the pager must have its pages before
		// the click.
		TestSupport.idleUntil(() -> pager.getAdapter().getCount() > 0, 10000);
		products.findViewById(R.id.ivShowImg).performClick();
		PhotoViewActivity photo = TestSupport.next(products, PhotoViewActivity.class).get();

		ImageView zoom = (ImageView) photo.findViewById(R.id.zoomview);
		// The photo screen shows the first cake of the product showcase, identified by its image
		// URL tag.
		assertEquals("http://m.shop-app.example/iphone/img/zungui_01.jpg", zoom.getTag());
		// A width of 160 means the photo is decoded at full size, unlike the half-size art pages.
		assertEquals(160, bitmapWidth(zoom));
		photo.findViewById(R.id.ivBack).performClick();
		assertTrue(photo.isFinishing());
	}

	@Test
	public void mentionDetailShowsTheDaysLeftAndTheEditedPerson() throws Exception {
		Calendar in5Days = Calendar.getInstance();
		in5Days.add(Calendar.DAY_OF_MONTH, 5);
		// The year is fixed at 2000 while month and day are five days from now, so the next
		// birthday is 5 days away and the age is that date's year minus 2000, even when the five
		// days cross into a new year.
		SimpleDateFormat format = new SimpleDateFormat("2000年MM月dd日");
		String remind = format.format(in5Days.getTime());
		File data = FileManager.getInstance().getDataFile();
		// Replaces the data file with one comma-separated record; the name, the remind date and
		// the phone number are the fields asserted below.
		Files.write(data.toPath(), ("李四," + remind + ",L,13800001111," + remind + ",1001,1,2\n").getBytes(StandardCharsets.UTF_8));

		MentionListActivity list = Robolectric.setupActivity(MentionListActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		// The list fills in asynchronously; the test waits for exactly the one written record.
		TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 1, 10000);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The controller is kept so a new Intent can be delivered to this same detail instance
		// later.
		ActivityController<MentionDetailActivity> controller = TestSupport.next(list, MentionDetailActivity.class);
		MentionDetailActivity detail = controller.get();

		assertEquals("李四", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
		// Five days away selects the not-today layout, with the day count and the age filled in.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llNotToday).getVisibility());
		assertEquals("5", ((TextView) detail.findViewById(R.id.tvDurationOfBirthday)).getText().toString());
		assertEquals((in5Days.get(Calendar.YEAR) - 2000) + "", ((TextView) detail.findViewById(R.id.tvAge)).getText().toString());

		detail.findViewById(R.id.tvActionPhone).performClick();
		// The phone action dials the phone number from the record.
		assertEquals("tel:13800001111", shadowOf(detail).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.ivEdit).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(HandsAddActivity.class.getName(), edit.getComponent().getClassName());
		// Editing starts HandsAddActivity for a result, passing source type 3 and the shown
		// person.
		assertEquals(3, edit.getIntExtra("sourceType", 0));
		Person changed = (Person) edit.getSerializableExtra("person");
		changed.name = "李小四";
		changed.remind = format.format(Calendar.getInstance().getTime());
		// Result code 200 with the edited person refreshes the detail; its remind date is now
		// today, so the today layout and text replace the day count.
		shadowOf(detail).receiveResult(edit, 200, new Intent().putExtra("person", changed));
		assertEquals("李小四", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llToday).getVisibility());
		assertEquals("今天生日", ((TextView) detail.findViewById(R.id.tvToday)).getText().toString());

		// a reminder tapped while this detail is open hands it the reminded person
		Person reminded = new Person();
		reminded.name = "王五";
		reminded.remind = remind;
		// Delivering a new Intent to the already open detail must redraw it with the person it
		// carries, here five days away again.
		controller.newIntent(new Intent(list, MentionDetailActivity.class).putExtra("person", reminded));
		assertEquals("王五", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
		assertEquals("5", ((TextView) detail.findViewById(R.id.tvDurationOfBirthday)).getText().toString());
	}

	@Test
	public void navShowsTheShopOnTheMap() throws Exception {
		final ShopCityActivity cities = Robolectric.setupActivity(ShopCityActivity.class);
		final ListView lv = (ListView) cities.findViewById(R.id.lv);
		// The city adapter is set only after the cities are loaded, so its presence is the signal
		// to proceed.
		TestSupport.idleUntil(() -> lv.getAdapter() != null, 10000);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ShopDetailActivity shops = TestSupport.next(cities, ShopDetailActivity.class).get();
		final LinearLayout llShop = (LinearLayout) shops.findViewById(R.id.llShop);
		// Shop rows are added to the layout asynchronously; the first row's navigation tip is then
		// clicked.
		TestSupport.idleUntil(() -> llShop.getChildCount() > 0, 5000);
		llShop.getChildAt(0).findViewById(R.id.tvNavTip).performClick();
		NavActivity nav = TestSupport.next(shops, NavActivity.class).get();

		MapView map = (MapView) nav.findViewById(R.id.bmapView1);
		// The map is centred on the first shop's coordinates, checked to within 1e-9.
		assertEquals(31.23, map.center.latitude, 1e-9);
		assertEquals(121.47, map.center.longitude, 1e-9);
		// The first child of the map is tagged with the same point as the centre.
		assertEquals(map.center, map.getChildAt(0).getTag());
		TextView bubble = (TextView) nav.findViewById(R.id.pop_content);
		// The popup bubble carries the shop's name and must actually be on screen.
		assertEquals("人民广场店", bubble.getText().toString());
		assertTrue(bubble.isShown());
		nav.findViewById(R.id.ivBack).performClick();
		assertTrue(nav.isFinishing());
	}
}
