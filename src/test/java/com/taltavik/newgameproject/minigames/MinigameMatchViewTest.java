package com.taltavik.newgameproject.minigames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.taltavik.GameRunner;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewSplashBlocking;

import org.junit.jupiter.api.Test;

/** The card-match minigame (556): the splash deals a grid; unequal cards turn back, equal ones stay. */
class MinigameMatchViewTest {

    @Test
    void splashWhileAnAdShowsDealsTheGridAndKeepsOnlyEqualPairs() throws Exception {
        GameRunner.start();
        try {
            GameRunner.waitFor("the splash", 30, () -> GameManager.currentView instanceof ViewSplashBlocking);
            GameRunner.onRenderThread(() -> Game.isAdShowing = true);
            GameRunner.waitFor("the card-match view", 60, () -> GameManager.currentView instanceof ViewMinigameMatch);
            ViewMinigameMatch view = (ViewMinigameMatch) GameManager.currentView;

            // minigamesInfo.json: a 4x3 grid of three foods, so each food lies on two pairs.
            assertEquals(12, view.cards.size());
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
