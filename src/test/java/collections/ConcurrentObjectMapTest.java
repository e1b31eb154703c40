package collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

/** The keys of a map that another thread writes to while they are read. */
class ConcurrentObjectMapTest {

    @Test
    void aKeyPutWhileTheKeysAreReadIsReturnedToo() {
        ConcurrentObjectMap map = new ConcurrentObjectMap();
        // Another thread puts "b" just after keys() has sized its array for one key.
        map.map = new ConcurrentHashMap() {
            @Override
            public int size() {
                int size = super.size();
                if (!containsKey("b")) put("b", 2);
                return size;
            }
        };
        map.put("a", 1);
        Object[] keys = map.keys();
        Arrays.sort(keys);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(keys));
    }
}
