package com.pelralin.devicestracker.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * The Activity base class. Extend this class in your activity classes.
 * It creates the layout, calls initCreat and drives the presenter's life cycle.
 */
public abstract class BaseActivity<T extends BasePresenter> extends FragmentActivity implements PersenterToView,View.OnClickListener {

    protected FragmentManager mFragmentManager;

    public T mPersenter ;

    public BaseActivity(){

    }


    public abstract T creatPersenter();


    /**you need implement this method to get layoutId resource
     *
     * @return layout id
     */
    public abstract int getLayoutId();

    /**you need override this method to do somti, showView,status,init data
     *
     */
    public abstract void initCreat();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout before initCreat so subclasses can look up views there; the
        // presenter does not exist yet during initCreat, so initCreat must not touch mPersenter.
        setContentView(getLayoutId());
        mFragmentManager = getFragmentManager();
        initCreat();
        mPersenter = creatPersenter();
        // The view is attached before onCreat so the presenter can send messages to this activity
        // from its first callback.
        mPersenter.attchView(this);
        mPersenter.onCreat();
    }



    @Override
    public void onPause() {
        super.onPause();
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
        // The presenter's onDestory runs before deatchView, so it can still reach the view while
        // it tidies up; mPersenter is then cleared so later calls skip it.
        super.onDestroy();
        if (mPersenter !=null) {
            mPersenter.onDestory();
            mPersenter.deatchView();
            mPersenter = null;
        }
    }

}
