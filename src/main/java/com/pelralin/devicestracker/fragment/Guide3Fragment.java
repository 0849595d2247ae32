/*
 * Plays a staggered intro on the third guide page. Once initCreat has bound four images, startAn
 * reveals them one by one at 500 ms steps, pulses the first three, and clears all animations at 3
 * s. All timing runs through delayed runnables on the fragment's handler. startAn is called from
 * outside when the pager moves to this page, not on creation.
 */
package com.pelralin.devicestracker.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.renrotec.finder.R;

public class Guide3Fragment extends BaseFragment {

    public static final String TAG = "Guide3Fragment";
    ImageView iv1, iv2, iv3, iv4;

    /**
     * Only serves as the queue for startAn's delayed runnables; its messages carry no action of
     * their own.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    public void onFastClick(View v) {

    }

    public void initCreat(View view) {
        iv1 = view.findViewById(R.id.gd3_iv1);
        iv2 = view.findViewById(R.id.gd3_iv2);
        iv3 = view.findViewById(R.id.gd3_iv3);
        iv4 = view.findViewById(R.id.gd3_iv4);

    }

    /**
     * Each delay counts from this call, not from the previous step: iv1 at 500 ms, iv2 at 1000,
     * iv3 at 1500, iv4 at 2000 with no animation, then stopAn at 3000. With 800 ms animations,
     * iv3's pulse ends at 2300 ms, so by then stopAn mostly clears finished animations. Requires
     * initCreat to have bound the images first.
     */
    public void startAn() {
        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                iv1.setVisibility(View.VISIBLE);
                iv1.startAnimation(getAnim());
            }
        };
        handler.postDelayed(r1, 500);
        Runnable r2 = new Runnable() {
            @Override
            public void run() {
                iv2.setVisibility(View.VISIBLE);
                iv2.startAnimation(getAnim());
            }
        };
        handler.postDelayed(r2, 1000);

        Runnable r3 = new Runnable() {
            @Override
            public void run() {
                iv3.setVisibility(View.VISIBLE);
                iv3.startAnimation(getAnim());
            }
        };
        handler.postDelayed(r3, 1500);

        Runnable r4 = new Runnable() {
            @Override
            public void run() {
                iv4.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(r4, 2000);

        Runnable r5 = new Runnable() {
            @Override
            public void run() {
                stopAn();
            }
        };
        handler.postDelayed(r5, 3000);

    }

    public void stopAn() {
        iv1.clearAnimation();
        iv2.clearAnimation();
        iv3.clearAnimation();
        iv4.clearAnimation();
    }

    /**
     * Builds a new set on every call so each image runs its own animation. Scale grows toward 110%
     * pivoted on the view centre, alpha heads toward half opacity, and set.setDuration(800) is
     * pushed down to both children.
     */
    private AnimationSet getAnim() {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 1.1f, 1.f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setInterpolator(new CycleInterpolator(2));

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setInterpolator(new CycleInterpolator(2));
        set.setDuration(800);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        return set;
    }


    @Override
    public void onSingleClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide3;
    }
}
