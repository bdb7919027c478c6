/*
 * Runs the splash screen: it plays a 25-frame animation, then asks a version-check service whether
 * there is a newer APK or newer product, shop, art and second product data sets, and offers to
 * download them before opening the next screen. Control moves through main-thread Handlers keyed
 * by message codes. Worker threads post animation frames, download progress and completion to
 * these Handlers, and each way out ends in startNext followed by finish. A timer started with the
 * last frame moves on if no check result has arrived within five seconds. Fetched URLs and
 * versions are saved to shared preferences only after every collected image has been downloaded.
 */
package com.zalrevel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevel.bean.Cake;
import com.zalrevel.bean.Category;
import com.zalrevel.bean.CheckVersionResult;
import com.zalrevel.bean.RetArtInfos;
import com.zalrevel.bean.RetCakeInfos;
import com.zalrevel.bean.RetShopInfos;
import com.zalrevel.controller.CommonController;
import com.zalrevel.dataformater.DataFormater;
import com.zalrevel.util.CommonTools;
import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.download.FileUtils;
import com.zalrevel.util.download.HttpDownloadUtil;
import com.zalrevel.util.image.ImageCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WelcomeActivity extends Activity {

    private Dialog dataAlertDialog;
    /**
     * Data-download progress dialog, built once in onCreate. Both its cancel button and message 4
     * dismiss it.
     */
    private Dialog downDataProgressDialog;
    private Dialog versionAlertDialog;
    /**
     * Created only when the user accepts the APK download. Messages 30, 31 and 40 use it, so they
     * must only follow that choice.
     */
    public ProgressDialog downApkBar;
    private ImageView ivAnimation;
    private TextView tvMsgPercent;
    /**
     * One instance is shared by the image-download thread and the menu-image thread.
     */
    private HttpDownloadUtil downUtil = new HttpDownloadUtil();

    /**
     * The JSON download methods set these only when the response parsed. Message 3 then stores the
     * non-blank ones, and the next version check sends the stored versions.
     */
    private String mProductUrl, mProductVersion;
    private String mProductQKLUrl, mProductQKLVersion;
    private String mShopUrl, mShopVersion;
    private String mArtUrl, mArtVersion;
    /**
     * Check result kept so saveVersionInfo can read its apk and data URLs.
     */
    private CheckVersionResult mResult;

    /**
     * The JSON download methods fill this list on the same worker thread that then calls
     * downloadUrl, so it is complete before the image loop reads it. Duplicate URLs are kept, so
     * they are downloaded again.
     */
    private ArrayList<String> downloadImgUrlList = new ArrayList<String>();
    /**
     * Set by the check-result handler. timerHandler moves on only while it is still false.
     */
    private boolean hasGetUpdateInfo = false;

    /**
     * True from onCreate until startNext. The APK and data update dialogs are shown only while it
     * is true.
     */
    private boolean isActivityVisible = false;

    /**
     * Frames shown in order by mWelcomeAnimationHandler, whose message what is the index into this
     * array (0 to 24).
     */
    private int welcomeAnimId[] = {R.drawable.welcome_01, R.drawable.welcome_02, R.drawable.welcome_03, R.drawable.welcome_04,
            R.drawable.welcome_05, R.drawable.welcome_06, R.drawable.welcome_07, R.drawable.welcome_08, R.drawable.welcome_09,
            R.drawable.welcome_10, R.drawable.welcome_11, R.drawable.welcome_12, R.drawable.welcome_13, R.drawable.welcome_14,
            R.drawable.welcome_15, R.drawable.welcome_16, R.drawable.welcome_17, R.drawable.welcome_18, R.drawable.welcome_19,
            R.drawable.welcome_20, R.drawable.welcome_21, R.drawable.welcome_22, R.drawable.welcome_23, R.drawable.welcome_24,
            R.drawable.welcome_25};

    /**
     * Created on the main thread at construction, so handleMessage runs on the UI thread even when
     * worker threads send the messages.
     */
    private Handler mProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only after all images downloaded without cancellation. It stores each
                // fetched URL and version that is non-null and non-blank, so a data set whose JSON
                // failed to parse keeps its previous stored values.
                case 3:
                    if (mShopUrl != null && !mShopUrl.trim().equals("")) {
                        SharedPreferenceUtils.setValue(WelcomeActivity.this, "shop",
                                mShopUrl);
                    }
                    if (mShopVersion != null && !mShopVersion.trim().equals("")) {
                        SharedPreferenceUtils.setValue(WelcomeActivity.this, "shopVersion",
                                mShopVersion);
                    }
                    if (mProductUrl != null && !mProductUrl.trim().equals("")) {
                        SharedPreferenceUtils.setValue(WelcomeActivity.this, "product",
                                mProductUrl);
                    }
                    if (mProductVersion != null && !mProductVersion.trim().equals("")) {
                        SharedPreferenceUtils.setValue(WelcomeActivity.this, "productVersion",
                                mProductVersion);
                    }
                    if (mProductQKLUrl != null && !mProductQKLUrl.trim().equals("")) {
                        SharedPreferenceUtils.setValue(WelcomeActivity.this, "product_qkl",
                                mProductQKLUrl);
                    }
                    if (mProductQKLVersion != null && !mProductQKLVersion.trim().equals("")) {
                        SharedPreferenceUtils.setValue(WelcomeActivity.this, "productQKLVersion",
                                mProductQKLVersion);
                    }
                    if (mArtUrl != null && !mArtUrl.trim().equals("")) {
                        SharedPreferenceUtils.setValue(WelcomeActivity.this, "art",
                                mArtUrl);
                    }
                    if (mArtVersion != null && !mArtVersion.trim().equals("")) {
                        SharedPreferenceUtils.setValue(WelcomeActivity.this, "artVersion",
                                mArtVersion);
                    }
                    // Moving on is delayed by one second, so the progress text can show its final
                    // value before the dialog closes.
                    mProgressHandler.sendEmptyMessageDelayed(4, 1000);
                    break;

                // Common exit: closes the data progress dialog, opens the next screen and ends
                // this one. Dismissing a dialog that was never shown, as on the skip paths, is
                // harmless.
                case 4:
                    downDataProgressDialog.dismiss();
                    startNext();
                    finish();

                    break;
                // msg.obj is the percent as a String. DecimalFormat("##") prints no decimals with
                // half-even rounding, so "25.0" shows as 25% and "12.5" shows as 12%.
                case 50:
                    double percent = Double.parseDouble((String) msg.obj);
                    DecimalFormat df = new DecimalFormat("##");
                    tvMsgPercent.setText(df.format(percent) + "%");

                    break;
                // Sent 1.5 s after a failed APK download, so the error text stays visible before
                // the flow moves on to the next screen.
                case 40:
                    downApkBar.dismiss();
                    mProgressHandler.sendEmptyMessage(4);
                    break;

                // Marks the APK progress dialog as failed, changing its message and title in
                // place.
                case 30:
                    downApkBar.setMessage("下载失败...");
                    downApkBar.setTitle("错误");
                    break;
                // msg.obj is a boxed Long percent from downFile, narrowed to int for the bar,
                // whose maximum is 100.
                case 31:
                    long progress = (Long) msg.obj;
                    downApkBar.setProgress((int) progress);
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onResume() {
        super.onResume();
        // switchToInstall is set only after the package installer was launched. When the user
        // comes back, the app goes straight on to the next screen.
        if (switchToInstall) {
            startNext();
            finish();
        }

    }

    /**
     * Clears isActivityVisible first, so a check result arriving later cannot show update dialogs
     * over the next screen.
     */
    private void startNext() {
        isActivityVisible = false;
        Intent intent = new Intent();
        // 0 means the tips screen has not been shown yet. It is marked as shown before
        // OnceActivity starts, so only the first run sees it, and later runs go to
        // CategoryActivity.
        int showTips = SharedPreferenceUtils.getSharedPreference(this).getInt(VersionInfo.show_tips_key, 0);
        if (showTips == 1) {
            intent.setClass(this, CategoryActivity.class);
        } else {
            SharedPreferenceUtils.setIntValue(this, VersionInfo.show_tips_key, 1);
            intent.setClass(this, OnceActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The bundled database is copied to external storage only while the target file is absent.
        // A failed copy deletes the partial file, so the copy is tried again on the next start.
        String databaseFilename = DATABASE_PATH + "/sp.db";
        File dir = new File(DATABASE_PATH);
        // mkdir creates only the last path element, so this relies on the parent directory already
        // existing.
        if (!dir.exists())
            dir.mkdir();
        if (!(new File(databaseFilename)).exists()) {
            copydb(R.raw.sp, databaseFilename, 944128); //数据库文件不存在时从raw里复制
        }

        // Seeds default URLs and versions before the animation's last frame reads them to build
        // the check URL.
        checkData();

        ImageCacheManager.loadCacheImageName(this);

        isActivityVisible = true;

        new FileUtils();

        ivAnimation = (ImageView) findViewById(R.id.ivAnimation);

        // Built now but shown only after the user accepts a data update. tvMsgPercent receives the
        // message 50 updates.
        downDataProgressDialog = new Dialog(this, R.style.MyDialog);
        View view = getLayoutInflater().inflate(R.layout.layout_progress, null);
        tvMsgPercent = (TextView) view.findViewById(R.id.tvMessageTwo);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        downDataProgressDialog.setContentView(view);
        // Setting downloadCancel stops the image loop before its next file and suppresses message
        // 3. Message 4 moves on at once, without storing the fetched versions.
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                downDataProgressDialog.dismiss();
                downloadCancel = true;
                mProgressHandler.sendEmptyMessage(4);
            }
        });
        // Width is 4/5 of the screen, for example 864 px on a 1080 px wide screen, and height
        // wraps the content.
        downDataProgressDialog.getWindow().setLayout(CommonTools.getScreenInfo(WelcomeActivity.this).widthPixels * 4 / 5,
                LayoutParams.WRAP_CONTENT);
        downDataProgressDialog.setCancelable(false);
        downDataProgressDialog.setCanceledOnTouchOutside(false);

        // Posts frame indices 0 to 24 about 130 ms apart, so the animation runs for roughly 3.2 s
        // before the last frame starts the version check.
        new Thread(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; i < welcomeAnimId.length; i++) {
                        mWelcomeAnimationHandler.sendEmptyMessage(i);
                        Thread.sleep(130);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Reads the URLs the check returned. A usable apk value offers the APK download first;
     * otherwise, or on cancel, control passes straight to the data-update check.
     */
    private void saveVersionInfo() {
        final String apk = mResult.apk;
        final String product = mResult.product;
        final String shop = mResult.shop;
        final String menuImg = mResult.menuimg;
        final String artImg = mResult.arts;
        final String product_qkl = mResult.qkl;

        // The server may send the literal text "null", which is treated the same as a missing
        // value.
        if (apk == null || "null".equals(apk)) {
            checkResultNeedUpdate(product, product_qkl, shop, menuImg, artImg);

        } else {
            versionAlertDialog = new Dialog(this, R.style.MyDialog);
            View view = getLayoutInflater().inflate(R.layout.layout_update, null);
            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvMessage.setText("产品版本有升级,是否要下载安装?");
            Button btnOk = (Button) view.findViewById(R.id.btnOk);
            btnOk.setText("下载");
            // Downloading the APK replaces the data-update step: after install, or after failure
            // through message 40, the flow goes on without asking about data.
            btnOk.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    versionAlertDialog.dismiss();
                    downApkBar = new ProgressDialog(WelcomeActivity.this);
                    downApkBar.setCancelable(false);
                    downApkBar.setCanceledOnTouchOutside(false);
                    downApkBar.setTitle("正在下载");
                    downApkBar.setMessage("请稍候...");
                    downApkBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downApkBar.show();
                    downFile(apk);
                }
            });
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnCancel.setText("取消");
            // Declining the APK still goes on to offer the data updates.
            btnCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    versionAlertDialog.dismiss();
                    checkResultNeedUpdate(product, product_qkl, shop, menuImg, artImg);
                }

            });
            versionAlertDialog.setContentView(view);
            versionAlertDialog.getWindow().setLayout(CommonTools.getScreenInfo(WelcomeActivity.this).widthPixels * 4 / 5,
                    LayoutParams.WRAP_CONTENT);
            versionAlertDialog.setCancelable(false);
            versionAlertDialog.setCanceledOnTouchOutside(false);
            // If startNext already ran, the dialog is built but not shown.
            if (isActivityVisible) {
                versionAlertDialog.show();
            }
        }
    }

    /**
     * Starts the menu image download on its own thread regardless of the user's answer. It then
     * either moves on when no data set changed, or asks before downloading the changed sets.
     */
    private void checkResultNeedUpdate(final String product, final String product_qkl, final String shop, final String menuImg, final String artImg) {
        // Unlike the data URLs, an empty string also counts as absent here.
        if (menuImg != null && !menuImg.equals("") && !menuImg.equals("null")) {
            downMenuImg(menuImg);
        }
        // All four data URLs are absent, so there is nothing to offer and the flow moves on
        // through message 4.
        if ((product == null || "null".equals(product)) && (shop == null || "null".equals(shop))
                && (artImg == null || "null".equals(artImg)) && (product_qkl == null || "null".equals(product_qkl))) {
            mProgressHandler.sendEmptyMessage(4);
        } else {
            dataAlertDialog = new Dialog(this, R.style.MyDialog);
            View view = getLayoutInflater().inflate(R.layout.layout_update, null);

            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvMessage.setText("产品数据有更新,是否要下载?");
            Button btnOk = (Button) view.findViewById(R.id.btnOk);
            btnOk.setText("更新");
            btnOk.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dataAlertDialog.dismiss();
                    downDataProgressDialog.show();
                    // The four JSON fetches run one after another on this thread, so they finish
                    // filling downloadImgUrlList before downloadUrl reads it.
                    new Thread(new Runnable() {
                        public void run() {
                            if (product != null && !"null".equals(product)) {
                                downloadCakeJson(product);
                            }

                            if (shop != null && !"null".equals(shop)) {
                                downloadShopJson(shop);
                            }
                            if (artImg != null && !"null".equals(artImg)) {
                                downloadArtJson(artImg);
                            }

                            if (product_qkl != null && !"null".equals(product_qkl)) {
                                downloadCakeQKLJson(product_qkl);
                            }
                            // Called even when every JSON fetch failed. With an empty list it
                            // sends message 3 at once, and the flow moves on.
                            downloadUrl();
                        }
                    }).start();
                }
            });
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnCancel.setText("取消");
            // Skips all data downloads, and the previously stored versions stay in place.
            btnCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dataAlertDialog.dismiss();
                    mProgressHandler.sendEmptyMessage(4);
                }

            });
            dataAlertDialog.setContentView(view);
            dataAlertDialog.getWindow().setLayout(CommonTools.getScreenInfo(WelcomeActivity.this).widthPixels * 4 / 5,
                    LayoutParams.WRAP_CONTENT);
            dataAlertDialog.setCancelable(false);
            dataAlertDialog.setCanceledOnTouchOutside(false);
            if (isActivityVisible) {
                dataAlertDialog.show();
            }
        }
    }


    /**
     * Fetches and parses the shop JSON through DataFormater. Only on success does it record the
     * URL and the version from the response, for message 3 to store.
     */
    private void downloadShopJson(String url) {
        Log.i("appdebug", "welcome.downloadShopJson.url=" + url);
        RetShopInfos shopInfos = (RetShopInfos) DataFormater.getInstance().getObjectDataFromServer(this, RetShopInfos.class, url,
                true, null);
        if (null == shopInfos) {
            Log.i("appdebug", "ret shopInfos == null");
        } else {
            mShopUrl = url;
            mShopVersion = shopInfos.version;
        }
    }

    /**
     * On a parsed response, records the URL and version, then collects each cake's description
     * image and main image URL for downloading.
     */
    private void downloadCakeJson(String url) {
        Log.i("appdebug", "welcome.downloadCakeJson.url=" + url);
        RetCakeInfos cakeInfos = (RetCakeInfos) DataFormater.getInstance().getObjectDataFromServer(this, RetCakeInfos.class, url,
                true, null);
        if (null == cakeInfos) {
            Log.i("appdebug", "cakeInfos == null");
        } else {
            mProductUrl = url;
            mProductVersion = cakeInfos.version;
            for (int i = 0; i < cakeInfos.list.size(); i++) {
                Category category = cakeInfos.list.get(i);
                // Assumes each category's data is a LinkedList of Cake. Any other type throws
                // ClassCastException on this worker thread.
                LinkedList<Cake> cakeList = (LinkedList<Cake>) category.data;
                for (int j = 0; j < cakeList.size(); j++) {
                    Cake cake = cakeList.get(j);
                    String descUrl = cake.descImage;
                    String iUrl = cake.imageUrl;
                    // Null, empty and the literal "null" are all skipped. The equals calls come
                    // first, but they are safe on null because the literal is the receiver.
                    if (!"".equals(descUrl) && !"null".equals(descUrl) && descUrl != null) {
                        downloadImgUrlList.add(descUrl);
                    }
                    if (!"".equals(iUrl) && !"null".equals(iUrl) && iUrl != null) {
                        downloadImgUrlList.add(iUrl);
                    }
                }
            }
        }
    }

    /**
     * Same as downloadCakeJson, but it fills the second product set's URL and version fields. Its
     * images go into the same shared list.
     */
    private void downloadCakeQKLJson(String url) {
        Log.i("appdebug", "welcome.downloadCakeQKLJson.url=" + url);
        RetCakeInfos cakeInfosQKL = (RetCakeInfos) DataFormater.getInstance().getObjectDataFromServer(this, RetCakeInfos.class, url,
                true, null);
        if (null == cakeInfosQKL) {
            Log.i("appdebug", "cakeInfosQKL == null");
        } else {
            mProductQKLUrl = url;
            mProductQKLVersion = cakeInfosQKL.version;
            for (int i = 0; i < cakeInfosQKL.list.size(); i++) {
                Category category = cakeInfosQKL.list.get(i);
                LinkedList<Cake> cakeList = (LinkedList<Cake>) category.data;
                for (int j = 0; j < cakeList.size(); j++) {
                    Cake cake = cakeList.get(j);
                    String descUrl = cake.descImage;
                    String iUrl = cake.imageUrl;
                    if (!"".equals(descUrl) && !"null".equals(descUrl) && descUrl != null) {
                        downloadImgUrlList.add(descUrl);
                    }
                    if (!"".equals(iUrl) && !"null".equals(iUrl) && iUrl != null) {
                        downloadImgUrlList.add(iUrl);
                    }
                }
            }
        }
    }


    /**
     * Each entry of the art list is itself an image URL. All of them are queued unfiltered,
     * including blank ones.
     */
    private void downloadArtJson(String url) {
        Log.i("appdebug", "welcome.downloadArtJson.url=" + url);
        RetArtInfos retArtInfos = (RetArtInfos) DataFormater.getInstance().getObjectDataFromServer(this, RetArtInfos.class, url,
                true, null);
        if (null == retArtInfos) {
            Log.i("appdebug", "retArtInfos == null");
        } else {
            mArtUrl = url;
            mArtVersion = retArtInfos.version;
            for (int i = 0; i < retArtInfos.list.size(); i++) {
                String artUrl = retArtInfos.list.get(i);
                downloadImgUrlList.add(artUrl);
            }
        }
    }

    /**
     * Written by the cancel button on the UI thread and read by the image-download thread before
     * each file.
     */
    private boolean downloadCancel = false;

    /**
     * Downloads the collected images on a further thread. After each file it posts the percent
     * done with message 50, then sends message 3 if the loop was not cancelled.
     */
    private void downloadUrl() {
        Log.i("appdebug", "welcome.start download url--size=" + downloadImgUrlList.size());
        // Size is captured once to compute percentages. The list is no longer written at this
        // point, so it matches the loop bound.
        final int size = downloadImgUrlList.size();
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < downloadImgUrlList.size(); i++) {
                    // Cancellation is checked only between files, so a file already downloading
                    // finishes first.
                    if (downloadCancel) {
                        break;
                    } else {
                        String tempUrl = downloadImgUrlList.get(i);
                        downUtil.downFile(tempUrl, tempUrl, tempUrl);
                        Message msg = new Message();
                        // Percent after file i+1 of size, in float. For example, i = 1 of 8 gives
                        // 2/8*100 = 25.0, sent as "25.0".
                        msg.obj = String.valueOf((i + 1f) / size * 100);
                        msg.what = 50;
                        mProgressHandler.sendMessage(msg);
                    }
                }
                if (!downloadCancel) {
                    mProgressHandler.sendEmptyMessage(3);
                }
            }

        }).start();
    }

    /**
     * Runs separately from the data dialog. The URL is stored under "menuimg" once downFile
     * returns, whatever the user chooses about data.
     */
    private void downMenuImg(final String url) {
        new Thread(new Runnable() {
            public void run() {
                downUtil.downFile(url, url, url);
                SharedPreferenceUtils.setValue(WelcomeActivity.this, "menuimg", url);
            }

        }).start();
    }

    /**
     * Fires about five seconds after the last frame. If no check result has arrived by then, it
     * moves on without offering updates.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i("appdebug", "welcome timer has get update info = " + hasGetUpdateInfo);

            if (!hasGetUpdateInfo) {
                startNext();
                finish();
            }
        }
    };

    /**
     * Shows the frame whose index is msg.what. The last index also starts the timeout and the
     * version check.
     */
    private Handler mWelcomeAnimationHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            ivAnimation.setBackgroundResource(welcomeAnimId[what]);
            if (what == welcomeAnimId.length - 1) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Five-second wait for the check result before timerHandler decides.
                            Thread.sleep(5000);
                            timerHandler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                // Stored versions fall back to the VersionInfo defaults when they are missing or
                // empty. These are the versions the server compares against.
                String proVersion = SharedPreferenceUtils.getValue(WelcomeActivity.this, "productVersion");
                if (proVersion == null || proVersion.equals("")) {
                    proVersion = VersionInfo.product_version_value;
                }
                String proQKLVersion = SharedPreferenceUtils.getValue(WelcomeActivity.this, "productQKLVersion");
                if (proQKLVersion == null || proQKLVersion.equals("")) {
                    proQKLVersion = VersionInfo.product_qkl_version_value;
                }

                String shopVersion = SharedPreferenceUtils.getValue(WelcomeActivity.this, "shopVersion");
                if (shopVersion == null || shopVersion.equals("")) {
                    shopVersion = VersionInfo.shop_version_value;
                }
                String artVersion = SharedPreferenceUtils.getValue(WelcomeActivity.this, "artVersion");
                if (artVersion == null || artVersion.equals("")) {
                    artVersion = VersionInfo.art_version_value;
                }

                // The device ID is sent as the id parameter of the check request.
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String szImei = tm.getDeviceId();

                // Sends the APK version plus the current product, shop, art and second product
                // versions, so the server can return URLs only for the parts that are newer.
                String checkUpdateUrl = "http://m.cakeshop.example/api/checkversion.php?apkversion="
                        + VersionInfo.apk_version + "&productversion=" + proVersion + "&shopversion="
                        + shopVersion + "&artsversion=" + artVersion + "&qklversion=" + proQKLVersion + "&id=" + szImei;

                Log.i("appdebug", "welcomeActivity.checkUrl=" + checkUpdateUrl);

                // The result is delivered to mCheckVersionHandler as msg.obj.
                CommonController.getInstance().requestDataForType(mCheckVersionHandler, WelcomeActivity.this,
                        CheckVersionResult.class, checkUpdateUrl, false);

            }
        }
    };

    /**
     * Receives the check result from CommonController. The cast expects msg.obj to be a
     * CheckVersionResult or null.
     */
    private Handler mCheckVersionHandler = new Handler() {
        public void handleMessage(Message msg) {
            CheckVersionResult result = (CheckVersionResult) msg.obj;
            // An answer after the timer has already gone on to the next screen is dropped.
            if (isFinishing())
                return;
            // Set before branching, so the pending timer sees it and does not move on while an
            // update dialog is open.
            hasGetUpdateInfo = true;
            // A null result, for example from a failed request or parse, skips all updates.
            if (null == result) {
                startNext();
                finish();
            } else {
                mResult = result;
                saveVersionInfo();
            }
        }

        ;
    };

    /**
     * Set on the main thread just before the installer starts, and read by onResume when the user
     * returns.
     */
    private boolean switchToInstall = false;

    /**
     * Created on the main thread, so downApkComplete can post UI work to it from the download
     * thread.
     */
    private Handler updateApkHandler = new Handler();

    /**
     * Streams the APK into a fixed file on external storage. It sends progress as message 31, and
     * either installs on completion or reports failure through messages 30 and 40.
     */
    private void downFile(final String url) {
        Log.i("appdebug", "start down apk ,url=" + url);
        downApkBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    // Maximum 100, so the progress values sent below are percentages, not byte
                    // counts.
                    downApkBar.setMax(100);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // Same file that startInstallActivity opens. Each download overwrites the
                        // previous one.
                        File file = new File(Environment.getExternalStorageDirectory(),
                                "temp_zalrevel.apk");
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            Message mes = new Message();
                            mes.what = 31;
                            // Percent in long arithmetic, boxed as Long for case 31. For example,
                            // 512,000 of 2,048,000 bytes gives 25. An unknown length (0 or less)
                            // always reports 0.
                            mes.obj = length > 0 ? count * 100L / length : 0L;
                            mProgressHandler.sendMessage(mes);
                        }
                        is.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    downApkComplete();
                } catch (Exception e) {
                    Log.i("appdebug", "down apk failed");
                    mProgressHandler.sendEmptyMessage(30);
                    mProgressHandler.sendEmptyMessageDelayed(40, 1500);
                    e.printStackTrace();
                }

            }

        }.start();

    }

    /**
     * Called on the download thread, so the dialog and activity calls are posted to the main
     * thread.
     */
    private void downApkComplete() {
        updateApkHandler.post(new Runnable() {
            public void run() {
                downApkBar.cancel();
                switchToInstall = true;
                startInstallActivity();
            }

        });
    }

    /**
     * Opens the downloaded file with the package-archive MIME type, so the system installer
     * handles it. This activity stays open until onResume sees switchToInstall.
     */
    private void startInstallActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        "temp_zalrevel.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * When the int stored under the apk version key is 0, the method writes 1 and stores the
     * VersionInfo default URLs and versions. The defaults are written once per key value and later
     * runs keep the stored ones.
     */
    private void checkData() {
        int updateOrClearData = SharedPreferenceUtils.getIntValue(this, VersionInfo.apk_version);
        if (updateOrClearData == 0) {
            SharedPreferenceUtils.setIntValue(this, VersionInfo.apk_version, 1);
            SharedPreferenceUtils.setValue(this, "shopVersion", VersionInfo.shop_version_value);
            SharedPreferenceUtils.setValue(this, "shop", VersionInfo.shop_url_value);
            SharedPreferenceUtils.setValue(this, "productVersion", VersionInfo.product_version_value);
            SharedPreferenceUtils.setValue(this, "product", VersionInfo.product_url_value);
            SharedPreferenceUtils.setValue(this, "productQKLVersion", VersionInfo.product_qkl_version_value);
            SharedPreferenceUtils.setValue(this, "product_qkl", VersionInfo.product_qkl_url_value);
            SharedPreferenceUtils.setValue(this, "artVersion", VersionInfo.art_version_value);
            SharedPreferenceUtils.setValue(this, "art", VersionInfo.art_url_value);
            SharedPreferenceUtils.setValue(this, "menuimg", VersionInfo.menu_url);
        }
    }

    /**
     * Ends the whole process with System.exit when more than 30 days have passed since a fixed
     * start time. Otherwise it only logs the day count.
     */
    private void empire() {
        long now = System.currentTimeMillis();
        String proDate = "2013-10-26 00:00:00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long begin = sdf.parse(proDate).getTime();
            // Milliseconds are converted to whole days with truncation. For example, 2,678,400,000
            // ms gives 31 days, which exits, while 30.9 days gives 30 and continues.
            long durationDate = (now - begin) / 1000 / 60 / 60 / 24;
            Log.i("appdebug", "day count =" + durationDate);
            if (durationDate > 30) {
                System.exit(-1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Directory for the copied database file sp.db, used by onCreate.
     */
    private String DATABASE_PATH = "/sdcard/zalrevel";

    /**
     * Copies a raw resource to databaseFilename. On any exception the partial target file is
     * deleted, so onCreate tries the copy again next time.
     */
    private void copydb(int dbint, String databaseFilename, int FileSize) {
        try {
            InputStream is = this.getResources().openRawResource(dbint);
            FileOutputStream fos = new FileOutputStream(databaseFilename);
            // The buffer is sized to FileSize, 944128 bytes in onCreate. The loop still copies
            // correctly whatever size the resource really is, one read at a time.
            byte[] buffer = new byte[FileSize];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            new File(databaseFilename).delete();
        }
    }

}
