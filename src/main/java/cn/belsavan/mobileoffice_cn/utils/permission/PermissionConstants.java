/*
 * Expands an Android permission group name into the permission strings it stands for. Any other
 * string, such as a single permission, comes back alone in a one-element array.
 */
package cn.belsavan.mobileoffice_cn.utils.permission;

import android.Manifest;

/**
 * 权限组与其包含的权限
 */
public final class PermissionConstants {

    /**
     * The group arrays are returned as they are, so every caller shares the same instance; writing
     * into one changes later results.
     */
    private static final String[] GROUP_PHONE = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ANSWER_PHONE_CALLS
    };
    private static final String[] GROUP_CAMERA = {Manifest.permission.CAMERA};
    private static final String[] GROUP_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] GROUP_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private PermissionConstants() {
    }

    /**
     * 权限组名展开为其中的权限；单个权限原样返回
     */
    public static String[] getPermissions(String permission) {
        // A null argument gives an empty array rather than an exception.
        if (permission == null) {
            return new String[0];
        }
        switch (permission) {
            case Manifest.permission_group.PHONE:
                return GROUP_PHONE;
            case Manifest.permission_group.CAMERA:
                return GROUP_CAMERA;
            case Manifest.permission_group.STORAGE:
                return GROUP_STORAGE;
            case Manifest.permission_group.LOCATION:
                return GROUP_LOCATION;
            default:
                // For example, Manifest.permission.CAMERA, which is not a group name, returns
                // {CAMERA}.
                return new String[]{permission};
        }
    }
}
