/*
 * Holds two lists of customer type names read from a bundled JSON file, and reports whether a
 * given type appears in the male list or the female list.
 */
package tutorial;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import collections.ObjectList;

public class CustomerGenderInfo {
    public ObjectList<String> males, females;
    public boolean isFemale(String customerType) {
        return females.contains(customerType);
    }
    public boolean isMale(String customerType) {
        return males.contains(customerType);
    }
    /**
     * This must run before isMale or isFemale, which need the lists it creates. Each call replaces
     * both lists with new ones filled from the file's maleCustomers and femaleCustomers arrays.
     */
    public void load() {
        String jsonPath = "jsonFiles/customerGenderInfo.json";
        JsonReader reader = new JsonReader();
        JsonValue data = reader.parse(AssetBundleManager.instance.resolveAssetFile(jsonPath));
        males = new ObjectList<>();
        females = new ObjectList<>();
        males.addAll(data.get("maleCustomers").asStringArray());
        females.addAll(data.get("femaleCustomers").asStringArray());
    }
}
