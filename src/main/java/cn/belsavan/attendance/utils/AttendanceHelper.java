package cn.belsavan.attendance.utils;

import android.Manifest;
import android.app.Activity;

import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.List;

public class AttendanceHelper {

    public static AMapLocationClient mlocationClient;
    public static AMapLocationClientOption mLocationOption = null;

    private static AMapLocation mCurLocal;

    public static void initLocation(Activity activity, LocationListener listener) {
        // Stop and destroy any client left from an earlier call, because onSuccess replaces the
        // static reference and stopLocation could no longer reach the old one.
        if (mlocationClient != null && mlocationClient.isStarted()) {
            mlocationClient.stopLocation();
        }
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        PermissionUtils.requestPermissions(Manifest.permission_group.LOCATION).permissionCallback(new PermissionListener() {
            @Override
            public void onSuccess() {
                // The privacy consent flags are set before the client is built, since the
                // AMapLocationClient constructor can throw; that case is caught below.
                AMapLocationClient.updatePrivacyShow(activity, true, true);
                AMapLocationClient.updatePrivacyAgree(activity, true);
                try {
                    mlocationClient = new AMapLocationClient(activity);
                } catch (Exception e) {
                    // On failure the field stays null and the listener
                    // gets no callback.
                    Log.e("location Error", e.toString());
                    return;
                }
                //初始化定位参数
                mLocationOption = new AMapLocationClientOption();
                //设置返回地址信息
                mLocationOption.setNeedAddress(true);
                //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                //设置定位间隔,单位毫秒
                mLocationOption.setInterval(5000);
                //设置不模拟位置
                mLocationOption.setMockEnable(false);
                //设置联网超时20000ms
                mLocationOption.setHttpTimeOut(20000);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                // 设置定位监听
                mlocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {

                        // Null and failed fixes are dropped, so mCurLocal always holds the last
                        // valid location.
                        if (location != null && location.getErrorCode() == 0) {
                            mCurLocal = location;
                            listener.localChange(location);
                        }
                    }
                });
                mlocationClient.startLocation();
            }

            @Override
            public void onFailed(List<String> list) {
                // The listener decides whether the app details settings page is opened after a
                // denial.
                if (listener.onFailed()) {
                    PermissionUtils.gotoAppDetail(activity, "打卡失败,定位");
                }
            }
        }).preparePermissions();
    }

    public static void stopLocation() {
        if (mlocationClient != null && mlocationClient.isStarted()) {
            mlocationClient.stopLocation();
        }
    }

    /**
     * Callbacks for initLocation: localChange gets every valid fix, and onFailed returns true
     * to send the user to the app settings.
     */
    public interface LocationListener {
        void localChange(AMapLocation location);

        boolean onFailed();
    }
}
