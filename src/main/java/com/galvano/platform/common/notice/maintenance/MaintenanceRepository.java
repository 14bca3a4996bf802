/*
 * Wraps a data source and keeps the last successful result in memory, so MaintenanceManager can
 * read maintenance info synchronously after a request. A failure leaves the previous cache in
 * place, while a success with null content clears it. The single instance keeps the first source
 * it was given.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

class MaintenanceRepository implements MaintenanceDataSource {
    private MaintenanceDataSource mMaintenanceRemoteDataSource;
    private MaintenanceInfo mCachedMaintenanceInfo;

    private static MaintenanceRepository INSTANCE = null;

    private MaintenanceRepository(MaintenanceDataSource source) {
        mMaintenanceRemoteDataSource = source;
    }

    public static MaintenanceRepository GetInstance(MaintenanceDataSource source) {
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceRepository(source);
        }
        return INSTANCE;
    }

    private void refreshCache(MaintenanceInfo info) {
        mCachedMaintenanceInfo = info;
    }

    public MaintenanceInfo getMaintenanceInfo() {
        return mCachedMaintenanceInfo;
    }


    @Override
    public void requestMaintenanceInfo(int gcode, String lan, String mcc, final IJoypleResultCallback<MaintenanceInfo> callback) {
        mMaintenanceRemoteDataSource.requestMaintenanceInfo(gcode, lan, mcc, new IJoypleResultCallback<MaintenanceInfo>() {
            @Override
            public void onResult(JoypleResult<MaintenanceInfo> result) {
                if (result.isSuccess()) {
                    // The cache is updated before the caller's callback runs, so
                    // getMaintenanceInfo already returns the new value inside that callback.
                    refreshCache(result.getContent());
                }
                callback.onResult(result);
            }
        });
    }
}
