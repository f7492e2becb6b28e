/*
 * Singleton facade over SharedPreferencesUtils that stores user and state values under fixed keys:
 * gender, ids, current page, a date string and an ad flag. Each public getter reads through a
 * typed private helper whose default is null for strings and 0 for ints. Each setter goes through
 * setValue, which picks the typed put call from the runtime class of the boxed value. Every read
 * and write fetches the application context from App.getInstance() at the moment of the call.
 */
package com.valdania.pedometer.goquan.utils;

import com.valdania.pedometer.goquan.App;

/**
 * 个人信息数据
 */
public class PreferenceData {

    /**
     * Each getter and setter pair shares one of these keys, so changing a key string makes values
     * saved under the old key unreachable.
     */
    private static final String GENDER = "GENDER"; //用户信息gender;
    private static final String UNIONID = "UNIONID"; //用户信息unionid;
    private static final String UID = "UID"; //用户信息uid;
    private static final String ADSHOW = "1"; //广告显示;
    private static final String CID = "CID";
    private static final String NOTIFYID = "NOTIFYID";
    private static final String CURPAGE = "CURPAGE"; //当前页;
    private static final String CURDATE = "CURDATE";

    /**
     * Created lazily on the first getInstance call. The instance holds no data of its own, since
     * every value lives in preferences.
     */
    private static PreferenceData mInstance = null;

    /**
     * Checks for null once without the lock and again inside it, so concurrent first calls
     * construct at most one instance.
     */
    public static PreferenceData getInstance() {
        if (mInstance == null) {
            synchronized (PreferenceData.class) {
                if (mInstance == null) {
                    mInstance = new PreferenceData();
                }
            }
        }
        return mInstance;
    }

    private PreferenceData() {
    }

    private String getStringValue(String key) {
        return getStringValue(key, null);
    }

    /**
     * A missing key yields defValue. The one-argument form passes null, so the string getters
     * return null for values that were never set.
     */
    private String getStringValue(String key, String defValue) {
        return SharedPreferencesUtils.getString(App.getInstance().getApplicationContext(), key, defValue);
    }

    /**
     * Unset int keys read as 0, so getCid and getCurpage cannot tell a stored 0 from a value that
     * was never saved.
     */
    private int getIntValue(String key) {
        return getIntValue(key, 0);
    }

    private int getIntValue(String key, int defValue) {
        return SharedPreferencesUtils.getInt(App.getInstance().getApplicationContext(), key, defValue);
    }

    private long getLongValue(String key) {
        return getLongValue(key, 0);
    }

    private long getLongValue(String key, int defValue) {
        return SharedPreferencesUtils.getLong(App.getInstance().getApplicationContext(), key, defValue);
    }

    private boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    private boolean getBooleanValue(String key, boolean defValue) {
        return SharedPreferencesUtils
                .getBoolean(App.getInstance().getApplicationContext(), key, defValue);
    }

    /**
     * Dispatches on the runtime type of the value, and int arguments from the setters are
     * autoboxed to Integer and reach putInt. A null, or any type other than Boolean, Float,
     * Integer, Long or String, matches no branch and writes nothing. Passing null to a String
     * setter therefore leaves the old stored value in place.
     */
    private void setValue(String key, Object value) {
        if (value instanceof Boolean) {
            SharedPreferencesUtils.putBoolean(App.getInstance().getApplicationContext(), key,
                    ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            SharedPreferencesUtils.putFloat(App.getInstance().getApplicationContext(), key,
                    ((Float) value).floatValue());
        } else if (value instanceof Integer) {
            SharedPreferencesUtils.putInt(App.getInstance().getApplicationContext(), key,
                    ((Integer) value).intValue());
        } else if (value instanceof Long) {
            SharedPreferencesUtils.putLong(App.getInstance().getApplicationContext(), key,
                    ((Long) value).longValue());
        } else if (value instanceof String) {
            SharedPreferencesUtils.putString(App.getInstance().getApplicationContext(), key,
                    (String) value);
        }

    }
    public int getCurpage() {
        return getIntValue(CURPAGE);
    }

    public void setCurpage(int curpage) {
        setValue(CURPAGE, curpage);
    }
    public int getCid() {
        return getIntValue(CID);
    }

    public void setCid(int cid) {
        setValue(CID, cid);
    }
    public String getUnionid() {
        return getStringValue(UNIONID);
    }

    public void setUnionid(String unionid) {
        setValue(UNIONID, unionid);
    }
    public String getUid() {
        return getStringValue(UID);
    }

    public void setUid(String uid) {
        setValue(UID, uid);
    }
    public String getAdshow() {
        return getStringValue(ADSHOW);
    }

    public void setAdshow(String value) {
        setValue(ADSHOW, value);
    }
    public String getGender() {
        return getStringValue(GENDER);
    }

    public void setGender(String gender) {
        setValue(GENDER, gender);
    }
    public String getNotifyid() {
        return getStringValue(NOTIFYID);
    }

    public void setNotifyid(String notifyid) {
        setValue(NOTIFYID, notifyid);
    }
    public String getCURDATE() {
        return getStringValue(CURDATE);
    }

    public void setCURDATE(String curdate) {
        setValue(CURDATE, curdate);
    }
}
