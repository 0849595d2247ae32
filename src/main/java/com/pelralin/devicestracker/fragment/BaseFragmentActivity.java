/*
 * Base AndroidX activity that builds and attaches a presenter, sets the subclass layout and then
 * calls initCreat, and forwards pause, resume and destroy to the presenter. The support fragment
 * manager it keeps backs helpers that add, remove, replace, show and hide fragments in the
 * activity's containers. Each commits synchronously with commitNowAllowingStateLoss, and most use
 * the slide_right animations. A further helper recolours the status bar from a colour resource.
 */
package com.pelralin.devicestracker.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renrotec.finder.R;

/**
 * The Fragment Activity Base class.you need to extends this class in you activity class.
 * It creates the presenter and the layout, and offers helpers to add, remove, replace,
 * show and hide fragments.
 */
public abstract class BaseFragmentActivity<T extends BaseActivityPersenter> extends FragmentActivity implements PersenterToView,View.OnClickListener {

    /**
     * Taken at the start of onCreate, so the helpers work from initCreat onwards.
     */
    private FragmentManager mFragmentManager;

    public abstract T creatPersenter();

    public T mPersenter;



    /**
     * you need implement this method to get layoutId resource
     *
     * @return layout id
     */
    public abstract int getLayoutId();

    /**
     * use this method init the fragment ,eg: set as choose present is good;
     */
    public abstract void initCreat();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFragmentManager = this.getSupportFragmentManager();
        // The presenter is created, attached and given onCreat before super.onCreate and
        // setContentView, so the layout does not exist yet when the presenter's onCreat runs;
        // initCreat comes last, after the layout is set.
        mPersenter = creatPersenter();
        mPersenter.attchView(this);
        mPersenter.onCreat();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initCreat();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers calls after onDestroy has cleared the presenter.
        if (mPersenter !=null) {
            mPersenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPersenter !=null) {
            mPersenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPersenter !=null) {
            // The presenter gets onDestory while it still holds this activity; deatchView then
            // drops that reference, and the field is cleared last.
            mPersenter.onDestory();
            mPersenter.deatchView();
            mPersenter = null;
        }
    }


    @SuppressLint("NewApi")
    public void setStatusBarColor(int id) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // the colour to show; id is a colour resource id, not a colour value, and because lint's
        // API check is suppressed, callers need a platform that has Window.setStatusBarColor.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(id));
    }


    public boolean addFragment(BaseFragment mf, int containerViewId, String tag) {
        if(mf!=null){
            // A null or empty tag adds the fragment untagged, so it can be found later only
            // through its container id.
            if(TextUtils.isEmpty(tag)){
                mFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out)
                        .add(containerViewId, mf)
                        .commitNowAllowingStateLoss();
            }else{
                mFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out)
                        .add(containerViewId, mf, tag)
                        .commitNowAllowingStateLoss();
            }

            // True only reports that mf was non-null.
            return true;
        }
        return false;
    }

    public boolean removeFragment(BaseFragment fragment) {
        if(fragment!=null){
            mFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out)
                    .remove(fragment)
                    .commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    public boolean removeFragment(int id) {
        Fragment f = mFragmentManager.findFragmentById(id);
        // Only a BaseFragment is removed; a fragment of another type, or an empty container,
        // returns false and commits nothing.
        if (f instanceof BaseFragment) {
            mFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out)
                    .remove(f)
                    .commitNowAllowingStateLoss();;
            return true;
        }
        return false;
    }

    public boolean removeFragment(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f instanceof BaseFragment) {
            mFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out)
                    .remove(f)
                    .commitNowAllowingStateLoss();;
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public boolean replaceFragment(BaseFragment mf, int containerViewId, String tag) {
        if(mf!=null){
            // Replace clears whatever the container holds before adding mf.
            mFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out)
                    .replace(containerViewId, mf, tag)
                    .commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }


    public boolean showFragment(BaseFragment fragment) {
        if (fragment != null) {
            // Unlike the id-based overload and the hide helpers, this show runs the slide
            // animations.
            mFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out)
                    .show(fragment)
                    .commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    public boolean showFragment(int id) {
        Fragment mf = mFragmentManager.findFragmentById(id);
        if (mf != null) {
            mFragmentManager.beginTransaction()
                    .show(mf)
                    .commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    public boolean hideFragment(BaseFragment fragment) {
        if (fragment != null) {
            mFragmentManager.beginTransaction()
                    .hide(fragment)
                    .commitNowAllowingStateLoss();
            ;
            return true;
        }
        return false;
    }

    public boolean hideFragment(int id) {
        Fragment f = mFragmentManager.findFragmentById(id);
        if (f != null) {
            mFragmentManager.beginTransaction()
                    .hide(f)
                    .commitNowAllowingStateLoss();
            ;
            return true;
        }
        return false;
    }

    public Fragment getFragment(int id) {
        return mFragmentManager.findFragmentById(id);
    }

    /**
     * An empty tag returns null without querying the manager.
     */
    public Fragment getFragment(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return mFragmentManager.findFragmentByTag(tag);
    }

    public void removeListFragment(int containerViewId) {
        if (containerViewId==0)
            return;
        // Stops when the container is empty or after ten removals, so a container holding twelve
        // fragments keeps two.
        for (int i =0; i < 10; i++) {
            Fragment f = getFragment(containerViewId);
            if (f != null ) {
                removeFragment((BaseFragment) f);
            } else {
                break;
            }
        }
    }

}
