/*
 * Shows two sorted device lists in stacked RecyclerViews that share one row layout. One list holds
 * the devices returned by AppUtils.getMyDevices, and the other holds those returned by the hosting
 * MainActivity's getList. Both lists are loaded once in initCreat. The back button defers to the
 * activity's back handling unless flagLeftClick returns true.
 */
package com.pelralin.devicestracker.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.MainActivity;
import com.pelralin.devicestracker.adapter.ScanningAdapter;
import com.pelralin.devicestracker.model.BlueDevice;
import com.pelralin.devicestracker.view.AppUtils;

import java.util.Collections;
import java.util.List;

public class MyDevFragment extends BaseFragment {
    public static final String TAG = "MyDevFragment";

    ImageView backView;
    RecyclerView mylistView;
    RecyclerView otherlistView;
    ScanningAdapter myAdapter;
    ScanningAdapter otherAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.my_dev;
    }

    @Override
    public void initCreat(View view) {
        backView = view.findViewById(R.id.my_dev_back);
        mylistView = view.findViewById(R.id.my_dev_mylist);
        otherlistView = view.findViewById(R.id.my_dev_otherlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mylistView.setLayoutManager(layoutManager);
        myAdapter =  new ScanningAdapter(R.layout.item_pup_serch);
        mylistView.setAdapter(myAdapter);

        // Each RecyclerView gets its own LayoutManager, because one instance cannot be attached to
        // two RecyclerViews.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mActivity);
        otherlistView.setLayoutManager(layoutManager1);
        otherAdapter =  new ScanningAdapter(R.layout.item_pup_serch);
        otherlistView.setAdapter(otherAdapter);

        backView.setOnClickListener(this);
        List<BlueDevice> list = AppUtils.getMyDevices(mActivity);
        // Sorted in place by BlueDevice's natural ordering before it reaches the adapter.
        Collections.sort(list);
        myAdapter.setList(list);
        // Casts the host, so this fragment must sit inside MainActivity or a ClassCastException
        // follows.
        List<BlueDevice> list2 = ((MainActivity)mActivity).getList();
        Log.e("wy","=====templist====="+ list2.size());
        Collections.sort(list2);
        otherAdapter.setList(list2);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFastClick(View view) {

    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.my_dev_back:
                // When flagLeftClick returns true, the back navigation is skipped.
                if(!flagLeftClick()){
                    mActivity.onBackPressed();
                }
                break;
        }
    }
}
