package app.shop;

/**
 * Implemented by screens that offer the shop (BaseScreen). No callback is called through it yet.
 */
public interface ShopListener {
}
