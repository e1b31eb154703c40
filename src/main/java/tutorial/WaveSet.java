package tutorial;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Reads wave data from json
 */
public class WaveSet {
   public final String[] waves;
   public final String[] formations;
   public final String setName;
   public final int setNumber;

   public WaveSet(JsonValue json) {
      this.setName = json.name;
      // A name such as "set3" gives 3. Any other extra text makes parseInt throw.
      this.setNumber = Integer.parseInt(setName.replace("set", "").trim());
      this.waves = json.get("waves").asStringArray();
      this.formations = json.get("formations").asStringArray();
   }

   /**
    * This is a quick function to know if the set ends with a boss Level
    */
   public boolean endsWithBoss() {
      // This is an exact, case-sensitive match. An empty waves array throws.
      return this.waves[waves.length - 1].equals("boss");
   }

   public int countBossWaves() {
      int count = 0;
      for (int i = 0; i < waves.length; i++) {
         // This is a case-insensitive substring match, looser than endsWithBoss.
         if (waves[i].toLowerCase().contains("boss")) {
            count++;
         }
      }
      return count;
   }
}
