/*
 * Shows a list of strings, one per row, as the row title. A tap on the row's clickable area passes
 * that string and its position to the listener set through buttonSetOnclick. refresh replaces the
 * list and redraws, and a null list reads as empty.
 */
package com.pelralin.devicestracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotec.finder.R;

import java.util.List;

public class PupSerchAdapter extends BaseAdapter {
    Context mContext;
    List<String> mList;
    LayoutInflater mLayoutInflater;

    public PupSerchAdapter(Context mContext, List<String> mList) {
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
        // Ids are just positions, and 0 when no list is set.
        return mList == null ? 0 : i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final String bean = mList.get(i);
        ViewHolder holder;
        // Child views are looked up once per inflated row and cached in a holder on the view's
        // tag, so recycled rows skip findViewById.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_pup_serch, viewGroup, false);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.item_pup_serch_name);
            holder.iv = view.findViewById(R.id.item_pup_serch_iv);
            holder.dis = view.findViewById(R.id.item_pup_serch_dis);
            holder.ll = view.findViewById(R.id.item_pup_serch_ll);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Only the title is bound here; the icon and distance views are kept in the holder but
        // keep whatever the layout gives them.
        if (bean != null) {
            holder.title.setText(bean);
            // The listener is set again on each bind so that a recycled row reports its current
            // string and position; taps are ignored until a listener is registered.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonInterface != null) {
                        buttonInterface.onclick(bean, i);
                    }
                }
            });
        } else {
            holder.title.setText("");
        }
        return view;
    }


    private class ViewHolder {
        TextView title, dis;
        LinearLayout ll;
        ImageView iv;
    }


    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        this.buttonInterface = buttonInterface;
    }

    private ButtonInterface buttonInterface;

    public interface ButtonInterface {
        void onclick(String device, int position);
    }

    /**
     * Keeps the given list itself and makes the ListView call getCount and getView again.
     */
    public void refresh(List<String> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }
}
