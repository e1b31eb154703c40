/*
 * Holds the players both as an ordered list and by controller id, and addPlayer keeps the two in
 * step.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerQuery {
   public ArrayList players = new ArrayList();
   public DictionaryKeyValue playersById = new DictionaryKeyValue();

   public void reset() {
   }

   public void addPlayer(Player player) {
      this.players.add(player);
      this.playersById.put(player.controllerId, player);
   }

   /**
    * Prefers the player with controller id 1 and otherwise returns the first one added. It returns
    * null when the list is empty or after deallocate.
    */
   public Player getActivePlayer() {
      if (this.players == null || this.players.size() == 0) {
         return null;
      }

      for(int i = 0; i < this.players.size(); ++i) {
         Player ps = (Player)this.players.get(i);
         if (ps.controllerId == 1) {
            return ps;
         }
      }

      return (Player)this.players.get(0);
   }

   public void deallocate() {
      this.players.clear();
      this.playersById.clear();
      // Both collections are set to null, so addPlayer fails after deallocate.
      this.playersById = null;
      this.players = null;
   }
}
