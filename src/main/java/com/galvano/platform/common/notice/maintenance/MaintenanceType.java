package com.galvano.platform.common.notice.maintenance;

/**
 * The server's joyple_check.flag: 1 the platform is under maintenance, 2 the game is.
 */
public enum MaintenanceType {
    JoypleMaintenance(1),
    GameMaintenance(2);

    private final int mServerValue;

    MaintenanceType(int serverValue) {
        mServerValue = serverValue;
    }

    /** Null for a value the server does not use. */
    public static MaintenanceType GetMaintenanceTypeByServerValue(int serverValue) {
        for (MaintenanceType type : values()) {
            if (type.mServerValue == serverValue) {
                return type;
            }
        }
        return null;
    }
}
