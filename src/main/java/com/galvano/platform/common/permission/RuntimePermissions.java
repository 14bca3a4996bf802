package com.galvano.platform.common.permission;

/**
 * One Android runtime permission by its manifest name, with the group it belongs to and the
 * status it had when a request answered.
 */
public class RuntimePermissions {

    /** The permissions the SDK explains on its own screens; any other one is ETC. */
    public enum Permission {
        WRITE_EXTERNAL_STORAGE("STORAGE"),
        READ_EXTERNAL_STORAGE("STORAGE"),
        READ_PHONE_STATE("PHONE"),
        RECEIVE_SMS("SMS"),
        ETC(null);

        private final String groupName;

        Permission(String groupName) {
            this.groupName = groupName;
        }
    }

    private final String permissionName;
    private final Permission permission;
    PermissionStatus status = PermissionStatus.USER_DENIED;

    private RuntimePermissions(String permissionName, Permission permission) {
        this.permissionName = permissionName;
        this.permission = permission;
    }

    /** "android.permission.READ_PHONE_STATE" → READ_PHONE_STATE; an unknown name → ETC. */
    public static RuntimePermissions getRuntimePermissions(String permissionName) {
        Permission permission = Permission.ETC;
        for (Permission p : Permission.values()) {
            if (p != Permission.ETC && permissionName.equals("android.permission." + p.name())) {
                permission = p;
            }
        }
        return new RuntimePermissions(permissionName, permission);
    }

    public String getPermissionName() {
        return permissionName;
    }

    /** The group name (READ and WRITE_EXTERNAL_STORAGE are both "STORAGE"); else the name's last part. */
    public String getSimplePermissionName() {
        if (permission.groupName != null) {
            return permission.groupName;
        }
        return permissionName.substring(permissionName.lastIndexOf('.') + 1);
    }

    public Permission getPermission() {
        return permission;
    }

    public PermissionStatus getStatus() {
        return status;
    }
}
