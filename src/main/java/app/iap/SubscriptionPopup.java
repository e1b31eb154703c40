/*
 * Shows a subscription offer popup and runs its purchases, driven by a config object that is both
 * the dynamic IAP product and the product config. loadAssets must run first: it loads the fonts,
 * the Spine skeleton, the hit boxes and the minimized button, and wraps each configured store
 * product in a SubscriptionItem indexed by key and by id. It then starts a thread that fetches
 * store prices and owned state. canHandleTap and handleTap switch the selected plan or start a
 * purchase, and render and renderMinimized draw whichever of the two states is current. update
 * copies purchased flags from SubscriptionManager and queues other showing popups into
 * DynamicPopupManager.pending, which dismiss later replays.
 */
package app.iap;

import alerts.DialogButton;
import alerts.DialogManager;

import collision.CollisionBoxFactory;

import dialogs.UiAssets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.LevelNode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ResourceDisposer;
import com.taltavik.gamemanager.Sprite2;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.io.IOException;

import billing.DeviceConfig;
import billing.ProductDetails;
import iapconfig.ProductConfig;
import iapconfig.ProductSet;
import iapconfig.StoreProduct;
import utils.GameUtils;
import utils.ObjectList;
import utils.ObjectMap;
import utils.Preferences;

public class SubscriptionPopup extends IapPopup
{
    public Renderer skeleton2;
    /**
     * Static, so every instance shares it; getActiveSubscriptionsText clears and rebuilds it from
     * the purchased items, and callers read its size only after that call.
     */
    public static ObjectList activeSubscriptions=new ObjectList();
    /**
     * Filled by the SubscriptionItem constructor under the keys "monthly", "weekly" and "yearly";
     * a later item whose id matches the same key replaces the earlier one.
     */
    public ObjectMap itemsByKey = new ObjectMap();
    /**
     * Keyed by the store product id, also filled by the SubscriptionItem constructor;
     * onCustomEvent reads titles from it.
     */
    public ObjectMap itemsById = new ObjectMap();
    /**
     * Created in loadAssets in the order of productConfig.products.keyArray(), matching the ids
     * array sent to onProductsReady.
     */
    public ObjectList items;
    /**
     * Set in loadAssets from the animation name or the subscription id, and changed by taps on the
     * plan boxes; the buy button and render read it.
     */
    public SubscriptionItem selectedItem;
    public ProductConfig productConfig;
    public SpriteFont specialFont, valueFont;
    /**
     * Found by name in loadAssets; when the skeleton lacks one of them it is null, and render
     * skips that price label.
     */
    public Bone monthlyBone, yearlyBone, weeklyBone;

    /**
     * The single argument is cast to DynamicIAPProduct for the superclass and to ProductConfig for
     * this class, so it must be an instance of both or a ClassCastException is thrown.
     */
    public SubscriptionPopup(Object productConfig)
    {
        super((DynamicIAPProduct) productConfig);
        this.productConfig = (ProductConfig) productConfig;

        active = true;
    }

    /**
     * Builds everything the other methods rely on (skeleton2, optionGrid, items, the maps, button,
     * children), so it must run before any render, update or tap handling.
     */
    @Override
    public void loadAssets()
    {

        try
        {
            // ResourceDisposer.enabled is turned off while each font is constructed and turned
            // back on after both are loaded.
            ResourceDisposer.enabled = false;
            specialFont = new SpriteFont("fonts/specialFont/fonts");
            ResourceDisposer.enabled = false;
            valueFont = new SpriteFont("fonts/valueFont/fonts");
            ResourceDisposer.enabled = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        Point containerPos = new Point();
        Point buttonPos = new Point();
        containerPos.x = product.popupX;
        containerPos.y = product.popupY;
        targetAlpha = product.alpha;
        textScale = product.textScale;
        iconRotation = product.iconRotation;

        // The JSON skeleton is used when product.jsonFile exists; otherwise the binary file is
        // read with the same atlas and scale.
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));
        if (product.jsonFile != null && product.jsonFile.exists())
        {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.skeletonScale);
            SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.jsonFile));
            skeleton2 = new Renderer(this, atlas, skeletonData);
        } else {
            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.skeletonScale);
                SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.binaryFile));
                skeleton2 = new Renderer(this, atlas, skeletonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skeleton2.setListener(this);

        // Places the popup skeleton at the configured popupX/popupY and loops the configured
        // animation.
        skeleton2.skeleton.setPosition(containerPos.x, containerPos.y);
        skeleton2.setAnimation(product.animation, true);
        // Hit boxes come from the skeleton's attachments, and getCollidedBox in handleTap returns
        // the name of the box hit, which the tap branches match by substring.
        optionGrid = new CollisionBoxFactory(skeleton2.skeleton);

        // Price labels are drawn at these bones' world positions in render.
        monthlyBone = skeleton2.skeleton.findBone("monthlyPrice");
        yearlyBone = skeleton2.skeleton.findBone("yearlyPrice");
        weeklyBone = skeleton2.skeleton.findBone("weeklyPrice");

        try {
            // The ResourceDisposer flag is saved before the font assignment and restored after it.
            boolean preCallEnabled = ResourceDisposer.enabled;

            this.font= UiAssets.screenManager;
            ResourceDisposer.enabled = preCallEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // buttonPos is passed exactly as it was created; only the bitmap branch of createButton
        // uses it.
        createButton(buttonPos);
        addButtons();
        // One skeleton update here applies the animation's first pose before anything is drawn.
        skeleton2.update();

        // Each SubscriptionItem registers itself in itemsByKey and itemsById, so the selection
        // code below works only after this loop has run.
        items = new ObjectList();
        final Object[] keys=productConfig.products.keyArray();
        final String[] ids=new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            StoreProduct item= (StoreProduct)productConfig.products.lookup(String.valueOf(keys[i]));
            items.add(new SubscriptionItem(item));
            ids[i]=item.id;

        }

        // Store prices can only be fetched once the game canvas exists
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                while (GameManager.currentCanvas==null){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                onProductsReady(ids);
            }
        });
        t.start();

        // Default selection from the animation name, checked in the order week, month, yearly; for
        // example an animation named "monthly_intro" selects the monthly item.
        if (product.animation.contains("week")){
            selectedItem = (SubscriptionItem) itemsByKey.get("weekly");
        }else if (product.animation.contains("month")){
            selectedItem = (SubscriptionItem) itemsByKey.get("monthly");
        }else if (product.animation.contains("yearly")){
            selectedItem = (SubscriptionItem) itemsByKey.get("yearly");
        }

        // A configured subscriptionId overrides the animation-based choice and also switches to
        // the matching "weekly", "monthly" or "yearly" animation.
        if (((ProductConfig)product).subscriptionId != null) {

            String productId = ((ProductConfig)product).subscriptionId;

            if (productId.contains("week")) {
                selectedItem = (SubscriptionItem) itemsByKey.get("weekly");
                skeleton2.setAnimation("weekly", true);
            } else if (productId.contains("month")) {
                selectedItem = (SubscriptionItem) itemsByKey.get("monthly");
                skeleton2.setAnimation("monthly", true);
            } else if (productId.contains("yearly")) {
                selectedItem = (SubscriptionItem) itemsByKey.get("yearly");
                skeleton2.setAnimation("yearly", true);
            }
        }

        // The comparison ignores case; any other initialState value leaves product.state as it
        // was.
        if (product.initialState.toLowerCase().equals("showing"))
            product.state = DynamicIAPProduct.State.SHOWING;
        else if (product.initialState.toLowerCase().equals("minimized"))
            product.state = DynamicIAPProduct.State.MINIMIZED;
    }

    /**
     * Returns false, so button press and release events are not consumed here.
     */
    @Override
    public boolean onButtonPressed(Sprite2 button) {
        return false;
    }

    @Override
    public boolean onButtonReleased(Sprite2 button) {
        return false;
    }

    /**
     * Marks the item whose id equals sku as purchased and takes its level as the chance count and
     * its title; with no match, title stays "" and chances stays 0.
     */
    @Override
    public void onPurchased(String sku) {

        try {
            String title = "";
            int chances = 0;
            for (int i = 0; i < items.size(); i++) {
                if (((SubscriptionItem)items.get(i)).product.id.equals(sku)) {
                    ((SubscriptionItem)items.get(i)).product.purchased = true;
                    chances = ((SubscriptionItem)items.get(i)).product.level;
                    title = ((SubscriptionItem)items.get(i)).product.title;
                }
            }
            // The success alert is shown before the network time is checked, so it appears even
            // when activation is then skipped.
            GameUtils.showAlert("Success", "Congratulations your subscription is active now!");
            long time = GameUtils.getNetworkTime();
            // getNetworkTime returns -1 when no time is available; in that case the subscription
            // is not activated.
            if (time == -1) {
                GameUtils.showAlert("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
            } else {

                // Duration and description are looked up by sku; the network time is passed as
                // both time arguments.
                long totalDurationInMillis = product.getDurationMillis(sku);
                String description = productConfig.getDescription(sku);
                SubscriptionManager.activateDynamicSubscription(time, time, totalDurationInMillis, description, sku, title, true, 0, chances);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When product.chances is below 5, it returns a count one less than it, e.g. chances 3 gives
     * "Chances left : 2"; otherwise it formats millis as time left.
     */
    @Override
    public String formatTimeLeft(long millis)
    {
        int chances = product.chances;
        if (chances < 5) {
            chances--;
            return "Chances left : " + chances;
        }
        // Worked example: 93,784,000 ms gives 93,784 s, 26 hours, (93,784 − 93,600)/60 = 3 minutes
        // and 4 seconds, so 1 day and the result "1D:2H"; 125,000 ms gives "2m:5s".
        int totalSeconds = (int) (millis / 1000L);
        int hours = totalSeconds / 3600;
        int hourSeconds = hours * 3600;
        int minutes = (totalSeconds - hourSeconds) / 60;
        int seconds = totalSeconds - (hourSeconds + minutes * 60);
        int days = hours / 24;
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    // Only when hours, minutes and seconds are all zero or below does "Last
                    // Chance" replace the time.
                    if (seconds <= 0)
                        return "Last Chance";
                    return seconds + "s";
                }
                return minutes + "m:" + seconds + "s";
            }
            return hours + "h:" + minutes + "m";
        }
        return days + "D:" + (hours - days * 24) + "H";
    }

    /**
     * Hides and minimizes this popup, then with showPending true shows the oldest queued popup and
     * removes it from the queue; the DISMISS event is tracked in both cases.
     */
    @Override
    public void dismiss(boolean showPending)
    {
        fadeAlpha = 0;
        targetAlpha = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        if (showPending && DynamicPopupManager.pending.size()>0)
        {
            ((IapPopup) DynamicPopupManager.pending.get(0)).showWithImpression(false);
            DynamicPopupManager.pending.remove(0);
        }
        product.trackEvent(DynamicIAPProduct.EVENTS.DISMISS,product.productId);
    }

    /**
     * Returns true when the tap is consumed; an exception is printed and the method returns false.
     */
    @Override
    public boolean handleTap(int x, int y)
    {
        try {
            // -999 is the back key
            if (x==-999){
                dismiss(true);
                return true;
            }
            if (product.state == DynamicIAPProduct.State.SHOWING)
            {
                // Box names are matched by substring in order, so "close" wins over any other name
                // that also contains it, and any box containing "yearly" selects the yearly plan.
                String id = optionGrid.getCollidedBox(x, y);
                if (id.contains("close")) {
                    GameConfig.showOverlayA();
                    dismiss(true);
                }else if (id.contains("weeklyBox")) {
                    GameConfig.showOverlayA();
                    selectedItem = (SubscriptionItem) itemsByKey.get("weekly");
                    skeleton2.setAnimation("weekly",true);
                } else if (id.contains("monthlyBox")) {
                    GameConfig.showOverlayA();
                    selectedItem = (SubscriptionItem) itemsByKey.get("monthly");
                    skeleton2.setAnimation("monthly",true);
                } else if (id.contains("yearly")) {
                    GameConfig.showOverlayA();
                    selectedItem = (SubscriptionItem) itemsByKey.get("yearly");
                    skeleton2.setAnimation("yearly",true);
                } else if (id.contains("buybuttonBox")) {
                    // A tap on the buy button for a plan that is already purchased is consumed
                    // with no purchase and no alert.
                    if (selectedItem.product.purchased)
                        return true;

                    // Refreshes activeSubscriptions so the size checks below reflect the current
                    // purchased flags.
                    getActiveSubscriptionsText();
                    GameConfig.showOverlayA();
                    // A weekly purchase is refused if monthly or yearly is owned, and a monthly
                    // one if yearly is owned; only an alert is shown.
                    if (selectedItem.product.id.contains("weekly") && (((SubscriptionItem) itemsByKey.get("monthly")).product.purchased ||((SubscriptionItem) itemsByKey.get("yearly")).product.purchased)) {
                        GameUtils.showAlert("Subscription Already Active","You already have " + getActiveSubscriptionsText() + " active." );
                    }else if (selectedItem.product.id.contains("monthly") && ((SubscriptionItem) itemsByKey.get("yearly")).product.purchased) {
                        GameUtils.showAlert("Subscription Already Active","You already have " + getActiveSubscriptionsText() + " active." );
                    } else if (activeSubscriptions.size() > 0)
                    {

                    // With one active plan the message says "is", with more it says "are"; for
                    // example "Your Weekly and Monthly subscriptions are already active."
                    String message = "";
                    if (activeSubscriptions.size() == 1)
                        message = "Your " + getActiveSubscriptionsText() + " is already active. Do you still want to proceed?";
                    else
                        message = "Your " + getActiveSubscriptionsText() + " are already active. Do you still want to proceed?";

                        DialogManager.GameController.showDialog("Subscription Already Active", message, true,
                                new DialogButton("Cancel", () -> {
                                }),
                                new DialogButton("Proceed", () -> {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // After "Proceed" the purchase starts on a new thread;
                                            // with no active plan it runs directly on the calling
                                            // thread.
                                            productConfig.purchase(selectedItem.product.id, false, null);
                                        }
                                    }).start();
                                }));

                    } else {
                            productConfig.purchase(selectedItem.product.id, false, null);
                    }

                }
                // While showing, every tap is consumed, even one outside all boxes.
                return true;
            }
            else if (button!=null && button.containsPoint(x,y) && product.state == DynamicIAPProduct.State.MINIMIZED)
            {
                GameConfig.showOverlayA();
                onShow();
                IapPopup.needsRepaint = true;
                targetAlpha = product.alpha;
                product.state = DynamicIAPProduct.State.SHOWING;
                showWithImpression(true);
                return true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The third branch claims any tap while the popup is showing with a nonzero target alpha, so
     * taps outside its boxes never reach what is behind it; exceptions give false.
     */
    @Override
    public boolean canHandleTap(int x, int y)
    {
        try {
            if (this.optionGrid != null && this.optionGrid.isColliding(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {
                return true;
            } else if (this.button != null && this.button.containsPoint(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
                return true;
            } else if (targetAlpha != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
                return true;
            }
        }catch (Exception e) {
        }
        return false;
    }


    /**
     * Worked example: purchased items Weekly, Monthly and Annual give "Weekly, Monthly and Annual
     * subscriptions", and only Weekly gives "Weekly subscription"; with none the result is "
     * subscriptions".
     */
    public String getActiveSubscriptionsText(){

        activeSubscriptions.clear();

        for (int i=0; i<items.size();i++){
            if (((SubscriptionItem)items.get(i)).product.purchased){
                activeSubscriptions.add(items.get(i));
            }
        }

        String titles = "";
        for (int j=0; j<activeSubscriptions.size(); j++) {
            String title = ((SubscriptionItem) activeSubscriptions.get(j)).title;
            try{
                titles += title;
                // A comma follows each title up to the third-last, " and " follows the
                // second-last, and nothing follows the last.
                if (j < activeSubscriptions.size() - 2)
                    titles += ", ";
                else if (j == activeSubscriptions.size() - 2)
                    titles += " and ";
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (activeSubscriptions.size() == 1)
            titles += " subscription";
        else
            titles += " subscriptions";

        return titles;
    }

    /**
     * Marks the item for sku as purchased, then rebuilds activeSubscriptions so the alert can say
     * whether other plans are also active.
     */
    @Override
    public void onCustomEvent(String sku) {

            for (int i = 0; i < items.size(); i++) {
                if (((SubscriptionItem)items.get(i)).product.id.equals(sku)) {
                    ((SubscriptionItem)items.get(i)).product.purchased = true;
                }
            }
            // The count in activeSubscriptions chooses the short message for a single plan or the
            // longer one listing every active plan.
            getActiveSubscriptionsText();

            if (activeSubscriptions.size() == 1)
                GameUtils.showAlert("Purchase Complete", "Congratulations! Your "+((SubscriptionItem)itemsById.get(sku)).title+" subscription is active.");
            else
                GameUtils.showAlert("Purchase Complete", "Congratulations! Your "+((SubscriptionItem)itemsById.get(sku)).title+" subscription is active. \n Currently your "+ getActiveSubscriptionsText()+" are active. You can cancel your subscriptions any time from your google play account.");
        try {
            AudioManager.setSoundLooping(153,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Both getters return the same product, whatever the flag.
     */
    @Override
    public DynamicIAPProduct getProduct() {
        return product;
    }

    @Override
    public DynamicIAPProduct getProductForFlag(boolean b) {
        return product;
    }

    /**
     * Draws only in the SHOWING state; in any state other than SHOWING or MINIMIZED it sets
     * needsRepaint.
     */
    @Override
    public void render(PolygonSpriteBatch polyBatch)
    {
        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {

                Renderer.drawSkeleton(polyBatch, skeleton2.skeleton);

                for (int i = 0; i < items.size(); i++) {

                    // The price is the string onProductsReady cached for this id, "Buy" until it
                    // arrives, and "Active" once the item is purchased.
                    String price = (String) SubscriptionManager.store.get(((StoreProduct) ((SubscriptionItem)(items.get(i))).product).id);
                    if (price == null)
                        price = "Buy";

                    Bone priceBone = null;

                    // The bone is chosen by id substring: "month", then "year" or "annual", then
                    // "week"; ids with none of these draw no price.
                    if (((SubscriptionItem)items.get(i)).product.id.contains("month"))
                        priceBone = monthlyBone;
                    else if (((SubscriptionItem)items.get(i)).product.id.contains("year") || ((SubscriptionItem)items.get(i)).product.id.contains("annual"))
                        priceBone = yearlyBone;
                    else if (((SubscriptionItem)items.get(i)).product.id.contains("week"))
                        priceBone = weeklyBone;

                    if (((SubscriptionItem)items.get(i)).product.purchased)
                        price = "Active";
                    if (priceBone != null) {
                        specialFont.drawCentered(polyBatch, price, priceBone.getWorldX(), priceBone.getWorldY(), priceBone.getWorldScaleX() * 0.7f);
                    }

                    // This loop sits inside the per-item loop, so the selected plan's texts are
                    // drawn once for each item; each text key is also the name of the bone it is
                    // drawn at.
                    Object[] keys = selectedItem.product.texts.keyArray();
                    for (int i2 = 0; i2 < keys.length; i2++) {
                        Object key = keys[i2];
                        if (key == null)
                            continue;
                        final String checkKey = (String) key;
                        StoreProduct.ProductText pt = (StoreProduct.ProductText) selectedItem.product.texts.lookup(checkKey);
                        String text = pt.text;
                        // The "value" key is drawn with valueFont and gets "X value" appended,
                        // e.g. text "3" becomes "3X value"; other keys use specialFont.
                        if (checkKey.equals("value")) {
                            final String msg = pt.text + "X value";
                            Bone b = skeleton2.skeleton.findBone(checkKey);
                            valueFont.drawCentered(polyBatch, msg, b.getWorldX(), b.getWorldY(), b.getWorldScaleX() * pt.scale);
                        }else {
                            Bone b = skeleton2.skeleton.findBone(checkKey);
                            specialFont.drawCentered(polyBatch, text, b.getWorldX(), b.getWorldY(), b.getWorldScaleX() * pt.scale);
                        }
                    }
                }

                if (textBone != null)
                {
                    // The x offset subtracts half the scaled text width and the y offset half the
                    // scaled line height, which centres the timer text on textBone.
                    timeText = formatTimeLeft(product.timeLeft);
                    if (!hideText)
                        font.draw(polyBatch, timeText, textBone.getWorldX() - font.measureWidth(timeText) *
                                textBone.getWorldScaleX() * product.textScale / 2, textBone.getWorldY() - font.getLineHeight() *
                                textBone.getWorldScaleY() * product.textScale / 2, textBone.getScaleX() * product.textScale);
                }
                // Child animations are drawn from last to first.
                for (int i = children.size() - 1; i >= 0; i--)
                {
                    ChildAnimation animation = (ChildAnimation) children.get(i);
                    animation.render(polyBatch);
                }


            } else if (product.state != DynamicIAPProduct.State.MINIMIZED) {
                needsRepaint = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The button is placed from per-layout maps keyed by the current canvas layout key, shifted
     * down by the dialog offset when its bottom edge is below the screen midpoint and up
     * otherwise.
     */
    @Override
    public void renderMinimized(PolygonSpriteBatch polyBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                float offsetY;
                if (button.getY2() > GameManager.screenHeight / 2)
                    offsetY = -DialogManager.getOffset();
                else
                    offsetY = DialogManager.getOffset();
                button.setPosition((Float) product.minimizedX.lookup(GameManager.currentCanvas.getLayoutKey()), (Float) product.minimizedY.lookup(GameManager.currentCanvas.getLayoutKey()) + offsetY);
                button.setScale2((Float) product.minimizedScale.lookup(GameManager.currentCanvas.getLayoutKey()));
                button.render(polyBatch);

                if (timerBone != null) {
                    // The timer text is centred on timerBone in the same way as in render, but
                    // scaled by minimizedTextScale.
                    timeText = formatTimeLeft(product.timeLeft);
                    if (!hideText) {
                        font.draw(polyBatch, timeText, timerBone.getWorldX() - font.measureWidth(timeText) *
                                timerBone.getWorldScaleX() * product.minimizedTextScale / 2, timerBone.getWorldY() - font.getLineHeight() *
                                timerBone.getWorldScaleY() * product.minimizedTextScale / 2, timerBone.getScaleX() * product.minimizedTextScale);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies SubscriptionManager's flags into the products "weekly", "annual" and "monthly"; as an
     * else-if chain it sets at most one per call, checking weekly first.
     */
    @Override
    public void update()
    {
        try {

            if (SubscriptionManager.hasWeeklySub)
                ((StoreProduct) productConfig.products.lookup("weekly")).purchased = true;
            else if (SubscriptionManager.hasYearlySub)
                ((StoreProduct) productConfig.products.lookup("annual")).purchased = true;
            else if (SubscriptionManager.hasMonthlySub)
                ((StoreProduct) productConfig.products.lookup("monthly")).purchased = true;


            if (product.state == DynamicIAPProduct.State.SHOWING)
            {
                // fadeAlpha jumps straight to targetAlpha and becomes the root bone scale, so a
                // target of 0 shrinks the skeleton to nothing.
                fadeAlpha = targetAlpha;
                skeleton2.skeleton.getRootBone().setScale(fadeAlpha);
                skeleton2.update();
                optionGrid.update();
            }
            if (button != null)
                button.update();
            for (int i = 0; i < children.size(); i++)
                ((ChildAnimation) children.get(i)).update();
            if (product.state == DynamicIAPProduct.State.SHOWING)
            {
                // Other popups that are showing get queued until this one is dismissed
                for (int i = 0; i < DynamicPopupManager.popups.size(); i++) {
                    IapPopup popup = (IapPopup) DynamicPopupManager.popups.get(i);
                    // Each POPUP-type entry of DynamicPopupManager.popups that is SHOWING is
                    // queued in pending and minimized without showing the next one, and
                    // dismiss(true) replays it later.
                    if (popup.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && popup.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                        DynamicPopupManager.pending.add(popup);
                        popup.minimize(false);
                    }
                }
            }
            // The "buy" slot is emptied when the selected plan is already purchased and shows the
            // "Subscribe Now!" attachment otherwise.
            if (selectedItem!=null && selectedItem.product.purchased)
                skeleton2.skeleton.setAttachment("buy", (String) null);
            else
                skeleton2.skeleton.setAttachment("buy","Subscribe Now!");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one ChildAnimation per entry of product.childAnimations, in key order, each bound to
     * skeleton2, so it must run after the popup skeleton is loaded.
     */
    public final void addButtons() {
        ProductSet set;
        if (product.childAnimations.count() != 0) {
            Object[] keys = product.childAnimations.keys();
            for (int i = 0; i < keys.length; i ++) {
                set = (ProductSet) product.childAnimations.valueFor(keys[i]);
                children.add(new ChildAnimation(skeleton2, set, skeleton2));
            }
        }
    }

    /**
     * Runs on the polling thread started in loadAssets; each detail returned is matched to a
     * product by productId, and null entries are skipped.
     */
    public final void onProductsReady(final String[] ids) {
        try {

            final ProductDetails[] productDetails= DeviceConfig.getProductDetails(ids);
            for (int i = 0; i < productDetails.length; i++) {
                if (productDetails[i] != null){
                    // Trailing ".00" is removed, e.g. "4.00" becomes "4"; a price without "$" then
                    // gets the currency field put in front, e.g. currency "EUR" and "4.99" give
                    // "EUR4.99".
                    if (productDetails[i].price.endsWith(".00")) {
                        productDetails[i].price =  (productDetails[i].price.substring(0, productDetails[i].price.length() - 3));
                    }
                    String price=productDetails[i].price;
                    if (!price.contains("$"))
                        price = (productDetails[i].currency + productDetails[i].price);

                    // render reads this map, so a price shows up on the next frame after it is
                    // stored.
                    SubscriptionManager.store.put(productDetails[i].productId, price);

                    // A purchase token means the product is owned: the matching item is marked
                    // purchased, and onPurchased runs unless its id already appears in the
                    // "dynamicSubPurchased" preference string, checked by substring.
                    if (productDetails[i].purchaseToken != null){

                        for (int j = 0; j < items.size(); j++) {
                            if (((SubscriptionItem)items.get(j)).product.id.equals(productDetails[i].productId)) {
                                ((SubscriptionItem)items.get(j)).product.purchased = true;
                                final String value = Preferences.getString("dynamicSubPurchased", "");
                                log("SUB_TEST cachin ");
                                if (!value.contains(((SubscriptionItem)items.get(j)).product.id)) {
                                    log("SUB_TEST cachin ID: " + ((SubscriptionItem)items.get(j)).product.id);
                                    onPurchased(((SubscriptionItem)items.get(j)).product.id);
                                }
                            }
                        }
                    }

                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The body is empty, so the log calls in onProductsReady do nothing.
     */
    public static void log(String string) {
    }


    /**
     * Builds the minimized button: an animated Spine button when buttonAtlasFile exists, otherwise
     * a flipped sprite from buttonImageFile placed at pt.
     */
    public final void createButton(Point pt)
    {
        try {
            Renderer buttonSkeleton;
            if (this.product.buttonAtlasFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(this.product.buttonAtlasFile));
                if (product.buttonJsonFile != null && product.buttonJsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);
                    // The skeleton scale is buttonSkeletonScale multiplied by buttonScale, e.g.
                    // 0.5 × 2 gives 1.
                    json.setScale(this.product.buttonSkeletonScale * this.product.buttonScale);
                    SkeletonData data = json.readSkeletonData(new FileHandle(this.product.buttonJsonFile));
                    buttonSkeleton = new Renderer(this, atlas, data);
                } else {
                    try {
                        SkeletonBinary binary = new SkeletonBinary(atlas);
                        binary.setScale(this.product.buttonSkeletonScale * this.product.buttonScale);
                        SkeletonData data = binary.readSkeletonData(new FileHandle(this.product.buttonBinaryFile));
                        buttonSkeleton = new Renderer(this, atlas, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        buttonSkeleton = null;
                    }
                }
                // Press and idle animation names are given to LevelNode.createAnimated, which also
                // receives the id derived from productId.
                String[] animations = {"press", "idle", "press", "idle"};
                LevelNode skeletonButton = LevelNode.createAnimated(GameUtils.toId(this.product.productId), buttonSkeleton, 0 , 0, animations, this);
                button = skeletonButton;
                // The animated button is locked, and timerBone is looked up by the configured name
                // so renderMinimized can centre the timer on it.
                skeletonButton.locked = true;
                String timerText = this.product.timerBoneName;
                if (timerText != null) {
                    try {
                        this.timerBone = buttonSkeleton.skeleton.findBone(timerText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The texture is wrapped in a Sprite and flipped vertically before
                // Sprite2.createFromBitmap uses it; scale and position come from
                // product.buttonScale and pt.
                Bitmap bitmap = new Bitmap();
                bitmap.texture = new Texture(new FileHandle(this.product.buttonImageFile));
                bitmap.sprite = new Sprite(bitmap.texture, -200, -200, bitmap.texture.getWidth(), bitmap.texture.getHeight());
                bitmap.sprite.flip(false, true);
                button = Sprite2.createFromBitmap(1, (int)pt.x, (int)pt.y, bitmap);
                button.setScale2(this.product.buttonScale);
                button.setPosition(pt.x, pt.y);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item registers itself in the outer popup's itemsById and itemsByKey as it is
     * constructed; the id is tested for "month" before "week" and then "year" or "annual", and an
     * id matching none of them leaves title null and is not stored in itemsByKey.
     */
    public class SubscriptionItem {

        public StoreProduct product;
        public String buttonText="BUY";
        public String title;

        public SubscriptionItem(StoreProduct product)
        {
            this.product=product;
            itemsById.put(product.id, this);
            if (product.id.contains("month")){
                title = "Monthly";
                itemsByKey.put("monthly",this);
            } else if (product.id.contains("week")){
                title = "Weekly";
                itemsByKey.put("weekly",this);
            } else if (product.id.contains("year") || product.id.contains("annual")){
                title = "Annual";
                itemsByKey.put("yearly",this);
            }

        }
    }

}
