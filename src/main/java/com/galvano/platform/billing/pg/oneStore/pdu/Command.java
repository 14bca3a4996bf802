package com.galvano.platform.billing.pg.oneStore.pdu;

/**
 * The command methods of the ONE store IAP plugin. The method name sent is the constant's name.
 */
public enum Command {
    request_product_info,
    request_purchase_history,
    change_product_properties,
    check_purchasability;

    public String method() {
        return name();
    }
}
