/*
 * Checks DexUtils.parseNamePair on toString-style fragments, and checks that findMethod looks up
 * the sample enum's methods by exact name.
 */
package dex.observer;

import auth.token.Pair;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import org.junit.jupiter.api.Test;
import testsupport.SampleDex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DexUtilsTest {

    /**
     * Both halves of the pair are compared, null included.
     */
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

    @Test
    void findMethodMatchesTheExactName() {
        IDexClass enumeration = SampleDex.open().getClass("La/c;");

        // The enum constructor takes the constant's name and ordinal, and only the exact name
        // "<init>" finds it.
        assertEquals("La/c;-><init>(Ljava/lang/String;I)V", DexUtils.findMethod(enumeration, "<init>").getSignature());
        assertNull(DexUtils.findMethod(enumeration, "init"));
        // A null class gives null rather than an exception.
        assertNull(DexUtils.findMethod(null, "<init>"));
    }
}
