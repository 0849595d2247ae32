/*
 * Shows the devices of one history entry. The caller passes them in through setList, and on view
 * creation they fill a list adapter and their count is displayed. The back button returns through
 * the activity's back handling.
 */
package com.pelralin.devicestracker.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.adapter.HistoryDtlAdapter;
import com.pelralin.devicestracker.model.BlueDevice;

import java.util.ArrayList;
import java.util.List;

public class HistoryDtlFragment extends BaseFragment {
    public static final String TAG = "HistoryDtlFragment";
    ImageView backView, delView;
    TextView cotView;
    ListView listView;
    HistoryDtlAdapter historyDtlAdapter;

    List<BlueDevice> list = new ArrayList<>();

    public List<BlueDevice> getList() {
        return list;
    }

    /**
     * Must be called before initCreat, since the adapter is built from this list there; replacing
     * it afterwards reaches neither the adapter nor the count.
     */
    public void setList(List<BlueDevice> list) {
        this.list = list;
    }

    @Override
    public void onFastClick(View v) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void initCreat(View view) {
        backView = view.findViewById(R.id.his_dtl_back);
        delView = view.findViewById(R.id.his_dtl_del);
        cotView = view.findViewById(R.id.his_dtl_count);
        listView = view.findViewById(R.id.his_dtl_lv);
        historyDtlAdapter = new HistoryDtlAdapter(mActivity, getList());
        listView.setAdapter(historyDtlAdapter);

        // Shown as plain text, e.g. a list of 3 devices shows "3" and an empty list shows "0".
        cotView.setText(getList().size()+"");
        historyDtlAdapter.buttonSetOnclick(new HistoryDtlAdapter.ButtonInterface() {
            @Override
            public void onclick(BlueDevice blueDevice, int pos) {

            }
        });

        backView.setOnClickListener(this);
        delView.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        int id = v.getId();
        if (id == R.id.his_dtl_back) {
            // When flagLeftClick() returns true, the tap is dropped without navigating.
            if (flagLeftClick()) return;
            mActivity.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.history_dtl;
    }
}
