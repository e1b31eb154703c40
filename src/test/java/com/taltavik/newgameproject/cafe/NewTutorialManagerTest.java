/*
 * Parses JSON text with libGDX's JsonReader into the static tutorialConfig, calls
 * loadTutorialConfig, and checks the per-customer step settings, the dustbin message and its
 * bubble time. clear() nulls the config and empties customerTutorials after each test, so
 * customers read in one test are absent from the next.
 */
package com.taltavik.newgameproject.cafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonReader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The first level's tutorial steps, read from the remote "newTutorial" config. */
class NewTutorialManagerTest {

    /**
     * Both tests append this same Messages block, and only the dustbin entry is asserted.
     */
    static final String MESSAGES = "\"Messages\": {\"chefTableOrderReady\": \"a\", \"containerFoodReady\": \"b\","
            + " \"customerWaitingForOrderToBeServed\": \"c\", \"customerWaitingForOrderToBeTaken\": \"d\","
            + " \"seatAvailable\": \"e\", \"dustbin\": \"Tap the bin\"}";

    @AfterEach
    void clear() {
        NewTutorialManager.tutorialConfig = null;
        NewTutorialManager.customerTutorials.clear();
    }

    /**
     * The config must be assigned before loadTutorialConfig runs, because a null config at that
     * point leaves the tutorial disabled.
     */
    private static void load(String json) {
        NewTutorialManager.tutorialConfig = new JsonReader().parse(json);
        NewTutorialManager.loadTutorialConfig();
    }

    @Test
    void eachCustomerGetsItsOwnStepsAndTheMessagesAreRead() {
        // Keys customer_1 and customer_2 are expected under indexes 1 and 2. A step a customer
        // omits reads as disabled, and an index with no key returns null.
        load("{\"enable\": true, \"tutorialInfo\": {"
                + "\"customer_1\": {\"waitingToPlaceOrder\": {\"timeForBubble\": 3}, \"autoSit\": {\"enable\": true, \"timeForBubble\": 2}},"
                + "\"customer_2\": {\"autoOrder\": {\"enable\": true}}}, " + MESSAGES + "}");
        assertTrue(NewTutorialManager.enabled);
        NewTutorialManager.CustomerTutorialInfo first = NewTutorialManager.customerTutorials.get(1);
        assertEquals(3f, first.waitingToPlaceOrderBubbleTime);
        assertTrue(first.autoSitEnabled);
        assertEquals(2f, first.autoSitBubbleTime);
        assertFalse(first.autoOrderEnabled);
        NewTutorialManager.CustomerTutorialInfo second = NewTutorialManager.customerTutorials.get(2);
        assertTrue(second.autoOrderEnabled);
        assertFalse(second.autoSitEnabled);
        assertNull(NewTutorialManager.customerTutorials.get(3));
        assertEquals("Tap the bin", NewTutorialManager.dustbinMessage);

        NewTutorialManager.tutorialConfig = null;
        NewTutorialManager.loadTutorialConfig();
        assertFalse(NewTutorialManager.enabled, "no config: no tutorial");
    }

    @Test
    void aDustbinBubbleTimeInTutorialInfoIsReadAndNotTakenForACustomer() {
        // dustbinBubbleTime sits beside customer_1 inside tutorialInfo, and it is expected to be
        // read as the dustbin time.
        load("{\"enable\": true, \"tutorialInfo\": {\"customer_1\": {}, \"dustbinBubbleTime\": 4}, " + MESSAGES + "}");
        assertEquals(4f, NewTutorialManager.dustbinBubbleTime);
        assertEquals("Tap the bin", NewTutorialManager.dustbinMessage);
        // clear() does not touch dustbinBubbleTime, so the test sets this static to 1 itself.
        NewTutorialManager.dustbinBubbleTime = 1;
    }
}
