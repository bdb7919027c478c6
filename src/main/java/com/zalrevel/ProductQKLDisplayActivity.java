/*
 * Shows a swipeable gallery of cakes grouped by category, loaded from a configurable URL. loadData
 * sends the request, and mHandler flattens the returned categories into cakeQKLList plus one
 * inflated page view per cake in viewList, so both lists share indices. It also records each
 * category's order and starting page in two maps. Page changes load nearby images and highlight
 * the category button, the two buttons jump to a category's first page, and taps open the cake's
 * detail or the current image full-size.
 */
package com.zalrevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrevel.bean.Cake;
import com.zalrevel.bean.Category;
import com.zalrevel.bean.RetCakeInfos;
import com.zalrevel.controller.CommonController;
import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.image.ImageHelper;
import com.zalrevel.util.image.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 产品展示界面
 */
public class ProductQKLDisplayActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ArrayList<Cake> cakeQKLList = new ArrayList<Cake>();
    private ArrayList<View> viewList = new ArrayList<View>();
    private ViewPager viewPager;
    private Button btnMeigui;
    private Button btnJingdian;
    private MyViewPagerAdapter adapter;
    private ImageHelper imageHelper;

    /**
     * Category id to its order in the response; catQKLMapRev maps that order to the page where the
     * category starts.
     */
    private Map<String, Integer> catQKLMap = new HashMap<String, Integer>();
    private Map<Integer, Integer> catQKLMapRev = new HashMap<Integer, Integer>();
    private ImageView ivShowImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_qkl_display);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        imageHelper = new ImageHelper(this);
        adapter = new MyViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        btnMeigui = (Button) findViewById(R.id.btnMeigui);
        btnJingdian = (Button) findViewById(R.id.btnJingdian);
        btnMeigui.setOnClickListener(this);
        btnJingdian.setOnClickListener(this);
        // The first button is highlighted before any data arrives.
        changeButtonSelect(0);

        loadData();

        findViewById(R.id.ivBack).setOnClickListener(this);
        ivShowImg = (ImageView) findViewById(R.id.ivShowImg);
        ivShowImg.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageHelper.recycleBitmap(null);
    }

    /**
     * Each page is a prebuilt view from viewList, and that view itself is the page key, so
     * isViewFromObject can compare identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position), 0);
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        // Returns true if a particular object is a page
        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    /**
     * Only 0 and 1 change the highlight; any other index leaves both buttons as they are.
     */
    private void changeButtonSelect(int position) {
        switch (position) {
        case 0:
            btnMeigui.setSelected(true);
            btnJingdian.setSelected(false);
            break;

        case 1:
            btnMeigui.setSelected(false);
            btnJingdian.setSelected(true);
            break;
        }
    }

    /**
     * The response arrives as msg.obj; a null object leaves the pager empty.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            RetCakeInfos obj = (RetCakeInfos) msg.obj;
            if (obj != null) {
                catQKLMapRev.put(0, 0);
                for (int i = 0; i < obj.list.size(); i++) {
                    Category cat = obj.list.get(i);
                    LinkedList<Cake> cakes = (LinkedList<Cake>) cat.data;

                    catQKLMap.put(cat.itemId, i);
                    // 每个分类在列表中的起始位置
                    catQKLMapRev.put(i + 1, catQKLMapRev.get(i) + Integer.parseInt(cat.itemNum));
                    for (int position = 0; position < cakes.size(); position++) {
                        Cake cake = cakes.get(position);
                        cake.categoryId = cat.itemId;
                        cake.categoryName = cat.itemName;
                        cakeQKLList.add(cake);

                        View v = getLayoutInflater().inflate(R.layout.item_image, null);
                        // Only a few early images load now: positions 0 to 2 of the first
                        // category, and position 0 of the second and third, since the product must
                        // stay below 4.
                        if ((i + 1) * (position + 1) < 4) {
                            MyImageView iv = (MyImageView) v.findViewById(R.id.ivItem);
                            iv.setTag(cake.imageUrl);
                            imageHelper.doTask(iv, 2);
                        }
                        // Once the last cake is added, the first page's image is requested again.
                        // The empty check skips this when the response holds a single cake.
                        if (i == obj.list.size() - 1 && position == cakes.size() - 1 && !viewList.isEmpty()) {
                            ImageView iv2 = (ImageView) viewList.get(0).findViewById(R.id.ivItem);
                            iv2.setTag(cakeQKLList.get(0).imageUrl);
                            imageHelper.doTask(iv2, 2);
                        }

                        v.setTag(cake);
                        // An id of -1 marks a page view so that onClick opens its detail screen.
                        v.setId(-1);
                        v.setOnClickListener(ProductQKLDisplayActivity.this);
                        viewList.add(v);
                        // The adapter is notified after every added view so the pager count keeps
                        // up with viewList.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    };

    private void loadData() {
        // A saved preference value overrides the built-in URL, which is used only when the
        // preference is null or empty.
        String productQKLUrl = SharedPreferenceUtils.getValue(this,"product_qkl");
        Log.i("devuser","ProductDisplay.productUrl="+productQKLUrl);
        if (productQKLUrl == null || productQKLUrl.equals("")) {
            productQKLUrl = VersionInfo.product_qkl_url_value;
        }
        CommonController.getInstance().requestDataForType(mHandler, this,RetCakeInfos.class,  productQKLUrl, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // 页面切换时 显示当前页附近的图片
    @Override
    public void onPageSelected(int position) {

        // The cake's category id gives the category order, and that picks which button to
        // highlight.
        Cake cake = cakeQKLList.get(position);
        String catId = cake.categoryId;
        int index = getCategoryIndex(catId);
        changeButtonSelect(index);

        // The window starts two pages back, clamped at 0. Its end is exclusive and clamped to the
        // list size, so for page 5 it loads pages 3, 4, 5 and 6.
        int p1 = position - 2;
        int p2 = position + 2;
        if (p1 < 0) {
            p1 = 0;
        }
        if (p2 > viewList.size()) {
            p2 = viewList.size();
        }
        // 加载附近的图片
        for (int i = p1; i < p2; i++) {
            View v = viewList.get(i);
            ImageView iv = (ImageView) v.findViewById(R.id.ivItem);
            iv.setTag(cakeQKLList.get(i).imageUrl);
            imageHelper.doTask(iv, 2);
        }

        // The selected page's image is then requested on its own.
        View v = viewList.get(position);
        ImageView iv = (ImageView) v.findViewById(R.id.ivItem);
        iv.setTag(cakeQKLList.get(position).imageUrl);
        imageHelper.doTask(iv, 2);
    }

    /**
     * Unboxes the stored order. It relies on the id having been put in catQKLMap by mHandler.
     */
    private int getCategoryIndex(String categoryId) {
        return catQKLMap.get(categoryId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        // Page views carry their Cake as the tag. The cake is passed to the detail screen as the
        // "cake" extra.
        case -1:
            Cake cake = (Cake) v.getTag();
            Intent intent = new Intent();
            intent.setClass(ProductQKLDisplayActivity.this, ProductDetailActivity.class);
            intent.putExtra("cake", cake);
            startActivity(intent);

            break;

        case R.id.ivShowImg:
            // Taps before any data has loaded are ignored, because there is no current cake to
            // show.
            if (cakeQKLList.size() == 0) {
                return;
            }
            // The pager's current item indexes cakeQKLList directly, since pages and cakes were
            // added in the same order.
            int pos = viewPager.getCurrentItem();
            Cake curCake = cakeQKLList.get(pos);
            Intent intent2 = new Intent();
            intent2.putExtra("imgurl", curCake.imageUrl);
            intent2.setClass(this, PhotoViewActivity.class);
            startActivity(intent2);
            break;


        case R.id.btnMeigui:
            if (cakeQKLList.size() == 0) {
                return;
            }
            changeButtonSelect(0);
            this.viewPager.setCurrentItem(0, true);
            break;

        case R.id.btnJingdian:
            if (cakeQKLList.size() == 0) {
                return;
            }
            changeButtonSelect(1);
            // Jumps to the second category's start page, which is the summed itemNum of the first
            // category.
            this.viewPager.setCurrentItem(catQKLMapRev.get(1), true);
            break;
        case R.id.ivBack:
            finish();
            break;
        }

    }

}
