package com.taltavik.newgameproject.minigames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input;
import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.GameGDX;
import com.taltavik.newgameproject.views.ViewSplashBlocking;

import org.junit.jupiter.api.Test;

/** The card-match minigame (556) played to its end: unequal cards turn back, equal ones stay, the restart key deals again. */
class MinigameMatchViewTest {

    @Test
    void splashWhileAnAdShowsDealsTheGridWhichIsPlayedToTheEndAndRestarted() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash", 30, () -> GameManager.currentView instanceof ViewSplashBlocking);
            GameRunner.onRenderThread(() -> Game.isAdShowing = true);
            GameRunner.waitFor("the card-match view", 60, () -> GameManager.currentView instanceof ViewMinigameMatch);
            ViewMinigameMatch view = (ViewMinigameMatch) GameManager.currentView;

            // minigamesInfo.json: a 4x3 grid of three foods, so each food lies on two pairs.
            assertEquals(12, view.cards.size());
            // gridSize "4x3" is 4 columns across and 3 rows down.
            java.util.Set<Float> columnsX = new java.util.HashSet<>();
            for (int i = 0; i < view.cards.size(); i++) columnsX.add(((MatchCard) view.cards.get(i)).position.x);
            assertEquals(4, columnsX.size());
            MatchCard first = (MatchCard) view.cards.get(0);
            assertNotNull(first.getItemName());
            MatchCard twin = null;
            MatchCard other = null;
            for (int i = 1; i < view.cards.size(); i++) {
                MatchCard card = (MatchCard) view.cards.get(i);
                if (first.getItemName().equals(card.getItemName())) twin = card;
                else other = card;
            }
            assertNotNull(twin);

            // Two different foods turn back; with countMoveOnIncorrectMatch off only the first
            // reveal costs a move.
            turn(view, first, other);
            MatchCard unequal = other;
            GameRunner.waitFor("the unequal pair face down", 10, () -> first.cardSkeleton.currentAnimation == first.hideIdleAnim
                    && unequal.cardSkeleton.currentAnimation == unequal.hideIdleAnim);
            assertEquals(view.info.moves - 1, view.movesLeft);

            // Two equal foods stay turned, and a match costs the pair's second move as well.
            turn(view, first, twin);
            MatchCard equal = twin;
            GameRunner.waitFor("the equal pair kept", 10, () -> view.secondCard == null && equal.cardSkeleton.currentAnimation == equal.matchAnim);
            assertEquals(first.matchAnim, first.cardSkeleton.currentAnimation);
            assertEquals(view.info.moves - 3, view.movesLeft);

            // The rest of the pairs, to the end of the game: every card stays face up and each
            // pair has cost two moves; the timer is still running.
            for (int pair = 1; pair < 6; pair++) {
                MatchCard a = null;
                MatchCard b = null;
                for (int i = 0; i < view.cards.size() && b == null; i++) {
                    MatchCard card = (MatchCard) view.cards.get(i);
                    if (card.cardSkeleton.currentAnimation != card.hideIdleAnim) continue;
                    if (a == null) a = card;
                    else if (a.getItemName().equals(card.getItemName())) b = card;
                }
                MatchCard left = b;
                turn(view, a, b);
                GameRunner.waitFor("pair " + pair + " kept", 10, () -> view.firstCard == null && view.secondCard == null
                        && (left.cardSkeleton.currentAnimation == left.matchAnim || left.cardSkeleton.currentAnimation == left.showIdleAnim));
            }
            for (int i = 0; i < view.cards.size(); i++) {
                MatchCard card = (MatchCard) view.cards.get(i);
                assertTrue(card.cardSkeleton.currentAnimation == card.matchAnim || card.cardSkeleton.currentAnimation == card.showIdleAnim, "card " + i + " face up");
            }
            assertEquals(view.info.moves - 13, view.movesLeft);
            assertFalse(view.timer.finished);

            // The restart key (172, F6 on a desktop keyboard) deals a new game.
            GameRunner.onRenderThread(() -> GameGDX.instance.keyDown(Input.Keys.F6));
            GameRunner.onRenderThread(() -> GameGDX.instance.keyUp(Input.Keys.F6));
            GameRunner.waitFor("a new card-match view", 30, () -> GameManager.currentView instanceof ViewMinigameMatch && GameManager.currentView != view);
            ViewMinigameMatch again = (ViewMinigameMatch) GameManager.currentView;
            assertEquals(again.info.moves, again.movesLeft);
            for (int i = 0; i < again.cards.size(); i++) {
                MatchCard card = (MatchCard) again.cards.get(i);
                assertEquals(card.hideIdleAnim, card.cardSkeleton.currentAnimation);
            }
        } finally {
            GameRunner.stop();
        }
    }

    /** Taps two face-down cards, the second once the first is face up. */
    private static void turn(ViewMinigameMatch view, MatchCard a, MatchCard b) {
        GameRunner.tap((int) a.position.x, (int) a.position.y);
        GameRunner.waitFor("the first card face up", 10, () -> view.firstCard == a);
        GameRunner.tap((int) b.position.x, (int) b.position.y);
    }
}
