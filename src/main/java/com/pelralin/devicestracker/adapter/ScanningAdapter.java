package com.pelralin.devicestracker.adapter;

import android.text.TextUtils;
import android.widget.ProgressBar;

import com.renrotec.finder.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelralin.devicestracker.model.BlueDevice;

/**
 * Recycler adapter for scan results showing name, distance, a closeness bar and a class icon.
 */
public class ScanningAdapter extends BaseQuickAdapter<BlueDevice, BaseViewHolder> {


    public ScanningAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BlueDevice item) {
        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            // A missing or empty Bluetooth name shows as "unknown".
            name = "unknown";
        }
        // major holds the full device class and md the major class; full-class checks come first.
        int major = item.getBluetoothClass().getDeviceClass();
        int md = item.getBluetoothClass().getMajorDeviceClass();
        helper.setText(R.id.item_pup_serch_name, name);
        helper.setText(R.id.item_pup_serch_dis, item.getDistan() + "m");
        ProgressBar bar = helper.getView(R.id.item_pup_serch_bar);
        // The distance string must parse as a number, or this throws. The bar fills as the device
        // gets closer: 12.7 m gives 50 - 12.7 = 37.3, truncated to 37.
        double d = 50 - Double.parseDouble(item.getDistan());
        int dis = (int) d;
        bar.setProgress(dis);
        if (major == 1028) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl12);//耳机
        } else if (major == 1048) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl15);//头戴式耳机
        } else if (md == 256) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl13);//电脑
        } else if (major == 272) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl13);//掌上电脑
        } else if (major == 1796) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl16);//手表
        } else if (major == 524) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl17);//智能手机
        } else {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl14);
        }
    }
}
