/*
 * Base dialog fragment that inflates a subclass layout into a title-less dialog, sizes its window
 * from getDialogWH, and places it at the bottom or vertically centred. Clicks on the root view,
 * and on any view a subclass wires to this listener, go through a time debounce into onSingleClick
 * or onFastClick. The back key dismisses it, and show or showNow add nothing while a fragment with
 * the same tag exists.
 */
package com.pelralin.devicestracker.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    public Activity mActivity;

    private boolean isTransparentBg = false; // dialog背景是否支持透明度
    private boolean isBottomFlag = false; //dialog的布局是否不居中而居底部置顶。
    
    private long mLastClickTime;
    private long timeInterval = 500L;// 防快速点击间隔时间

    public BaseDialogFragment() {
    }

    public abstract int getLayoutId();

    public abstract void initCreat(View view);

    public abstract int[] getDialogWH();

    public abstract void onSingleClick(View view);

    public abstract void onFastClick(View view);

    /**
     * dialog背景是否支持透明度
     * @param transparentBg 是否背景透明
     */
    public void setTransparentBg(boolean transparentBg) {
        isTransparentBg = transparentBg;
    }

    /**
     * 如果dialog需要模拟底部的popWindow，设置这个flag就可以使得dialog出现的位置不是中间而是底部
     * @param bottomFlag 是否显示在底部
     */
    public void setBottomFlag(boolean bottomFlag) {
        isBottomFlag = bottomFlag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window dialogWindow = getDialog().getWindow();
        // getDialogWH must return at least two entries, width then height, in pixels or
        // ViewGroup.LayoutParams constants; the dialog window already exists here because
        // onCreateView has run.
        int arr[] = getDialogWH();
        dialogWindow.setLayout(arr[0], arr[1]);

        // setTransparentBg(true) only counts if it was called before this lifecycle step.
        if (isTransparentBg) {
            // 背景支持透明度
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be dropped before the dialog receives its content view, which
        // is why it happens here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(this);
        // Inflated with no parent, so the root's layout params are ignored and the window size
        // comes only from getDialogWH.
        View view = inflater.inflate(getLayoutId(), null);
        view.setOnClickListener(this);
        initCreat(view);
        return view;
    }

    @Override
    public void onStart() {

        // Gravity is set before super.onStart shows the dialog, so the window is already
        // positioned when it appears.
        if (isBottomFlag) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        } else {
            getDialog().getWindow().setGravity(Gravity.CENTER_VERTICAL);
        }

        super.onStart();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // A null manager or an existing tag makes this a no-op; an exception from super.show is
        // caught and dropped.
        if (manager!=null&&manager.findFragmentByTag(tag)==null) {
            try {
                super.show(manager, tag);
                // 只有当这个tag的dialog不存在时才去show，防止重复弹出同一个dialog
            } catch (Exception e) {
            }
        }
    }

    public void showNow(@NonNull FragmentManager manager, @Nullable String tag) {
        if (manager!=null&&manager.findFragmentByTag(tag)==null) {
            try {
                super.show(manager, tag);
                // Executes the pending add at once, so the dialog is attached when showNow
                // returns.
                manager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // There is no action check, so key down and key up both match; the first dismisses and
        // consumes the event, and other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听BACK的点击事件
            dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //防快速点击时间间隔
    void setTimeInterval(Long interval) {
        // A null interval throws NullPointerException on unboxing.
        timeInterval = interval;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // With the 500 ms default and the stamp at 1000, a click at 1300 is fast and keeps the
        // stamp, so one at 1600 is single; the first click is single because the stamp starts at
        // 0.
        if (currentTime - mLastClickTime > timeInterval) {
            onSingleClick(v);
            mLastClickTime = currentTime;
        } else {
            onFastClick(v);
        }
    }
}
