/*
 * Final guide page that doubles as a subscription offer. On creation it binds its views, routes
 * close, restore and next taps to onSingleClick, starts the same staggered image animation as the
 * third guide page, and asks PayUtil for product details with itself as the listener.
 * onProductDetailsResponse stores the weekly product, which next then hands to PayUtil.pay.
 * Restore asks PayUtil to query past purchases, and close moves the host activity to the home
 * page.
 */
package com.pelralin.devicestracker.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.renrotec.finder.R;
import com.pelralin.devicestracker.MainActivity;
import com.pelralin.devicestracker.utils.PayUtil;

import java.util.List;

public class Guide4Fragment extends BaseFragment implements ProductDetailsResponseListener {

    public static final String TAG = "Guide4Fragment";
    ImageView iv1, iv2, iv3, iv4,close;
    LinearLayout next;
    TextView restore;
    /**
     * Stays null until a details response contains the weekly product id; while it is null, taps
     * on next are ignored.
     */
    private ProductDetails weekDetails;

    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    public void onFastClick(View v) {

    }

    public void initCreat(View view) {
        iv1 = view.findViewById(R.id.gd4_iv1);
        iv2 = view.findViewById(R.id.gd4_iv2);
        iv3 = view.findViewById(R.id.gd4_iv3);
        iv4 = view.findViewById(R.id.gd4_iv4);
        close = view.findViewById(R.id.gd4_close);
        restore = view.findViewById(R.id.gd4_re);
        next = view.findViewById(R.id.gd4_next);
        close.setOnClickListener(this);
        restore.setOnClickListener(this);
        next.setOnClickListener(this);

        // Unlike Guide3Fragment, which waits for the guide pager to call startAn, this page starts
        // its own animation as soon as its views are bound.
        startAn();
        // The answer arrives through onProductDetailsResponse; until it does, weekDetails stays
        // null and next does nothing.
        PayUtil.INSTANCE.getSkuDetail(this);

    }

    /**
     * Delays count from this call: images appear at 500, 1000, 1500 and 2000 ms, the first three
     * with an 800 ms pulse, and stopAn clears everything at 3000 ms. The views must already be
     * bound, which initCreat ensures by binding them before calling this.
     */
    public void startAn() {
        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                iv1.setVisibility(View.VISIBLE);
                iv1.startAnimation(getAnim());
            }
        };
        handler.postDelayed(r1, 500);
        Runnable r2 = new Runnable() {
            @Override
            public void run() {
                iv2.setVisibility(View.VISIBLE);
                iv2.startAnimation(getAnim());
            }
        };
        handler.postDelayed(r2, 1000);

        Runnable r3 = new Runnable() {
            @Override
            public void run() {
                iv3.setVisibility(View.VISIBLE);
                iv3.startAnimation(getAnim());
            }
        };
        handler.postDelayed(r3, 1500);

        Runnable r4 = new Runnable() {
            @Override
            public void run() {
                iv4.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(r4, 2000);

        Runnable r5 = new Runnable() {
            @Override
            public void run() {
                stopAn();
            }
        };
        handler.postDelayed(r5, 3000);

    }

    public void stopAn() {
        iv1.clearAnimation();
        iv2.clearAnimation();
        iv3.clearAnimation();
        iv4.clearAnimation();
    }

    /**
     * Builds a fresh set per image so each runs independently. Scale grows toward 110% around the
     * centre while alpha fades toward 0.5, both over the set's 800 ms.
     */
    private AnimationSet getAnim() {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 1.1f, 1.f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setInterpolator(new CycleInterpolator(2));

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setInterpolator(new CycleInterpolator(2));
        set.setDuration(800);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        return set;
    }


    @Override
    public void onSingleClick(View v) {
        int id = v.getId();
        switch (id) {
            // Casts the host to MainActivity, so this page must be hosted there or the tap throws
            // ClassCastException.
            case R.id.gd4_close:
                ((MainActivity) mActivity).creatHomePageFragment();
                break;
            case R.id.gd4_next:
                if (weekDetails!=null){
                    PayUtil.INSTANCE.pay(requireActivity(),weekDetails);
                }
                break;
            // Restore needs no product details, so unlike next it works before any response
            // arrives.
            case R.id.gd4_re:
                PayUtil.INSTANCE.queryPurchasesRestore();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide4;
    }


    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        // Only the list is read. If several entries carried the weekly id, the last one would win;
        // an empty list leaves weekDetails unchanged.
        for (int i=0;i<list.size();i++){
            ProductDetails productDetails=list.get(i);
            if ("com.renrotec.finder.week".equals(productDetails.getProductId())){
                weekDetails=productDetails;
                System.out.println("wwww_1222");
            }
        }
    }
}
