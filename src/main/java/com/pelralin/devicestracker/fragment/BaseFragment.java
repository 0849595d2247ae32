/*
 * Base AndroidX fragment that inflates a subclass layout, runs initCreat, and brackets the view's
 * life with registerLiveData and unregisterLiveData. Clicks pass an on/off switch and then a time
 * debounce into onSingleClick or onFastClick. The child fragment manager captured in onAttach
 * backs helpers that add, remove, replace, show and hide child fragments, each committed at once
 * with commitNowAllowingStateLoss. The Vibrator, also taken in onAttach, drives a single buzz, a
 * repeating pattern and a cancel.
 */
package com.pelralin.devicestracker.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renrotec.finder.R;

/**
 * T is the type that getMyParentFragment casts the parent fragment to.
 */
public abstract class BaseFragment<T extends Fragment> extends Fragment implements View.OnClickListener {

    private final String TAG = "BaseFragment";

    public Activity mActivity;
    private boolean noClickEvent = false;//为true时不响应点击事件
    /**
     * Set in onAttach; every child-fragment helper below uses it, so the fragment must be attached
     * first.
     */
    private FragmentManager mChildFragmentManager;

    private long mLastClickTime;
    private long timeInterval = 300L;// 防快速点击间隔时间

    /**
     * 设置是否屏蔽点击事件
     */
    public void setNoClickEvent(boolean noClickEvent) {
        this.noClickEvent = noClickEvent;
    }

    public FragmentManager getChildManager() {
        return mChildFragmentManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mChildFragmentManager = getChildFragmentManager();
        this.mActivity = activity;
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so mActivity is null whenever the fragment is not attached.
        mActivity = null;
    }

    @SuppressWarnings("unchecked")
    public T getMyParentFragment() {
        // Unchecked cast: a parent of another type only fails where the result is used as T, and a
        // fragment with no parent yields null.
        return (T) getParentFragment();
    }

    /**
     * 根据子类复写的抽象方法
     *
     * @return 返回值为Layout的Id
     */
    public abstract int getLayoutId();

    /**
     * 从该方法中执行子类的初始化方法
     *
     * @param view 加载出来的根View
     */
    public abstract void initCreat(View view);


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root.
        View view = inflater.inflate(getLayoutId(), null);
        // Both flags are reset on every view creation, so a fragment whose view is rebuilt starts
        // clickable again.
        flagLeftClick = false;
        setNoClickEvent(false);
        view.setOnClickListener(this);
        initCreat(view);
        // Runs after initCreat, so the views it set up exist when observers are registered;
        // onDestroyView undoes it.
        registerLiveData();
        return view;
    }

    /**
     * 向子fragment容器中添加fragment，tag为空时不设置tag
     */
    public boolean addFragment(BaseFragment mf, int containerViewId, String tag) {
        return addFragment(mf, containerViewId, tag, R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public boolean addFragment(BaseFragment mf, int containerViewId, String tag, int enter, int exit) {
        if (mf!=null) {
                // A null or empty tag adds the fragment untagged, so it can later be found only
                // through its container id.
                if (TextUtils.isEmpty(tag)) {
                    mChildFragmentManager.beginTransaction()
                            .setCustomAnimations(enter,exit)
                            .add(containerViewId, mf)
                            .commitNowAllowingStateLoss();
                } else {
                    mChildFragmentManager.beginTransaction()
                            .setCustomAnimations(enter,exit)
                            .add(containerViewId, mf, tag)
                            .commitNowAllowingStateLoss();
                }

            // True only reports that mf was non-null; the commit runs synchronously and, allowing
            // state loss, does not throw after state is saved.
            return true;
        }
        return false;
    }

    public boolean removeFragment(BaseFragment fragment) {
        return removeFragment(fragment,R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public boolean removeFragment(BaseFragment fragment,int enter,int exit) {
        if(fragment!=null){
            mChildFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(enter,exit)
                    .remove(fragment)
                    .commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    public boolean removeFragment(int id) {
        Fragment f = mChildFragmentManager.findFragmentById(id);
        // Only BaseFragment instances are removed; any other fragment, or none, leaves the
        // container as it is and returns false.
        if (f instanceof BaseFragment) {
            removeFragment((BaseFragment) f);
            return true;
        }
        return false;
    }

    public boolean removeFragment(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        Fragment f = mChildFragmentManager.findFragmentByTag(tag);
        if (f instanceof BaseFragment) {
            removeFragment((BaseFragment) f);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public boolean replaceFragment(BaseFragment mf, int containerViewId, String tag) {
        return replaceFragment(mf, containerViewId, tag, R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @SuppressWarnings("unchecked")
    public boolean replaceFragment(BaseFragment mf, int containerViewId, String tag,int enter, int exit) {
        if (mf!=null) {
            // Replace removes every fragment currently in the container before adding mf; a null
            // tag leaves mf untagged.
            mChildFragmentManager.beginTransaction()
                    .setCustomAnimations(enter,exit)
                    .replace(containerViewId, mf, tag)
                    .commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }


    public boolean showFragment(BaseFragment fragment) {
        if (fragment != null) {
            // Show and hide set no custom animations, unlike add, remove and replace.
            mChildFragmentManager.beginTransaction().show(fragment).commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    public boolean showFragment(int id) {
        Fragment mf = mChildFragmentManager.findFragmentById(id);
        if (mf != null) {
            mChildFragmentManager.beginTransaction().show(mf).commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    public boolean hideFragment(BaseFragment fragment) {
        if (fragment != null) {
            mChildFragmentManager.beginTransaction().hide(fragment).commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    public boolean hideFragment(int id) {
        Fragment f = mChildFragmentManager.findFragmentById(id);
        if (f != null) {
            mChildFragmentManager.beginTransaction().hide(f).commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    public Fragment getFragment(int id) {
        return mChildFragmentManager.findFragmentById(id);
    }

    // 移除容器顶部的fragment，直到遇到tag为strTag的fragment或容器为空
    public void removeListFragment(String strTag, int containerViewId) {
        if (TextUtils.isEmpty(strTag)||containerViewId==0)
            return;
        while (true) {
            Fragment f = getFragment(containerViewId);
            // Example: if A, B tagged "b" and C were added to the container in that order, C is
            // found and removed first, then the loop stops at B, which stays; if no fragment has
            // the tag, the container is emptied.
            if (f != null && !strTag.equals(f.getTag())) {
                removeFragment((BaseFragment) f);
            } else {
                break;
            }
        }
    }

    public void removeListFragment(int containerViewId) {
        if (containerViewId==0)
            return;
        // At most ten fragments are removed per call, ending early once the container is empty.
        for (int i =0; i < 10; i++) {
            Fragment f = getFragment(containerViewId);
            if (f != null ) {
                removeFragment((BaseFragment) f);
            } else {
                break;
            }
        }
    }

    public Fragment getFragment(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return mChildFragmentManager.findFragmentByTag(tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerLiveData in onCreateView, so observers last only as long as the view.
        unregisterLiveData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //防快速点击时间间隔
    void setTimeInterval(Long interval) {
        timeInterval = interval;
    }

    @Override
    public void onClick(View v) {
        // While noClickEvent is set, neither click callback runs and the debounce stamp is not
        // touched.
        if (noClickEvent) {
            String noCilck = noClickInfo();
            if (!TextUtils.isEmpty(noCilck)) {
            }
        } else {
            long currentTime = System.currentTimeMillis();
            // With the 300 ms default and the last single click at 2000, a click at 2250 is fast
            // and keeps the stamp at 2000, while one at 2301 is single and moves it to 2301.
            if (currentTime - mLastClickTime > timeInterval) {
                onSingleClick(v);
                mLastClickTime = currentTime;
            } else {
                onFastClick(v);
            }
        }
    }

    public String noClickInfo(){
        return "";
    }

    boolean flagLeftClick = false;

    public boolean flagLeftClick() {
        return false;
    }

    public void setFlagLeftClick(boolean flagLeftClick) {
        this.flagLeftClick = flagLeftClick;
    }


    /**
     * 单位时间内容快速点击事件
     *
     * @param view 点击的View
     */
    public abstract void onSingleClick(View view);

    /**
     * 快速点击事件
     *
     * @param view 点击的View
     */
    public abstract void onFastClick(View view);

    /**
     * 处理返回键
     *
     * @return 布尔标志，是否返回
     */
    public abstract boolean onBackPressed();


    public void registerLiveData() {
    }

    public void unregisterLiveData() {
    }

    /**
     * Obtained in onAttach; the vibration methods below need the fragment to have been attached.
     */
    Vibrator mVibrator;

    public void startVb() {
        // One 100 ms vibration.
        mVibrator.vibrate(100);
    }

    // 按固定模式循环振动，从下标1开始重复
    public void startVib() {
        long[] pattern = new long[]{500, 500, 500, 500, 500, 500, 500,1000,
                500, 1000,500, 1000,500, 500, 500, 500, 500, 500,3000};
        // In the Vibrator pattern form, entries alternate between a wait and a vibration in ms,
        // starting with a wait; the loop continues until stopVib cancels it.
        mVibrator.vibrate(pattern, 1);
    }

    public void stopVib() {
        mVibrator.cancel();
    }
}
