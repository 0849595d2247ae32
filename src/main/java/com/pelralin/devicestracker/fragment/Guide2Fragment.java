/*
 * Second guide page whose images stay hidden until startAn runs a timed reveal on the fragment's
 * handler. stopAn cancels whatever is still pending and resets every image to hidden and still, so
 * the reveal can be replayed. initCreat only binds the views, so startAn and stopAn need the view
 * to exist first.
 */
package com.pelralin.devicestracker.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.renrotec.finder.R;

public class Guide2Fragment extends BaseFragment{
    public static final String TAG = "Guide2Fragment";


    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide2;
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }



    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    ImageView iv4;
    RelativeLayout map;

    @Override
    public void onFastClick(View v) {

    }

    @Override
    public void initCreat(View view) {
        map=view.findViewById(R.id.gd2_map);
        iv1=view.findViewById(R.id.gd2_iv1);
        iv2=view.findViewById(R.id.gd2_iv2);
        iv3=view.findViewById(R.id.gd2_iv3);
        iv4=view.findViewById(R.id.gd2_iv4);
    }

    /**
     * Staggered reveal: map at 800 ms, iv4 with iv3's pulse at 1000 ms, iv1 at 2000 ms, iv2 at
     * 2800 ms. stopAn() cancels those that have not fired yet.
     */
    public void startAn(){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                map.setVisibility(View.VISIBLE);
                map.startAnimation(getShake());
            }
        },800);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv4.setVisibility(View.VISIBLE);
                iv4.startAnimation(getShake());
                setAnim1();
            }
        },1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv1.setVisibility(View.VISIBLE);
            }
        },2000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv2.setVisibility(View.VISIBLE);
            }
        },2800);

    }


    public void stopAn(){
        // Clearing the queue first keeps a pending runnable from showing an image again after it
        // has been hidden.
        handler.removeCallbacksAndMessages(null);
        map.setVisibility(View.GONE);
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        iv4.setVisibility(View.GONE);

        map.clearAnimation();
        iv1.clearAnimation();
        iv2.clearAnimation();
        iv3.clearAnimation();
        iv4.clearAnimation();

    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Builds a new animation on each call that drifts x from 0 to 5 and y from -20 to 20 pixels
     * over one second, reversing without end.
     */
    public Animation getShake(){
        TranslateAnimation translateAnimation=new TranslateAnimation(0,5,-20,20);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        return translateAnimation;
    }

    /**
     * Pulses iv3. The set's 800 ms duration is applied to both children: scale grows to 1.4 times
     * around the centre and alpha fades to 0.5, each repeating forever. With the default restart
     * mode, each cycle jumps back to full size and opacity.
     */
    private void setAnim1() {
        AnimationSet set=new AnimationSet(true);

        ScaleAnimation scale=new ScaleAnimation(1f,1.4f,1f,1.4f,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alpha=new AlphaAnimation(1f,0.5f);
        scale.setDuration(800);
        scale.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatCount(Animation.INFINITE);
        set.setDuration(800);


        set.addAnimation(scale);
        set.addAnimation(alpha);

        // iv3 is made visible here rather than in startAn, so it appears together with iv4 at 1000
        // ms.
        iv3.setVisibility(View.VISIBLE);
        iv3.startAnimation(set);//播放动画
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()){

        }
    }
}
