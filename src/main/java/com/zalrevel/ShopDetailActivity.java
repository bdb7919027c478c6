/*
 * Shows each shop of one city as a stacked row, each with a call button and a navigation button.
 * onCreate reads the shop list and city name from the Intent extras set by ShopCityActivity,
 * builds the two shared click listeners, sets the header and posts an empty message. mHandler then
 * calls showView, so the rows are added after onCreate returns. Each button carries its data in
 * its view tag, which the shared listeners read back.
 */
package com.zalrevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevel.bean.Shop;
import com.zalrevel.util.CommonTools;

import java.util.List;

public class ShopDetailActivity extends Activity {
    private List<Shop> shopList;
    private String cityName;

    private LinearLayout llShop;
    private TextView tvShopCity;
    private OnCallButtonClickListener onCallButtonClickListener;
    private OnNavButtonClickListener onNavButtonClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        shopList = (List<Shop>) getIntent().getSerializableExtra("shop");
        cityName = getIntent().getStringExtra("cityname");
        // One listener of each kind serves every row. Both must exist before showView runs,
        // because it attaches them to each row.
        onCallButtonClickListener = new OnCallButtonClickListener();
        onNavButtonClickListener = new OnNavButtonClickListener();
        initView();
        dealEvents();
        loadData();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            showView(shopList);
        }
    };

    /**
     * 展示View
     */
    private void showView(List<Shop> mShopList) {
        for (int i = 0; i < mShopList.size(); i++) {
            Shop shop = mShopList.get(i);
            // Each row is inflated without a parent and appended to llShop in list order, one item
            // per shop.
            LinearLayout llItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_shop_detai, null);
            TextView tvShopName = (TextView) llItem.findViewById(R.id.tvShopName);
            TextView tvShopAddress = (TextView) llItem.findViewById(R.id.tvShopAddress);
            TextView tvOrderPhone = (TextView) llItem.findViewById(R.id.tvOrderPhone);
            ImageView ivPhoneTip = (ImageView) llItem.findViewById(R.id.ivPhoneTip);
            // The phone button's tag is the phone string and the nav button's tag is the whole
            // Shop. The listeners cast each tag to exactly these types.
            ivPhoneTip.setTag(shop.phone);
            ivPhoneTip.setOnClickListener(onCallButtonClickListener);
            ImageView tvNavTip = (ImageView) llItem.findViewById(R.id.tvNavTip);
            tvNavTip.setTag(shop);
            tvNavTip.setOnClickListener(onNavButtonClickListener);
            tvShopName.setText(shop.shopName);
            tvShopAddress.setText("地址：" + shop.address);
            tvOrderPhone.setText("订购电话：" + shop.phone);
            llShop.addView(llItem);
        }
    }


    /**
     * 通过Handler更新界面
     */
    private void loadData() {
        mHandler.sendEmptyMessage(0);
    }

    private void initView() {
        llShop = (LinearLayout) findViewById(R.id.llShop);
        tvShopCity = (TextView) findViewById(R.id.tvShopCity);
        tvShopCity.setText("亚洲>中国>" + cityName);
    }

    /*
     * 处理一些事件
     */
    private void dealEvents() {
        findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class OnNavButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Shop shopItem = (Shop) v.getTag();
            String locationInfo = shopItem.mapCode;
            // mapCode is split on "#". For "a#b", the first part "a" is sent as strLongti and the
            // second part "b" as strLati, together with the shop name.
            String strLongti = locationInfo.split("#")[0];
            String strLati = locationInfo.split("#")[1];
            Intent i = new Intent(ShopDetailActivity.this, NavActivity.class);
            i.putExtra("strLongti", strLongti);
            i.putExtra("strLati", strLati);
            i.putExtra("shopname", shopItem.shopName);
            startActivity(i);

        }
    }

    private class OnCallButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads back the phone string that showView stored in this row's tag.
            String phoneNumber = (String) v.getTag();
            CommonTools.call(ShopDetailActivity.this, phoneNumber);
        }
    }

}
