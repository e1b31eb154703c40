/*
 * Runs the memory matching minigame: a board skeleton, a grid of MatchCard pairs, a countdown and
 * a move counter. The constructor picks the level and its MatchGameConfig, lays out and fills the
 * cards, and starts the timer. A tap flips one face-down card. When its show animation ends, the
 * card calls onCardSelected through the static instance. checkMatch, run in each update, resolves
 * the pair once neither card is flipping. Matched pairs launch CardFlight icons kept in flyers,
 * which update advances and removes.
 */
package app.minigame.match;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ScreenManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;
import com.taltavik.gamemanager.GameMathUtils;
import util.ObjectList;
import util.SkeletonListener;

public class MatchGameView extends ScreenManager implements SkeletonListener {

    //翻牌之间最多就是两个牌
    public MatchCard firstCard;
    /**
     * The current pair. Taps are ignored while both are set, and checkMatch clears both after
     * judging them.
     */
    public MatchCard secondCard;

    //骨骼动画主体就是翻牌子的那个东西。
    public Renderer boardSkeleton;

    // 飞天的图标们们，在一个List里面统一处理
    public ObjectList flyers;
    public final MatchGameConfig config;
    /**
     * Set in the constructor and cleared in dispose. MatchCard reaches the view only through this
     * field.
     */
    public static MatchGameView instance;

    //所有的牌，在一个ObjectList里面统一处理
    public ObjectList cards;

    //定时
    public CountdownTimer timer;
    //剩余移动
    public int movesLeft;

    public MatchGameView() {
        super("ViewMinigameMatch");
        // This must be set before any card exists, since each card's show callback goes through
        // getInstance.
        instance = this;

        // The highest selectable level is selected so that findForLevel uses its number.
        LevelManager.selectLevel(LevelManager.getMaxSelectableLevel());

        GameAssets.initMatchingSkeletons();
        //去取游戏的配置数据
        MatchGameConfig.loadConfigs();

        boardSkeleton = new Renderer(this, GameAssets.matchingGridPlacementSkeleton);

        boardSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        boardSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        boardSkeleton.refresh();

        boardSkeleton.refresh();

        // Food names are the food skeleton's animations whose names contain idle but not smoke.
        // They double as card item ids and as item animation names.
        Array a = GameAssets.foodOrderSkeleton.skeletonData.getAnimations();

        ObjectList foodItems = new ObjectList();
        for (int i = 0; i < a.size; i++) {
            Animation b = (Animation) a.get(i);
            String name = b.getName();
            if (name.contains("idle") && !name.contains("smoke")) {
                foodItems.add(name);
            }
        }

        //在关卡上找到当前关卡数据
        config = MatchGameConfig.findForLevel(LevelManager.getCurrentLevel().getLevelNumber());

        // This runs after config is assigned, because layoutCards reads grid size, gap and item
        // count from it.
        layoutCards(foodItems, boardSkeleton.skeleton.findBone("gridCenter"));

        timer = new CountdownTimer(config.timeLimit);
        // Auto reset is off. update pauses the timer once advanceOne returns true.
        timer.setAutoReset(false);
        timer.restart();

        movesLeft = config.maxMoves;
        flyers = new ObjectList();
    }

    public static MatchGameView getInstance() {
        return instance;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch renderer) {
        // Drawing order is board, cards, flyers, then the time and moves text at the top left.
        Renderer.drawSkeleton(renderer, boardSkeleton.skeleton);
        for (int i = 0; i < cards.size(); i++) {
            MatchCard card = (MatchCard) cards.get(i);
            card.paintCard(renderer);
        }

        for (int n = 0; flyers != null && n < flyers.size(); n++) {
            GameObject fly = (GameObject) flyers.get(n);
            if (fly != null) fly.paintEntity(renderer, Point.ZERO);
        }
        Bitmap.drawDebugText(renderer, "time: " + timer.getTimeText(), 0, 0);
        Bitmap.drawDebugText(renderer, "moves: " + movesLeft, 0, 20);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void update() {
        for (int n = 0; flyers != null && n < flyers.size(); n++) {
            GameObject fly = (GameObject) flyers.get(n);
            fly.updateEntity();
            if (fly.shouldRemove()) {
                // n steps back after a removal so the next flyer, now at this index, isn't
                // skipped. A removed flyer's onDestroy runs after it leaves the list.
                flyers.removeIndex(n--);
                fly.onDestroy();
            }
        }

        // 棋盘的每次动画检测和更新吧
        checkMatch(); //匹配检测伴随每次的update
        for (int i = 0; i < cards.size(); i++) {
            MatchCard card = (MatchCard) cards.get(i);
            card.updateCard();//每张牌都要把他的update推入棋牌中
        }
        boardSkeleton.refresh(); //刷新棋牌的骨骼

        if (timer.advanceOne()) {
            timer.pause();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // The static instance is cleared so a later view can take it. Flyers still in flight are
        // deallocated.
        instance = null;
        if (flyers != null) {
            for (int i = 0; i < flyers.size(); i++) {
                GameObject obj = (GameObject) flyers.get(i);
                if (obj != null) obj.deallocate();
            }
        }
        flyers = null;
    }

    @Override
    public void onBackKey(int id, String data) {

    }

    @Override
    public void onActivityResult(int code, int result, String[] messages) {

    }

    @Override
    public void onHover(int x, int y) {

    }

    @Override
    public void queuePointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // A further tap is ignored while a pair waits to be judged.
        if (firstCard != null && secondCard != null) {
            return;
        }
        for (int i = 0; i < cards.size(); i++) {
            MatchCard card = (MatchCard) cards.get(i);
            // Only the first face-down card under the point flips, so there is one flip per tap.
            if (card.isTouched(x, y)) {
                card.show();
                break;
            }
        }
    }

    @Override
    public void queuePointerReleased(int id, int x, int y) {

    }

    @Override
    public void onKeyDown(int keyCode, int keyState) {
        if (keyCode == 172) {
            GameConfig.applyViewId(556);
        }
    }

    @Override
    public void onKeyUp(int keyCode, int keyState) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
    }

    @Override
    public void animationEventOfSkeleton(int id, float f, String event) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int variation) {
    }

    /**
     * Picking the first card of a pair costs a move at once, and the second costs nothing here.
     * With countMoveOnWrong off, a matched pair costs 2 moves in all and a wrong pair 1. With it
     * on, both cost 2.
     */
    public void onCardSelected(MatchCard card) {
        if (firstCard == null) {
            firstCard = card;
            getInstance().useMove();
        } else if (secondCard == null) {
            secondCard = card;
        }
    }

    //检测当前牌，是否已经匹配
    public final void checkMatch() {
        if (firstCard == null) return; //如果空了，不检测
        if (secondCard == null) return;//如果空了，不检测
        // Judging waits until both flips have finished.
        if (firstCard.isFlipping()) return;
        if (secondCard.isFlipping()) return;

        // A blank card (item null, the odd card left over) counts as wrong. Only the other card
        // flips back; the blank one stays shown, and isTouched no longer accepts it.
        if (firstCard.getItem() == null) {
            secondCard.hide();
            getInstance().onWrongMatch();
            firstCard = null;
            secondCard = null;
            return;
        }

        if (secondCard.getItem() == null) {
            firstCard.hide();
            getInstance().onWrongMatch();
            firstCard = null;
            secondCard = null;
            return;
        }

        // Items are compared by value. A matching pair plays match, sends two icons to the score
        // spot and costs one more move.
        if (firstCard.getItem().equals(secondCard.getItem())) {
            firstCard.match();
            secondCard.match();
            sendToScore(firstCard, secondCard);

            getInstance().useMove();

            firstCard = null;
            secondCard = null;
        } else { // not matched
            firstCard.hide();
            secondCard.hide();
            getInstance().onWrongMatch();
            firstCard = null;
            secondCard = null;
        }
    }

    // layout cards on table
    public final void layoutCards(ObjectList items, Bone center) {
        cards = new ObjectList();

        int rowsNo = config.gridRows;
        int colsNo = config.gridCols;
        int itemCount = config.uniqueItems;
        float gap = config.cardGap;

        // The grid is centered on the gridCenter bone. spacedPositions spreads the columns and the
        // rows gap apart around it.
        float startX = center.getWorldX();
        float sartY = center.getWorldY();

        float[] posX = GameMathUtils.spacedPositions(startX, colsNo, gap);
        float[] posY = GameMathUtils.spacedPositions(sartY, rowsNo, gap);

        int index = 1;
        // Columns are the outer loop, so cardIndex runs down each column. In a 2x2 grid, index 1
        // is column 0 row 0 and index 2 is column 0 row 1.
        for (int i = 0; i < posX.length; i++) {
            for (int j = 0; j < posY.length; j++) {
                float x = posX[i];
                float y = posY[j];

                MatchCard card = new MatchCard(x, y, GameAssets.foodOrderSkeleton, config);

                cards.add(card);
                card.cardIndex = index++;

            }
        }

        ObjectList cards = this.cards;

        String[] keys = new String[itemCount];

        // uniqueItems distinct names are drawn at random. Each is removed from items so none
        // repeats, which means items must hold at least that many names.
        for (int i = 0; i < keys.length; i++) {
            String key = (String) items.random();
            items.removeValue(key);
            keys[i] = key;
        }

        assignItems(keys, cards);
    }

    // assign keys to random pairs of cards, cycling through the keys
    public final void assignItems(String[] keys, ObjectList cards) {

        // A copy is consumed so that the cards list itself keeps its layout order.
        ObjectList cards_L = cards.copy();

        // assigning 2 for each key
        for (int keyIndex = 0; cards_L.size() > 0; ) {
            // Each round takes two random cards and gives both the current key, cycling through
            // the keys. For example, 9 cards with keys A, B and C get pairs A, B, C, A, with one
            // card left over.
            String key = keys[keyIndex];
            MatchCard k = (MatchCard) cards_L.random();
            cards_L.removeValue(k);
            // With an odd card count, the last card gets null and keeps the blank item.
            if(cards_L.size()==0){
                k.setItem(null);
                break;
            }

            MatchCard l = (MatchCard) cards_L.random();
            cards_L.removeValue(l);

            k.setItem(key);
            l.setItem(key);

            keyIndex++;
            // start over with the first key when more pairs remain
            if (keyIndex >= keys.length) {
                keyIndex = 0;
            }
        }

        Debug.DebugLog.log("asd");
    }

    // 小图标飞向成绩表
    public final void sendToScore(MatchCard card1, MatchCard card2) {
        // The score spot is at 10% of screenWidth and 90% of screenHeight.
        Point scoreBoardPos = new Point(GameManager.screenWidth * .1f, GameManager.screenHeight * 0.9f);

        CardFlight cardFlight = new CardFlight(1);
        // Each matched card launches its own icon from its position toward the score spot.
        cardFlight.launch(card1.position, scoreBoardPos);
        flyers.add(cardFlight);

        cardFlight = new CardFlight(1);
        cardFlight.launch(card2.position, scoreBoardPos);
        flyers.add(cardFlight);
    }

    public void useMove() {
        this.movesLeft--;
    }

    public final void onWrongMatch() {
        // A wrong pair costs an extra move only when the config's countMoveOnWrong is set.
        if (config.countMoveOnWrong) {
            useMove();
        }
    }
}
