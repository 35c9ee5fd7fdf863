/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a location client that takes its
 * fix from Android's LocationManager (the freshest last-known location of its providers; GPS
 * only in Device_Sensors mode) instead of AMap's servers. A fix is delivered on the main thread at once on
 * startLocation and then every interval until stopLocation. Coordinates are passed on as the
 * LocationManager gives them. When no provider has a fix, or location permission is missing, an
 * error fix (error code != 0, lat/lng 0) is delivered, as the SDK does.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private static boolean privacyShow, privacyContains, privacyAgree;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation fix = locate();
            if (listener != null) listener.onLocationChanged(fix);
            if (started) handler.postDelayed(this, Math.max(1000, option.getInterval()));
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShow || !privacyContains || !privacyAgree) {
            throw new Exception("privacy compliance: updatePrivacyShow/updatePrivacyAgree must be called first");
        }
        this.context = context.getApplicationContext();
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgree = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public boolean isStarted() {
        return started;
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return error(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        List<String> providers = new ArrayList<>();
        switch (option.getLocationMode()) {
            case Device_Sensors:
                providers.add(LocationManager.GPS_PROVIDER);
                break;
            default:
                providers.addAll(lm.getAllProviders());
        }
        Location best = null;
        for (String provider : providers) {
            Location l;
            try {
                l = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            if (l == null) continue;
            if (best == null || l.getTime() > best.getTime()) best = l;
        }
        if (best == null) return error(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        AMapLocation fix = new AMapLocation(best);
        if (option.isNeedAddress()) fix.setAddress(address(best));
        return fix;
    }

    private String address(Location l) {
        if (!Geocoder.isPresent()) return "";
        try {
            // This stub gets the address from the platform Geocoder in the Chinese locale and
            // joins the lines of the first result with no separator. It gives an empty string when
            // no geocoder is present or the lookup fails, whereas the real SDK gets the address
            // from AMap's own service.
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
            if (list == null || list.isEmpty()) return "";
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) sb.append(a.getAddressLine(i));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private AMapLocation error(int code) {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setErrorCode(code);
        return fix;
    }
}
