package com.galvano.platform.common.permission;

/**
 * Answer of a permission request: the overall status, each permission with its own status, and
 * an exception when the request could not be made (the status and list are then still set).
 */
public interface IPermissionCallback {
    void callback(PermissionStatus permissionStatus, RuntimePermissions[] permissionList, JoyplePermissionException e);
}
