/*
 * With the experimental flag on, the toString observer must rename both toString classes of the
 * sample, User and Point, along with their printed fields.
 */
package dex.observer;

import jebstub.DexClass;
import jebstub.DexField;
import jebstub.DexUnit;
import org.junit.jupiter.api.Test;
import testsupport.SampleDex;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ExperimentalToStringWalkTest {

    @Test
    void tracerRecoversEveryToStringClass() {
        DexUnit unit = SampleDex.open();
        DefaultObserverRegistrar registrar = DefaultObserverRegistrar.getInstance(unit);
        registrar.registerToString(true);
        registrar.walk();

        DexClass user = unit.getClasses().get(3);
        DexClass point = unit.getClasses().get(4);
        assertEquals("La/d_User;", user.getSignature());
        assertEquals(List.of("a_name", "b_age"), user.getFields().stream().map(DexField::getName).toList());
        // A renamed field is its old name, an underscore and the printed name, so a becomes
        // a_label.
        assertEquals("La/e_Point;", point.getSignature());
        assertEquals("a_label", point.getFields().get(0).getName());
    }
}
