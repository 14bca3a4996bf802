// Stand-in for the Amazon Appstore IAP fulfilment result of a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
