/*
 * Runs only the toString observer in plain mode and checks that User's class and printed fields
 * take their names from its toString text.
 */
package dex.observer;

import jebstub.DexClass;
import jebstub.DexField;
import jebstub.DexUnit;
import org.junit.jupiter.api.Test;
import testsupport.SampleDex;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ToStringWalkTest {

    @Test
    void classAndPrintedFieldsTakeTheirNamesFromToString() {
        DexUnit unit = SampleDex.open();
        DefaultObserverRegistrar registrar = DefaultObserverRegistrar.getInstance(unit);
        registrar.registerToString(false);
        registrar.walk();

        DexClass user = unit.getClasses().get(3);
        assertEquals("La/d_User;", user.getSignature());
        // Each new field name keeps the old one as a prefix, as a becomes a_name.
        assertEquals(List.of("a_name", "b_age"), user.getFields().stream().map(DexField::getName).toList());
    }
}
