/*
 * Sets up a headless game with a minimal shop-item skeleton, then checks how QuickShop.tryPurchase
 * pays for boosters with coins or takes them from the stock saved in Storage. Both tests share
 * static state (QuickShop.items, ScoreManager.totalCoins and the booster stock keys), so each test
 * rebuilds the items list and sets its own coins and stock before it buys.
 */
package com.taltavik.newgameproject.cafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ViewEmpty;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The in-level quick shop: boosters bought with coins, or used from the stock already owned. */
class QuickShopTest {

    /** The shop item skeleton's bones and slots that QuickShopItem uses, with no images. */
    static final String ITEM_SKELETON = "{\"bones\": [{\"name\": \"root\"}, {\"name\": \"tick\", \"parent\": \"root\"}],"
            + " \"slots\": [{\"name\": \"tick\", \"bone\": \"tick\"}, {\"name\": \"coin\", \"bone\": \"root\"}],"
            + " \"skins\": {\"default\": {\"tick\": {\"tick\": {\"type\": \"boundingbox\", \"vertexCount\": 3, \"vertices\": [0, 0, 1, 0, 0, 1]}}}}}";

    /**
     * Runs once before both tests, so the skeleton data and the current level must be in place
     * before any QuickShopItem is built.
     */
    @BeforeAll
    static void loadItemSkeleton(@TempDir Path dir) throws IOException {
        Objectives.startGdx();
        // The guard keeps a GameGDX that another test class already made; only a new instance gets
        // the skeleton renderer here.
        if (GameGDX.instance == null) new GameGDX(null).skeletonRenderer = new SkeletonRenderer();
        // An empty view is set only when no other view is current, so a view left by an earlier
        // test stays.
        if (GameManager.currentView == null) GameManager.currentView = new ViewEmpty();
        // SkeletonJson reads from a FileHandle, so the skeleton text is written to a temporary
        // file first.
        Path file = dir.resolve("shopItem.json");
        Files.writeString(file, ITEM_SKELETON);
        BitmapCacher.shopItemsSkeleton = new SkeletonResources();
        // The skeleton's only attachment is a bounding box, which needs no atlas region, so an
        // empty TextureAtlas is enough for the attachment loader.
        BitmapCacher.shopItemsSkeleton.skeletonData = new SkeletonJson(new AtlasAttachmentLoader(new TextureAtlas())).readSkeletonData(new FileHandle(file.toFile()));
        QuickShopDrinkBoosterNames.boosterList = new ArrayList<>();
        LevelInfo.currentLevel = new Level(4);
    }

    @Test
    void aBoosterIsBoughtOnceWithCoinsAndRefusedWhenCoinsAreShort() {
        // With both stocks at zero, each tryPurchase below has to pay with coins rather than use
        // owned boosters.
        Storage.saveString("fastCookBoosterAmount", "0");
        Storage.saveString("doubleWaitTimeBoosterAmount", "0");
        QuickShopItem fastCook = new QuickShopItem(QuickShop.fastCookId, null);
        QuickShopItem doubleWait = new QuickShopItem(QuickShop.doubleWaitTimeId, null);
        QuickShop.items = new ArrayList();
        QuickShop.items.add(fastCook);
        QuickShop.items.add(doubleWait);
        // 1500 coins buys fast cook at 1200 and leaves 300, which is less than double wait's 2000,
        // so the second item is refused.
        ScoreManager.totalCoins = 1500;

        assertTrue(QuickShop.tryPurchase(fastCook));
        assertEquals(300, ScoreManager.getTotalCoins(), "fast cook costs 1200");
        // The new balance is also saved under TotalCoinsCollected, as text.
        assertEquals("300", Storage.getString("TotalCoinsCollected", ""));
        assertTrue(fastCook.isUsed());
        // A bought item shows the "tick" attachment in its tick slot.
        assertEquals("tick", fastCook.skeleton.skeleton.findSlot("tick").getAttachment().getName());

        assertFalse(QuickShop.tryPurchase(fastCook), "once a level");
        assertFalse(QuickShop.tryPurchase(doubleWait), "2000 is more than 300");
        assertEquals(300, ScoreManager.getTotalCoins());
        assertFalse(doubleWait.isUsed());
        // With fast cook already used and 300 coins left, nothing else in the list can be bought.
        assertTrue(QuickShop.cannotAffordAny());
    }

    @Test
    void anOwnedBoosterIsUsedWithoutPayingAndItsStockDrops() {
        // Two boosters in stock and no coins: a successful purchase here can only come from the
        // stock.
        Storage.saveString("doubleWaitTimeBoosterAmount", "2");
        QuickShopItem doubleWait = new QuickShopItem(QuickShop.doubleWaitTimeId, null);
        QuickShop.items = new ArrayList();
        QuickShop.items.add(doubleWait);
        ScoreManager.totalCoins = 0;

        assertTrue(QuickShop.tryPurchase(doubleWait));
        // The stock drops when the item is pressed after tryPurchase, so the stock is checked only
        // after onPressed.
        doubleWait.onPressed();
        assertEquals(0, ScoreManager.getTotalCoins());
        assertTrue(doubleWait.isUsed());
        assertEquals("1", Storage.getString("doubleWaitTimeBoosterAmount", ""));
    }
}
