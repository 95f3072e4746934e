/*
 * Links a row of tab indicators to a ViewPager of fragments so that swiping and tapping stay in
 * step. setup stores the pager and the TabBundle list, registers this object as click listener on
 * every indicator and as page-change listener on the pager, and installs an adapter that returns
 * each bundle's fragment by position. Swiping to a page, tapping an indicator and calling
 * selectPage all first reset every tab to its unselected icon and text color, then give the chosen
 * tab its selected icon and color. setup must run before any other call, because the others read
 * the list and pager that it stores.
 */
package com.bririria.financeapp.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririria.financeapp.R;

import java.util.List;

public class HomeTab implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = "HomeTab";

    private ViewPager mViewPager;

    private List<TabBundle> mTabBundles;

    private FragmentPagerAdapter mAdapter;

    private FragmentManager mFragmentManager;

    private Context mContext;

    public HomeTab(FragmentManager fm, Context context) {
        this.mContext = context;
        mFragmentManager = fm;
    }

    public void setup(ViewPager vp, List<TabBundle> tabPages, boolean releasePage) {
        this.mViewPager = vp;
        this.mTabBundles = tabPages;

        initTabIndicator();
        initAdapter(releasePage);
    }

    /**
     * The adapter reads mTabBundles directly on each call instead of copying it.
     */
    private void initAdapter(boolean releasePage) {
        mAdapter = new FragmentPagerAdapter(mFragmentManager) {


            @Override
            public int getCount() {
                return mTabBundles.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the fragment instance held in the bundle; FragmentPagerAdapter asks for
                // it only when it has no fragment attached for that position.
                return mTabBundles.get(position).tabFragment;
            }


        };

        mViewPager.setAdapter(mAdapter);
        // This setter keeps one listener, replacing any set earlier.
        mViewPager.setOnPageChangeListener(this);
    }

    private void initTabIndicator() {
        //遍历所有的tab
        for (TabBundle tab : mTabBundles) {
            //设置tab的点击出发的事件
            tab.tabIndicator.setOnClickListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Runs on swipes and also when setCurrentItem changes the page from onClick or selectPage, in
     * which case the styling those methods applied is repeated.
     */
    @Override
    public void onPageSelected(int position) {
        //重置所有的Tab
        resetOtherTabs();
        //切换tab的逻辑
        switch (mTabBundles.get(position).tabIndicator.getId()) {
            case R.id.id_indicator_one:
                mTabBundles.get(position).mIv.setImageResource(R.drawable.caidan2);
                break;
            case R.id.id_indicator_two:
                mTabBundles.get(position).mIv.setImageResource(R.drawable.caidan4);
                break;
            case R.id.id_indicator_three:
                mTabBundles.get(position).mIv.setImageResource(R.drawable.caidan6);
                break;
            case R.id.id_indicator_four:
                mTabBundles.get(position).mIv.setImageResource(R.drawable.caidan8);
                break;
        }

        // The selected color is applied for any id, even one outside the four cases, whose icon
        // then stays as reset.
        mTabBundles.get(position).mTv.setTextColor(mContext.getResources().getColor(R.color.main_click_text));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // 重置其他的Tab
        resetOtherTabs();

        // 切换点击的TAB
        for (TabBundle tab : mTabBundles) {
            // The first bundle whose indicator id equals the clicked view's id is treated as the
            // clicked tab.
            if (v.getId() == tab.tabIndicator.getId()) {
                // indexOf returns the first list position holding this bundle, which becomes the
                // pager page.
                int position = mTabBundles.indexOf(tab); // 获取当前点击的TAB位置
                //切换tab的逻辑
                switch (v.getId()) {
                    case R.id.id_indicator_one:
                        tab.mIv.setImageResource(R.drawable.caidan2);
                        break;
                    case R.id.id_indicator_two:
                        tab.mIv.setImageResource(R.drawable.caidan4);
                        break;
                    case R.id.id_indicator_three:
                        tab.mIv.setImageResource(R.drawable.caidan6);
                        break;
                    case R.id.id_indicator_four:
                        tab.mIv.setImageResource(R.drawable.caidan8);
                        break;
                }



                tab.mTv.setTextColor(mContext.getResources().getColor(R.color.main_click_text));
                // 设置显示那个页面
                mViewPager.setCurrentItem(position,false);// 切换界面
                break;
            }
        }
    }

    /**
     * 重置其他的Tab
     */
    private void resetOtherTabs() {
        // Resets every tab, including the one about to be selected, which the caller then
        // restyles.
        for (TabBundle tab : mTabBundles) {
            //切换tab的逻辑  底部导航栏恢复未选中的图

            switch (tab.tabIndicator.getId()) {
                case R.id.id_indicator_one:
                    tab.mIv.setImageResource(R.drawable.caidan1);
                    break;
                case R.id.id_indicator_two:
                    tab.mIv.setImageResource(R.drawable.caidan3);
                    break;
                case R.id.id_indicator_three:
                    tab.mIv.setImageResource(R.drawable.caidan5);
                    break;
                case R.id.id_indicator_four:
                    tab.mIv.setImageResource(R.drawable.caidan7);
                    break;
            }
            tab.mTv.setTextColor(mContext.getResources().getColor(R.color.main_unclick_text));
        }
    }

    /**
     * curPage counts indicators from 1 and is resolved by id, not list index: selectPage(3) finds
     * id_indicator_three, and if that bundle sits at index 2 the pager moves to page 2.
     */
    public void selectPage(int curPage) {

        tempOnPageSelected(curPage);
    }

    private void tempOnPageSelected(int curPage){
        Log.d(TAG, "selectPage:" + curPage);
        // Fallback for curPage outside 1 to 4: all tabs are still reset, and the loop below
        // selects none unless an indicator's id equals 1.
        int id = 1;
        switch (curPage) {
            case 1:
                id = R.id.id_indicator_one;
                break;
            case 2:
                id = R.id.id_indicator_two;
                break;
            case 3:
                id = R.id.id_indicator_three;
                break;
            case 4:
                id = R.id.id_indicator_four;
                break;
        }
        //重置所有的Tab
        resetOtherTabs();

        // 切换选中的TAB
        for (TabBundle tab : mTabBundles) {
            if (id == tab.tabIndicator.getId()) {
                int position = mTabBundles.indexOf(tab); // 获取当前选中的TAB位置
                //切换tab的逻辑
                switch (id) {
                    case R.id.id_indicator_one:
                        tab.mIv.setImageResource(R.drawable.caidan2);
                        break;
                    case R.id.id_indicator_two:
                        tab.mIv.setImageResource(R.drawable.caidan4);
                        break;
                    case R.id.id_indicator_three:
                        tab.mIv.setImageResource(R.drawable.caidan6);
                        break;
                    case R.id.id_indicator_four:
                        tab.mIv.setImageResource(R.drawable.caidan8);
                        break;
                }



                tab.mTv.setTextColor(mContext.getResources().getColor(R.color.main_click_text));
                // 设置显示那个页面
                mViewPager.setCurrentItem(position,false);// 切换界面
                break;
            }
        }
    }

    //    放着每一个tab的指示器及对应的切换页面的组合
    public static class TabBundle {
        /**
         * Its view id decides which pair of icons the tab uses and is matched against clicked
         * views.
         */
        protected LinearLayout tabIndicator;
        protected Fragment tabFragment;
        /**
         * Icon and label that are restyled whenever tabs are reset or selected.
         */
        protected ImageView mIv;
        protected TextView mTv;

        public TabBundle(LinearLayout tabIndicator, Fragment tabFragment,ImageView iv,TextView tv) {
            this.mIv = iv;
            this.mTv = tv;
            this.tabIndicator = tabIndicator;
            this.tabFragment = tabFragment;
        }
    }
}
