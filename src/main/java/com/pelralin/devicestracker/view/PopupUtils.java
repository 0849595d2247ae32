/*
 * Builds three full-screen popups: a permission prompt, a notice with accept and decline actions,
 * and a payment-result tip. Each popup is kept in a static field so a separate show call can
 * display it later. Each init method inflates a layout, wires its buttons and replaces any window
 * held before. Its show method must run after it, since the field stays null until then and
 * calling it earlier throws NullPointerException. The notice popup reports acceptance through the
 * caller's Handler and closes the calling activity on decline.
 */
package com.pelralin.devicestracker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrotec.finder.R;

/**
 *
 * 弹出窗口工具
 *
 *
 */
public class PopupUtils
{

    /**
     * Shared by every caller; set by initNoticeWindow and read by its click listeners and by
     * showNoticeWindow.
     */
    public static PopupWindow mNoticeWindow;

    public static PopupWindow mPermWindow;

    public static PopupWindow mPayResultWindow;


    /**
     * The confirm button opens this app's system details screen, where permissions can be changed,
     * then closes the popup; the cancel button only closes it.
     */
    public static void initPermWindow(final Activity context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pup_perim,null);
        mPermWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable together with outside-touchable lets a back press or a touch outside the
        // content close the window.
        mPermWindow.setFocusable(true);
        mPermWindow.setOutsideTouchable(true);

        RelativeLayout no = view.findViewById(R.id.pup_perm_no);
        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPermWindow.dismiss();
            }
        });

        RelativeLayout ok = view.findViewById(R.id.pup_perm_ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package-scheme Uri names which app's details screen to open, using the
                // activity's own package name.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                mPermWindow.dismiss();
            }
        });
    }

    /**
     * v only supplies the window token to attach to; offsets 0,0 keep the popup exactly centered.
     */
    public static void showPermWindow(View v){
        mPermWindow.showAtLocation(v, Gravity.CENTER,0,0);
    }

    public static void initNoticeWindow(final Activity context,final Handler handler){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pup_notice,null);
        mNoticeWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mNoticeWindow.setFocusable(true);
        mNoticeWindow.setOutsideTouchable(true);

        RelativeLayout no = view.findViewById(R.id.pup_notice_no);
        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mNoticeWindow.dismiss();
                // Declining ends the calling activity, not just the popup.
                context.finish();
            }
        });

        RelativeLayout ok = view.findViewById(R.id.pup_notice_ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Message what=1 is the only acceptance signal; the handler's owner decides what
                // follows.
                handler.sendEmptyMessage(1);
                mNoticeWindow.dismiss();

            }
        });

        TextView tv = view.findViewById(R.id.pup_notice_tv1);
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping this text opens a web page in whichever app handles ACTION_VIEW, and the
                // popup stays open behind it.
                String website = "https://docs.example/terms-page";

                Uri uri = Uri.parse(website);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                context.startActivity(intent);

            }
        });

    }

    public static void showNoticeWindow(View v){
        // Pinned to the bottom of the anchor's window, unlike the other two popups, which center.
        mNoticeWindow.showAtLocation(v, Gravity.BOTTOM,0,0);
    }

    public static void initPayResultWindow(Activity context,String tip){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pup_pay_notice,null);
        mPayResultWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPayResultWindow.setFocusable(true);
        mPayResultWindow.setOutsideTouchable(true);

        RelativeLayout no = view.findViewById(R.id.pup_pay_notice_ok);
        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPayResultWindow.dismiss();
            }
        });

        TextView tv = view.findViewById(R.id.pup_pay_notice_tv);
        // The tip is set once at init, so showing a different result requires calling
        // initPayResultWindow again before showPayResultWindow.
        tv.setText(tip);
    }

    public static void showPayResultWindow(View view){
        mPayResultWindow.showAtLocation(view, Gravity.CENTER,0,0);
    }
}
