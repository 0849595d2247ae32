package com.pelralin.devicestracker.fragment;

import android.os.Bundle;

/**
 * Activity base class that creates its own presenter before the BaseActivity set-up
 * and drives that presenter's life cycle.
 */
public abstract class BasePresenterActivity<T extends BaseActivityPersenter> extends BaseActivity implements PersenterToView {

    /**
     * This field hides BaseActivity.mPersenter, so the presenter stored there is a separate one.
     */
    public T mPersenter ;

    public BasePresenterActivity() {
        super();
    }

    /**you need implement this method to create the presenter
     *
     * @return presenter
     */
    @Override
    public abstract T creatPersenter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created here before super.onCreate, and BaseActivity.onCreate then
        // calls creatPersenter again for its own field. Both instances receive the life cycle
        // calls: the one in BaseActivity first, then this one.
        mPersenter = creatPersenter();
        mPersenter.attchView(this);
        mPersenter.onCreat();
        super.onCreate(savedInstanceState);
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
        super.onDestroy();
        if (mPersenter !=null) {
            mPersenter.onDestory();
            mPersenter.deatchView();
            mPersenter = null;
        }
    }
}
