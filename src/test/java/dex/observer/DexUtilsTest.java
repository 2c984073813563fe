package dex.observer;

import auth.token.Pair;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DexUtilsTest {

    private static void assertPair(String first, String second, Pair<String, String> pair) {
        assertEquals(first, pair.first);
        assertEquals(second, pair.second);
    }

    @Test
    void parseNamePairFollowsItsRules() {
        // two candidates give both
        assertPair("User", "name", DexUtils.parseNamePair("User{name="));
        // more than two give an empty pair
        assertPair(null, null, DexUtils.parseNamePair("User{id=, name=, age="));
        // the trailing ", name =" form gives only the second
        assertPair(null, "age", DexUtils.parseNamePair(", age ="));
        // one candidate gives only the first
        assertPair("Point", null, DexUtils.parseNamePair("Point("));
    }
}
