/*
 * Shows one cake received in the launching intent under "cake". It fills text views with its tips,
 * description and category path, adds one row per weight and price entry, and loads the detail
 * image or hides it. It also wires the back, phone and pay actions. onCreate runs initView before
 * dealEvents and loadData because both use views that initView looks up.
 */
package com.zalrevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevel.bean.Cake;
import com.zalrevel.bean.CakeWeightItem;
import com.zalrevel.util.CommonTools;
import com.zalrevel.util.image.ImageHelper;

import java.util.List;

public class ProductDetailActivity extends Activity {
	private Cake cake;
	private TextView tvTip;
	private TextView tvDesc;
	private TextView tvCategoryShow;
	private TextView tvPhoneTip;
	private TextView tvPayTip;
	private LinearLayout llWeightPrice;
	private ImageView  ivDetail;
	
	private ImageHelper imageHelper; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		
		// If the extra is missing, cake is null and the first field read in initView throws
		// NullPointerException.
		cake = (Cake)getIntent().getSerializableExtra("cake");
		imageHelper = new ImageHelper(this);
		// Reordering these calls breaks them: dealEvents needs tvPhoneTip and tvPayTip, and
		// loadData needs llWeightPrice, all assigned in initView.
		initView();
		dealEvents();
		loadData();
	}
	@Override
	protected void onDestroy() {
		imageHelper.recycleBitmap(null);
		super.onDestroy();
	}
	private void loadData(){
		// A null or empty detailData leaves the price area without rows.
		List<CakeWeightItem> prices = cake.detailData;
		if(prices == null || prices.size() == 0)
			return;
		for(int i=0;i<prices.size();i++){
			CakeWeightItem item = prices.get(i);
			TextView tvFirst  = null;
			TextView tvSecond = null;
			TextView tvThird  = null;
			TextView tvForth  = null;
			// A fresh item_weight row is inflated for every entry, so each appended view is a
			// distinct instance; its four columns get weight, d, num and price in that order.
			View v = getLayoutInflater().inflate(R.layout.item_weight,null);
			tvFirst  = (TextView)v.findViewById(R.id.tvFirst);
			tvSecond = (TextView)v.findViewById(R.id.tvSecond);
			tvThird  = (TextView)v.findViewById(R.id.tvThird);
			tvForth  = (TextView)v.findViewById(R.id.tvForth);
			tvFirst.setText(item.weight);
			tvSecond.setText(item.d);
			tvThird.setText(item.num);
			tvForth.setText(item.price);
			llWeightPrice.addView(v);
		}
	}
	private void initView(){
		tvTip = (TextView)findViewById(R.id.tvTips);
		tvTip.setText(cake.detailDesc);
		
		tvDesc = (TextView)findViewById(R.id.tvDesc);
		tvDesc.setText(cake.desc);
		// Logs the position of the first real newline in desc, or -1 when desc is null.
		Log.i("ProductLog", "Desc="+(cake.desc!=null?cake.desc.indexOf("\n"):-1));
		// Splits the description at each literal "\n" of the data and joins the pieces with line breaks
		if(cake.desc!=null &&cake.desc.contains("\\n")){
			String s1=cake.desc;
			String [] strTemp=null;
			String s2="";
			// The regex matches a backslash followed by n, so literal "a\nb" splits into "a" and
			// "b" and becomes "a", line break, "b", line break. split drops trailing empty pieces,
			// so a trailing literal "\n" adds no extra blank line.
			strTemp=s1.split("\\\\n");
			Log.i("ProductLog", "s1="+s1);
			for (int i=0;i<strTemp.length;i++){
                if (i!=strTemp.length-1){
                    s2=s2+strTemp[i]+"\n";
                }
                else{
                    // substring(0, length) is the whole piece, so the last piece gets the same
                    // trailing line break as the others.
                    s2=s2+strTemp[i].substring(0,strTemp[i].length())+"\n";
                }
				Log.i("ProductLog", "s2="+s2);
            }
			tvDesc.setText(s2);
		}
		tvCategoryShow = (TextView)findViewById(R.id.tvCategoryShow);
		// categoryName is filled in by ProductDisplayActivity before it starts this screen;
		// without it the text begins with "null>".
		tvCategoryShow.setText(cake.categoryName+">"+cake.detailName);
		tvPhoneTip = (TextView)findViewById(R.id.tvPhoneTip);
		tvPayTip = (TextView)findViewById(R.id.tvPayTip);
		llWeightPrice = (LinearLayout)findViewById(R.id.llPrice);
		ivDetail = (ImageView)findViewById(R.id.ivDetail);
		// A null, empty or literal "null" image value counts as no image. The price list is then
		// given full width, wrap height and zero margins, and the image view is removed from
		// layout.
		if(cake.descImage==null || "".equals(cake.descImage) || "null".equals(cake.descImage)){
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.setMargins(0, 0, 0, 0);
			llWeightPrice.setLayoutParams(layoutParam);
			ivDetail.setVisibility(View.GONE);
		}else{
			// The URL travels in the view's tag, the same way ProductDisplayActivity hands image
			// URLs to doTask.
			ivDetail.setTag(cake.descImage);
			imageHelper.doTask(ivDetail,2);
		}
	}
	private void dealEvents(){
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		tvPhoneTip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CommonTools.call(ProductDetailActivity.this, "4000000000");
			}
			
		});
		
		tvPayTip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductDetailActivity.this, ProductPayActivity.class);
				// The same cake goes on to the payment screen, which builds its request from
				// cake.id.
				intent.putExtra("cake", cake);
				startActivity(intent);
			}
			
		});
	}
}
