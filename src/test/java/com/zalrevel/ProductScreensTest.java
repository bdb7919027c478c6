/*
 * Robolectric tests of the cake showcases, the cake detail and the pay page on the bundled product
 * data. Before each test the bundled image mapping is loaded, so tests can open showcases
 * directly. Showcases fill their pager asynchronously, so loadedPager waits for the first page.
 * Pages are found by the Cake object each page view carries as its tag, and page moves the pager
 * and drains the looper before highlights are checked. Other tests cover a showcase read from an
 * MD5-named cache file, the detail's description formatting, ImageHelper's cache trimming and the
 * pay page's JavaScript callback.
 */
package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevel.bean.Cake;
import com.zalrevel.util.CommonTools;
import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.download.FileUtils;
import com.zalrevel.util.image.ImageCacheManager;
import com.zalrevel.util.image.ImageHelper;
import com.zalrevel.util.net.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The showcases, the cake detail and the pay page, on the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

	/** The bundled image mapping, as WelcomeActivity loads it on launch. */
	@Before
	public void loadImageMapping() {
		// Runs before every test, because these tests start screens directly instead of going
		// through the launch screen.
		ImageCacheManager.loadCacheImageName(RuntimeEnvironment.getApplication());
	}

	private static <T extends Activity> ViewPager loadedPager(T showcase) throws Exception {
		final ViewPager pager = (ViewPager) showcase.findViewById(R.id.viewPager);
		// Returns only after the adapter reports at least one page, failing after 10 s.
		TestSupport.idleUntil(() -> pager.getAdapter().getCount() > 0, 10000);
		return pager;
	}

	/** Moves the pager to the page and lets onPageSelected run. */
	private static void page(ViewPager pager, int item) {
		pager.setCurrentItem(item);
		// Draining the main looper runs the work posted by the page change before the caller reads
		// the category buttons.
		shadowOf(pager.getContext().getMainLooper()).idle();
	}

	/** The pager page (among those it holds now) showing the cake with the given id. */
	private static View pageOf(ViewPager pager, String cakeId) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Every held page must carry its Cake as the view tag; the cake's id identifies the
			// page, and a missing match fails with an AssertionError.
			if (cakeId.equals(((Cake) pager.getChildAt(i).getTag()).id)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page for cake " + cakeId);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The detail of the first cake, opened from its showcase page. */
	private static ProductDetailActivity detailOfTheFirstCake() throws Exception {
		ProductDisplayActivity showcase = Robolectric.setupActivity(ProductDisplayActivity.class);
		// Cake 101 is the first cake of the bundled showcase; clicking its page starts the detail
		// with that cake.
		pageOf(loadedPager(showcase), "101").performClick();
		return TestSupport.next(showcase, ProductDetailActivity.class).get();
	}

	@Test
	public void showcaseCategoryButtonAndPagingMoveTheHighlight() throws Exception {
		ProductDisplayActivity showcase = Robolectric.setupActivity(ProductDisplayActivity.class);
		ViewPager pager = loadedPager(showcase);
		// The bundled showcase has seven cakes across its categories.
		assertEquals(7, pager.getAdapter().getCount());
		View btnCaihong = showcase.findViewById(R.id.btnCaihong);
		btnCaihong.performClick();
		// 尊贵 has two cakes and 至美 one, so 彩虹 starts on page 3
		assertEquals(3, pager.getCurrentItem());
		assertTrue(btnCaihong.isSelected());

		// Page 5 belongs to the ice category, so paging there must move the highlight from the
		// rainbow button to the ice button.
		page(pager, 5);
		assertTrue(showcase.findViewById(R.id.btnIce).isSelected());
		assertFalse(btnCaihong.isSelected());
	}

	@Test
	public void qklShowcasePagesOpenTheDetailAndThePhoto() throws Exception {
		ProductQKLDisplayActivity showcase = Robolectric.setupActivity(ProductQKLDisplayActivity.class);
		ViewPager pager = loadedPager(showcase);
		// The bundled showcase has three cakes; the classic button jumps to page 2.
		assertEquals(3, pager.getAdapter().getCount());
		showcase.findViewById(R.id.btnJingdian).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(showcase.findViewById(R.id.btnJingdian).isSelected());
		page(pager, 1);
		assertTrue(showcase.findViewById(R.id.btnMeigui).isSelected());
		assertFalse(showcase.findViewById(R.id.btnJingdian).isSelected());

		showcase.findViewById(R.id.ivShowImg).performClick();
		// The show-image button opens the photo of the current page, page 1, which is a rose cake.
		Intent photo = shadowOf(showcase).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://m.shop-app.example/iphone/img/meigui_02.jpg", photo.getStringExtra("imgurl"));

		// Cake 602's page opens the detail with that cake, whose detail name is asserted.
		pageOf(pager, "602").performClick();
		Intent detail = shadowOf(showcase).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("粉玫瑰", ((Cake) detail.getSerializableExtra("cake")).detailName);
	}

	@Test
	public void detailShowsTheCakeAndCalls() throws Exception {
		ProductDetailActivity detail = detailOfTheFirstCake();
		// The category line joins the series name and the cake name with ">".
		assertEquals("尊贵系列>皇家巧克力", text(detail, R.id.tvCategoryShow));
		assertEquals("主料：黑巧克力、鲜奶油\n口味：浓郁香甜\n保鲜：0-4℃冷藏", text(detail, R.id.tvDesc).trim());
		LinearLayout llPrice = (LinearLayout) detail.findViewById(R.id.llPrice);
		// the layout's header row, then one row per weight
		assertEquals(3, llPrice.getChildCount());
		View last = llPrice.getChildAt(2);
		assertEquals("12寸", ((TextView) last.findViewById(R.id.tvFirst)).getText().toString());
		assertEquals("498元", ((TextView) last.findViewById(R.id.tvForth)).getText().toString());

		detail.findViewById(R.id.tvPhoneTip).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The phone tip places a direct call to the shop number rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void detailBreaksTheDescriptionOnlyAtItsLineMarksAndTakesNone() throws Exception {
		Cake cake = new Cake();
		// The description holds a backslash followed by n, two characters; the detail turns each
		// such mark into a line break and ends every line with one, giving the two lines plus a
		// trailing newline.
		cake.desc = "Dark chocolate and cream\\nnougat";
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("cake", cake);
		assertEquals("Dark chocolate and cream\nnougat\n", text(Robolectric.buildActivity(ProductDetailActivity.class, it).setup().get(), R.id.tvDesc));
		cake.desc = null;
		it.putExtra("cake", cake);
		// A null description gives empty text instead of failing.
		assertEquals("", text(Robolectric.buildActivity(ProductDetailActivity.class, it).setup().get(), R.id.tvDesc));
	}

	@Test
	public void showcaseOfASingleCakeShowsItsPage() throws Exception {
		String url = "http://m.shop-app.example/api/cake_android.php?version=single";
		new FileUtils();
		// The cached copy of a remote listing is stored in the image cache directory under the MD5
		// of its URL.
		File cached = new File(FileUtils.IMAGE_CACHE_DIR + Common.GetMD5Code(url));
		Files.write(cached.toPath(), ("{\"version\":\"single\",\"list\":[{\"itemId\":\"zungui\",\"itemName\":\"尊贵系列\",\"itemNum\":\"1\","
				+ "\"data\":[{\"id\":\"101\",\"imageUrl\":\"http://m.shop-app.example/iphone/img/zungui_01.jpg\"}]}]}").getBytes("UTF-8"));
		// Pointing the product preference at this URL makes the showcase read the single-item
		// listing written above.
		SharedPreferenceUtils.setValue(RuntimeEnvironment.getApplication(), "product", url);
		ProductDisplayActivity showcase = Robolectric.setupActivity(ProductDisplayActivity.class);
		assertEquals(1, loadedPager(showcase).getAdapter().getCount());
		// Deleted so no later test reads this listing.
		cached.delete();
	}

	@Test
	public void imagesStayDrawableWhenTheHelperTrimsItsCache() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ImageHelper helper = new ImageHelper(app);
		List<String> urls = new ArrayList<String>();
		// Each asset line starts with the image URL before its first comma; at least twelve lines
		// are needed.
		for (String line : CommonTools.getStringFromAssets(VersionInfo.asset_image_info_filename, app).split("\n")) {
			urls.add(line.split(",")[0]);
		}
		ImageView first = new ImageView(app);
		first.setTag(urls.get(0));
		// Loading eleven more images after the first makes the helper trim its cache; the first
		// image's bitmap must still be usable afterwards.
		helper.doTask(first, 2);
		for (int i = 1; i < 12; i++) {
			ImageView iv = new ImageView(app);
			iv.setTag(urls.get(i));
			helper.doTask(iv, 2);
		}
		assertFalse(((BitmapDrawable) first.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void payLoadsTheShopPageAndClosesWhenThePageSaysSo() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A fixed device id makes the pay URL predictable.
		shadowOf(tm).setDeviceId("860000000000001");
		ProductDetailActivity detail = detailOfTheFirstCake();
		detail.findViewById(R.id.tvPayTip).performClick();
		ProductPayActivity pay = TestSupport.next(detail, ProductPayActivity.class).get();

		WebView wv = (WebView) pay.findViewById(R.id.wvPay);
		// The pay URL carries the device id, the cake id 101 and the platform.
		assertEquals("https://m.cakeshop.example/api/shop.php?macid=860000000000001&productid=101&from=android",
				shadowOf(wv).getLastLoadedUrl());
		Object js = shadowOf(wv).getJavascriptInterface("jsCallBack");
		// The interface object is fetched as Object, so its onPayFinish callback is called by
		// reflection, as the page's script would call it; it must finish the pay screen.
		js.getClass().getMethod("onPayFinish").invoke(js);
		assertTrue(pay.isFinishing());
	}
}
