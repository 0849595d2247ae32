/*
 * Feeds a ListView of history records. Each row shows a record's time, formatted by
 * AppUtils.millisecondToTime, and its device total. A tap on the row's clickable area is passed,
 * with the record and its position, to the one listener set through buttonSetOnclick. refresh
 * swaps in a new list, and a null list reads as empty.
 */
package com.pelralin.devicestracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.model.HistoryBean;
import com.pelralin.devicestracker.view.AppUtils;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    Context mContext;
    List<HistoryBean> mList;
    LayoutInflater mLayoutInflater;

    public HistoryAdapter(Context mContext, List<HistoryBean> mList) {
        this.mList = mList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before its data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList == null ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mList == null ? 0 : i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final HistoryBean bean = mList.get(i);
        ViewHolder holder;
        // Rows are recycled, so child views are looked up only when a row is first inflated; the
        // holder kept as the view's tag serves every later bind.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_hist, viewGroup, false);
            holder = new ViewHolder();
            holder.time = view.findViewById(R.id.item_hist_tv3);
            holder.count = view.findViewById(R.id.item_hist_tv4);
            holder.ok = view.findViewById(R.id.item_hist_ll);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (bean != null) {
            holder.time.setText(AppUtils.millisecondToTime(bean.getTime()));
            holder.count.setText(bean.getAll() + " Devices");
            // A new listener is set on each bind because a recycled row may now show a different
            // record; the closure captures this bind's bean and position, and taps do nothing
            // until buttonSetOnclick is called.
            holder.ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonInterface != null) {
                        buttonInterface.onclick(bean, i);
                    }
                }
            });
        } else {
            // Blanking the text and removing the listener stops a recycled row from showing or
            // reporting the record it held before.
            holder.time.setText("");
            holder.count.setText("");
            holder.ok.setOnClickListener(null);
        }
        return view;
    }


    private class ViewHolder {
        TextView time, count;
        LinearLayout ok;
    }


    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        this.buttonInterface = buttonInterface;
    }

    private ButtonInterface buttonInterface;

    public interface ButtonInterface {
        void onclick(HistoryBean device, int position);
    }

    /**
     * Stores the given list itself, not a copy; notifyDataSetChanged then makes the ListView call
     * getCount and getView again.
     */
    public void refresh(List<HistoryBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }
}
