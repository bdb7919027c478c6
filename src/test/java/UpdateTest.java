/*
 * Robolectric tests of WelcomeActivity's launch. They cover going on to OnceActivity when nothing
 * is newer, a late version answer starting nothing further, the data and app update dialogs
 * downloading and then storing or installing, and the image downloader's handling of failures and
 * stale views. Most tests start ShopServer on stubs/server or on a copy that serverCopy lets them
 * alter. The server field is stopped after each test. launchUntilDialog and nextScreen idle the
 * looper until a dialog shows or an activity is started, and both work through the welcome field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalrevel.OnceActivity;
import com.zalrevel.ProductDisplayActivity;
import com.zalrevel.R;
import com.zalrevel.TestSupport;
import com.zalrevel.WelcomeActivity;
import com.zalrevel.bean.Cake;
import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.download.FileUtils;
import com.zalrevel.util.download.HttpDownloadUtil;
import com.zalrevel.util.image.ImageCacheManager;
import com.zalrevel.util.image.ImageHelper;
import com.zalrevel.util.net.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

/** The launch's version check and the data and app updates, against stubs/ShopServer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The data version the stub server reports. Storing it locally means no data counts as new,
	 * and after a data download it must appear in every stored version and URL.
	 */
	private static final String SERVER_VERSION = "20141201120000";
	/**
	 * Started per test and stopped in stopServer. Tests that stop it early set it to null so the
	 * stop is not repeated.
	 */
	private HttpServer server;
	/**
	 * Set by launchUntilDialog or by the test itself; nextScreen reads the activities it starts.
	 */
	private WelcomeActivity welcome;

	@Before
	public void clearCache() {
		// Each test begins without files that an earlier test downloaded.
		TestSupport.clearDownloadCache();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** A copy of stubs/server, for a test to change. */
	private static Path serverCopy() throws Exception {
		Path dir = Files.createTempDirectory("server");
		try (Stream<Path> files = Files.walk(new File("stubs/server").toPath())) {
			// Files.walk visits a directory before its contents, so createDirectories always runs
			// before any copy into it. The root itself maps onto dir, which already exists.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = dir.resolve(new File("stubs/server").toPath().relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		return dir;
	}

	/** Serves a copy of stubs/server whose apk is the app's own version, so only the data is newer. */
	private void serveDataUpdateOnly() throws Exception {
		Path dir = serverCopy();
		// The file's whole content becomes the app's own version. This replaces the stub's newer
		// apk version, which appUpdateDownloadsTheApkAndOpensTheInstaller relies on to get the
		// app-update question.
		Files.write(dir.resolve("apk.version"), VersionInfo.apk_version.getBytes());
		server = ShopServer.start(dir.toFile());
	}

	private Dialog launchUntilDialog() throws Exception {
		welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// getLatestDialog is null until some dialog exists, hence the null check. The wait gives
		// up after 15 seconds.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
		return ShadowDialog.getLatestDialog();
	}

	private Intent nextScreen() throws Exception {
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity then returns
		// and removes that same intent.
		TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 15000);
		return shadowOf(welcome).getNextStartedActivity();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
	}

	@Test
	public void launchWithNothingNewGoesOn() throws Exception {
		serveDataUpdateOnly();
		Context app = RuntimeEnvironment.getApplication();
		// All four data versions already equal the server's, and a value is stored under the key
		// named by the app's version, so the launch should offer nothing.
		SharedPreferenceUtils.setIntValue(app, VersionInfo.apk_version, 1);
		for (String key : new String[] { "productVersion", "productQKLVersion", "shopVersion", "artVersion" }) {
			SharedPreferenceUtils.setValue(app, key, SERVER_VERSION);
		}
		welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(OnceActivity.class.getName(), nextScreen().getComponent().getClassName());
		// No dialog of any kind was shown on the way.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void versionAnswerAfterTheTimerOpensNoSecondScreen() throws Exception {
		final AtomicBoolean answered = new AtomicBoolean();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// Every request is answered after 7 seconds with a 404 and no body (-1). That is later
		// than the five-second timer noted below.
		server.createContext("/", exchange -> {
			try {
				Thread.sleep(7000);
				exchange.sendResponseHeaders(404, -1);
			} catch (InterruptedException e) {
				throw new IOException(e);
			} finally {
				exchange.close();
				// Set in finally, so the flag flips even if the sleep is interrupted.
				answered.set(true);
			}
		});
		server.start();
		welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// the timer goes on five seconds after the welcome frames, before the answer
		assertEquals(OnceActivity.class.getName(), nextScreen().getComponent().getClassName());
		// First wait for the late answer, then idle two more seconds so any handling of it has
		// time to run.
		TestSupport.idleUntil(answered::get, 15000);
		final long end = System.currentTimeMillis() + 2000;
		// Idles the looper for about 2 seconds. The 5000 cap only bounds the wait.
		TestSupport.idleUntil(() -> System.currentTimeMillis() > end, 5000);
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void dataUpdateDownloadsAndStoresTheNewData() throws Exception {
		serveDataUpdateOnly();
		Dialog dialog = launchUntilDialog();
		assertEquals("产品数据有更新,是否要下载?", message(dialog));
		dialog.findViewById(R.id.btnOk).performClick();
		// After OK, the latest dialog is the progress dialog. Its tvMessageTwo shows the
		// percentage, polled until it reads 100%.
		final TextView percent = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageTwo);
		TestSupport.idleUntil(() -> "100%".equals(percent.getText().toString()), 15000);
		assertEquals(OnceActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertEquals("http://m.shop-app.example/api/cake_android.php?version=" + SERVER_VERSION, SharedPreferenceUtils.getValue(welcome, "product"));
		assertEquals("http://m.shop-app.example/api/shop_android.php?version=" + SERVER_VERSION, SharedPreferenceUtils.getValue(welcome, "shop"));
		assertEquals("http://m.shop-app.example/api/arts_android.php?version=" + SERVER_VERSION, SharedPreferenceUtils.getValue(welcome, "art"));
		assertEquals("http://m.shop-app.example/api/qkl_android.php?version=" + SERVER_VERSION, SharedPreferenceUtils.getValue(welcome, "product_qkl"));
		for (String key : new String[] { "productVersion", "productQKLVersion", "shopVersion", "artVersion" }) {
			assertEquals(SERVER_VERSION, SharedPreferenceUtils.getValue(welcome, key));
		}
		assertTrue(SharedPreferenceUtils.getValue(welcome, "menuimg").startsWith("http://m.shop-app.example/iphone/img/menu/"));

		// With the server gone, the product list below has to be built without fetching.
		server.stop(0);
		server = null;
		final ProductDisplayActivity display = Robolectric.setupActivity(ProductDisplayActivity.class);
		// cakeList is private and read by reflection, hence the unchecked cast. It fills in
		// asynchronously, so the test waits for six entries.
		TestSupport.idleUntil(() -> ((List<Cake>) ReflectionHelpers.getField(display, "cakeList")).size() == 6, 15000);
		assertEquals("新品·蜜桃乌龙", ((List<Cake>) ReflectionHelpers.getField(display, "cakeList")).get(1).detailName);
	}

	@Test
	public void dataUpdateCancelGoesOnWithTheBundledData() throws Exception {
		serveDataUpdateOnly();
		Dialog dialog = launchUntilDialog();
		dialog.findViewById(R.id.btnCancel).performClick();
		assertEquals(OnceActivity.class.getName(), nextScreen().getComponent().getClassName());
		// Cancelling leaves the bundled default URL in place.
		assertEquals(VersionInfo.product_url_value, SharedPreferenceUtils.getValue(welcome, "product"));
	}

	@Test
	public void appUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		// The unmodified stubs carry a newer apk version, so the app-update question appears
		// instead.
		server = ShopServer.start(new File("stubs/server"));
		Dialog dialog = launchUntilDialog();
		assertEquals("产品版本有升级,是否要下载安装?", message(dialog));
		dialog.findViewById(R.id.btnOk).performClick();
		// Here the next started intent is the installer's VIEW intent, not a screen.
		Intent install = nextScreen();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("temp_zalrevel.apk", apk.getName());
		// Same length as the stub apk, so the whole file was written.
		assertEquals(new File("stubs/server/zalrevel.apk").length(), apk.length());
		assertEquals(100, welcome.downApkBar.getProgress());
	}

	@Test
	public void apkOfFewerThanAHundredBytesIsDownloadedAndInstalled() throws Exception {
		Path dir = serverCopy();
		// A 2-byte apk replaces the stub's, while apk.version stays newer so the update is still
		// offered.
		Files.write(dir.resolve("zalrevel.apk"), "PK".getBytes());
		server = ShopServer.start(dir.toFile());
		launchUntilDialog().findViewById(R.id.btnOk).performClick();
		Intent install = nextScreen();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(2, new File(install.getData().getPath()).length());
	}

	@Test
	public void failedImageDownloadLeavesNoCacheFileSoTheNextOneFetchesIt() throws Exception {
		String url = "http://m.shop-app.example/iphone/img/s_art_new.png";
		// The cache file is named by Common.GetMD5Code of the url inside
		// FileUtils.IMAGE_CACHE_DIR.
		File cached = new File(FileUtils.IMAGE_CACHE_DIR + Common.GetMD5Code(url));
		ImageCacheManager.loadCacheImageName(RuntimeEnvironment.getApplication());
		// No server is running yet, so this download fails and must leave no file behind.
		new HttpDownloadUtil().downFile(url, url, url);
		assertFalse(cached.exists());
		server = ShopServer.start(new File("stubs/server"));
		// The same call, now with a server, must write a non-empty file.
		new HttpDownloadUtil().downFile(url, url, url);
		assertTrue(cached.length() > 0);
	}

	@Test
	public void imageArrivingAfterItsViewMovedToAnotherUrlIsNotShown() throws Exception {
		server = ShopServer.start(new File("stubs/server"));
		Context app = RuntimeEnvironment.getApplication();
		ImageCacheManager.loadCacheImageName(app);
		// the download runs at once; its result waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ImageView iv = new ImageView(app);
		iv.setTag("http://m.shop-app.example/iphone/img/s_art_new.png");
		new ImageHelper(app).doTask(iv, 1);
		// The tag changes after the task has started but before its result is delivered on the
		// main looper. When the image arrives, the view no longer asks for it.
		iv.setTag("http://m.shop-app.example/iphone/img/s_zungui_new.png");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(iv.getDrawable());
	}

	@Test
	public void failedApkDownloadSaysSoAndGoesOn() throws Exception {
		server = ShopServer.start(new File("stubs/server"));
		Dialog dialog = launchUntilDialog();
		// Stopped after the version check has produced the dialog, so only the apk download fails.
		server.stop(0);
		server = null;
		dialog.findViewById(R.id.btnOk).performClick();
		// Waits until the download bar's message reads the failure text.
		TestSupport.idleUntil(() -> "下载失败...".equals(shadowOf(welcome.downApkBar).getMessage().toString()), 15000);
		assertEquals(OnceActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertFalse(welcome.downApkBar.isShowing());
	}
}
