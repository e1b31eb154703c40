/*
 * Checks how FoodMatchInfo.getCurrentRestaurant picks the current restaurant from a static list
 * and saves its id under currentFoodMatchRestaurant. Served counts are set directly on the
 * restaurants, so the moves between restaurants come only from getCurrentRestaurant.
 */
package com.taltavik.newgameproject.foodmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Which food-match restaurant is current, and moving on once its customer target is served. */
class FoodMatchInfoTest {

    static HeadlessApplication app;
    FMRestaurantInfo first, second;

    @BeforeAll
    static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    /**
     * Clearing prefs and the cache stops a restaurant id saved by an earlier test from deciding
     * which restaurant is current.
     */
    @BeforeEach
    void twoRestaurants() {
        Storage.prefs.clear();
        Storage.cache.clear();
        // Both restaurants reuse the other test class's builder, each with a customer target of 3.
        first = FMRestaurantInfoTest.restaurant("r1", 3);
        second = FMRestaurantInfoTest.restaurant("r2", 3);
        FoodMatchInfo.restaurants = new ArrayList<>();
        FoodMatchInfo.restaurants.add(first);
        FoodMatchInfo.restaurants.add(second);
        FoodMatchInfo.overrideRestaurantId = null;
        FoodMatchInfo.foodMatchActive = true;
    }

    @Test
    void currentRestaurantMovesOnOnceItsTargetIsServedAndWrapsAround() {
        // A count of 5 is set before the first call, so the reset to 0 shows that a first start
        // resets progress.
        first.customersServed = 5;
        assertSame(first, FoodMatchInfo.getCurrentRestaurant());
        assertEquals(0, first.getCustomersServed(), "a first start resets progress");
        assertEquals("r1", Storage.getString("currentFoodMatchRestaurant", "---"));

        first.customersServed = 2;
        assertSame(first, FoodMatchInfo.getCurrentRestaurant());
        // Reaching the target of 3 marks r1 cleared and moves on to r2.
        first.customersServed = 3;
        assertSame(second, FoodMatchInfo.getCurrentRestaurant());
        assertTrue(first.isRestaurantCleared());
        assertEquals("r2", Storage.getString("currentFoodMatchRestaurant", "---"));

        // When the last restaurant reaches its target, the choice wraps to the first, which is no
        // longer cleared, and r2's count resets.
        second.customersServed = 3;
        assertSame(first, FoodMatchInfo.getCurrentRestaurant());
        assertFalse(first.isRestaurantCleared(), "after the last restaurant all start over");
        assertEquals(0, second.getCustomersServed());
    }

    @Test
    void aSavedRestaurantNoLongerListedGivesTheFirstIncompleteOne() {
        // The saved id names no listed restaurant and r1 is cleared, so the first incomplete one,
        // r2, is chosen.
        Storage.saveString("currentFoodMatchRestaurant", "gone");
        first.restaurantCleared = true;
        assertSame(second, FoodMatchInfo.getCurrentRestaurant());

        FoodMatchInfo.foodMatchActive = false;
        assertNull(FoodMatchInfo.getCurrentRestaurant());
    }
}
