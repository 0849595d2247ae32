/*
 * First guide page that reveals its three images in two stages once the view is built. At 800 ms
 * iv2 and iv3 appear, and at 1200 ms iv1 follows, each drifting back and forth without end. The
 * delayed runnables are queued on the fragment's own handler.
 */
package com.pelralin.devicestracker.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.renrotec.finder.R;

public class Guide1Fragment extends BaseFragment{
    public static final String TAG = "Guide1Fragment";
    ImageView iv1;
    ImageView iv2;
    ImageView iv3;

    @Override
    public void onFastClick(View v) {

    }

    @Override
    public void initCreat(View view) {
        iv1=view.findViewById(R.id.gd1_iv1);
        iv2=view.findViewById(R.id.gd1_iv2);
        iv3=view.findViewById(R.id.gd1_iv3);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv2.startAnimation(getShake());
                iv3.startAnimation(getShake());
            }
        },800);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv1.setVisibility(View.VISIBLE);
                iv1.startAnimation(getShake());
            }
        },1200);

    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide1;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns a new TranslateAnimation on every call so each view runs its own copy; it moves x
     * from -10 to 10 and y from -10 to 20 pixels over one second, then reverses, forever.
     */
    public Animation getShake(){
        TranslateAnimation translateAnimation=new TranslateAnimation(-10,10,-10,20);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        return translateAnimation;
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()){

        }
    }
}
