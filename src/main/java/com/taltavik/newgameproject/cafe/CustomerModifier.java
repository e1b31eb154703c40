/*
 * Trims the level's customers down to a count looked up by level range. limitCustomers reads a
 * range table, either from the remote config string or, when remote config is disabled or empty,
 * from the customerRangeInfo object in the bundled JSON. It groups a copy of all customers by
 * their spawner's parentWave attribute, with each group sorted by order_in_wave. It then removes
 * customers from the end of the largest group. Each removal unlinks the customer from its group,
 * lowers the level's base score and recomputes the target score, and takes the customer out of its
 * wave and both static customer lists.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class CustomerModifier {
    /**
     * Each entry's name is parsed into an inclusive [min, max] level range, and its int value is
     * the customer count. The first matching entry wins: if an entry parses to [1, 10] with value
     * 4, level 7 returns 4. Returns -1 when no range contains the level.
     */
    public int getCustomerCountForLevel() {
        String json = null;
        try {
            // Get the remote file data
            json = Game.getRemoteConfigString("customerRangeInfo");
        } catch (Exception e) {
            // A failed remote read leaves json null, so the local file is used instead.
            e.printStackTrace();
        }

        JsonValue root;

        // Check if remote config is enabled and data is valid
        if (!Game.isRemoteConfigDisabled && json != null && !json.equals("")) {
            root = new JsonReader().parse(json);
        } else {
            // Fallback to the local file
            root = new JsonReader().parse(AssetsBundleManager.resolveFile("jsonFiles/cafe/customerRangeInfo.json")).get("customerRangeInfo");
        }

        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();

        JsonValue.JsonIterator iterator = root.iterator();

        while (iterator.hasNext()) {
            JsonValue rangeData = iterator.next();

            int numberOfCustomersForEntities = rangeData.asInt();
            String customerLevelRange = rangeData.name;

            int[] rangeInfo = Utility.parseIntRange(customerLevelRange);

            int min = rangeInfo[0];
            int max = rangeInfo[1];

            // Check if the current level is in the range
            if (currentLevel >= min && currentLevel <= max) {
                return numberOfCustomersForEntities;
            }
        }
        return -1;
    }

    /**
     * Only a strictly larger size replaces the current pick, so ties keep the earliest key seen.
     * Empty lists never win, so an empty map returns null.
     */
    public final String findLargestWaveKey(DictionaryKeyValue<String, ArrayList<CafeCustomer>> groupedByWave) {
        String largestWaveKey = null;
        int maxSize = 0;
        Iterator<String> keyIterator = groupedByWave.keys();

        while (keyIterator.hasNext()) {
            String waveKey = keyIterator.next();
            ArrayList<CafeCustomer> customers = groupedByWave.get(waveKey);

            if (customers.size() > maxSize) {
                maxSize = customers.size();
                largestWaveKey = waveKey;
            }
        }
        return largestWaveKey;
    }

    public void limitCustomers() {
        // No trimming while the tutorial runs; -1 from the lookup also leaves customers untouched.
        if (GamePlayInfo.customerSpawner.tutorialActive) {
            return;
        }

        int targetCustomerCount = getCustomerCountForLevel();

        if (targetCustomerCount == -1) {
            return;
        }

        removeExcessCustomers(
                targetCustomerCount,
                groupByParentWave(CafeCustomer.allCustomers.copy())
        );
    }

    /**
     * Inserts before the first customer with a larger order_in_wave, so equal orders keep arrival
     * order. With orders [1, 3, 3], a new 2 lands at index 1 and a new 3 is appended.
     */
    public final ArrayList<CafeCustomer> insertSortedByOrder(ArrayList<CafeCustomer> customerArray, CafeCustomer customer) {
        int order_in_wave = customer.order_in_wave;

        // Find the correct position for insertion
        for (int i = 0; i < customerArray.size(); i++) {
            CafeCustomer current = customerArray.get(i);
            if (current.order_in_wave > order_in_wave) {
                customerArray.insert(i, customer);
                return customerArray;
            }
        }
        customerArray.add(customer);
        return customerArray;
    }

    // Helper method to remove a customer properly
    public final void removeCustomer(CafeCustomer customer, String waveKey) {
        // Followers detach from their leader, and a leader with members clears its group, so no
        // group keeps a reference to the removed customer.
        if (customer.isFollower) {
            customer.groupLeader.removeGroupMember(customer);
            customer.groupLeader = null;
            customer.isFollower = false;
        }

        if (customer.groupMembers.size() > 0) {
            customer.clearGroup();
        }

        // The customer's orderScore leaves the base score, and the target score is rebuilt from
        // it.
        ScoreManager.levelBaseScore -= customer.orderScore;
        ScoreManager.computeTargetScore();

        ((Wave) PolygonMap.entityMap.get(waveKey)).removeEntity(customer);
        CafeCustomer.allCustomers.remove(customer);
        CafeCustomer.activeCustomers.remove(customer);
    }

    // Main method to remove excess customers
    public final void removeExcessCustomers(int targetCustomerCount, DictionaryKeyValue<String, ArrayList<CafeCustomer>> groupedByWave) {
        int currentCustomerCount = CafeCustomer.allCustomers.size();
        int excessCustomers = currentCustomerCount - targetCustomerCount;

        // The excess is counted against all customers, including those without spawner info, even
        // though only grouped customers can be removed.
        if (excessCustomers <= 0) return;

        String largestWaveKey = findLargestWaveKey(groupedByWave);
        if (largestWaveKey == null) return;
        ArrayList<CafeCustomer> customers = groupedByWave.get(largestWaveKey);

        // Reversing puts the highest order_in_wave first, so the last-spawning customers go first.
        // Removal is capped at this one group's size: with 12 customers, a target of 8 and a
        // largest group of 3, only 3 are removed.
        customers.reverse();

        for (int i = 0; i < excessCustomers && i < customers.size(); i++) {
            removeCustomer(customers.get(i), largestWaveKey);
        }
    }

    public final DictionaryKeyValue<String, ArrayList<CafeCustomer>> groupByParentWave(ArrayList customers) {
        DictionaryKeyValue<String, ArrayList<CafeCustomer>> groupedByWave = new DictionaryKeyValue<>();

        for (int i = 0; i < customers.size(); i++) {
            CafeCustomer customer = (CafeCustomer) customers.get(i);
            SpawnerConfig entityMapInfo = customer.entityMapInfo;

            // Customers without spawner info fall into no group and are never candidates for
            // removal.
            if (entityMapInfo == null) continue;

            String parentWave = entityMapInfo.attributes.get("parentWave");

            ArrayList<CafeCustomer> customerArray = groupedByWave.get(parentWave);

            if (customerArray == null) {
                customerArray = new ArrayList<>();
                customerArray.add(customer);
                groupedByWave.put(parentWave, customerArray);
            }
            else {
                insertSortedByOrder(customerArray, customer);
                groupedByWave.put(parentWave, customerArray);
            }
        }

        return groupedByWave;
    }
}
