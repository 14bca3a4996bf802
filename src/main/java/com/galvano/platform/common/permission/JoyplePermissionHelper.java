/*
 * Parses permission names into RuntimePermissions arrays, then either answers at once from the
 * current grant state or leads the user through a system request, the walkthrough activity, the
 * app's settings page or an in-layout snack bar. Each of these ends by calling the callback with
 * updateStatus's verdict. A system request is kept in sPendingRequests under a fresh code until
 * OnRequestPermissionsResult takes it out, while the walkthrough and settings pages use fixed
 * codes through ActivityResultHelper. sDontAskAgain remembers refusals that the system no longer
 * explains, so updateStatus can tell a plain refusal from one that only the settings page can
 * undo. The flows chain into each other: a refused request with openView goes to the walkthrough,
 * and the walkthrough's OK asks again or opens settings.
 */
package com.galvano.platform.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.snackbar.listeners.SwipeDismissTouchListener;
import com.galvano.platform.common.permission.ui.PermissionActivity;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Android runtime permissions for the game: granted check, request, the walkthrough screen, the
 * app's settings page and a snack bar that asks for them. Permission names are one manifest name
 * or a JSON array of them. A request is answered through the host activity's
 * onRequestPermissionsResult, which JoypleActivityHelper forwards to OnRequestPermissionsResult.
 */
public class JoyplePermissionHelper {
    private static final String TAG = JoypleUtil.GetClassTagName(JoyplePermissionHelper.class);
    /**
     * These fixed codes serve ActivityResultHelper and lie below 15040, where the codes for system
     * requests start.
     */
    private static final int DETAIL_VIEW_REQUEST_CODE = 15030;
    private static final int SETTING_REQUEST_CODE = 15031;

    /**
     * Read when RequestPermission or the snack bar's button starts a request. It is false by
     * default, so by default a refusal is answered directly.
     */
    private static boolean sAutoOpenPermissionView = false;
    /**
     * Each system request takes the next code. The counter only grows, so no code repeats within
     * the process unless the int wraps.
     */
    private static int sNextRequestCode = 15040;
    /**
     * System requests still waiting for OnRequestPermissionsResult, keyed by request code; every
     * access locks on the array itself.
     */
    private static final SparseArray<PendingRequest> sPendingRequests = new SparseArray<>();
    /** Permissions refused with "don't ask again", as their last request answered. */
    private static final Set<String> sDontAskAgain = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Holds what the answer to a system request needs: the array whose statuses will be updated,
     * the walkthrough options and the caller's callback.
     */
    private static class PendingRequest {
        final RuntimePermissions[] permissions;
        final boolean enableChoice;
        final boolean openView;
        final IPermissionCallback callback;

        PendingRequest(RuntimePermissions[] permissions, boolean enableChoice, boolean openView, IPermissionCallback callback) {
            this.permissions = permissions;
            this.enableChoice = enableChoice;
            this.openView = openView;
            this.callback = callback;
        }
    }

    public static boolean IsAutoOpenPermissionView() {
        return sAutoOpenPermissionView;
    }

    /** When set, a refused request opens the walkthrough screen, which explains and asks once more. */
    public static void SetAutoOpenPermissionView(boolean enabled) {
        sAutoOpenPermissionView = enabled;
    }

    public static boolean IsPermissionGranted(Context context, String permissionNames) {
        // No callback is given to parse, so bad names just return false. The result is true only
        // when every named permission is granted.
        RuntimePermissions[] permissions = parse(permissionNames, null);
        return permissions != null && updateStatus(context, permissions) == PermissionStatus.USER_ALLOWED;
    }

    public static boolean ShouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void RequestPermission(Activity activity, String permissionNames, IPermissionCallback callback) {
        // Delegates with enableChoice false, so the permissions are not optional on the
        // walkthrough screen.
        RequestPermission(activity, permissionNames, false, callback);
    }

    /** enableChoice marks the permissions as optional on the walkthrough screen. */
    public static void RequestPermission(Activity activity, String permissionNames, boolean enableChoice, IPermissionCallback callback) {
        // When the names are bad, parse has already answered the callback with -601, and nothing
        // more is done.
        RuntimePermissions[] permissions = parse(permissionNames, callback);
        if (permissions != null) {
            // The auto-open setting is copied into the pending request here, so changing it later
            // does not affect requests already waiting.
            request(activity, permissions, enableChoice, sAutoOpenPermissionView, callback);
        }
    }

    public static void ShowApplicationDetailSetting(Activity activity, String permissionNames, IPermissionCallback callback) {
        RuntimePermissions[] permissions = parse(permissionNames, callback);
        if (permissions != null) {
            showApplicationDetailSetting(activity, permissions, callback);
        }
    }

    public static void ShowDetailPermissionView(Activity activity, String permissionNames, boolean enableChoice, IPermissionCallback callback) {
        RuntimePermissions[] permissions = parse(permissionNames, callback);
        if (permissions != null) {
            showDetailPermissionView(activity, permissions, enableChoice, callback);
        }
    }

    /** The bar shows for duration ms unless it is swiped away or its button asks for the permissions. */
    public static void ShowPermissionSnack(final Activity activity, String permissionNames, final boolean enableChoice, final long duration, final IPermissionCallback callback) {
        final RuntimePermissions[] permissions = parse(permissionNames, callback);
        if (permissions != null) {
            // The bar is added to the activity's layout, so it is built on the UI thread. Parsing,
            // and any -601 answer, still run on the caller's thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPermissionSnack(activity, permissions, enableChoice, duration, callback);
                }
            });
        }
    }

    public static void OnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest pending;
        // Getting and removing under one lock means each pending request is answered at most once.
        // A code this helper did not issue, or one already answered, finds null and is ignored.
        synchronized (sPendingRequests) {
            pending = sPendingRequests.get(requestCode);
            sPendingRequests.remove(requestCode);
        }
        if (pending == null) {
            return;
        }
        // A refusal that the system no longer explains was made with "don't ask again".
        for (int i = 0; i < grantResults.length; i++) {
            // Indexes permissions by the length of grantResults, so the two arrays must match as
            // the system delivers them; an interrupted request with empty arrays marks nothing.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                sDontAskAgain.add(permissions[i]);
            }
        }
        // Grant state is read again from the system, not from grantResults, so every permission of
        // the pending request gets its status set.
        PermissionStatus status = updateStatus(activity, pending.permissions);
        // With openView set, a refusal is not answered here: the walkthrough takes over and calls
        // the callback when it ends.
        if (status != PermissionStatus.USER_ALLOWED && pending.openView) {
            showDetailPermissionView(activity, pending.permissions, pending.enableChoice, pending.callback);
            return;
        }
        pending.callback.callback(status, pending.permissions, null);
    }

    private static void request(Activity activity, RuntimePermissions[] permissions, boolean enableChoice, boolean openView, IPermissionCallback callback) {
        // When everything is already granted, the callback is answered at once, with no system
        // dialog and no pending entry.
        if (updateStatus(activity, permissions) == PermissionStatus.USER_ALLOWED) {
            callback.callback(PermissionStatus.USER_ALLOWED, permissions, null);
            return;
        }
        int requestCode;
        synchronized (sPendingRequests) {
            // The code is taken and registered under one lock before the system is asked, so the
            // result always finds its entry.
            requestCode = sNextRequestCode++;
            sPendingRequests.put(requestCode, new PendingRequest(permissions, enableChoice, openView, callback));
        }
        // The answer returns through the activity's onRequestPermissionsResult with this code.
        ActivityCompat.requestPermissions(activity, names(permissions), requestCode);
    }

    /**
     * OK on the screen asks again, or opens the settings page when the system no longer asks;
     * closing it answers with the permissions as they are.
     */
    private static void showDetailPermissionView(final Activity activity, final RuntimePermissions[] permissions, final boolean enableChoice, final IPermissionCallback callback) {
        // Decided before the screen opens, and used after it closes to choose between asking again
        // and opening settings, even if the state changed in between.
        final boolean dontAskAgain = updateStatus(activity, permissions) == PermissionStatus.USER_DENIED_DONT_ASK_AGAIN;
        Intent intent = new Intent(activity, PermissionActivity.class);
        // The extras pass the manifest names, the optional flag and the don't-ask-again state to
        // PermissionActivity.
        intent.putExtra("permissions_name_key", names(permissions));
        intent.putExtra("permission_enable_choice", enableChoice);
        intent.putExtra("is_dont_show_permission", dontAskAgain);
        ActivityResultHelper.startActivityForResult(activity, DETAIL_VIEW_REQUEST_CODE, intent, new ActivityResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any result other than OK, or a grant made while the screen was up, answers with
                // the current state.
                if (resultCode != PermissionActivity.DETAILVIEW_RESULT_OK || updateStatus(activity, permissions) == PermissionStatus.USER_ALLOWED) {
                    answer(activity, permissions, callback);
                } else if (dontAskAgain) {
                    // The system would not show its dialog again, so only the settings page can
                    // grant.
                    showApplicationDetailSetting(activity, permissions, callback);
                } else {
                    // openView is false on this retry, so a second refusal is answered instead of
                    // opening the walkthrough again and again.
                    request(activity, permissions, enableChoice, false, callback);
                }
            }
        });
    }

    private static void showApplicationDetailSetting(final Activity activity, final RuntimePermissions[] permissions, final IPermissionCallback callback) {
        // Opens this app's own page in system settings, addressed by a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        ActivityResultHelper.startActivityForResult(activity, SETTING_REQUEST_CODE, intent, new ActivityResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // The result code is ignored because the settings page reports nothing; grant
                // state is read fresh when the user returns.
                answer(activity, permissions, callback);
            }
        });
    }

    /** Leaving by swipe or time-out answers with the permissions as they are. */
    private static void showPermissionSnack(final Activity activity, final RuntimePermissions[] permissions, final boolean enableChoice, final long duration, final IPermissionCallback callback) {
        // As with the walkthrough, don't-ask-again sets both the button text and whether the
        // button opens settings or makes a request.
        final boolean dontAskAgain = updateStatus(activity, permissions) == PermissionStatus.USER_DENIED_DONT_ASK_AGAIN;
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Inflated with content as the parent for layout parameters but not attached (false);
        // addView attaches it at the end.
        final View snack = activity.getLayoutInflater().inflate(JR.layout("joyple_permission_snack"), content, false);
        ((TextView) snack.findViewById(JR.id("txt_permission_snack"))).setText(LanguageDataAdapter.GetInstance().getLocalizeString("permission_snack_desc"));
        Button button = (Button) snack.findViewById(JR.id("btn_permission_snack"));
        button.setText(LanguageDataAdapter.GetInstance().getLocalizeString(dontAskAgain ? "permission_setting" : "permission_confirm"));

        // The time-out runs on the main looper, the same thread that adds and removes the view.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                // The parent check makes closing happen only once. After the button or an earlier
                // close has removed the bar, a late run does nothing, so the callback is not
                // answered twice.
                if (snack.getParent() != null) {
                    content.removeView(snack);
                    answer(activity, permissions, callback);
                }
            }
        };
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time-out is cancelled and the bar removed before the next step, so close
                // cannot also answer; the request or settings flow answers instead.
                handler.removeCallbacks(close);
                content.removeView(snack);
                if (dontAskAgain) {
                    showApplicationDetailSetting(activity, permissions, callback);
                } else {
                    // Uses the auto-open setting as it stands at the moment of the click.
                    request(activity, permissions, enableChoice, sAutoOpenPermissionView, callback);
                }
            }
        });
        snack.setOnTouchListener(new SwipeDismissTouchListener(snack, null, new SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public void pauseTimer(boolean paused) {
                // A touch stops the countdown; on release it starts again with the full duration,
                // not the time that was left. Example: with duration 3000, a touch at 2500 ms
                // followed by release gives the bar another 3000 ms.
                handler.removeCallbacks(close);
                if (!paused) {
                    handler.postDelayed(close, duration);
                }
            }

            @Override
            public boolean canDismiss(Object token) {
                return true;
            }

            @Override
            public void onDismiss(View view, Object token) {
                // A swipe closes through the same runnable, so the parent check still prevents a
                // second answer.
                handler.removeCallbacks(close);
                close.run();
            }
        }));
        content.addView(snack);
        // The countdown starts only after the bar is attached.
        handler.postDelayed(close, duration);
    }

    private static void answer(Context context, RuntimePermissions[] permissions, IPermissionCallback callback) {
        // The exception is null because these answers report state, not a failure, even when every
        // permission is refused.
        callback.callback(updateStatus(context, permissions), permissions, null);
    }

    /** Sets each permission's status and answers the strongest refusal among them. */
    private static PermissionStatus updateStatus(Context context, RuntimePermissions[] permissions) {
        // Starts at the weakest answer and rises by ordinal to the strongest refusal: allowed,
        // denied, then denied-don't-ask-again. Example: one granted and one plainly refused
        // permission give USER_DENIED; an empty array gives USER_ALLOWED.
        PermissionStatus result = PermissionStatus.USER_ALLOWED;
        for (RuntimePermissions permission : permissions) {
            String name = permission.getPermissionName();
            if (ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED) {
                // A grant clears an old don't-ask-again mark, for example after the user enabled
                // the permission in settings.
                sDontAskAgain.remove(name);
                permission.status = PermissionStatus.USER_ALLOWED;
            } else {
                // The status is written into the caller's objects, so the arrays that reach the
                // callbacks carry each permission's own status.
                permission.status = sDontAskAgain.contains(name) ? PermissionStatus.USER_DENIED_DONT_ASK_AGAIN : PermissionStatus.USER_DENIED;
            }
            if (permission.status.ordinal() > result.ordinal()) {
                result = permission.status;
            }
        }
        return result;
    }

    /** Null when there is no name or the JSON is broken; the callback, if any, then gets -601. */
    private static RuntimePermissions[] parse(String permissionNames, IPermissionCallback callback) {
        try {
            // A null or empty string is raised as the same exception as broken JSON, so both get
            // the -601 answer.
            if (TextUtils.isEmpty(permissionNames)) {
                throw new JSONException("no permission name");
            }
            // Text that begins with '[' after trimming is read as a JSON array; anything else is
            // taken as one name. Example: "android.permission.CAMERA" becomes a one-element array,
            // while "[]" parses but is rejected below.
            JSONArray names = permissionNames.trim().startsWith("[") ? new JSONArray(permissionNames) : new JSONArray().put(permissionNames);
            if (names.length() == 0) {
                throw new JSONException("no permission name");
            }
            RuntimePermissions[] permissions = new RuntimePermissions[names.length()];
            for (int i = 0; i < names.length(); i++) {
                // Names outside the known list become ETC entries; no name is checked against the
                // manifest.
                permissions[i] = RuntimePermissions.getRuntimePermissions(names.getString(i));
            }
            return permissions;
        } catch (JSONException e) {
            JoypleLogger.e(TAG + "permission names %s : %s", permissionNames, e.getMessage());
            if (callback != null) {
                // The answer has status USER_DENIED and an empty permission array, not null.
                callback.callback(PermissionStatus.USER_DENIED, new RuntimePermissions[0], new JoyplePermissionException(-601, "Invalid permission names : " + permissionNames));
            }
            // Null tells each public caller to stop; if a callback was given, it has already been
            // answered.
            return null;
        }
    }

    private static String[] names(RuntimePermissions[] permissions) {
        // Manifest names in array order, as requestPermissions and the walkthrough intent take
        // them.
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            names[i] = permissions[i].getPermissionName();
        }
        return names;
    }
}
