/*
 * Fetches maintenance info for a game code, language and country code, and answers through the
 * callback.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;

interface MaintenanceDataSource {
    void requestMaintenanceInfo(int gcode, String lan, String mcc, IJoypleResultCallback<MaintenanceInfo> callback);
}
