/*
 * Hosts the first three guide pages in a NoScrollViewPager and steps through them on next or skip
 * taps, starting each page's animation as it appears. A tap on the third page asks MainActivity to
 * open the fourth guide. nowSelectIndex is the position shared by the tap handler, the page
 * listener and setItem, and selectChange mirrors every change in the indicator image.
 * onDestroyView clears the handler so no delayed work outlives the views.
 */
package com.pelralin.devicestracker.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.MainActivity;
import com.pelralin.devicestracker.adapter.HomePageAdapter;
import com.pelralin.devicestracker.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuidePageFragment extends BaseFragment {

    public static final String TAG = "GuidePageFragment";

    NoScrollViewPager mViewPager;
    ImageView tImagview;
    TextView skTextView;
    LinearLayout nextLinearLayout;

    /**
     * Page indices in the order the children are added to the adapter; selectChange and the tap
     * handler both depend on this order.
     */
    private final int SELECT_1 = 0;
    private final int SELECT_2 = 1;
    private final int SELECT_3 = 2;

    private List<BaseFragment> mChildFragmentList = new ArrayList<>();
    int nowSelectIndex = 0;
    HomePageAdapter mHomePageAdapter = null;

    Guide1Fragment guide1Fragment = null;
    Guide2Fragment guide2Fragment = null;
    Guide3Fragment guide3Fragment = null;

    /**
     * A message with what == 1 advances the pager via setItem and re-sends itself after 2000 ms.
     * Once started, it keeps cycling 0, 1, 2, 0 every two seconds until onDestroyView removes it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                setItem();
                sendEmptyMessageDelayed(1, 2000);
            }
        }


    };

    @Override
    public void onFastClick(View v) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void initCreat(View view) {
        mViewPager = view.findViewById(R.id.guide_viewpager);
        tImagview = view.findViewById(R.id.guide_iv);
        skTextView = view.findViewById(R.id.guide_sk);
        nextLinearLayout = view.findViewById(R.id.guide_next);
        skTextView.setOnClickListener(this);
        nextLinearLayout.setOnClickListener(this);


        // Builds the pager after 500 ms. Until then guide2Fragment and guide3Fragment are null, so
        // a tap on next or skip in that time is ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewPage();
            }
        }, 500);
    }


    @Override
    public void onSingleClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.guide_next:
            // Next and skip share one path: both advance a single page, so skip does not jump
            // straight to the fourth guide.
            case R.id.guide_sk:
                // guide2Fragment and guide3Fragment are assigned together in initViewPage, so
                // checking one covers both.
                if (guide2Fragment == null) {
                    break;
                }

                if (nowSelectIndex == SELECT_1) {
                    mViewPager.setCurrentItem(SELECT_2);
                    nowSelectIndex = SELECT_2;
                    guide2Fragment.startAn();
                } else if (nowSelectIndex == SELECT_2) {
                    mViewPager.setCurrentItem(SELECT_3);
                    nowSelectIndex = SELECT_3;
                    guide3Fragment.startAn();
                } else if (nowSelectIndex == SELECT_3) {
                    ((MainActivity) mActivity).creatGuide4Fragment();
                }

                // On the last page the index stays at SELECT_3, so repeated taps keep asking
                // MainActivity for the fourth guide and the indicator is just set again.
                selectChange(nowSelectIndex);

                break;
            default:
                break;
        }
    }


    private void initViewPage() {
        if (null != mViewPager) {
            // A limit of 3 covers every page of a three-page pager, so no child is torn down while
            // the user moves between pages.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the shared index and indicator in step however the page changed,
                    // including the setCurrentItem calls made in this class.
                    nowSelectIndex = position;
                    selectChange(nowSelectIndex);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            guide1Fragment = new Guide1Fragment();
            guide2Fragment = new Guide2Fragment();
            guide3Fragment = new Guide3Fragment();

            mChildFragmentList.add(guide1Fragment);
            mChildFragmentList.add(guide2Fragment);
            mChildFragmentList.add(guide3Fragment);

            nowSelectIndex = SELECT_1;
            mHomePageAdapter = new HomePageAdapter(getChildFragmentManager());
            mHomePageAdapter.setData(mChildFragmentList);
            mViewPager.setAdapter(mHomePageAdapter);
            mViewPager.setCurrentItem(nowSelectIndex);
        }

    }


    /**
     * Wraps around: index 2 goes back to 0, unlike the tap handler, which stops at the last page.
     */
    public void setItem() {
        if (nowSelectIndex == SELECT_1) {
            mViewPager.setCurrentItem(SELECT_2);
            nowSelectIndex = SELECT_2;
        } else if (nowSelectIndex == SELECT_2) {
            mViewPager.setCurrentItem(SELECT_3);
            nowSelectIndex = SELECT_3;
        } else if (nowSelectIndex == SELECT_3) {
            mViewPager.setCurrentItem(SELECT_1);
            nowSelectIndex = SELECT_1;
        }

        selectChange(nowSelectIndex);
    }


    /**
     * Indices outside 0 to 2 leave the indicator unchanged.
     */
    void selectChange(int selectIndex) {
        switch (selectIndex) {
            case SELECT_1:
                tImagview.setBackgroundResource(R.mipmap.icon_gd1);
                break;
            case SELECT_2:
                tImagview.setBackgroundResource(R.mipmap.icon_gd23);
                break;
            case SELECT_3:
                tImagview.setBackgroundResource(R.mipmap.icon_gd24);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending runnable and message, including the 500 ms pager
        // setup and the what == 1 loop, so none of them touches views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide;
    }
}
