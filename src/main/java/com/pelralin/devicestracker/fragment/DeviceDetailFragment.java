/*
 * Shows one Bluetooth device's details and lets the user follow it. The header gets the device
 * name, an icon picked from its Bluetooth class and a proximity bar. The buttons save or drop the
 * device, toggle a sound, toggle vibration or show a location hint. Turning the sound on starts a
 * one-second Handler loop that reads MainActivity's device list, redraws the bar and steps the
 * music volume up as the device gets closer and down otherwise. setBlueDevice must run before the
 * view is built for the header to fill, and back and onDestroyView each tear down the loop, the
 * sound pool and vibration.
 */
package com.pelralin.devicestracker.fragment;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.MainActivity;
import com.pelralin.devicestracker.model.BlueDevice;
import com.pelralin.devicestracker.utils.SoundPoolUtil;
import com.pelralin.devicestracker.view.AppUtils;

import java.util.List;

public class DeviceDetailFragment extends BaseFragment {
    public static final String TAG = "DeviceDetailFragment";

    /**
     * Device shown on this screen; when null the header keeps its layout defaults, but the tick
     * loop reads its address, so it must be set before the sound is turned on.
     */
    BlueDevice blueDevice=null;


    public BlueDevice getBlueDevice() {
        return blueDevice;
    }

    public void setBlueDevice(BlueDevice blueDevice) {
        this.blueDevice = blueDevice;
    }

    ImageView backView;
    ImageView scView;

    ImageView iconimageView;
    ProgressBar progressBar;
    TextView intTextView;
    TextView nameTextView;

    ImageView imageView1;
    ImageView imageView2;
    ImageView imageView3;
    LinearLayout okLinearLayout;

    private boolean isPause=false;

    @Override
    public int getLayoutId() {
        return R.layout.dev_detail;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFastClick(View v) {

    }

    @Override
    public void initCreat(View view) {
        // Resets the three toggles so every new view starts with sound, vibration and the saved
        // mark off; the saved check below may then turn isSc back on.
        isVib=false;
        isSc=false;
        isPause=false;

        backView=view.findViewById(R.id.dev_dtl_back);
        scView=view.findViewById(R.id.dev_dtl_sc);

        iconimageView=view.findViewById(R.id.dev_dtl_iv);
        progressBar=view.findViewById(R.id.dev_dtl_bar);
        intTextView=view.findViewById(R.id.dev_dtl_proint);
        nameTextView=view.findViewById(R.id.dev_dtl_name);

        imageView1=view.findViewById(R.id.dev_dtl_iv1);

        imageView2=view.findViewById(R.id.dev_dtl_iv2);
        imageView3=view.findViewById(R.id.dev_dtl_iv3);
        okLinearLayout=view.findViewById(R.id.dev_dtl_ok);

        backView.setOnClickListener(this);
        scView.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        okLinearLayout.setOnClickListener(this);

        if(blueDevice!=null){
            nameTextView.setText(blueDevice.getName());
            // getDistan must hold a decimal string, since parseDouble throws on null or
            // non-numeric text; a distance d maps to progress 50 - d, so 12.5 gives 37 after the
            // int cast and the label reads 74%, the label doubling the progress after ProgressBar
            // has clamped it into its range.
            double distanceValue=Double.parseDouble(blueDevice.getDistan());
            progressBar.setProgress((int) (50.0-distanceValue));
            intTextView.setText(progressBar.getProgress()*2+"%");

            // Device class wins over major class except for the computer branch, so an exact class
            // code that also has the computer major class shows the computer icon.
            int deviceClass = blueDevice.getBluetoothClass().getDeviceClass();
            int majorClass = blueDevice.getBluetoothClass().getMajorDeviceClass();

            if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                //耳机
                iconimageView.setBackgroundResource(R.mipmap.icon_dtl12);
            } else if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
                //头戴式耳机
                iconimageView.setBackgroundResource(R.mipmap.icon_dtl15);
            } else if (majorClass == BluetoothClass.Device.Major.COMPUTER) {
                //电脑
                iconimageView.setBackgroundResource(R.mipmap.icon_dtl13);
            } else if (deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                //手表
                iconimageView.setBackgroundResource(R.mipmap.icon_dtl16);
            } else if (deviceClass == BluetoothClass.Device.PHONE_SMART) {
                //手机
                iconimageView.setBackgroundResource(R.mipmap.icon_dtl17);
            }else{
                // Any class not matched above falls back to this generic icon.
                iconimageView.setBackgroundResource(R.mipmap.icon_dtl14);
            }


            // A device already stored through AppUtils opens with the saved mark and isSc true, so
            // the first press of dev_dtl_sc removes it instead of adding it.
            if(AppUtils.hasDevice(mActivity,blueDevice)){
                scView.setBackgroundResource(R.mipmap.icon_dtl4);
                isSc=true;
            }

        }

        ((MainActivity)mActivity).startScan();
        // The sound pool is prepared before any sound toggle and released by back and
        // onDestroyView; the scan started just above is stopped by the back and done buttons.
        SoundPoolUtil.getInstance().init(mActivity);
        audioManager= (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

    }

    AudioManager audioManager;
    Vibrator vibrator;
    /**
     * Sets the music stream volume directly; FLAG_PLAY_SOUND makes the system play a short tone at
     * each change, so every tick that calls this is audible.
     */
    public void setVoice(int volume){
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()){
            // Back stops scanning, vibration, the tick loop and the sound pool whether or not
            // flagLeftClick() lets the navigation itself happen.
            case R.id.dev_dtl_back:
                if (!flagLeftClick()) {
                    mActivity.onBackPressed();
                }
                ((MainActivity)mActivity).stopScan();
                stopVib();
                timeHander.removeCallbacksAndMessages(null);
                SoundPoolUtil.getInstance().onDestroy();
                break;
            // Each press flips the saved state, swaps the mark and adds or removes the device
            // through AppUtils, keeping isSc in step with what was stored.
            case R.id.dev_dtl_sc:
                startVb();
                if(!isSc){
                    scView.setBackgroundResource(R.mipmap.icon_dtl4);
                    isSc=true;
                    AppUtils.setMyDevices(mActivity,blueDevice);
                }else{
                    isSc=false;
                    scView.setBackgroundResource(R.mipmap.icon_dtl5);
                    AppUtils.removeDevice(mActivity,blueDevice);
                }
                break;

            case R.id.dev_dtl_iv1:
                startVb();
                // isPause is true while the sound plays; turning it on schedules the first tick
                // one second later, and turning it off clears every queued tick so the loop ends.
                if(!isPause){
                   SoundPoolUtil.getInstance().playSound();
                   imageView1.setBackgroundResource(R.mipmap.icon_dtl6);
                   isPause=true;

                    timeHander.sendEmptyMessageDelayed(oneSecond,1000);

                }else{
                    SoundPoolUtil.getInstance().stopSound();
                    isPause=false;
                    imageView1.setBackgroundResource(R.mipmap.icon_dtl7);
                    timeHander.removeCallbacksAndMessages(null);
                }
                break;

            case R.id.dev_dtl_iv2:
                startVb();
                // Without a stored token the press calls creatDyFragment and returns before the
                // vibration toggle or its icon changes.
                if(TextUtils.isEmpty(AppUtils.getToken(mActivity))){
                    ((MainActivity)mActivity).creatDyFragment();
                    return;
                }
                if(!isVib){
                    startVib();
                    isVib=true;
                    imageView2.setBackgroundResource(R.mipmap.icon_dtl8);
                }else{
                    stopVib();
                    isVib=false;
                    imageView2.setBackgroundResource(R.mipmap.icon_dtl9);
                }
                break;
            case R.id.dev_dtl_iv3:

                startVb();
                // Same token gate as the vibration button; with a token this button only shows a
                // hint message.
                if(TextUtils.isEmpty(AppUtils.getToken(mActivity))){
                    ((MainActivity)mActivity).creatDyFragment();
                    return;
                }

                AppUtils.showMsg(mActivity,"The Location will show you when you are near 20% of the meter!");

                break;

            // Done navigates like back and stops the scan, then calls showPup(true), leaving
            // vibration, the tick loop and the sound pool to onDestroyView.
            case R.id.dev_dtl_ok:
                startVb();
                if (!flagLeftClick()) {
                    mActivity.onBackPressed();
                }
                ((MainActivity)mActivity).stopScan();
                ((MainActivity)mActivity).showPup(true);

                break;

        }
    }

    /**
     * isSc mirrors whether this device was saved through AppUtils; isVib is true while the
     * repeating vibration pattern runs.
     */
    boolean isSc=false;
    boolean isVib=false;


    @Override
    public void startVib() {
//        pattern - 用来设置开启与暂停震动的模式
//        repeat - 设置 pattern 中的索引，意思是从第几次开始震动，也就是从 pattern 的哪个位置开始，如果设置为 -1 则表示不重复，只震动一次
        long [] pattern = {500,500,500,500,500,500,500,1000,500,1000,500,
                1000, 500,500, 500,500, 500,500,3000 };
        // With repeat index 1 the vibrator plays the pattern once and then loops from the second
        // entry, the first 500 ms vibration, so it only stops when stopVib cancels it.
        vibrator.vibrate(pattern, 1);
    }

    /**
     * 震动停止
     */
    @Override
    public void stopVib() {
        // cancel() also ends the repeating pattern from startVib, which otherwise never stops on
        // its own.
        vibrator.cancel();
    }

    public static final int oneSecond = 1;
    /**
     * Bound to the looper of the thread that creates the fragment; each oneSecond message
     * schedules the next one, so the loop runs once a second until removeCallbacksAndMessages
     * clears it.
     */
    Handler timeHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case oneSecond://每秒更新距离进度和系统音量
                    //1.找出对应的蓝牙设备,并且获取到新的距离值
                    List<BlueDevice> list=((MainActivity)mActivity).getList();
                    if(list!=null){
                        for (int i = 0; i < list.size(); i++) {
                            // Entries are matched by address, and every match repeats the update,
                            // so a duplicated address moves the volume more than one step per
                            // tick.
                            if(list.get(i).getAddress().equals(blueDevice.getAddress())){
                                // The old distance comes from the stored blueDevice; this loop
                                // never writes the new value back to it.
                                double distictValueOld=Double.parseDouble(blueDevice.getDistan());
                                double distictValueNew=Double.parseDouble(list.get(i).getDistan());

                                //更新进度信息和距离的百分比
                                progressBar.setProgress((int) (50.0-distictValueNew));
                                intTextView.setText(progressBar.getProgress()*2+"%");

                                //更新当前的系统音量
                                int v = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                // A volume of 0 restarts from 7, then moves one step up if the new
                                // distance is smaller and one step down otherwise, kept within 5
                                // to 15; e.g. 0 becomes 7 then 8 when closer, and 5 stays 5 when
                                // not.
                                if(v==0){
                                    v=7;
                                }
                                if(distictValueOld>distictValueNew){
                                    //距离变近了
                                    if(++v>15){
                                        v=15;
                                    }
                                    setVoice(v);
                                }else{
                                    if(--v<5){
                                        v=5;
                                    }
                                    setVoice(v);
                                }
                            }
                        }
                    }
                    // Rescheduled even when the list is null or has no match, so the loop keeps
                    // going until it is cleared.
                    timeHander.sendEmptyMessageDelayed(oneSecond, 1000);
                    break;

            }

            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tick loop so it does not run against a destroyed view, frees the sound pool
        // and ends any vibration.
        timeHander.removeCallbacksAndMessages(null);
        SoundPoolUtil.getInstance().onDestroy();
        stopVib();
    }
}
