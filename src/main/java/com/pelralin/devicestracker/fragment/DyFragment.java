/*
 * Subscription picker offering three plans, keyed by product ids ending in month, week and year.
 * initCreat highlights the week tile and asks PayUtil for product details, with this fragment as
 * the listener. onProductDetailsResponse stores each ProductDetails, fills the price labels on the
 * UI thread and makes the week product current. Tapping a tile sets current and the highlight, and
 * next starts a purchase of current through PayUtil. The handler is a second route for filling
 * prices, from a map of product id to price text.
 */
package com.pelralin.devicestracker.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.renrotec.finder.R;
import com.google.gson.Gson;
import com.pelralin.devicestracker.utils.PayUtil;

import java.util.List;
import java.util.Map;

public class DyFragment extends BaseFragment implements ProductDetailsResponseListener {
    public static final String TAG = "DyFragment";

    RelativeLayout iv1;
    RelativeLayout iv2;

    RelativeLayout iv3;

    ImageView next;

    ImageView close;

    TextView tv1;
    TextView tv2;
    TextView tv3;
    /**
     * Filled only by onProductDetailsResponse and null until then, so picking a tile early leaves
     * current null and next does nothing.
     */
    private ProductDetails month;
    private ProductDetails week;
    private ProductDetails year;

    /**
     * Plan that next will buy; set by tile taps and by the arrival of the week product.
     */
    private ProductDetails current;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dy;
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFastClick(View v) {

    }

    @Override
    public void initCreat(View view) {
        iv1 = view.findViewById(R.id.dy_mon);
        iv2 = view.findViewById(R.id.dy_wek);
        iv3 = view.findViewById(R.id.dy_year);
        tv1 = view.findViewById(R.id.dy_tv1);
        tv2 = view.findViewById(R.id.dy_tv2);
        tv3 = view.findViewById(R.id.dy_tv3);
        close = view.findViewById(R.id.dy_close);
        next = view.findViewById(R.id.dy_next);

        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        close.setOnClickListener(this);
        next.setOnClickListener(this);

        // Week is the default selection, matching the response handler, which also makes the week
        // product current.
        index=2;
        setBg(2);

        // Products and prices arrive asynchronously in onProductDetailsResponse; until then next
        // is a no-op because current is null.
        PayUtil.INSTANCE.getSkuDetail(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued price messages so they cannot update the labels of a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 1 is month, 2 week and 3 year; setBg uses it to pick the highlighted tile.
     */
    int index = 2;//默认

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.dy_mon:
                current = month;
                index = 1;
                setBg(index);
                break;
            case R.id.dy_wek:
                current = week;
                index = 2;
                setBg(index);
                break;
            case R.id.dy_year:
                current = year;
                index = 3;
                setBg(index);
                break;
            case R.id.dy_next:
                if (current != null) {
                    // A purchase starts only once a ProductDetails exists for the chosen plan.
                    PayUtil.INSTANCE.pay(requireActivity(), current);
                }
                break;
            case R.id.dy_close:
                // When flagLeftClick() reports true, the tap is ignored.
                if (flagLeftClick()) {
                    return;
                }
                mActivity.onBackPressed();
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1111 carries a map of product id to price text; a non-empty map is
                // forwarded unchanged as 11111, and an obj of another type is caught and printed.
                case 1111:
                    try {
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        if(map!=null&&map.size()>0){
                            Message message = new Message();
                            message.obj = map;
                            message.what = 11111;
                            sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 11111:
                    try {
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        if(map!=null&&map.size()>0){
                            Log.e("wy", "======map2222222222=" + new Gson().toJson(map));
                            // Each price is applied only when present and non-empty, so a missing
                            // id leaves that label's current text.
                            if(!TextUtils.isEmpty(map.get("com.renrotec.finder.month"))){
                                tv1.setText(map.get("com.renrotec.finder.month"));
                            }
                            if(!TextUtils.isEmpty(map.get("com.renrotec.finder.week"))){
                                tv2.setText(map.get("com.renrotec.finder.week"));
                            }
                            if(!TextUtils.isEmpty(map.get("com.renrotec.finder.year"))){
                                tv3.setText(map.get("com.renrotec.finder.year"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * The selected tile gets icon_dy19, or icon_dy21 when it is week; an unselected week tile
     * shows icon_dy20 and the others icon_dy18. For example, 3 gives year 19, week 20 and month
     * 18, and any other value changes nothing.
     */
    public void setBg(int i) {
        switch (i) {
            case 1:
                iv1.setBackgroundResource(R.mipmap.icon_dy19);
                iv2.setBackgroundResource(R.mipmap.icon_dy20);
                iv3.setBackgroundResource(R.mipmap.icon_dy18);
                break;
            case 2:
                iv1.setBackgroundResource(R.mipmap.icon_dy18);
                iv2.setBackgroundResource(R.mipmap.icon_dy21);
                iv3.setBackgroundResource(R.mipmap.icon_dy18);
                break;

            case 3:
                iv1.setBackgroundResource(R.mipmap.icon_dy18);
                iv2.setBackgroundResource(R.mipmap.icon_dy20);
                iv3.setBackgroundResource(R.mipmap.icon_dy19);
                break;

        }

    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        // The billing listener may be called off the main thread, so views are touched inside
        // runOnUiThread; requireActivity() throws if the fragment is detached by then.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    String productId = list.get(i).getProductId();
                    // Ids other than the three plan ids are skipped.
                    switch (productId) {
                        case "com.renrotec.finder.month":
                            month = list.get(i);

                            // The price text is the first pricing phase of the first offer, so
                            // each product must be a subscription with at least one offer and
                            // phase; otherwise the null offer list or get(0) throws inside the
                            // runnable.
                            String formattedPrice = list.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();

                            tv1.setText(formattedPrice);

                            break;
                        case "com.renrotec.finder.week":
                            // The week product also becomes current, matching the default
                            // highlight, so next can buy it without a tap.
                            current = list.get(i);
                            week = list.get(i);
                            tv2.setText(list.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            break;
                        case "com.renrotec.finder.year":
                            year = list.get(i);
                            tv3.setText(list.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            break;

                    }
                }
            }
        });

    }

}
