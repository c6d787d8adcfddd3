/*
 * Wraps one private SharedPreferences file in typed getter and setter pairs, each pair bound to
 * one key constant declared below. The constructor opens the file, so an instance must be built
 * from a Context before any accessor runs. Each setter opens a fresh editor, writes one key and
 * commits it before returning. Each getter reads its key back and returns a fixed default when
 * that key was never written.
 */
package com.brineren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存数据
 *
 *
 */
public class SharedPreferencesUtils {
    /**
     * Opened once in the constructor; it is public and not final, so callers can read it directly
     * or replace it, and every accessor below reads and writes through whatever it currently
     * holds.
     */
    public   SharedPreferences sharedpreferences;

    /**
     * Unlike the other constants, this value names the preferences file opened in the constructor
     * rather than a key inside it.
     */
    public final static String SELECTDATE="lyj";
    public final static String SELECT_GO_DATE="select_go_date";
    public final static String SELECT_GO_CITY="select_go_city";
    public final static String SELECT_ARRIVE_CITY="select_arrive_city";
    public final static String SELECT_GO_CITY_CODE="select_go_city_code";
    public final static String SELECT_ARRIVE_CITY_CODE="select_arrive_city_code";

    /**
     * The TRIAN keys form a second go city, arrive city, code and date set, stored apart from the
     * plain SELECT_GO and SELECT_ARRIVE keys, so the two sets can hold different values at the
     * same time.
     */
    public final static String SELECT_TRIANGO_CITY="select_triango_city";
    public final static String SELECT_TRIANARRIVE_CITY="select_trianarrive_city";
    public final static String SELECT_TRIANGO_CITY_CODE="select_triango_city_code";
    public final static String SELECT_TRIANARRIVE_CITY_CODE="select_trianarrive_city_code";

    public final static String SELECT_TRIANGO_DATE="select_triango_date";

    public final static String FIRSTINSTALL="firstinstall";

    public final static String NEWVERSION="version";

    public final static String LYJINFO="lyjinfo";

    public final static String BLE2="ble2";
    public final static String BLE4="ble4";

    public final static String SDK="sdk";

    public  SharedPreferencesUtils(Context mContext){
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedpreferences = mContext.getSharedPreferences(SELECTDATE, Context.MODE_PRIVATE);
    }

    public void setShareP_goDate(String strdate){
        // commit() writes the change before returning, and its success flag is dropped, so a
        // failed write is not reported to the caller; every setter below repeats this one-key
        // edit-and-commit pattern.
        sharedpreferences.edit().putString(SELECT_GO_DATE,strdate).commit();
    }
    public String getShareP_goDate(){
        // Returns an empty string rather than null when nothing has been stored, so an unset value
        // reads as ""; the other String getters follow the same rule.
        return sharedpreferences.getString(SELECT_GO_DATE,"");
    }

    public void setShareP_arrive_city(String strarrive){
        sharedpreferences.edit().putString(SELECT_ARRIVE_CITY,strarrive).commit();
    }

    public String getShareP_arrive_city(){
        return sharedpreferences.getString(SELECT_ARRIVE_CITY,"");
    }
    public void setShareP_go_city(String strgo){
        sharedpreferences.edit().putString(SELECT_GO_CITY,strgo).commit();
    }
    public String getShareP_go_city(){
        return sharedpreferences.getString(SELECT_GO_CITY,"");
    }


    public void setShareP_go_city_code(String strgo){
        sharedpreferences.edit().putString(SELECT_GO_CITY_CODE,strgo).commit();
    }
    public String getShareP_go_city_code(){
        return sharedpreferences.getString(SELECT_GO_CITY_CODE,"");
    }

    public void setShareP_arrive_city_code(String strgo){
        sharedpreferences.edit().putString(SELECT_ARRIVE_CITY_CODE,strgo).commit();
    }
    public String getShareP_arrive_city_code(){
        return sharedpreferences.getString(SELECT_ARRIVE_CITY_CODE,"");
    }

    public void setShareP_trianarrive_city(String strarrive){
        sharedpreferences.edit().putString(SELECT_TRIANARRIVE_CITY,strarrive).commit();
    }

    public String getShareP_trianarrive_city(){
        return sharedpreferences.getString(SELECT_TRIANARRIVE_CITY,"");
    }
    public void setShareP_triango_city(String strgo){
        sharedpreferences.edit().putString(SELECT_TRIANGO_CITY,strgo).commit();
    }
    public String getShareP_triango_city(){
        return sharedpreferences.getString(SELECT_TRIANGO_CITY,"");
    }


    public void setShareP_triango_city_code(String strgo){
        sharedpreferences.edit().putString(SELECT_TRIANGO_CITY_CODE,strgo).commit();
    }
    public String getShareP_triango_city_code(){
        return sharedpreferences.getString(SELECT_TRIANGO_CITY_CODE,"");
    }

    public void setShareP_trianarrive_city_code(String strgo){
        sharedpreferences.edit().putString(SELECT_TRIANARRIVE_CITY_CODE,strgo).commit();
    }
    public String getShareP_trianarrive_city_code(){
        return sharedpreferences.getString(SELECT_TRIANARRIVE_CITY_CODE,"");
    }




    public void setShareP_triangoDate(String strdate){
        sharedpreferences.edit().putString(SELECT_TRIANGO_DATE,strdate).commit();
    }
    public String getShareP_triangoDate(){
        return sharedpreferences.getString(SELECT_TRIANGO_DATE,"");
    }


    public void setShareP_firstinstall(boolean isFirst){
        sharedpreferences.edit().putBoolean(FIRSTINSTALL,isFirst).commit();
    }
    public boolean isFirstInstall(){
        // Defaults to true, so on a fresh install this reports a first install until
        // setShareP_firstinstall(false) has been stored.
        return sharedpreferences.getBoolean(FIRSTINSTALL,true);
    }


    public void setShareP_Version(String version){
        sharedpreferences.edit().putString(NEWVERSION,version).commit();
    }
    public String getShareP_Version(){
        return sharedpreferences.getString(NEWVERSION,"");
    }


    public void setShareP_lyjinfo(int info){
        // The value is stored as an int, so it must be read back with getShareP_lyjinfo; reading
        // this key as another type through SharedPreferences throws a ClassCastException.
        sharedpreferences.edit().putInt(LYJINFO,info).commit();
    }
    public int getShareP_lyjinfo(){
        // Falls back to 3 when the key has never been written.
        return sharedpreferences.getInt(LYJINFO,3);
    }


    public void setBLE2(String ble2){
        sharedpreferences.edit().putString(BLE2,ble2).commit();
    }
    public String getBLE2(){
        return sharedpreferences.getString(BLE2,"");
    }


    public void setBLE4(String ble4){
        sharedpreferences.edit().putString(BLE4,ble4).commit();
    }

    public String getBLE4(){
        return sharedpreferences.getString(BLE4,"");
    }


    public void setSDK(int sdk){
        sharedpreferences.edit().putInt(SDK,sdk).commit();
    }

    public int getSDK(){
        // Returns -1 when the key was never set, so a stored -1 cannot be told apart from an unset
        // value.
        return sharedpreferences.getInt(SDK,-1);
    }

}
