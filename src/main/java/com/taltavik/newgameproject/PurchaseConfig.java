package com.taltavik.newgameproject;

/**
 * Request code of the purchase flow, by which GameManager.onActivityResult tells a purchase
 * result from the sign-in result (PlatformService.signInRequestCode).
 */
public class PurchaseConfig {
    public static final int purchaseRequestCode = 10001;
}
