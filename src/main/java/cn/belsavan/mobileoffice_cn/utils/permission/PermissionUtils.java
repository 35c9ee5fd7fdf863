/*
 * Fluent runtime-permission helper. requestPermissions expands permission groups through
 * PermissionConstants and keeps only permissions this app's manifest declares; permissionCallback
 * sets the listener; preparePermissions sorts them into granted and to-request. If nothing is
 * missing, it reports at once. Otherwise it launches PermissionActivity in a new task. That
 * activity finds the pending request through the static sInstance, asks the system, and sends the
 * result back through onRequestPermissionsResult, getPermissionsStatus and requestCallback. The
 * VPN path (requestVPN, vpnCallback, prepareVpn) reuses the same activity with type VPN and
 * reports through vpn_prepare. Because each constructor overwrites sInstance, activity results
 * reach only the most recently built helper. Static helpers also cover the app settings screen,
 * all-files access and unknown-source installs.
 */
package cn.belsavan.mobileoffice_cn.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.SdkVerCheckUtils;
import cn.belsavan.vpn.EVpnException;
import cn.belsavan.vpn.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionUtils {

    /**
     * Serializable so it can travel as the "type" extra that PermissionActivity reads back.
     */
    private enum  PermissionType implements Serializable {
        VPN, Dangerous;
    }

    /**
     * Request code passed to startActivityForResult for the all-files settings screen. The calling
     * activity matches it in its own onActivityResult.
     */
    public static final int ALL_FILE_REQ   =  2296;

    /**
     * Read once, when the class loads, from the manifest's requested permissions through
     * MoaApplication, so that instance must already exist by then.
     */
    private static final List<String> PERMISSIONS = getPermissions();
    private Set<String> mPermissions;
    private PermissionListener mCallback;
    private PermissionType mType;
    private PermissionVPNListener mVPNCallback;
    private List<String> mPermissionsGranted;
    private List<String> mPermissionsDenied;
    private List<String> mPermissionsDeniedForever;
    private List<String> mPermissionsRequest;
    /**
     * Used only by requestVPN. mPermissions and the lists stay null on this path, and mType is
     * VPN.
     */
    private PermissionUtils() {
        mType = PermissionType.VPN;
        sInstance = this;
    }

    /**
     * Outcome of the VPN preparation; requestCallback turns it into onSuccess or onFailed.
     */
    private boolean vpn_prepare;

    public static PermissionUtils requestPermissions(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * The LinkedHashSet removes duplicates and keeps request order. Permissions the manifest does
     * not declare are dropped without notice. If the set ends up empty, preparePermissions reports
     * success.
     */
    private PermissionUtils(String... permissions) {
        mPermissions = new LinkedHashSet<>();
        for (String p : permissions) {
            for (String permission : PermissionConstants.getPermissions(p)) {
                if (PERMISSIONS.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
        }
        mType = PermissionType.Dangerous;
        sInstance = this;
    }

    public static List<String> getPermissions() {
        return getPermissions(MoaApplication.getInstance().getPackageName());
    }

    /**
     * Returns an empty list when the package is not found. Otherwise it wraps the manifest's
     * requestedPermissions array.
     */
    public static List<String> getPermissions(final String packageName) {
        PackageManager pm =  MoaApplication.getInstance().getPackageManager();
        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            return Arrays.asList(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Stops at the first permission that is not granted. With no arguments it returns true.
     */
    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(String permission) {
        // Before Android M, permissions are granted at install time, so every one counts as
        // granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission( MoaApplication.getInstance(), permission)
                       == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both buttons finish the given activity: OK after opening the app's settings page, Cancel
     * after a toast. The permission text is put in front of each message.
     */
    public static void gotoAppDetail(final Activity activity, final String permission) {
        AlertDialog.Builder alertDialog  = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.remind);
        alertDialog.setMessage(permission + activity.getString(R.string.gotoAppDetail));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();  // 打开应用权限界面
                activity.finish();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(activity, permission +
                        activity.getString(R.string.permission_adjuse), Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
        alertDialog.create().show();
    }


    /**
     * Open the settings of app.
     */
    private static void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" +  MoaApplication.getInstance().getPackageName()));
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        MoaApplication.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Prompts only on Android 11 or later, and only when the app is not yet an external storage
     * manager. The result comes back to the given activity under ALL_FILE_REQ.
     */
    public static void requestAllFilePermissions(final Activity activity) {
        if (SdkVerCheckUtils.isGreaterAndroid11()) {
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle(R.string.remind);
                alertDialog.setMessage(activity.getString(R.string.gotoAllFile));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse(String.format("package:%s", activity.getApplicationContext().getPackageName())));
                            // If the per-app screen cannot be opened, the catch falls back to the
                            // general all-files access list.
                            activity.startActivityForResult(intent, ALL_FILE_REQ);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            activity.startActivityForResult(intent, ALL_FILE_REQ);
                        }
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, activity.getString(R.string.gotoAllFile_adjuse), Toast.LENGTH_SHORT).show();
                    }
                });
                alertDialog.create().show();
            }
        }
    }

    /**
     * Helper screen that exists only to host the system permission request or VPN consent for
     * sInstance, then finishes.
     */
    public static class PermissionActivity extends Activity {

        private static final int PERMISSION_REQUESTCODE = 100;
        private static final int PERMISSION_VPN_REQUESTCODE = 101;

        /**
         * Starts without a "type" extra, so onCreate returns before requesting anything.
         */
        public static void start(Context context) {
            Intent starter = new Intent(context, PermissionActivity.class);
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(starter);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Window window = getWindow();
            window.setBackgroundDrawable(null);
            // The window background is cleared, content is laid out full screen, and the task is
            // moved back, so this screen stays out of view while the system dialog is up.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            super.onCreate(savedInstanceState);
            moveTaskToBack(false);
            // Without a PermissionType extra, it returns without requesting anything.
            if (getIntent() == null || !(getIntent().getSerializableExtra("type") instanceof PermissionType)) {
                return;
            }
            PermissionType type = (PermissionType) getIntent().getSerializableExtra("type");
            switch (type) {
                case Dangerous:
                    // The pending list comes from the shared static instance. If there is none,
                    // there is nothing to ask, so the screen closes.
                    if (sInstance == null || sInstance.mPermissionsRequest == null) {
                        finish();
                        return;
                    }
                    int size = sInstance.mPermissionsRequest.size();
                    String[] array = sInstance.mPermissionsRequest.toArray(new String[size]);
                    requestPermissions(array, PERMISSION_REQUESTCODE);
                    break;
                case VPN:
                    if (sInstance == null) {
                        finish();
                        return;
                    }
                    // When this returns true, the result is reported at once. Otherwise the
                    // outcome is expected in onActivityResult with PERMISSION_VPN_REQUESTCODE.
                    if (util.getInstance().prepareVpnService(this, PERMISSION_VPN_REQUESTCODE)) {
                        sInstance.vpn_prepare = true;
                        sInstance.checkvpnStatus();
                        finish();
                    }
                    break;
            }

        }

        /**
         * The system's arrays are ignored. sInstance checks each permission again itself, and the
         * screen always finishes afterwards.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions,
                                               int[] grantResults) {
            if (sInstance != null) {
                sInstance.onRequestPermissionsResult(this);
            }
            finish();
        }

        /**
         * Only the VPN request code changes vpn_prepare; RESULT_OK means consent was given. Any
         * result closes the screen.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == PERMISSION_VPN_REQUESTCODE && sInstance != null) {
                if (resultCode == RESULT_OK) {
                    sInstance.vpn_prepare = true;
                    sInstance.checkvpnStatus();
                }else{
                    sInstance.vpn_prepare = false;
                    sInstance.checkvpnStatus();
                }
            }
            finish();
        }
    }

    /**
     * Must be called before preparePermissions, because requestCallback reads mCallback there.
     */
    public PermissionUtils permissionCallback(PermissionListener callBack) {
        mCallback = callBack;
        return this;
    }

    /**
     * The lists are recreated on each call. When nothing needs requesting, the callback runs
     * synchronously, before this method returns.
     */
    public void preparePermissions() {
        mPermissionsGranted = new ArrayList<>();
        mPermissionsRequest = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mPermissionsGranted.addAll(mPermissions);
            requestCallback();
        } else {
            for (String requestPermission : mPermissions) {
                if (isGranted(requestPermission)) {//已经授权
                    mPermissionsGranted.add(requestPermission);
                } else {//未授权
                    mPermissionsRequest.add(requestPermission);
                }
            }

            if (mPermissionsRequest.isEmpty()) {//全部授权完
                requestCallback();
            } else {//有权限没有通过，需要申请
                startPermissionActivity();
            }
        }
    }

    private void startPermissionActivity() {
        // The denied lists are created only here, before the activity starts, because only the
        // activity path fills and reads them.
        mPermissionsDenied = new ArrayList<>();
        mPermissionsDeniedForever = new ArrayList<>();
        Intent startActivity = new Intent(MoaApplication.getInstance(), PermissionActivity.class);
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity.putExtra("type",mType);
        MoaApplication.getInstance().startActivity(startActivity);
    }

    private void getPermissionsStatus(Activity activity) {
        // Each requested permission ends up either granted or denied. A denied one is also
        // recorded as denied forever when the system will no longer show a rationale for it.
        for (String permission : mPermissionsRequest) {
            if (isGranted(permission)) {
                mPermissionsGranted.add(permission);
            } else {
                mPermissionsDenied.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    //上一次弹窗如果选择了禁止，这一次shouldShowRequestPermissionRationale则返回false
                    mPermissionsDeniedForever.add(permission);
                }
            }
        }
    }

    private void onRequestPermissionsResult(Activity activity) {
        getPermissionsStatus(activity);
        requestCallback();
    }

    /**
     * Shared with PermissionActivity, which has no other way to reach the helper that started it.
     * Each constructor replaces it.
     */
    private static PermissionUtils sInstance;

    /**
     * Builds a VPN-type helper; follow it with vpnCallback and then prepareVpn.
     */
    public static PermissionUtils requestVPN(){
       return new PermissionUtils();
    }
    public PermissionUtils vpnCallback(PermissionVPNListener callBack) {
        mVPNCallback = callBack;
        return this;
    }

    /**
     * VpnService.prepare returns null when consent was already given, and then the callback fires
     * at once. An IllegalStateException is rethrown as EVpnException with the lockdown message.
     * Otherwise PermissionActivity is launched with type VPN.
     */
    public void prepareVpn() {
        vpn_prepare = false;
        Intent vpn_intent;
        try {
            vpn_intent = VpnService.prepare(MoaApplication.getInstance());
        } catch (IllegalStateException e) {
            throw new EVpnException(R.string.vpn_not_supported_during_lockdown);
        }
        if (vpn_intent != null) {
            Intent startActivity = new Intent(MoaApplication.getInstance(), PermissionActivity.class);
            startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity.putExtra("type",mType);
            MoaApplication.getInstance().startActivity(startActivity);
        } else {
            vpn_prepare = true;
            checkvpnStatus();
        }
    }

    private void checkvpnStatus() {
        requestCallback();
    }


    /**
     * Each listener fires at most once and is then cleared. onSuccess fires when nothing was
     * requested or every permission is granted. onFailed fires when something was denied. If
     * neither holds, the listener is cleared without a call.
     */
    private void requestCallback() {
        if(mCallback != null) {
            if (mPermissionsRequest.size() == 0 || mPermissions.size() ==mPermissionsGranted.size()) {
                //检测时候全部权限到位
                mCallback.onSuccess();
            } else if (!mPermissionsDenied.isEmpty() || !mPermissionsDeniedForever.isEmpty()) {
                //失败回调，返回没有授权的和永远拒绝的权限
                mPermissionsDenied.addAll(mPermissionsDeniedForever);
                // Permanently denied permissions are already in mPermissionsDenied, so after this
                // addAll they appear twice in the list passed to onFailed.
                mCallback.onFailed(mPermissionsDenied);
            }
            mCallback = null;
        }

        if (mVPNCallback != null) {
            if(vpn_prepare){
                mVPNCallback.onSuccess();
            }else{
                mVPNCallback.onFailed();
            }
            mVPNCallback = null;
        }
    }

    public interface NewApkPerListener{
        void onSuccess();
        void onFailed();
    }

    /**
     * Below Android O, and on O or later when installs are already allowed, onSuccess is called.
     * Otherwise the dialog is shown and onFailed is called right away, without waiting for the
     * user. The settings result returns to the activity under request code 10086.
     */
    public static void checkInstallNewApkPer(final Activity activity, final NewApkPerListener listener) {
        // 获取打开未知来源安装权限的Intent(含有包名的URI)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                new AlertDialog.Builder(activity).setTitle(R.string.remind)
                        .setMessage(R.string.install_not_allowed)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                            packageURI);
                                    // 启动设置界面
                                    activity.startActivityForResult(intent, 10086);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .setCancelable(true)
                        .create().show();

                listener.onFailed();
            } else {
                listener.onSuccess();
            }
        } else {
            listener.onSuccess();
        }
    }
}
