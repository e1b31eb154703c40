/*
 * A row of buttons in the credits list. layout moves each button to y and keeps its x. draw paints
 * them all. buttons must be set and non-empty before layout, because buttons[0] is read.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Button;

public class CreditsFloatingButton extends CreditComponent {

    public Button[] buttons;

    public float spacing;
    public boolean disposing = false;

    @Override
    public void dispose()
    {
        if(disposing) { return; }
        disposing = true;

        buttons = null;

        super.dispose();
        disposing = false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        for(Button btn : buttons)
        {
            btn.paint(spriteBatch);
        }
    }

    @Override
    public void layout(float y) {
        top = y;

        for(Button btn : buttons)
        {
            btn.setPosition(btn.getX(), (int)y);
        }

        // Only the first button's height counts toward the row's bottom.
        bottom = y + buttons[0].height + spacing;
    }

}
