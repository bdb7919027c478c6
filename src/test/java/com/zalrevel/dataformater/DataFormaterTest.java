/*
 * A Robolectric test of DataFormater's lookup with the cache flag set: the bundled product URL is
 * answered from the bundled data, while another URL is answered only from a cache file named by
 * the URL's MD5 and yields null when no such file exists. Without the cache flag it asks the
 * server, which is not reachable here.
 */
package com.zalrevel.dataformater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalrevel.bean.RetCakeInfos;
import com.zalrevel.bean.RetShopInfos;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.download.FileUtils;
import com.zalrevel.util.net.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataFormaterTest {

	@SuppressWarnings("unchecked")
	@Test
	public void bundledUrlsComeFromAssetsOthersFromTheMd5NamedCacheFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DataFormater formater = DataFormater.getInstance();

		// The bundled product URL returns the bundled listing, whose version matches and whose
		// first item is zungui.
		RetCakeInfos cakes = (RetCakeInfos) formater.getObjectDataFromServer(context, RetCakeInfos.class, VersionInfo.product_url_value, true);
		assertEquals(VersionInfo.product_version_value, cakes.version);
		assertEquals("zungui", cakes.list.get(0).itemId);

		// The nanoTime suffix gives a URL that no earlier run has cached.
		String url = "http://m.shop-app.example/api/shop_android.php?version=test" + System.nanoTime();
		File cached = new File(FileUtils.IMAGE_CACHE_DIR + Common.GetMD5Code(url));
		// With nothing cached under that URL, the lookup returns null.
		assertNull(formater.getObjectDataFromServer(context, RetShopInfos.class, url, true));
		new FileUtils();
		Files.write(cached.toPath(), "{\"version\":\"7\",\"list\":[]}".getBytes("UTF-8"));
		// After the file is written, the same URL returns its parsed content.
		assertEquals("7", ((RetShopInfos) formater.getObjectDataFromServer(context, RetShopInfos.class, url, true)).version);
		// without the cache flag the server is asked, and there is none here
		assertNull(formater.getObjectDataFromServer(context, RetShopInfos.class, url, false));
		// Deleted so the file does not outlive the test.
		cached.delete();
	}
}
