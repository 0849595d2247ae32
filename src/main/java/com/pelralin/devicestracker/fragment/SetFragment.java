/*
 * Settings page with a purchase entry and five rows. A click opens a fragment through
 * MainActivity, shows a message, opens a web page, offers a share chooser or opens the app's store
 * details through AppUtils. The purchase entry is shown only when no token is stored, and this is
 * checked once when the view is created.
 */
package com.pelralin.devicestracker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.MainActivity;
import com.pelralin.devicestracker.view.AppUtils;

public class SetFragment extends BaseFragment {
    public static final String TAG = "SetFragment";

    RelativeLayout buy;

    LinearLayout ll1,ll2,ll3,ll4,ll5;

    @Override
    public int getLayoutId() {
        return R.layout.setting;
    }

    @Override
    public void initCreat(View view) {
        buy = view.findViewById(R.id.sett_buy);
        ll1 = view.findViewById(R.id.sett_ll1);
        ll2 = view.findViewById(R.id.sett_ll2);
        ll3 = view.findViewById(R.id.sett_ll3);
        ll4 = view.findViewById(R.id.sett_ll4);
        ll5 = view.findViewById(R.id.sett_ll5);

        buy.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        ll5.setOnClickListener(this);
        String token = AppUtils.getToken(mActivity);
        // TextUtils.isEmpty treats null and an empty string alike, so either one shows the
        // purchase entry.
        if(TextUtils.isEmpty(token)){
            buy.setVisibility(View.VISIBLE);
        }else {
            buy.setVisibility(View.GONE);
        }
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
        // The purchase entry casts the host to MainActivity to call creatDyFragment.
        switch (view.getId()){
            case R.id.sett_buy:
                ((MainActivity) mActivity).creatDyFragment();
                break;
            case R.id.sett_ll1:
                AppUtils.showMsg(mActivity, "under development");
                break;
            case R.id.sett_ll2:
                Uri uri = Uri.parse("https://policy.example/privacy");
                // ACTION_VIEW with a web URI opens it in whatever app handles links. startActivity
                // throws ActivityNotFoundException if no app does.
                Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.sett_ll3:
                Uri uri2 = Uri.parse("https://policy.example/terms");
                Intent intent2=new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(intent2);
                break;
            case R.id.sett_ll4:
                // Shares the store link as plain text. createChooser always shows a picker, even
                // when a default share target is set.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.renrotec.finder");
                startActivity(Intent.createChooser(shareIntent, "share to"));
                break;
            case R.id.sett_ll5:
                // Passes this app's package name and an empty string to launchAppDetail.
                AppUtils.launchAppDetail(mActivity, "com.renrotec.finder", "");
                break;
        }
    }
}
