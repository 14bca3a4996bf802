/*
 * Tracks spinner dialogs in a map keyed by activity and does every show and dismiss on that
 * activity's UI thread, so callers may use it from any thread. initialize empties the map and
 * clears the flag.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.WeakHashMap;

/**
 * Shows one spinner dialog per activity. While the SDK's own screens run (setRunJoypleUI), only
 * their calls (isJoypleUI true) show or hide it.
 */
public class JoypleLoadingManager {
    private static final class JoypleLoadingManagerHolder {
        static final JoypleLoadingManager INSTANCE = new JoypleLoadingManager();
    }

    public static JoypleLoadingManager GetInstance() {
        return JoypleLoadingManagerHolder.INSTANCE;
    }

    /**
     * With no title bar and a transparent window background, only the spinner is visible. Touches
     * outside never cancel it.
     */
    public static class JoypleLoadingDialog extends Dialog {
        JoypleLoadingDialog(Context context, boolean cancelable) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(new ProgressBar(context));
            setCancelable(cancelable);
            setCanceledOnTouchOutside(false);
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Weak keys let an activity that is gone, and its dialog, be collected even if hideProgress is
     * never called for it.
     */
    private final WeakHashMap<Activity, JoypleLoadingDialog> mDialogs = new WeakHashMap<>();
    private boolean mbRunJoypleUI = false;

    public void initialize(Context context) {
        mDialogs.clear();
        mbRunJoypleUI = false;
    }

    public void setRunJoypleUI(boolean run) {
        mbRunJoypleUI = run;
    }

    public JoypleLoadingDialog createJoypleLoadingDialog(Activity activity, boolean cancelable) {
        return new JoypleLoadingDialog(activity, cancelable);
    }

    public void showProgress(Activity activity) {
        showProgress(activity, false);
    }

    public void showProgress(final Activity activity, boolean isJoypleUI) {
        // A finishing activity gets no dialog at all.
        if (activity == null || activity.isFinishing() || (mbRunJoypleUI && !isJoypleUI)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread, so two quick calls for the same activity show
                // one dialog, because the second sees the first already showing.
                if (isLoading(activity)) {
                    return;
                }
                // The dialog shown here is never cancelable.
                JoypleLoadingDialog dialog = createJoypleLoadingDialog(activity, false);
                mDialogs.put(activity, dialog);
                dialog.show();
            }
        });
    }

    public void hideProgress(Activity activity) {
        hideProgress(activity, false);
    }

    public void hideProgress(final Activity activity, boolean isJoypleUI) {
        // Finishing activities are not skipped here, so a dialog on one can still be dismissed.
        if (activity == null || (mbRunJoypleUI && !isJoypleUI)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The entry is removed whether or not the dialog is still showing.
                JoypleLoadingDialog dialog = mDialogs.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A dialog dismissed by other code also gives false, because isShowing is checked.
     */
    public boolean isLoading(Activity activity) {
        JoypleLoadingDialog dialog = mDialogs.get(activity);
        return dialog != null && dialog.isShowing();
    }
}
