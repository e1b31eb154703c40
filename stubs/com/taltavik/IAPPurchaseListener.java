/*
 * Stand-in for the billing purchase callback of IAPManager.
 */
package com.taltavik;

public interface IAPPurchaseListener {
    void onPurchased(String productId);
}
