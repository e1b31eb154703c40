/*
 * Stand-in for the riextensions billing purchase record.
 */
package com.taltavik.riextensions.iap;

public class IAPPurchase {
    public String productId;
    public String orderId;

    public IAPPurchase(String productId, String orderId) {
        this.productId = productId;
        this.orderId = orderId;
    }
}
