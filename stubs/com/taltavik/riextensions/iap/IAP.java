/*
 * Stand-in for the riextensions in-app billing (Google Play Billing). No store is reached: the
 * store knows only the products put into IAP.products (none unless a test adds them), nothing is
 * bought, alerts go to the stand-in dialog box.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import java.util.HashMap;

import dialog.ButtonCallback;

public class IAP {
    /** Store details by product id, as the store would report them. */
    public static final HashMap<String, IAPProduct> products = new HashMap<>();

    /** One entry per id, null for a product the store does not know. */
    public static IAPProduct[] getProducts(String[] productIds) {
        IAPProduct[] result = new IAPProduct[productIds.length];
        for (int i = 0; i < productIds.length; i++) result[i] = products.get(productIds[i]);
        return result;
    }

    public static void consume(IAPPurchase purchase) {
        IAPProduct product = products.get(purchase.productId);
        if (product != null && product.purchase == purchase) {
            product.purchase = null;
            product.receipt = null;
        }
    }

    public static void update() {
    }

    public static void showAlert(int id, String title, String message, String[] buttons, ButtonCallback callback) {
        new AndroidDialogbox(id, title, message, buttons, callback).show();
    }

    public static void showAlertDialog(int id, String title, String message, String[] buttons, ButtonCallback callback) {
        showAlert(id, title, message, buttons, callback);
    }
}
