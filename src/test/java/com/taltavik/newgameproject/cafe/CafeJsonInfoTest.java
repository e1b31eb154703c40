/*
 * Writes a small food table to a temporary JSON file, loads it with CafeJsonInfo.loadFile after
 * init, and checks how the foods fall into the regular, cook and drink lists and which fields each
 * food gets. Gdx is started once for the class through Objectives.startGdx.
 */
package com.taltavik.newgameproject.cafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The food table that orders are drawn from. */
class CafeJsonInfoTest {

    @BeforeAll
    static void startGdx() {
        Objectives.startGdx();
    }

    @Test
    void drinksAndSideFoodsAreSpreadThroughTheRegularFoodsAndCookedFoodsKeptApart(@TempDir Path dir) throws IOException {
        StringBuilder json = new StringBuilder("{");
        // Eight ready foods, r1 to r8 with costs 1 to 8, come first in the file, so d1 is ninth in
        // file order.
        for (int i = 1; i <= 8; i++) json.append("\"r").append(i).append("\":{\"cost\":").append(i).append(",\"produceType\":\"ready\"},");
        json.append("\"d1\":{\"cost\":5,\"produceType\":\"ready\",\"consumeType\":\"drink\",\"producingTime\":2.5},");
        json.append("\"d2\":{\"cost\":5,\"produceType\":\"ready\",\"consumeType\":\"drink\"},");
        json.append("\"c1\":{\"cost\":20,\"produceType\":\"cook\"},");
        json.append("\"s1\":{\"cost\":7,\"produceType\":\"ready\",\"forceSideTable\":true}}");
        Path file = dir.resolve("food.json");
        Files.writeString(file, json);

        CafeJsonInfo.init();
        // For this well-formed file the expected return is false.
        assertFalse(CafeJsonInfo.loadFile(file.toString()));
        // In the file both drinks follow r8, yet the expected list places d1 after r5 and d2 after
        // r8. The cooked c1 appears only in cookFoodNames, and the side food s1 closes the regular
        // list.
        assertEquals("[r1, r2, r3, r4, r5, d1, r6, r7, r8, d2, s1]", names(CafeJsonInfo.regularFoodNames));
        assertEquals("[c1]", names(CafeJsonInfo.cookFoodNames));
        assertEquals("[d1, d2]", names(CafeJsonInfo.drinkNames));

        CafeFoodInfo drink = CafeJsonInfo.foodInfoByName.get("d1");
        assertEquals(9, drink.level, "file order");
        assertEquals("drink", drink.description);
        assertEquals(2.5f, drink.makeTime);
        CafeFoodInfo food = CafeJsonInfo.foodInfoByName.get("r3");
        assertEquals(3, food.category);
        assertEquals("eat", food.description);
        // r3 has no producingTime, so its makeTime is -1, while d1 takes its 2.5.
        assertEquals(-1f, food.makeTime);
        assertTrue(CafeJsonInfo.foodInfoByName.get("s1").unlocked);
    }

    private static String names(com.taltavik.platform.ArrayList list) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) s.append(i > 0 ? ", " : "").append(list.get(i));
        return s.append("]").toString();
    }
}
