/*
 * Lists history entries. The adapter starts empty and is filled through refresh, and tapping a
 * row's button opens the detail screen with that entry's devices. The dy image is shown only while
 * no token is stored, and tapping it opens the matching fragment through MainActivity.
 */
package com.pelralin.devicestracker.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.MainActivity;
import com.pelralin.devicestracker.adapter.HistoryAdapter;
import com.pelralin.devicestracker.model.HistoryBean;
import com.pelralin.devicestracker.view.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryFragment extends BaseFragment {

    public static final String TAG = "HistoryFragment";
    ListView listView;
    HistoryAdapter historyAdapter;
    ImageView dyImageView;
    @Override
    public void onFastClick(View v) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void initCreat(View view) {
        listView = view.findViewById(R.id.his_lv);
        dyImageView = view.findViewById(R.id.his_dy);
        dyImageView.setOnClickListener(this);
        // An empty or null token counts as absent, so TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(AppUtils.getToken(mActivity))) {
            dyImageView.setVisibility(View.VISIBLE);
        } else {
            dyImageView.setVisibility(View.GONE);
        }
        ArrayList<HistoryBean> list = new ArrayList<>();
        historyAdapter = new HistoryAdapter(mActivity, list);
        listView.setAdapter(historyAdapter);
        historyAdapter.buttonSetOnclick(new HistoryAdapter.ButtonInterface() {
            @Override
            public void onclick(HistoryBean blueHistory, int pos) {

                startVb();

                ((MainActivity) mActivity).creatHistoryDtlFragment(blueHistory.getBlueDevices());

            }
        });
    }

    /**
     * Sorts the caller's list in place by HistoryBean's natural order before handing it over, so
     * the caller sees the new order too. Before initCreat the adapter is null, so the call has no
     * effect and the list stays unsorted.
     */
    public void refresh(List<HistoryBean> list) {
        if (historyAdapter != null) { // 更新列表
            Collections.sort(list);
            historyAdapter.refresh(list);
        }

    }

    @Override
    public void onSingleClick(View v) {
        int id = v.getId();
        if (id == R.id.his_dy) {
            ((MainActivity) mActivity).creatDyFragment();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.history;
    }
}
