/*
 * Stand-in for the riextensions billing product details (price and title from the store; a
 * receipt and purchase only once bought).
 */
package com.taltavik.riextensions.iap;

public class IAPProduct {
    public String productId;
    public String title;
    public String price;
    public String currency;
    public String receipt;
    public IAPPurchase purchase;

    public IAPProduct(String productId, String title, String price, String currency) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.currency = currency;
    }
}
