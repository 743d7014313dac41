/*
 * Wraps the AMap location client in static state. initGpsLocation reads the API key from manifest
 * meta-data, creates the client with a 5 s interval and address lookup, and registers the listener
 * owned by the singleton. Each fix with non-zero coordinates overwrites the cached coordinates and
 * address fields, sets _hasGotPosition, and pushes getLocationValue() to AMapHelper.
 * destroyGaoDeLocation drops the client and allows a new init, but the cached position and
 * _hasGotPosition stay.
 */
package com.pridarel.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pridarel.utils.GpsUtil;

public class AMapUtils {
    private static String TAG = "AMapUtils";

    /**
     * The instance exists only to own mLocationOption and mLocationListener; all other state is
     * static.
     */
    private static AMapUtils sInstance;

    private static AMapLocationClient mLocationClient;
    private static Context mCtx;
    private AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

    //位置信息
    private static double latitude,longitude;
    private static String  country = "",province=""
            ,city="",district="",citycode="",adcode="";
    private static boolean hasInited = false;
    private static boolean _hasGotPosition = false;
    public static boolean getHasInited() {return hasInited;}
    public static boolean hasGotPosition() { return _hasGotPosition;}


    /**
     * Created lazily, without synchronization.
     */
    public static AMapUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AMapUtils();
        }
        return sInstance;
    }

    /**
     * Does nothing before init or after destroy.
     */
    public static void disableLocationService() {
        Log.i(TAG, "disableLocationService");
        if (mLocationClient != null)
            mLocationClient.stopLocation();
    }
    public static void enableLocationService() {
        Log.i(TAG, "enableLocationService");
        if (mLocationClient != null)
            mLocationClient.startLocation();
    }

    /**
     * Before any fix, the coordinates print as 0.0 values and the address strings are empty. %f
     * prints six decimals, and the string fields are inserted without escaping.
     */
    public static String getLocationValue() {
        return (String.format("{\"enable\":%b, \"latitude\":%f, \"longitude\":%f," +
                " \"country\":\"%s\", \"province\":\"%s\", \"city\":\"%s\"," +
                " \"district\":\"%s\",\"citycode\":\"%s\",\"adcode\":\"%s\"}",
                GpsUtil.isOpen(mCtx),latitude, longitude, country, province, city, district,citycode,adcode));
    }

    /**
     * A zero latitude or longitude is treated as no fix and dropped, so _hasGotPosition is set
     * only by a fix with both coordinates non-zero.
     */
    private void updateLocation(AMapLocation amapLocation) {
        if ((Double.compare(amapLocation.getLatitude(), 0.0d) == 0) || (Double
                .compare(amapLocation.getLongitude(), 0.0d) == 0)) {
            return;
        }

        latitude = amapLocation.getLatitude();
        longitude = amapLocation.getLongitude();
        country = amapLocation.getCountry();
        province = amapLocation.getProvince();
        city = amapLocation.getCity();
        district = amapLocation.getDistrict();
        citycode = amapLocation.getCityCode();
        adcode = amapLocation.getAdCode();
        _hasGotPosition = true;

        AMapHelper.handleOnPositionChangeNotify(getLocationValue());
    }

    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // An error is logged, but the location still goes to updateLocation, which keeps it
            // only if both coordinates are non-zero.
            if (aMapLocation.getErrorCode() != 0) {
                Log.e(TAG, String.format("location error code : %d, error info : %s",
                        aMapLocation.getErrorCode(), aMapLocation.getErrorInfo()));
            }
            updateLocation(aMapLocation);
        }
    };

    /**
     * Returns null when the package lookup fails or the key is absent.
     */
    private static String getMetaData(Context ctx, String key) {
        String str = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            str = applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void initGpsLocation(Context context) {
        // Repeat calls are ignored until destroyGaoDeLocation resets hasInited.
        if (hasInited) {
            Log.i(TAG, "高德SDK已初始化！");
            return;
        }
        // mCtx is set even when the key check below fails, so getLocationValue can still query the
        // GPS state.
        mCtx = context;

        String gaodeKey = getMetaData(mCtx, "com.amap.api.v2.apikey");
        Log.i(TAG,"initGpsLocation: gaodeKey:"+gaodeKey);
        // The "need config" placeholder counts as missing. hasInited stays false, so a later call
        // tries again.
        if (TextUtils.isEmpty(gaodeKey) || gaodeKey.equals("need config")) {
            Log.e(TAG,"Can't provide gps info because the metadata com.amap.api.v2.apikey is not configured!");
            return;
        }
        try {
            mLocationClient = new AMapLocationClient(mCtx);
            getInstance().mLocationOption.setInterval(5000);
            getInstance().mLocationOption.setNeedAddress(true);
            mLocationClient.setLocationOption(getInstance().mLocationOption);
            mLocationClient.setLocationListener(getInstance().mLocationListener);
            // hasInited is set only after the client is fully configured. An exception leaves it
            // false, even if mLocationClient was already assigned.
            hasInited = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void destroyGaoDeLocation() {
        if (mLocationClient != null) {
            // Releases the client; the next initGpsLocation creates a new one.
            mLocationClient.onDestroy();
            mLocationClient = null;
            hasInited = false;
        }
    }
}
