/*
 * Lists the Bluetooth devices of one history entry. Each row shows the device name and an icon
 * chosen from its Bluetooth class. A tap on the row area is passed, with the device and its
 * position, to the listener set through buttonSetOnclick. refresh replaces the backing list and
 * redraws, and a null list reads as empty.
 */
package com.pelralin.devicestracker.adapter;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.model.BlueDevice;

import java.util.List;

public class HistoryDtlAdapter extends BaseAdapter {
    Context mContext;
    List<BlueDevice> mList;
    LayoutInflater mLayoutInflater;

    public HistoryDtlAdapter(Context mContext, List<BlueDevice> mList) {
        this.mList = mList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList == null ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, which gives 0 when there is no list.
        return mList == null ? 0 : i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final BlueDevice bean = mList.get(i);
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored in the view's tag.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_his_dtl, viewGroup, false);
            holder = new ViewHolder();
            holder.iv = view.findViewById(R.id.item_his_dtl_iv);
            holder.name = view.findViewById(R.id.item_his_dtl_name);
            holder.ok = view.findViewById(R.id.item_his_dtl_ll);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (bean != null) {
            // getDeviceClass returns the full major-plus-minor code, while getMajorDeviceClass
            // returns only the major part. That is why the exact headset and headphone codes can
            // sit beside a test that matches every computer type.
            int deviceClass = bean.getBluetoothClass().getDeviceClass();
            int majorClass = bean.getBluetoothClass().getMajorDeviceClass();
            // For example, a headset reporting AUDIO_VIDEO_WEARABLE_HEADSET gets icon_dev1, a
            // laptop falls under major COMPUTER and gets icon_dev4, and a smartphone matches no
            // test and drops to the last branch.
            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                holder.iv.setBackgroundResource(R.mipmap.icon_dev1);//耳机
            } else if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
                holder.iv.setBackgroundResource(R.mipmap.icon_dev2);//头戴式耳机
            } else if (majorClass == BluetoothClass.Device.Major.COMPUTER) {
                holder.iv.setBackgroundResource(R.mipmap.icon_dev4);//电脑
            } else if (deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                holder.iv.setBackgroundResource(R.mipmap.icon_dev3);//手表
            } else {
                holder.iv.setBackgroundResource(R.mipmap.icon_dev3);
            }
            holder.name.setText(bean.getName());
            // The listener is replaced on each bind so that a recycled row reports the device it
            // now shows; the closure keeps this bind's device and position.
            holder.ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonInterface != null) {
                        buttonInterface.onclick(bean, i);
                    }
                }
            });
        } else {
            holder.name.setText("");
        }
        return view;
    }


    private class ViewHolder {
        ImageView iv;
        TextView name;
        LinearLayout ok;
    }


    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        this.buttonInterface = buttonInterface;
    }

    private ButtonInterface buttonInterface;

    public interface ButtonInterface {
        void onclick(BlueDevice device, int position);
    }

    /**
     * Keeps the given list reference and asks the ListView to rebuild its rows from it.
     */
    public void refresh(List<BlueDevice> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }
}
