package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The size a button reports to TargetSelector, which outlines it with a box of that size. */
class ButtonTest {

    @Test
    void aWideButtonReportsItsWidthAndHeightEachOnItsOwnAxis() {
        Button button = Button.createBlank(0, 100, 200, 80, 20);
        assertEquals(80, button.getWidth());
        assertEquals(20, button.getHeight());
    }
}
