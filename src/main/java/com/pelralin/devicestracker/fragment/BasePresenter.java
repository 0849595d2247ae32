/*
 * Presenter base with four lifecycle hooks for the host to call, a held view reference, and a
 * main-thread handler that delivers messages to that view from any thread. attchView must come
 * before MessageToView, and deatchView ends delivery.
 */
package com.pelralin.devicestracker.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BasePresenter {

    public enum lifeCycle {
        onCreat, onResume, onPause, onDestory
    }

    private lifeCycle lifeCycleStatus;

    public lifeCycle getLifeCycleStatus() {
        return lifeCycleStatus;
    }

    public void setLifeCycleStatus(lifeCycle currentStatus) {
        this.lifeCycleStatus = currentStatus;
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread built the
     * presenter.
     */
    Handler mainHandle = new Handler(Looper.getMainLooper());

    private PersenterToView mPersenterToView;

    public void  attchView(PersenterToView persenterToView){
        mPersenterToView = persenterToView;
    }

    public abstract void onCreat();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestory();

    //在主线程时直接交给View处理并返回结果；否则投递到主线程处理，返回false
    public boolean MessageToView(final Message msg){
        if(mPersenterToView!=null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return mPersenterToView.handleMessage(msg);
            } else {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again at run time because deatchView may have run between
                        // posting and execution.
                        if (mPersenterToView != null) {
                            mPersenterToView.handleMessage(msg);
                        }
                    }
                });
            }
        }
        return false;
    }



    public void cleanAllMessage(){
        // Drops every pending post, including queued MessageToView deliveries.
        mainHandle.removeCallbacksAndMessages(null);
    }

    public void deatchView(){
        if(mPersenterToView!=null){
            mPersenterToView = null;
        }
    }

}
