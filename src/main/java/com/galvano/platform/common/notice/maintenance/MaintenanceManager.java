/*
 * Front end for maintenance checks. It asks the repository to fetch the current maintenance
 * notice, answers queries against the cached copy, and can show that notice as a dialog.
 * requestMaintenanceInfo must succeed before the is... checks or showMaintenanceInfoDialog can see
 * any data. Until then, or when the server reports no notice, getMaintenanceInfo returns null: all
 * three checks return false and the dialog call reports success without showing anything. The
 * single instance is created lazily and connects the repository to the network data source and the
 * thread manager.
 */
package com.galvano.platform.common.notice.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MaintenanceManager {
    private static final String DEFAULT_PROTOCOL = "http";
    private static final String PROTOCOL_DELIMITER = "://";

    private static MaintenanceManager INSTANCE = null;
    private MaintenanceRepository mMaintenanceRepository;

    private MaintenanceManager(MaintenanceRepository repository) {
        mMaintenanceRepository = repository;
    }

    public static MaintenanceManager GetInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceManager(MaintenanceRepository.GetInstance(MaintenanceNetworkDataSource.GetInstance(JoypleThreadManager.GetInstance())));
        }
        return INSTANCE;
    }

    private void openWebViewer(String url, Activity activity) {
        String uri = url;

        if (url.contains(PROTOCOL_DELIMITER) == false) {
            uri = DEFAULT_PROTOCOL + PROTOCOL_DELIMITER + url;
        }

        try {
            // Any exception from startActivity, such as no app handling the intent, is caught and
            // dropped.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
        catch (Exception e) {
        }
    }

    private void showMaintenanceDialog(final Activity activity, final MaintenanceInfo maintenanceInfo, final IJoypleResultCallback<Void> callback) {
        String contents = maintenanceInfo.getContent();

        StringBuilder timeStrBuilder = new StringBuilder();
        // The sub-content shows the window as "start ~ end", each side formatted by
        // timeStampToDate.
        timeStrBuilder.append(timeStampToDate(maintenanceInfo.getStartDate()));
        timeStrBuilder.append(" ~ ");
        timeStrBuilder.append(timeStampToDate(maintenanceInfo.getEndDate()));

        // With cancel disabled, the paths that report success to callback are the confirm button
        // and the back-key listener below.
        JoypleDialog.Builder builder = new JoypleDialog.Builder(activity)
                .setTitle(maintenanceInfo.getTitle())
                .setCancelable(false)
                .setMainContent(contents + "")
                .setSubContent(timeStrBuilder.toString())
                .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("permission_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                            dialogInterface.dismiss();
                        }
                    }
                );

        // The detail button is added only when a URL is present. Its listener opens the link but
        // neither dismisses the dialog nor calls back, so the user can still confirm afterwards.
        if (maintenanceInfo.getUrl().isEmpty() == false) {
            builder.setNegativeButton(LanguageDataAdapter.GetInstance().getLocalizeString("permission_detail"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openWebViewer(maintenanceInfo.getUrl(), activity);
                }
            }).setNegativeButtonBackGroundToLight();
        }

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key counts as a confirmation. Returning false leaves the key event to
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                    dialog.dismiss();
                }
                return false;
            }
        };

        JoypleDialog alertDialog = builder.create();
        alertDialog.setOnKeyListener(keyListener);
        alertDialog.show();
    }

    private String timeStampToDate(long timeStamp) {
        // Server times are seconds and Date expects milliseconds; for example, 60 becomes 60000
        // ms, one minute after the epoch.
        Date date = new Date(timeStamp * 1000);
        SimpleDateFormat sdf;
        // Both branches use the same "MM.dd a h:mm" pattern. Only the locale differs, which
        // changes the AM/PM marker text; the device's default time zone applies.
        if (JoypleGameInfoManager.GetInstance().isKorea())
            sdf = new SimpleDateFormat("MM.dd a h:mm", Locale.KOREA);
        else
            sdf = new SimpleDateFormat("MM.dd a h:mm", Locale.US);

        return sdf.format(date);
    }

    public MaintenanceInfo getMaintenanceInfo() {
        return mMaintenanceRepository.getMaintenanceInfo();
    }

    public boolean isGameMaintenance() {
        MaintenanceInfo maintenanceInfo = getMaintenanceInfo();
        if (maintenanceInfo == null) {
            return false;
        }

        // Only the type is compared. The time window, platform code and bypass users are not
        // consulted.
        if (!maintenanceInfo.getMaintenanceType().equals(MaintenanceType.GameMaintenance)) {
            return false;
        }

        return true;
    }

    public boolean isJoypleMaintenance() {
        MaintenanceInfo maintenanceInfo = getMaintenanceInfo();
        if (maintenanceInfo == null) {
            return false;
        }

        // Same rule as isGameMaintenance, checking for the other type.
        if (!maintenanceInfo.getMaintenanceType().equals(MaintenanceType.JoypleMaintenance)) {
            return false;
        }

        return true;
    }

    public boolean isMaintenancedMarket(Market market) {
        MaintenanceInfo maintenanceInfo = getMaintenanceInfo();
        if (maintenanceInfo == null) {
            return false;
        }

        int platformCode = maintenanceInfo.getPlatformCode();

        // Platform code 0 means every market, so the market argument is not consulted.
        if (platformCode == 0) {
            JoypleLogger.d("Being Service Maintenance on All Market");
            return true;
        }

        // A code that Market.ValueOf cannot map counts as no maintenance. Otherwise the mapped
        // market must equal the argument; a code for a different market returns false.
        Market maintenanceMarket = Market.ValueOf(platformCode);
        if (maintenanceMarket == null) {
            return false;
        }

        if (maintenanceMarket.equals(market) == false) {
            return false;
        }

        JoypleLogger.d("Being Service Maintenance on " + market.name() + " Market");

        return true;
    }

    /**
     * The result is passed through unchanged. A success also replaces the repository cache, with
     * null when the server has no notice.
     */
    public void requestMaintenanceInfo(Context context, final IJoypleResultCallback<MaintenanceInfo> callback) {
        if (context == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "CONTEXT_NULL"));
            return;
        }

        mMaintenanceRepository.requestMaintenanceInfo(
                JoypleGameInfoManager.GetInstance().getGameCode(),
                JoypleGameInfoManager.GetInstance().getJoypleLanguage(),
                DeviceUtilsManager.getMcc(context),

                new IJoypleResultCallback<MaintenanceInfo>() {
                    @Override
                    public void onResult(JoypleResult<MaintenanceInfo> result) {
                        if (result.isSuccess() == false) {
                            JoypleLogger.d("requestMaintenanceInfo fail");
                        }

                        callback.onResult(result);
                    }
                }
        );
    }

    public void showMaintenanceInfoDialog(Activity activity, boolean forces, IJoypleResultCallback<Void> callback) {
        if (activity == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "ACTIVTY_IS_NULL"));
            return;
        }

        final MaintenanceInfo maintenanceInfo = mMaintenanceRepository.getMaintenanceInfo();
        if (maintenanceInfo == null) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        // With forces false, the dialog appears only when the game configuration enables the
        // platform popup UI; otherwise success is reported at once without any UI. With forces
        // true, the dialog is always shown when a notice is cached.
        if (forces == false) {
            if (JoypleGameInfoManager.GetInstance().isUseMaintenanceJoyplePopUpUi()) {
                showMaintenanceDialog(activity, maintenanceInfo, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
            } else {
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        } else {
            showMaintenanceDialog(activity, maintenanceInfo, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        }
    }
}
