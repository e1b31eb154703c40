package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.CafeCustomer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.LevelObjectivesInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;

import java.io.IOException;

/**
 * The player's panel at the top of the level: the coin panel with "earned/target", the coins
 * flying into it, the serve-all button and the wave-event timer.
 */
public class HUDPlayerInfo {

    /** The coin panel, loaded by preload. */
    public static Bitmap backgroundBitmap;

    /**
     * Serves every ready order of every waiting customer at once. It is highlighted when a special
     * wave level runs out of objective time, and refresh shows it for special wave levels only.
     */
    public static class ServeAllButton {
        public Button button;
        public boolean highlighted;
        public boolean visible;

        public ServeAllButton() {
            button = Button.createText(567, "SERVE ALL", (int) (GameManager.textX * 0.5f), (int) (GameManager.frameCounter * 0.34f), Bitmap.gameFont.getWidth("SERVE ALL") + 10, Bitmap.gameFont.getHeight() + 25);
        }

        public void refresh() {
            highlighted = false;
            visible = LevelInfo.getCurrentLevel() != null && LevelObjectivesInfo.isSpecialWaveForLevel(LevelInfo.getCurrentLevel().getLevelNumber());
        }

        public void paint(PolygonSpriteBatch batch) {
            if (!visible) return;
            button.render(batch);
            if (highlighted) button.drawBounds(batch);
        }

        /** Orders already served (5) or eaten (8) are skipped; each customer leaves the table first. */
        public boolean onTouch(int x, int y) {
            if (!visible || !button.containsPoint(x, y)) return false;
            ArrayList customers = CafeCustomer.waitingCustomers.copy();
            for (int i = 0; i < customers.size(); ++i) {
                CafeCustomer customer = (CafeCustomer) customers.get(i);
                if (customer.table != null) customer.table.releaseTable();
                ArrayList foodOrders = customer.foodOrders;
                for (int j = 0; j < foodOrders.size(); ++j) {
                    CafeFoodOrder foodOrder = (CafeFoodOrder) foodOrders.get(j);
                    if (foodOrder.state == 5 || foodOrder.state == 8) continue;
                    customer.serveOrder(foodOrder);
                }
            }
            highlighted = false;
            return true;
        }
    }

    /** The time left on the objective timer, as m:ss, drawn at a bone of the wave-event panel. */
    public static class EventTimer {
        public GameFont font;

        public void paint(PolygonSpriteBatch batch, Bone bone) {
            Timer timer = GamePlayInfo.getObjectiveTimer();
            if (timer == null || font == null) return;
            int left = Math.max(0, (int) (timer.getDurationSeconds() - timer.getSeconds()));
            font.drawCenteredAtBone(batch, (left / 60) + ":" + (left % 60 < 10 ? "0" : "") + (left % 60), bone);
        }
    }

    public ArrayList entities = new ArrayList();
    public Point position;
    public GameFont coinFont;
    public float coinCount;
    public ServeAllButton serveAllButton;
    public EventTimer eventTimer = new EventTimer();
    public boolean disposed;

    public static void preload() {
        BitmapCacher.loadHudBitmaps();
        backgroundBitmap = BitmapCacher.coinPanelBitmap;
    }

    public static void unload() {
        backgroundBitmap = null;
    }

    public HUDPlayerInfo() {
        preload();
        position = new Point(90f, 40f);
        try {
            // If loading fails, the trace is printed and the counts are not drawn.
            coinFont = new GameFont("Images/GUI/GamePlayView/hudCoinFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        eventTimer.font = coinFont;
        serveAllButton = new ServeAllButton();
        coinCount = 0;
    }

    public void addCoins(float n) {
        coinCount += n;
    }

    public void addEntity(Coin coin) {
        entities.add(coin);
    }

    public void refresh() {
        serveAllButton.refresh();
    }

    /** The flying coins first, so the panel is drawn over them. */
    public void paint(PolygonSpriteBatch batch) {
        Iterator iterator = entities.iterator();
        while (iterator.hasNext()) {
            ((Coin) iterator.next()).paint(batch, Point.ZERO);
        }
        if (backgroundBitmap != null) {
            Bitmap.drawBitmap(batch, backgroundBitmap, position.x - backgroundBitmap.getWidth() / 2.0f, position.y - backgroundBitmap.getHeight() / 2.0f);
        }
        String text = LevelObjectivesInfo.isBonusLevel() ? (int) coinCount + "/" + ScoreManager.getTargetScore()
                : ScoreManager.getBonusScore() + "/" + ScoreManager.getTargetScore();
        if (coinFont != null) coinFont.drawCenteredScaled(batch, text, position.x + 25, position.y, 0.75f);
        serveAllButton.paint(batch);
    }

    /** A coin is dropped after the update in which it asked to be removed. */
    public void update() {
        Iterator iterator = entities.iterator();
        while (iterator.hasNext()) {
            Coin coin = (Coin) iterator.next();
            coin.update();
            if (coin.shouldRemove()) iterator.remove();
        }
    }

    public void dispose() {
        if (disposed) return;
        if (coinFont != null) coinFont.dispose();
        coinFont = null;
        eventTimer.font = null;
        entities.clear();
        disposed = true;
    }
}
