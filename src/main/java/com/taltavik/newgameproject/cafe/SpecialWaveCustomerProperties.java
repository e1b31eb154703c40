/*
 * Reads one wave set from a JSON entry named like "set3", with its wave and formation name arrays,
 * and answers boss questions about those waves.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;

public class SpecialWaveCustomerProperties {

    public final String setName;
    public final int setNumber;
    public final String[] waves, formations;

    public SpecialWaveCustomerProperties(JsonValue jsonValue) {
        setName = jsonValue.name;
        // "set3" and "set 3" both give 3. A name with no number after "set" makes parseInt throw.
        setNumber = Integer.parseInt(setName.replace("set", "").trim());

        JsonValue wavesValue = jsonValue.get("waves"), formationsValue = jsonValue.get("formations");
        waves = wavesValue.asStringArray();
        formations = formationsValue.asStringArray();
    }

    public boolean isFinalBoss() {
        // Only an exact, case-sensitive "boss" as the last wave counts. An empty waves array
        // throws.
        return waves[waves.length - 1].equals("boss");
    }

    public int countBossWaves() {
        int bossCount = 0;
        for (int i = 0; i < waves.length; i++) {
            // Case-insensitive substring match, so names such as "miniBoss" are counted too.
            if (waves[i].toLowerCase().contains("boss")) bossCount++;
        }
        return bossCount;
    }
}
