/*
 * Limits the number of customers in a level to a count looked up by level range, removing the
 * surplus from the wave that holds the most customers. trimExcess drives the work. findRangeId
 * returns the count for the current global level. groupByWave groups the customers by their
 * parentWave attribute, in order_in_wave order. removeExcess takes customers from the largest
 * group through removeCustomer, which unlinks companions, takes back the customer's coins and
 * drops it from its spawner and from the static customer lists.
 */
package tutorial;

import app.flow.GameFlow;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.MapLoader;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.GameObjectData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.WaveSpawner;
import collections.KeyValueMap;
import collections.ObjectIterator;
import collections.ObjectList;

public class CustomerWaveManager {

    public int findRangeId() {
        // ---- 1. Read JSON ----
        String remote = null;
        try {
            // Any exception here is printed and leaves remote null, so the bundled file is used
            // instead.
            remote = GameConfig.getRemoteString("customerRangeInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonReader reader = new JsonReader();
        // The remote string is used only when remote config is enabled and the string is
        // non-empty. It is parsed as the table itself, whereas in the bundled file the table sits
        // under the customerRangeInfo key.
        JsonValue customerRangeInfoData = !GameConfig.remoteConfigDisabled && remote != null && !remote.equals("")
                ? reader.parse(remote)
                : reader.parse(AssetBundleManager.instance.resolveAssetFile(
                "jsonFiles/cafe/customerRangeInfo.json"
        )).get("customerRangeInfo");


        // ---- 2. Current global level ----
        int currLevel = LevelManager.getCurrentLevel().getGlobalLevel();

        // ---- 3. Find the range that contains the current level ----
        JsonValue.JsonIterator iterator = customerRangeInfoData.iterator();
        // Each entry's name is a range that parseIntRange splits into min and max, both inclusive,
        // and its int value is what gets returned. The first range in document order that contains
        // the level wins, and -1 means no range does.
        while (iterator.hasNext()) {
            JsonValue customerRangeInfo  = iterator.next();
            int id = customerRangeInfo.asInt();
            int[] minAndMax = GameMathUtils.parseIntRange( customerRangeInfo.name);
            int min = minAndMax[0];
            int max = minAndMax[1];

            if (currLevel >= min && currLevel <= max) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Returns the key of the longest list, and a tie keeps the key met first. Because maxSize
     * starts at 0 and the test is strict, the result is null when the map is empty or every list
     * is empty.
     */
    public final String findLargestWaveKey(KeyValueMap<String,ObjectList<Customer>> dict) {
        String largestKey = null;
        int maxSize = 0;

        ObjectIterator it = dict.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            ObjectList<Customer> list = dict.get(key);

            if (list.size() > maxSize) {
                maxSize = list.size();
                largestKey = key;
            }
        }
        return largestKey;
    }
    public void trimExcess(){
        // skipTrim turns the trim off entirely, and a level with no matching range (-1) is also
        // left untouched.
        if(GameFlow.spawner.skipTrim) return;
        int rangeId = findRangeId();
        if(rangeId == -1){
            return;
        }
        KeyValueMap<String, ObjectList<Customer>> waveGroups = groupByWave(Customer.allCustomers.copy());

        // Now remove excess based on rangeId
        removeExcess(rangeId, waveGroups);
    }

    /**
     * Inserts before the first element with a strictly larger order_in_wave, so equal orders keep
     * their arrival order: orders [1, 3, 5] plus a 3 give [1, 3, 3, 5]. The list passed in is
     * changed and returned.
     */
    public final ObjectList<Customer> insertSorted(ObjectList<Customer> list,Customer customer){
        int customerOrderInWave = customer.order_in_wave;
        for (int i = 0; i < list.size(); i++) {
            Customer existing = (Customer) list.get(i);

            if (existing.order_in_wave > customerOrderInWave) {  // keeps ascending order
                list.insert(i, customer);
                return list; // done
            }
        }
        list.add(customer);

        return list;
    }

    /**
     * wave must name a WaveSpawner in MapLoader.entityMapB. Companion links are cleared in both
     * directions, so no leader or follower still points at the removed customer. The customer's
     * orderCost then leaves the level's coin total before the coin target is recomputed.
     */
    public final void removeCustomer(Customer customer, String wave){
        if(customer.isCompanion){
            customer.groupLeader.removeCompanion(customer);
            customer.groupLeader = null;
            customer.isCompanion = false;
        }

        if(customer.companions.size()>0) customer.clearCompanions();

        CoinManager.totalLevelCoins -= customer.orderCost;
        CoinManager.computeCoinTarget();
        WaveSpawner waveSpawner = (WaveSpawner) MapLoader.entityMapB.get(wave);
        waveSpawner.removeEntity(customer);
        Customer.allCustomers.remove(customer);
        Customer.activeCustomers.remove(customer);
    }
    public final void removeExcess(int rangeId, KeyValueMap<String, ObjectList<Customer>> waveGroups) {

        int totalAlive =  Customer.allCustomers.size();
        // rangeId acts as the allowed customer count: 12 customers with rangeId 8 give an excess
        // of 4. The count includes customers that groupByWave skipped.
        int excess = totalAlive - rangeId;
        if (excess <= 0) return; // nothing to remove

        // Find the largest wave
        String largestKey = findLargestWaveKey(waveGroups);
        if (largestKey == null) return;

        ObjectList<Customer> largestList = (ObjectList<Customer>) waveGroups.get(largestKey);

        // Reversing puts the highest order_in_wave first, so the latest customers go. Only this
        // one wave is trimmed: with 3 customers in it and an excess of 4, all 3 go and the total
        // stays one above the cap.
        largestList.reverse();

        // Remove 'excess' customers
        for (int i = 0; i < excess && i < largestList.size(); i++) {
            Customer customer = (Customer) largestList.get(i);

            // Remove entity from world/systems here
            removeCustomer(customer,largestKey);
        }
    }

    public final KeyValueMap<String, ObjectList<Customer>> groupByWave(ObjectList<Customer> customers) {

        KeyValueMap<String, ObjectList<Customer>> waveGroups = new KeyValueMap<>();
        for (int i = 0; i < customers.size(); i++) {
            Customer customer = (Customer) customers.get(i);
            GameObjectData entityMapInfo = customer.entityMapInfo;
            // Customers without entityMapInfo have no parentWave and join no group.
            if(entityMapInfo == null) continue;
            String entityMapWaveName = (String) entityMapInfo.attributes.get("parentWave");

            ObjectList<Customer> list = (ObjectList<Customer>) waveGroups.get(entityMapWaveName);

            if (list == null) {
                list = new ObjectList<>();
                list.add(customer);
                waveGroups.put(entityMapWaveName, list);
            } else {
                // put stores the same list object again, because insertSorted has already added
                // the customer to it.
                waveGroups.put(entityMapWaveName, insertSorted(list,customer));
            }
        }

        return waveGroups;
    }
}
