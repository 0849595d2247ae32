/*
 * Static helpers for the view layer: they open a store listing, turn a signal strength into a
 * distance string, format and parse dates, check whether a location provider is on, and keep a
 * saved-device list, a token and a first-run value in one shared-preferences file. The device
 * methods each read the JSON array stored under the key user_sc, decode it with Gson into a list
 * of BlueDevice, and compare entries only by address, so two devices with the same address count
 * as one. Nothing is cached between calls; each call rereads storage, and every storage method
 * prints and swallows any exception.
 */
package com.pelralin.devicestracker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelralin.devicestracker.model.BlueDevice;
import com.pelralin.devicestracker.utils.SharedPreferencesUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Opens the market: URI for appPkg, and does nothing if appPkg is empty. A non-empty marketPkg
     * restricts the intent to that store app. Any exception, such as no activity able to handle
     * the URI, is printed and swallowed, so the caller gets no signal of failure.
     */
    public static void launchAppDetail(Activity activity,String appPkg, String marketPkg) {
        try{
            if(TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if(!TextUtils.isEmpty(marketPkg)) {
                // 指定应用市场的包名
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static String getDis(int rssi) {
        //RSSI = A - 10n lg（d）   A=50，n=2.5。
        double dis=Math.pow(10,(Math.abs(rssi)-50.0)/(10*2.5));
        // Locale.US fixes the decimal separator as '.', whatever the device locale.
        DecimalFormat decimalFormat=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
        return decimalFormat.format(dis);//format 返回的是字符串
    }

    public static void showMsg(Context context, CharSequence msg) {
        Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * These formatters use the device's default locale and time zone, so the same instant can
     * print as a different day on another device.
     */
    public static String millisecondToDate(long milliseconds) {
        Date date = new Date();
        date.setTime(milliseconds);
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }
    public static String secondToDate(long seconds) {
        Date date = new Date();
        // Multiplies by 1000 to get milliseconds. For example, 86400 seconds is 1970-01-02 in UTC.
        date.setTime(seconds*1000);
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }
    public static String millisecondToTime(long milliseconds) {
        Date date = new Date();
        date.setTime(milliseconds);
        String pattern = "MM/dd/yyyy HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }
    /**
     * Parses a yyyy-MM-dd string as midnight in the default time zone. On a ParseException it
     * returns -1. Other exceptions, such as the one thrown for a null date, are not caught and
     * reach the caller.
     */
    public static long dateToMillisecond(String date) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(date).getTime();
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Works like dateToMillisecond but needs a full yyyy-MM-dd HH:mm:ss stamp. A date without the
     * time part fails to parse and yields -1.
     */
    public static long dayToMillisecond(String date) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(date).getTime();
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Returns true when either the GPS or the network provider is enabled. Only both being off
     * gives false.
     */
    public static boolean isLocationOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty list when nothing is stored or when reading or decoding throws. The list is
     * rebuilt from JSON on each call, so changing it does not change storage.
     */
    public static List<BlueDevice> getMyDevices(Context context) {
        List<BlueDevice> list = new ArrayList<>();
        try{
            String value = SharedPreferencesUtils.getSharedPreferencesDataString(context, "temp.sharedpreferences", "user_sc");
            if(!TextUtils.isEmpty(value)) {
                list = new Gson().fromJson(value, new TypeToken<List<BlueDevice>>(){}.getType());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Appends device and rewrites the whole JSON array only when no stored entry has the same
     * address. An existing match leaves storage untouched. A stored entry with a null address
     * makes equals throw, and that is swallowed, so nothing is written.
     */
    public static void setMyDevices(Context context, BlueDevice device) {
        List<BlueDevice> list = new ArrayList<>();
        try{
            String value = SharedPreferencesUtils.getSharedPreferencesDataString(context, "temp.sharedpreferences", "user_sc");
            if(!TextUtils.isEmpty(value)) {
                list = new Gson().fromJson(value, new TypeToken<List<BlueDevice>>(){}.getType());
            }
            boolean found = false;
            for(int i=0; i < list.size(); i++) {
                if(list.get(i).getAddress().equals(device.getAddress())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                list.add(device);
                SharedPreferencesUtils.setSharedPreferencesDataString(context, "temp.sharedpreferences", "user_sc", new Gson().toJson(list));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same address test as setMyDevices. A false result also covers a failed read or
     * decode.
     */
    public static boolean hasDevice(Context context, BlueDevice device) {
        List<BlueDevice> list = new ArrayList<>();
        try{
            String value = SharedPreferencesUtils.getSharedPreferencesDataString(context, "temp.sharedpreferences", "user_sc");
            if(!TextUtils.isEmpty(value)) {
                list = new Gson().fromJson(value, new TypeToken<List<BlueDevice>>(){}.getType());
            }
            for(int i=0; i < list.size(); i++) {
                if(list.get(i).getAddress().equals(device.getAddress())) {
                    return true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Writes the list back only if an entry with a matching address was removed. If none matches,
     * storage is not rewritten.
     */
    public static void removeDevice(Context context, BlueDevice device) {
        List<BlueDevice> list = new ArrayList<>();
        try{
            String value = SharedPreferencesUtils.getSharedPreferencesDataString(context, "temp.sharedpreferences", "user_sc");
            if(!TextUtils.isEmpty(value)) {
                list = new Gson().fromJson(value, new TypeToken<List<BlueDevice>>(){}.getType());
            }
            boolean removed = false;
            Iterator<BlueDevice> iterator = list.iterator();
            while (iterator.hasNext()) {
                BlueDevice d = iterator.next();
                if(d.getAddress().equals(device.getAddress())) {
                    iterator.remove();
                    removed = true;
                    // Stops after the first match, so any later entry with the same address stays
                    // stored.
                    break;
                }
            }
            if(removed) {
                SharedPreferencesUtils.setSharedPreferencesDataString(context, "temp.sharedpreferences", "user_sc", new Gson().toJson(list));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the value under key subs. The empty-string default is kept only if the read throws;
     * otherwise whatever the helper returns is passed through unchanged.
     */
    public static String getToken(Context context) {
        String token = "";
        try{
            token = SharedPreferencesUtils.getSharedPreferencesDataString(context, "temp.sharedpreferences", "subs");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
    public static void setToken(Context context, String token) {
        try {
            SharedPreferencesUtils.setSharedPreferencesDataString(context, "temp.sharedpreferences", "subs", token);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads key first from the same file, which setFirst writes.
     */
    public static String getFirst(Context context) {
        String token = "";
        try{
            token = SharedPreferencesUtils.getSharedPreferencesDataString(context, "temp.sharedpreferences", "first");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
    public static void setFirst(Context context, String token) {
        try {
            SharedPreferencesUtils.setSharedPreferencesDataString(context, "temp.sharedpreferences", "first", token);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
