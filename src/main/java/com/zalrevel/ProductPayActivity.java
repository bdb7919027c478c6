/*
 * Opens a payment web page for the cake received under "cake". The request URL carries the device
 * id and the cake id, and the page loads in a WebView with JavaScript and zoom enabled. Links stay
 * inside the WebView, and the back key walks web history first. Page script can close the screen
 * through the object registered as jsCallBack.
 */
package com.zalrevel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrevel.bean.Cake;

public class ProductPayActivity extends Activity {
	private Cake cake;
	private WebView wvPay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		cake = (Cake) getIntent().getSerializableExtra("cake");
		initView();
		dealEvents();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadData() {

	}

	private void initView() {
		wvPay = (WebView) findViewById(R.id.wvPay);
		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		// If getDeviceId returns null, string concatenation puts the text "null" into the query.
		String szImei = telephonyMgr.getDeviceId();
		String productId = cake.id;
		// Both values are concatenated without URL encoding.
		String requestPayUrl = "https://m.cakeshop.example/api/shop.php"
				+ "?macid=" + szImei +"&productid="+productId+"&from=android";
		Log.i("ProductLog", "requestPayUrl = "+ requestPayUrl);
		WebSettings webSettings = wvPay.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		wvPay.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the WebView has history, back goes to the previous page. Returning false
				// otherwise leaves the key to the activity, which closes the screen.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& wvPay.canGoBack()) {
					wvPay.goBack();
					return true;
				}
				return false;
			}
		});
		wvPay.setWebViewClient(new WebViewClient() {

			// Returning true after loading the URL here keeps every link inside this WebView
			// instead of an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String tempUrl) {
				view.loadUrl(tempUrl);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);

			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// The object is registered before loadUrl, so the first page's script can already reach
		// jsCallBack.
		wvPay.addJavascriptInterface(getHtmlObject(), "jsCallBack");
		wvPay.loadUrl(requestPayUrl);
	}
	
	private Object getHtmlObject(){
		Object insertObj = new Object(){
			@SuppressWarnings("unused")
			public void onPayFinish(){
				ProductPayActivity.this.finish();
			}
		};
		return insertObj;
	}

	private void dealEvents() {
		// The toolbar back icon closes the screen regardless of web history.
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
