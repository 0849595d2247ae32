/*
 * Binds scanned Bluetooth devices to list rows. Each row shows the device name, its distance in
 * metres, a proximity bar and an icon chosen from the device's Bluetooth class. BaseQuickAdapter
 * inflates and recycles rows from the layout id given to the constructor, and it calls convert
 * once per item to fill them.
 */
package com.pelralin.devicestracker.adapter;

import android.bluetooth.BluetoothClass;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.renrotec.finder.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelralin.devicestracker.model.BlueDevice;

public class ScanningAdapter2 extends BaseQuickAdapter<BlueDevice, BaseViewHolder> {


    public ScanningAdapter2(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BlueDevice item) {
        String name = item.getName();
        // A null or empty name is shown as "unknown".
        if (TextUtils.isEmpty(name)) {
            name = "unknown";
        }
        // Full-class checks come first.
        int deviceClass = item.getBluetoothClass().getDeviceClass();
        int majorClass = item.getBluetoothClass().getMajorDeviceClass();
        helper.setText(R.id.item_pup_serch_name, name);
        // getDistan returns text. It is shown with an "m" suffix and also parsed as a number for
        // the bar.
        helper.setText(R.id.item_pup_serch_dis, item.getDistan() + "m");
        ProgressBar bar = helper.getView(R.id.item_pup_serch_bar);
        // The bar grows as the device gets closer. A distance of "3.5" gives 50 - 3.5 = 46.5,
        // which truncates to 46. A distance above 50 gives a negative value, and ProgressBar
        // clamps that to its minimum. Text that is not a number makes parseDouble throw
        // NumberFormatException.
        double d = 50 - Double.parseDouble(item.getDistan());
        int dis = (int) d;
        bar.setProgress(dis);
        // For example, a headset reporting AUDIO_VIDEO_WEARABLE_HEADSET gets icon_dtl12, and a
        // device matching no test gets icon_dtl14.
        if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl12);//耳机
        } else if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl15);//头戴式耳机
        } else if (majorClass == BluetoothClass.Device.Major.COMPUTER) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl13);//电脑
        } else if (deviceClass == BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl13);//掌上电脑
        } else if (deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl16);//手表
        } else if (deviceClass == BluetoothClass.Device.PHONE_SMART) {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl17);//智能手机
        } else {
            helper.setBackgroundResource(R.id.item_pup_serch_iv, R.mipmap.icon_dtl14);
        }
    }
}
