/*
 * Runs only the enum observer over the sample unit and checks that the enum's constant fields are
 * renamed from their strings while the class keeps La/c;.
 */
package dex.observer;

import jebstub.DexField;
import jebstub.DexUnit;
import org.junit.jupiter.api.Test;
import testsupport.SampleDex;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EnumWalkTest {

    @Test
    void constantsTakeTheirConstStringNames() {
        DexUnit unit = SampleDex.open();
        DefaultObserverRegistrar registrar = DefaultObserverRegistrar.getInstance(unit);
        registrar.registerEnum();
        registrar.walk();

        // c, the values array stored after the last constant, keeps its name
        assertEquals(List.of("RED", "GREEN", "c"), unit.getClasses().get(2).getFields().stream().map(DexField::getName).toList());
        // Enum renaming leaves the class name alone.
        assertEquals("La/c;", unit.getClasses().get(2).getSignature());
    }
}
