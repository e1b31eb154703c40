/*
 * Keeps players both in a list and in a map keyed by checkpointId. getPrimary prefers the player
 * whose checkpointId is 1 and otherwise returns the first one added.
 */
package app.flow;

import app.ability.Player;
import app.util.ObjectList;
import app.util.ObjectMap;

public class SpriteGroup {

    public ObjectList items = new ObjectList();
    public ObjectMap index = new ObjectMap();

    public void init() {

    }

    public void add(Player e) {
        items.add(e);
        index.put(e.checkpointId, e);
    }

    public void release() {
        items.clear();
        index.clear();
        index = null;
        items = null;
    }

    public Player getPrimary() {
        // Returns null when the group is empty or after release has nulled the list.
        if (items == null || items.size() == 0)
            return null;

        for (int i = 0; i < items.size(); i++) {
            Player player =(Player) items.get(i);
            if (player.checkpointId == 1) {
                // returning checkpointid 1 as main player
                return player;
            }
        }
        return (Player)items.get(0);
    }


}
