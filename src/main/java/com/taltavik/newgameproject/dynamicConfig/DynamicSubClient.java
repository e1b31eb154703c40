/*
 * Runs a subscription popup whose Spine skeleton, button, fonts and subscription list come from a
 * dynamic product config. loadAssets must run first: it builds the skeleton, the minimized button
 * and one SubCard per configured subscription, then starts a thread that waits for a current view
 * before pricing the cards from the store. Touches pick a weekly, monthly or yearly card, switch
 * the looping animation and start a purchase, asking first when other subscriptions are already
 * active. grantReward, applyStoreProducts, onPurchaseComplete and update mark cards active, and
 * render reads those flags and the shared price map every frame. The static activeSubscriptions
 * list is rebuilt by getActiveSubscriptionsText each time that method is called.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SubData;

import java.io.File;
import java.io.IOException;

public class DynamicSubClient extends DynamicIAPClient {
    /**
     * Popup skeleton, created in loadAssets from the JSON file when it exists, otherwise from the
     * binary file; every later method dereferences it.
     */
    public SpineSkeleton skeleton;
    public DynamicSubProduct subProduct;
    /**
     * Bones looked up by the fixed names "monthlyPrice", "yearlyPrice" and "weeklyPrice"; Spine's
     * findBone returns null for a missing name, and render then skips the price for that card.
     */
    public Bone monthlyPriceBone, yearlyPriceBone, weeklyPriceBone;
    /**
     * One card per entry in subProduct.subscriptions, in that map's key order; created in
     * loadAssets, so it is null before then.
     */
    public ArrayList subCards;
    /**
     * Keyed "weekly", "monthly" or "yearly" by the SubCard constructor; a later card of the same
     * kind replaces an earlier one, and a card whose id matches no kind is not keyed at all.
     */
    public DictionaryKeyValue cardsByKey = new DictionaryKeyValue();
    public DictionaryKeyValue cardsByProductId = new DictionaryKeyValue();

    /**
     * Set from the animation name, the default selection or a touch; it stays null if none of
     * these match, and update checks for that before reading it.
     */
    public SubCard selectedCard;
    public GameFont valueFont, specialFont;
    /**
     * Static, so every instance shares and overwrites the same list; it holds only what the last
     * call to getActiveSubscriptionsText found.
     */
    public static ArrayList activeSubscriptions = new ArrayList();

    /**
     * Rebuilds activeSubscriptions and joins the active cards' display names with commas and a
     * final "and". With Weekly, Monthly and Annual active, i=0 adds ", ", i=1 (size-2) adds " and
     * ", and i=2 adds nothing, giving "Weekly, Monthly and Annual subscriptions". One active card
     * gives "Monthly subscription"; none gives " subscriptions". Several callers invoke it only to
     * refresh the list.
     */
    public String getActiveSubscriptionsText() {
        activeSubscriptions.clear();
        String txt = "";

        // Active cards are collected in subCards order, which fixes the order of names in the
        // text.
        for (int i = 0; i < subCards.size(); i++) {
            if (((SubCard) subCards.get(i)).data.isActive) {
                activeSubscriptions.add(subCards.get(i));
            }
        }

        for (int i = 0; i < activeSubscriptions.size(); i++) {
            String dispName = ((SubCard) activeSubscriptions.get(i)).displayName;
            // A null displayName is concatenated as the text "null" rather than throwing, so this
            // catch does not filter such cards out.
            try {
                txt += dispName;
                if (i < activeSubscriptions.size() - 2) {
                    txt += ", ";
                } else if (i == activeSubscriptions.size() - 2) {
                    txt += " and ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a count of exactly one is singular; zero falls into the plural branch.
        if (activeSubscriptions.size() == 1) {
            txt += " subscription";
        } else {
            txt += " subscriptions";
        }
        return txt;
    }

    /**
     * The body is empty, so the calls to it in applyStoreProducts produce no output.
     */
    public static void logDebug(String message) {
    }

    /**
     * The argument must be a DynamicSubProduct; the cast fails otherwise. subProduct keeps the
     * same object typed for its subscription data.
     */
    public DynamicSubClient(Object product) {
        super((DynamicIAPProduct) product);
        subProduct = (DynamicSubProduct) product;
        isSubscriptionClient = true;

    }


    /**
     * Marks every card with this product id active and keeps the level and title of the last
     * match; with no match, level 0 and an empty title are passed on. The success message appears
     * before the network check, so it shows even when rewards are then refused. Any exception is
     * caught and printed.
     */
    @Override
    public void grantReward(String productID) {
        try {
            int level = 0;
            String title = "";
            for (int i = 0; i < subCards.size(); i++) {
                if (((SubCard) subCards.get(i)).data.productId.equals(productID)) {
                    ((SubCard) subCards.get(i)).data.isActive = true;
                    level = ((SubCard) subCards.get(i)).data.level;
                    title = ((SubCard) subCards.get(i)).data.title;
                }
            }


            PlatformService.showMessage("Success", "Congratulations your subscription is active now!");

            // A result of -1 is treated as no connection, and no rewards are granted.
            long connected = PlatformService.getNetworkTime();


            if (connected == -1) {
                PlatformService.showMessage("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
            } else {
                // The single network time is passed for both time arguments, together with the
                // reward and validity configured for this product id.
                SubscriptionPurchaseManager.grantSubscriptionRewards(connected, connected, product.getReward(productID), subProduct.getValidity(productID), productID, title, true, 0, level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




    }

    @Override
    public DynamicIAPProduct getProduct() {
        return product;
    }

    /**
     * The max flag is ignored; the one configured product is returned.
     */
    @Override
    public DynamicIAPProduct getDisplayProduct(boolean max) {
        return product;
    }

    /**
     * With fewer than 5 chances it shows chances minus one, e.g. 3 gives "Chances left : 2".
     * Otherwise it splits remainingTime (milliseconds) into units. 93,784,000 ms is 93,784 s: 26
     * hours, (93784-93600)/60 = 3 minutes, 4 seconds, 1 day, so "1D:2H". 125,000 ms gives "2m:5s",
     * 59,999 ms gives "59s", and under one second gives "Last Chance".
     */
    @Override
    public String formatTimeLeft(long remainingTime) {

        String timeString = "";
        // A local copy, so the decrement never changes product.chances.
        int chancesLeft = product.chances;
        if (chancesLeft < 5) {
            chancesLeft--;

            timeString = "Chances left : " + chancesLeft;


        } else {
            String days = "";
            String hours = "";
            String minutes = "";
            String seconds = "";

            // Integer division truncates, so partial seconds, minutes and hours are dropped rather
            // than rounded.
            int seconds_total = (int) (remainingTime / 1000);
            int hours_total = seconds_total / 3600;
            int minutes_total_minus_hours_minus_days = (seconds_total - (hours_total * 3600)) / 60;

            int seconds_total_minus_hours_minus_minutes_minus_days = (seconds_total - ((hours_total * 3600) + (minutes_total_minus_hours_minus_days * 60)));
            // Days come from the total hours, and the day branch then shows only the hours left
            // after whole days.
            int days_total = hours_total / 24;

            if (days_total == 0) {
                if (hours_total == 0) {
                    if (minutes_total_minus_hours_minus_days == 0) {
                        if (seconds_total_minus_hours_minus_minutes_minus_days > 0) {
                            seconds = seconds_total_minus_hours_minus_minutes_minus_days + "s";
                            timeString = seconds;
                        } else {
                            timeString += "Last Chance";
                        }
                    } else {
                        minutes = minutes_total_minus_hours_minus_days + "m";
                        seconds = seconds_total_minus_hours_minus_minutes_minus_days + "s";
                        timeString = minutes + ":" + seconds;
                    }
                } else {
                    hours = hours_total + "h";
                    minutes = minutes_total_minus_hours_minus_days + "m";
                    timeString = hours + ":" + minutes;
                }
            } else {
                days = days_total + "D";
                hours = (hours_total - days_total * 24) + "H";
                timeString = days + ":" + hours;
            }
        }
        return timeString;
    }


    /**
     * Builds everything the popup needs in a fixed order: fonts, scales, skeleton, collision,
     * price bones, timer font, button, attachments, cards, then the initial selection and state.
     * The cards must exist before selection because the lookups read cardsByKey, which the SubCard
     * constructor fills.
     */
    @Override
    public void loadAssets() {
        try {
            // The flag is cleared while each font is built and set to true afterwards, whatever
            // its earlier value was; an IOException from either font skips the reset.
            ListsToDisposeLists.enabled = false;
            specialFont = new GameFont("fonts/specialFont/fonts");
            ListsToDisposeLists.enabled = false;
            valueFont = new GameFont("fonts/valueFont/fonts");
            ListsToDisposeLists.enabled = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // btnPos stays at (0, 0) and is only used by the bitmap branch of createButton.
        Point position = new Point();
        Point btnPos = new Point();
        position.x = product.posX;
        position.y = product.posY;

        // Config scales are copied into the inherited fields that update, hide and the renderers
        // use.
        targetScale = product.popupScale;
        timerScale = product.timerScale;
        buttonScale = product.buttonScale;

        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));

        // A JSON skeleton is used only when its file exists; otherwise the binary file is read.
        File skeletonFile = product.skeletonJsonFile;
        if (skeletonFile != null && skeletonFile.exists()) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.skeletonScale);
            SkeletonData sceneSkeletonData = json.readSkeletonData(new FileHandle(product.skeletonJsonFile));
            skeleton = new SpineSkeleton(this, atlas, sceneSkeletonData);

        } else {
            SkeletonBinary binary;
            try {
                binary = new SkeletonBinary(atlas);
                binary.setScale(product.skeletonScale);
                SkeletonData sceneSkeletonData = binary.readSkeletonData(new FileHandle(product.skeletonBinaryFile));
                skeleton = new SpineSkeleton(this, atlas, sceneSkeletonData);
            } catch (Exception e) {
                // A binary load failure is only printed, which leaves skeleton unset for the calls
                // that follow.
                e.printStackTrace();
            }


        }

        skeleton.attachListener(this);
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.setAnimationNameLoop(product.animation, true);
        // Collision boxes come from the skeleton's bounding boxes; hitTest uses them for
        // containment and onPointerDown uses their tags.
        collision = new CollisionSpine(skeleton.skeleton);

        monthlyPriceBone = skeleton.skeleton.findBone("monthlyPrice");
        yearlyPriceBone = skeleton.skeleton.findBone("yearlyPrice");
        weeklyPriceBone = skeleton.skeleton.findBone("weeklyPrice");

        try {

            // The disposal flag is saved and restored around reading the shared default font, so
            // that read leaves the flag as it was.
            boolean isExtensionListEnabled = ListsToDisposeLists.enabled;
            timerFont = GuiViewAssetCacher.defaultFont;
            ListsToDisposeLists.enabled = isExtensionListEnabled;


        } catch (Exception e) {
            e.printStackTrace();
        }


        createButton(btnPos);
        attachSkeletons();

        // One skeleton update after the button and attachments are created, before the cards and
        // selection are set up.
        skeleton.update();

        subCards = new ArrayList();
        Object[] keys = subProduct.subscriptions.keyArray();
        String[] ids = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Keys are turned into strings for the lookup; each card's product id is stored at the
            // same index for the store query.
            SubData subData = (SubData) subProduct.subscriptions.get(String.valueOf(keys[i]));
            subCards.add(new SubCard(subData));
            ids[i] = subData.productId;
        }

        // A final copy so the anonymous thread below can capture the ids.
        final String[] productIds = ids;
        // Store details are fetched only once a view exists.
        new Thread(new Runnable() {
            public void run() {
                // Polls once a second until a view exists, then prices the cards on this
                // background thread, so subscriptionMap and card flags can change while render
                // reads them.
                while (GameManager.currentView == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                applyStoreProductsFor(DynamicSubClient.this, productIds);
            }
        }).start();

        // Initial selection follows the configured animation name. "week" and "month" match as
        // substrings, but the yearly case needs "yearly" exactly, not just "year". A missing card
        // of that kind gives null.
        if (product.animation.contains("week")) selectedCard = (SubCard) cardsByKey.get("weekly");
        else if (product.animation.contains("month")) selectedCard = (SubCard) cardsByKey.get("monthly");
        else if (product.animation.contains("yearly")) selectedCard = (SubCard) cardsByKey.get("yearly");

        // A default selection overrides the animation-based choice and also switches the looping
        // animation to "weekly", "monthly" or "yearly".
        if (((DynamicSubProduct) product).defaultSelection != null) {
            String animName = ((DynamicSubProduct) product).defaultSelection;
            if (animName.contains("week")) {
                selectedCard = (SubCard) cardsByKey.get("weekly");
                skeleton.setAnimationNameLoop("weekly", true);
            } else if (animName.contains("month")) {
                selectedCard = (SubCard) cardsByKey.get("monthly");
                skeleton.setAnimationNameLoop("monthly", true);
            } else if (animName.contains("yearly")) {
                selectedCard = (SubCard) cardsByKey.get("yearly");
                skeleton.setAnimationNameLoop("yearly", true);
            }
        }

        // Compared case-insensitively; any other value leaves product.state as it was.
        if (product.initialState.toLowerCase().equals("showing")) {
            product.state = DynamicIAPProduct.State.SHOWING;
        } else if (product.initialState.toLowerCase().equals("minimized")) {
            product.state = DynamicIAPProduct.State.MINIMIZED;
        }
    }

    /**
     * Static bridge used by the polling thread to call the instance method.
     */
    public static void applyStoreProductsFor(DynamicSubClient client, String[] productIds) {
        client.applyStoreProducts(productIds);
    }

    /**
     * Used by the Proceed dialog's thread so it reads the selection when that thread runs, not
     * when the dialog was built.
     */
    public static SubCard getSelectedCard(DynamicSubClient client) {
        return client.selectedCard;

    }

    /**
     * Queries the store for the given ids, stores a display price per product in the shared
     * subscriptionMap that render reads, and marks cards active for products that come back with a
     * receipt. For a receipted product whose id is not found in the stored "dynamicSubPurchased"
     * string, grantReward runs, so its messages are shown from the calling thread.
     */
    public final void applyStoreProducts(String[] productIds) {
        try {
            IAPProduct[] products = IAP.getProducts(productIds);
            for (int i = 0; i < products.length; i++) {
                if (products[i] != null) {
                    // When the price ends in ".00", the product's own price field is rewritten
                    // too: "$4.00" becomes "$4", and the next check sees the trimmed value.
                    String price = products[i].price.endsWith(".00") ?
                            (products[i].price = products[i].price.substring(0, products[i].price.length() - 3)) : products[i].price;

                    // Prices without "$" get the currency prefixed, e.g. price "4.99" with
                    // currency "€" becomes "€4.99"; prices that contain "$" are kept as they are.
                    if (!products[i].price.contains("$")) {
                        price = products[i].currency + products[i].price;
                    }
                    SubscriptionPurchaseManager.subscriptionMap.put(products[i].productId, price);
                    if (products[i].receipt != null) {
                        for (int j = 0; j < subCards.size(); j++) {
                            if (((SubCard) subCards.get(j)).data.productId.equals(products[i].productId)) {
                                ((SubCard) subCards.get(j)).data.isActive = true;

                                // A substring test on the stored string, so any id contained in a
                                // cached id counts as already granted.
                                String productCachedID = Storage.getString("dynamicSubPurchased", "");
                                logDebug("SUB_TEST cachin ");
                                if (!productCachedID.contains(((SubCard) subCards.get(j)).data.productId)) {
                                    logDebug("SUB_TEST cachin ID: " + ((SubCard) subCards.get(j)).data.productId);
                                    grantReward(((SubCard) subCards.get(j)).data.productId);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one subscription's data and registers itself in both outer maps as it is built. Kinds
     * are tested in order: "month", then "week", then "year" or "annual". For example
     * "pro_monthly" becomes Monthly, keyed "monthly". An id matching none keeps a null displayName
     * and no kind key.
     */
    public class SubCard {
        public SubData data;
        public String displayName, buttonLabel = "BUY";

        public SubCard(SubData data) {
            this.data = data;
            cardsByProductId.put(data.productId, this);
            if (data.productId.contains("month")) {
                displayName = "Monthly";
                cardsByKey.put("monthly", this);
            } else if (data.productId.contains("week")) {
                displayName = "Weekly";
                cardsByKey.put("weekly", this);
            } else if (data.productId.contains("year") || data.productId.contains("annual")) {
                displayName = "Annual";
                cardsByKey.put("yearly", this);
            }
        }
    }

    /**
     * Button presses are not consumed here; popup touches are handled by collision tags in
     * onPointerDown.
     */
    @Override
    public boolean onGuiReleased(Button guiObject) {
        return false;
    }

    @Override
    public boolean onGuiPressed(Button guiObject) {
        return false;
    }

    /**
     * Collapses the popup to zero scale and marks it minimized. With resetExtension, only the
     * oldest queued popup is resumed and removed from the queue, so popups suspended by update
     * come back one per hide. A dismiss event is logged in every case.
     */
    @Override
    public void hide(boolean resetExtension) {

        currentScale = 0;
        targetScale = 0;

        product.state = DynamicIAPProduct.State.MINIMIZED;
        if (resetExtension) {
            if (DynamicConfigClient.queue.size() > 0) {
                DynamicIAPClient client = (DynamicIAPClient) DynamicConfigClient.queue.get(0);
                client.resume(false);
                DynamicConfigClient.queue.remove(0);
            }
        }
        product.logEvent(DynamicIAPProduct.EVENTS.DISMISS, product.name);
    }


    /**
     * x == -999 hides the popup and resumes the queue without hit testing. While showing, the
     * touched box tag is matched in order (close, weeklyBox, monthlyBox, yearly, buybuttonBox),
     * first match wins, and the touch is consumed even when no tag matches. While minimized, only
     * a touch on the button is consumed, and it reopens the popup.
     */
    @Override
    public boolean onPointerDown(int x, int y) {
        try {
            if (x == -999) {
                hide(true);
                return true;
            }
            if (product.state == DynamicIAPProduct.State.SHOWING) {

                String tag = collision.getTouchedBox(x, y);
                if (tag.contains("close")) {
                    Game.playButtonClickSound();
                    hide(true);
                } else if (tag.contains("weeklyBox")) {
                    Game.playButtonClickSound();
                    selectedCard = (SubCard) cardsByKey.get("weekly");
                    skeleton.setAnimationNameLoop("weekly", true);
                } else if (tag.contains("monthlyBox")) {
                    Game.playButtonClickSound();
                    selectedCard = (SubCard) cardsByKey.get("monthly");
                    skeleton.setAnimationNameLoop("monthly", true);
                } else if (tag.contains("yearly")) {
                    Game.playButtonClickSound();
                    selectedCard = (SubCard) cardsByKey.get("yearly");
                    skeleton.setAnimationNameLoop("yearly", true);
                } else if (tag.contains("buybuttonBox")) {
                    // Buying an already active card is swallowed silently, with no sound or
                    // message.
                    if (selectedCard.data.isActive) {
                        return true;
                    }
                    // Called here to refresh activeSubscriptions before the count checks below.
                    getActiveSubscriptionsText();
                    Game.playButtonClickSound();
                    // Weekly is refused while monthly or yearly is active, and monthly while
                    // yearly is active. These tests look for "weekly" and "monthly" in the id, not
                    // the shorter substrings SubCard uses. They read the "monthly" and "yearly"
                    // cards directly; if either is missing, the exception is caught below and the
                    // touch returns false.
                    if (selectedCard.data.productId.contains("weekly") && (((SubCard) cardsByKey.get("monthly")).data.isActive || ((SubCard) cardsByKey.get("yearly")).data.isActive)) {
                        PlatformService.showMessage("Subscription Already Active", "You already have " + getActiveSubscriptionsText() + " active.");
                    } else if (selectedCard.data.productId.contains("monthly") && ((SubCard) cardsByKey.get("yearly")).data.isActive) {
                        PlatformService.showMessage("Subscription Already Active", "You already have " + getActiveSubscriptionsText() + " active.");
                    } else {
                        // With any other subscription active, the user confirms first and Proceed
                        // buys on a new thread. With none active, the purchase starts directly on
                        // the touching thread.
                        String message;
                        if (activeSubscriptions.size() > 0) {
                            if (activeSubscriptions.size() == 1) {
                                message = "Your " + getActiveSubscriptionsText() + " is already active. Do you still want to proceed?";
                            } else {
                                message = "Your " + getActiveSubscriptionsText() + " are already active. Do you still want to proceed?";
                            }

                            ExtensionGDX.instance.showDialog("Subscription Already Active", message,
                                    true,
                                new DialogBoxButtonInfo("Cancel", new Runnable() {
                                    @Override
                                    public void run() {
                                        // Perform nothing! USER HAS CANCELLED.
                                    }
                                }), new DialogBoxButtonInfo("Proceed", new Runnable() {
                                    @Override
                                    public void run() {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads the selection when the thread runs, so a
                                                // card picked after the dialog opened is the one
                                                // bought.
                                                subProduct.purchase(getSelectedCard(DynamicSubClient.this).data.productId, false, null);
                                            }
                                        }).start();

                                    }
                                }));

                        } else {
                            subProduct.purchase(selectedCard.data.productId, false, null);
                        }
                    }
                }
                return true;
            } else {
                // Reopening clears nothing. It restores popupScale, sets the state to SHOWING,
                // raises the shared stateChanged flag and resumes this client.
                if ((button != null && button.containsPoint(x, y)) && product.state == DynamicIAPProduct.State.MINIMIZED) {
                    Game.playButtonClickSound();
                    prepareToShow();

                    DynamicIAPClient.stateChanged = true;
                    targetScale = product.popupScale;
                    product.state = DynamicIAPProduct.State.SHOWING;
                    resume(true);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * While showing, a non-zero targetScale claims every point, not only points inside the
     * skeleton, so the popup captures the whole screen until hide zeroes the scale. While
     * minimized, only the button area is claimed. Any exception counts as a miss.
     */
    @Override
    public boolean hitTest(int x, int y) {
        try {
            if ((collision != null && collision.isInside(x, y)) && product.state == DynamicIAPProduct.State.SHOWING) {
                return true;
            } else if ((button != null && button.containsPoint(x, y)) && product.state == DynamicIAPProduct.State.MINIMIZED) {
                return true;
            } else if ((targetScale != 0) && product.state == DynamicIAPProduct.State.SHOWING) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }


    /**
     * Marks the purchased card active, refreshes the active list and words the message by how many
     * are active. The card's display name comes from cardsByProductId, so the id must match a
     * configured card. A failure in the sound call is caught so it does not escape.
     */
    @Override
    public void onPurchaseComplete(String productIdentifier) {
        for (int i = 0; i < subCards.size(); i++) {
            if (((SubCard) subCards.get(i)).data.productId.equals(productIdentifier)) {
                ((SubCard) subCards.get(i)).data.isActive = true;
            }
        }

        getActiveSubscriptionsText();
        if (activeSubscriptions.size() == 1) {
            PlatformService.showMessage("Purchase Complete", "Congratulations! " + "Your " + ((SubCard) cardsByProductId.get(productIdentifier)).displayName + " subscription is active.");
        } else {
            PlatformService.showMessage("Purchase Complete", "Congratulations! " + "Your " + ((SubCard) cardsByProductId.get(productIdentifier)).displayName + " subscription is active. \n " +
                    "Currently your " + getActiveSubscriptionsText() + " are active. You can cancel your subscriptions any time from your google play account.");
        }

        try {
            SoundManager.setLooping(153, false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Draws only while showing. For each card, the price comes from subscriptionMap, or "Buy"
     * before the store answers, or "Active" once owned, at the bone for its kind. The selected
     * card's bone texts are drawn inside that per-card loop, so they are repeated once per card at
     * the same positions.
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

                //search for prices
                //price for variations
                for (int i = 0; i < subCards.size(); i++) {
                    String price = (String) SubscriptionPurchaseManager.subscriptionMap.get(((SubCard) subCards.get(i)).data.productId);
                    if (price == null) {
                        price = "Buy";
                    }
                    Bone bone = null;
                    // Bone choice tests "month" before "year"/"annual" and "week", in the same
                    // order as SubCard's display name.
                    if (((SubCard) subCards.get(i)).data.productId.contains("month")) {
                        bone = monthlyPriceBone;
                    } else if (((SubCard) subCards.get(i)).data.productId.contains("year") || ((SubCard) subCards.get(i)).data.productId.contains("annual")) {
                        bone = yearlyPriceBone;
                    } else if (((SubCard) subCards.get(i)).data.productId.contains("week")) {
                        bone = weeklyPriceBone;
                    }

                    if ((((SubCard) subCards.get(i)).data.isActive == true)) {
                        price = "Active";
                    }
                    if (bone != null) {
                        // Price text is drawn at 0.7 of the bone's world X scale.
                        specialFont.drawCenteredScaled(polygonSpriteBatch, price, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX() * 0.7f);
                    }
                    Object[] keys = selectedCard.data.boneInfo.keyArray();
                    for (int j = 0; j < keys.length; j++) {
                        String key = (String) keys[j];
                        if (key != null) {
                            SubData.BoneInfo boneInfo = (SubData.BoneInfo) selectedCard.data.boneInfo.get(key);
                            String dataToDraw = boneInfo.text;
                            // The "value" entry is suffixed and drawn with valueFont, e.g. text
                            // "3" becomes "3X value"; other keys use specialFont. Each key must
                            // name a bone in the skeleton, and the bone is looked up by name every
                            // frame.
                            if (key.equals("value")) {
                                dataToDraw = boneInfo.text + "X value";

                                Bone bone2 = skeleton.skeleton.findBone(key);
                                valueFont.drawCenteredScaled(polygonSpriteBatch, dataToDraw, bone2.getWorldX(), bone2.getWorldY(), bone2.getWorldScaleX() * boneInfo.scale);

                            } else {
                                Bone bone2 = skeleton.skeleton.findBone(key);
                                specialFont.drawCenteredScaled(polygonSpriteBatch, dataToDraw, bone2.getWorldX(), bone2.getWorldY(), bone2.getWorldScaleX() * boneInfo.scale);

                            }


                        }
                    }
                }


                if (timerBone != null) {
                    // The text is centered by subtracting half its scaled width and height. Those
                    // use the bone's world scales, while the draw scale uses the bone's local X
                    // scale.
                    timerText = formatTimeLeft(product.remainingTime);
                    if (!hideTimer)
                        timerFont.drawScaled(polygonSpriteBatch, timerText, timerBone.getWorldX() - (timerFont.getWidth(timerText) * timerBone.getWorldScaleX() * product.timerScale) / 2, timerBone.getWorldY() - (timerFont.getHeight() * timerBone.getWorldScaleY() * product.timerScale) / 2, timerBone.getScaleX() * product.timerScale);
                }


                // Attached skeletons are drawn from the end of the list to the start.
                for (int i = attachedSkeletons.size() - 1; i >= 0; i--) {
                    ((SkeletonsToAttach) attachedSkeletons.get(i)).draw(polygonSpriteBatch);
                }
            } else if (product.state != DynamicIAPProduct.State.MINIMIZED) {
                // Any state other than SHOWING or MINIMIZED raises the shared stateChanged flag on
                // each frame.
                stateChanged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void renderMinimized(PolygonSpriteBatch polygonSpriteBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {


                // The vertical offset's sign is chosen from the button's position before this
                // frame's repositioning: above mid-screen moves it up, otherwise down.
                float anchorY = button.getY() > GameManager.screenHeight / 2 ? -ExtensionGDX.getVerticalOffset() : ExtensionGDX.getVerticalOffset();

                // Position and scale are looked up by the current view's id, so a current view and
                // entries for that id are required; any failure is caught and printed.
                button.setPosition((float) product.buttonXByView.get(GameManager.currentView.getViewId()), (float) product.buttonYByView.get(GameManager.currentView.getViewId()) + anchorY);
                button.setScale((float) product.buttonScaleByView.get(GameManager.currentView.getViewId()));
                button.render(polygonSpriteBatch);

                if (buttonTimerBone != null) {
                    timerText = formatTimeLeft(product.remainingTime);
                    if (!hideTimer)
                        timerFont.drawScaled(polygonSpriteBatch, timerText, buttonTimerBone.getWorldX() - (timerFont.getWidth(timerText) * buttonTimerBone.getWorldScaleX() * product.buttonTimerScale) / 2, buttonTimerBone.getWorldY() - (timerFont.getHeight() * buttonTimerBone.getWorldScaleY() * product.buttonTimerScale) / 2, buttonTimerBone.getScaleX() * product.buttonTimerScale);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the manager's subscription flags into the subscription data, applying only the first
     * true flag in weekly, yearly, monthly order and never clearing any. While showing, the scale
     * jumps straight to targetScale. The button and attachments update every frame in any state.
     */
    @Override
    public void update() {
        try {
            if (SubscriptionPurchaseManager.weeklySubscribed) {
                ((SubData) subProduct.subscriptions.get("weekly")).isActive = true;
            } else if (SubscriptionPurchaseManager.yearlySubscribed) {
                ((SubData) subProduct.subscriptions.get("annual")).isActive = true;
            } else if (SubscriptionPurchaseManager.monthlySubscribed) {
                ((SubData) subProduct.subscriptions.get("monthly")).isActive = true;
            }
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                currentScale = targetScale;
                skeleton.skeleton.getRootBone().setScale(currentScale);
                skeleton.update();
                collision.update();
            }

            if (button != null) {
                button.update();
            }
            for (int i = 0; i < attachedSkeletons.size(); i++) {
                ((SkeletonsToAttach) attachedSkeletons.get(i)).update();
            }

            // While this popup shows, each active POPUP client that is also showing is queued and
            // suspended, and this check repeats every frame; hide later resumes them from the
            // queue.
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                for (int i = 0; i < DynamicConfigClient.activeClients.size(); i++) {
                    DynamicIAPClient client = (DynamicIAPClient) DynamicConfigClient.activeClients.get(i);
                    if (client.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && client.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                        DynamicConfigClient.queue.add(client);
                        ((DynamicIAPClient) client).suspend(false);
                    }
                }
            }
            // The "buy" slot's attachment is cleared for an owned selection and otherwise set to
            // "Subscribe Now!", so the buy art follows whichever card is selected.
            if (selectedCard != null && selectedCard.data.isActive) {
                skeleton.skeleton.setAttachment("buy", null);
            } else {
                skeleton.skeleton.setAttachment("buy", "Subscribe Now!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * One attached skeleton per configured entry, built against the popup skeleton and drawn and
     * updated by render and update.
     */
    public final void attachSkeletons() {
        if (product.skeletonsToAttach.size() != 0) {
            Object[] keys = product.skeletonsToAttach.keyArray();
            for (int i = 0; i < keys.length; i++) {
                attachedSkeletons.add(new SkeletonsToAttach(skeleton, (SkeletonToAttachInfo) product.skeletonsToAttach.get(keys[i]), skeleton));
            }
        }
    }

    /**
     * With a button atlas, builds a Spine button (JSON when present, otherwise binary) scaled by
     * buttonSkeletonScale × buttonImageScale, wraps it in a locked LevelNode with fixed press/idle
     * state names, and looks up an optional timer bone. Without an atlas, builds a bitmap button
     * from the image file, flipped vertically and scaled. Every failure is only printed, which can
     * leave button unset.
     */
    public final void createButton(Point position) {

        try {
            if (product.buttonAtlasFile.exists()) {


                SpineSkeleton buttonSkeleton = null;
                TextureAtlas buttonAtlas = new TextureAtlas(new FileHandle(product.buttonAtlasFile));
                File buttonSkeletonFile = product.buttonJsonFile;
                if (buttonSkeletonFile != null && buttonSkeletonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(buttonAtlas);
                    json.setScale(product.buttonSkeletonScale * product.buttonImageScale);
                    SkeletonData sceneSkeletonData = json.readSkeletonData(new FileHandle(product.buttonJsonFile));
                    buttonSkeleton = new SpineSkeleton(this, buttonAtlas, sceneSkeletonData);
                } else {
                    SkeletonBinary binary;
                    try {
                        binary = new SkeletonBinary(buttonAtlas);
                        binary.setScale(product.buttonSkeletonScale * product.buttonImageScale);
                        SkeletonData sceneSkeletonData = binary.readSkeletonData(new FileHandle(product.buttonBinaryFile));
                        buttonSkeleton = new SpineSkeleton(this, buttonAtlas, sceneSkeletonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                String[] states = new String[]{"press", "idle", "press", "idle"};


                // The button id is derived from the product name.
                button = LevelNode.create(PlatformService.getIdForName(product.name), buttonSkeleton, 0, 0, states, this);

                ((LevelNode) button).locked = true;
                if (product.buttonTimerBoneName != null) {
                    try {
                        Bone bone = buttonSkeleton.skeleton.findBone(product.buttonTimerBoneName);
                        buttonTimerBone = bone;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Bitmap buttonImage = new Bitmap();
                buttonImage.texture = new Texture(new FileHandle(product.buttonImageFile));
                buttonImage.sprite = new Sprite(buttonImage.texture, -200, -200, buttonImage.texture.getWidth(), buttonImage.texture.getHeight());
                buttonImage.sprite.flip(false, true);
                button = Button.createFromBitmap(1, (int) position.x, (int) position.y, buttonImage);
                button.setScale(product.buttonImageScale);
                // The bitmap button is placed at the given point; renderMinimized later
                // repositions it per view.
                button.setPosition(position.x, position.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
