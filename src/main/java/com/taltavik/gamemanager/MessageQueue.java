/*
 * Holds two message lists, and the primary list always takes priority: paint and update look only
 * at the head of primaryQueue and fall back to secondaryQueue when the primary list is empty.
 * clear empties and then nulls both lists, so paint and update cannot be called on this instance
 * afterwards.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;

public class MessageQueue {
    public GameFont messageFont = Game.defaultFont;
    public ArrayList primaryQueue = new ArrayList();
    public ArrayList secondaryQueue = new ArrayList();
    public boolean disposing = false;

    public void clear() {
        // The disposing flag makes a nested call made during clear return at once.
        if (!disposing) {
            this.disposing = true;
            ArrayList queue = this.primaryQueue;
            if (queue != null) {
                for (int i = 0; i < this.primaryQueue.size(); i++) {
                    if (this.primaryQueue.get(i) != null) {
                        // Any non-null entry is passed to GameError.report, and then throw null
                        // raises a NullPointerException, so clear only completes when every entry
                        // is null.
                        GameError.report(this.primaryQueue.get(i));
                        throw null;
                    }
                }
                queue.clear();
            }
            this.primaryQueue = null;
            ArrayList otherQueue = this.secondaryQueue;
            if (otherQueue != null) {
                for (int i = 0; i < this.secondaryQueue.size(); i++) {
                    if (this.secondaryQueue.get(i) != null) {
                        GameError.report(this.secondaryQueue.get(i));
                        throw null;
                    }
                }
                otherQueue.clear();
            }
            this.secondaryQueue = null;
            this.disposing = false;
        }
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        if (this.primaryQueue.size() > 0) {
            GameError.report(this.primaryQueue.get(0));
            if (this.messageFont != null) {
                throw null;
            }
            // With no font set, the head message is only reported, and the warning is logged at
            // level 2.
            Debug.logWithLevel("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
        } else if (this.secondaryQueue.size() > 0) {
            GameError.report(this.secondaryQueue.get(0));
            if (this.messageFont != null) {
                throw null;
            }
            Debug.logWithLevel("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
        }
    }

    public void update() {
        // As in paint, a non-empty primary list hides the secondary one.
        if (this.primaryQueue.size() > 0) {
            GameError.report(this.primaryQueue.get(0));
            throw null;
        } else if (this.secondaryQueue.size() > 0) {
            GameError.report(this.secondaryQueue.get(0));
            throw null;
        }
    }
}
