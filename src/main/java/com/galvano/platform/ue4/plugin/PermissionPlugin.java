/*
 * Bridges UE4 permission checks and prompts to JoyplePermissionHelper through static methods. The
 * checks and the auto-open getter and setter return directly from the helper. RequestPermission,
 * ShowApplicationDetailSetting, ShowDetailPermissionViewByUI and ShowPermissionSnack each hand the
 * helper a callback that calls SendMessage. SendMessage turns the overall PermissionStatus, the
 * per-permission list and any JoyplePermissionException into one UE4 reply keyed by the caller's
 * callbackID.
 */
package com.galvano.platform.ue4.plugin;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.IPermissionCallback;
import com.galvano.platform.common.permission.JoyplePermissionException;
import com.galvano.platform.common.permission.JoyplePermissionHelper;
import com.galvano.platform.common.permission.PermissionStatus;
import com.galvano.platform.common.permission.RuntimePermissions;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.ue4.JoypleConfig;
import com.galvano.platform.ue4.UE4SendObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionPlugin {
    private static String TAG = JoypleUtil.GetClassTagName(PermissionPlugin.class);

    /**
     * autoOpenPermissionView status  확인
     * @return
     */
    public static boolean IsAutoOpenPermissionView() {
        JoypleLogger.v(TAG + "IsAutoOpenPermissionView ()");
        // This returns the helper's current setting synchronously and sends nothing to UE4.
        return JoyplePermissionHelper.IsAutoOpenPermissionView();
    }

    /**
     * 해당 권한에 대해 허용되어 있는지 확인
     * @param permissionsJson
     * @return
     */
    public static boolean IsPermissionGranted(String permissionsJson) {
        JoypleLogger.v(TAG + "IsPermissionGranted ( permissionsJson : %s )", permissionsJson);
        // permissionsJson reaches the helper as a raw string; its format and how several
        // permissions combine are decided there.
        return JoyplePermissionHelper.IsPermissionGranted(JoypleConfig.UEGameActivity, permissionsJson);
    }

    public static void RequestPermission(String permissionName, boolean enableChoice, final String callbackID) {
        JoypleLogger.v(TAG + "RequestPermission ( permissionName : %s, enableChoiceStr : %s, callbackID : %s )", permissionName, enableChoice, callbackID);

        JoyplePermissionHelper.RequestPermission(JoypleConfig.UEGameActivity, permissionName, enableChoice, new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus permissionStatus, RuntimePermissions[] permissionList, JoyplePermissionException e) {
                String funcName = "RequestPermission";
                // The funcName given here becomes the reply's method label. Each prompt method
                // supplies its own, and ShowDetailPermissionViewByUI reports
                // "ShowDetailPermissionView".
                SendMessage(funcName, callbackID, permissionStatus, permissionList, e);
            }
        });
    }

    /**
     * Response data has the form {"permissions":[{"permission_name":..., "permission_status":...},
     * ...], "permisison_status": <overall status name>}, built from the callback's arguments.
     */
    private static void SendMessage(String funcName, String callbackID, PermissionStatus permissionStatus, RuntimePermissions[] permissionList, JoyplePermissionException e) {
        JSONObject permissionData = new JSONObject();
        try {
            JSONArray permissions = new JSONArray();
            // Each entry uses the permission's simple name and the enum constant name of its own
            // status, so UE4 receives strings, not numbers.
            for (RuntimePermissions permission : permissionList) {
                JSONObject permissionJson = new JSONObject();
                permissionJson.put("permission_name", permission.getSimplePermissionName());
                permissionJson.put("permission_status", permission.getStatus().name());
                permissions.put(permissionJson);
            }

            permissionData.put("permissions", permissions);
            permissionData.put("permisison_status", permissionStatus.name());
        } catch (JSONException e1) {
            // After a JSON failure, permissionData keeps whatever was put before the failure and is still
            // sent as responseData.
            JoypleLogger.d(TAG + "JSONException = %s", e1.getMessage());
        }

        // Status is 1 only when no exception came back. A non-null exception gives 0 and fills
        // errorCode and errorMessage, which otherwise stay null.
        int status = 0;
        Integer errorCode = null;
        String errorMessage = null;
        if (e != null) {
            errorCode = e.getErrorCode();
            errorMessage = e.getErrorMessage();
        } else {
            status = 1;
        }

        // Response data is attached in both cases, so UE4 receives the permission list even when
        // the request failed.
        UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackID, status)
                .methodName(funcName)
                .responseData(permissionData)
                .errorCode(errorCode)
                .errorMessage(errorMessage)
                .logTag(TAG);
        builder.build().SendUE4Message();

    }

    /**
     * 요청한 권한이 허용되지 않은 경우 PermissionView 호출 설정
     * @param enabled
     */
    public static void SetAutoOpenPermissionView(boolean enabled) {
        JoypleLogger.v(TAG + "SetAutoOpenPermissionView ( enabled : %s )", enabled);
        JoyplePermissionHelper.SetAutoOpenPermissionView(enabled);
    }

    /**
     * 권한 요청 사유 안내가 필요한지 확인
     * @param permission
     * @return
     */
    public static boolean ShouldShowRequestPermissionRationale(String permission) {
        // The helper's answer is returned directly, and this check sends no reply message.
        JoypleLogger.v(TAG + "IsPermissionGranted ( permission : %s )", permission);
        return JoyplePermissionHelper.ShouldShowRequestPermissionRationale(JoypleConfig.UEGameActivity, permission);
    }

    public static void ShowApplicationDetailSetting(String permission, final String callbackID) {
        JoypleLogger.v(TAG + "ShowApplicationDetailSetting ( permission : %s, callbackID : %s )", permission, callbackID);

        JoyplePermissionHelper.ShowApplicationDetailSetting(JoypleConfig.UEGameActivity, permission, new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus permissionStatus, RuntimePermissions[] permissionList, JoyplePermissionException e) {
                String funcName = "ShowApplicationDetailSetting";
                SendMessage(funcName, callbackID, permissionStatus, permissionList, e);
            }
        });
    }

    public static void ShowDetailPermissionViewByUI(String permissionName, boolean enableChoice, final String callbackID) {
        JoypleLogger.v(TAG + "ShowDetailPermissionView ( permissionName : %s, enableChoiceStr : %s, callbackID : %s )", permissionName, enableChoice, callbackID);

        JoyplePermissionHelper.ShowDetailPermissionView(JoypleConfig.UEGameActivity, permissionName, enableChoice, new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus permissionStatus, RuntimePermissions[] permissionList, JoyplePermissionException e) {
                String funcName = "ShowDetailPermissionView";
                SendMessage(funcName, callbackID, permissionStatus, permissionList, e);
            }
        });
    }

    /**
     * show snack bar request permission
     * @param permission
     * @param callbackID
     */
    public static void ShowPermissionSnack(String permission, boolean enableChoice, final String callbackID) {
        JoypleLogger.v(TAG + "ShowPermissionSnack ( permission : %s, enableChoiceStr : %s, callbackID : %s )", permission, enableChoice, callbackID);

        // The fixed 2000L value goes to the helper along with the permission and enableChoice. The
        // result flows through SendMessage like the other prompts.
        JoyplePermissionHelper.ShowPermissionSnack(JoypleConfig.UEGameActivity, permission,  enableChoice, 2000L, new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus permissionStatus, RuntimePermissions[] permissionList, JoyplePermissionException e) {
                String funcName = "ShowPermissionSnack";
                SendMessage(funcName, callbackID, permissionStatus, permissionList, e);
            }
        });
    }
}
