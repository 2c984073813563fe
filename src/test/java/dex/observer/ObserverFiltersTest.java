/*
 * Checks each observer filter against the sample's class shapes: binder parent, AIDL stub, enum
 * and a toString class. It also checks that a renamed class no longer matches.
 */
package dex.observer;

import jebstub.DexUnit;
import org.junit.jupiter.api.Test;
import testsupport.SampleDex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObserverFiltersTest {

    @Test
    void filtersMatchOnlyTheirShapes() {
        DexUnit unit = SampleDex.open();
        // In the sample, a is the binder parent, b the stub, c the enum and d the toString class.
        ClassItem binderParent = new ClassItem(unit.getClass("La/a;"));
        ClassItem stub = new ClassItem(unit.getClass("La/b;"));
        ClassItem enumeration = new ClassItem(unit.getClass("La/c;"));
        ClassItem user = new ClassItem(unit.getClass("La/d;"));

        // AIDL: the parent in the file must extend Binder
        assertTrue(ObserverFilters.isAidlBinder(stub));
        assertFalse(ObserverFilters.isAidlBinder(binderParent));
        assertFalse(ObserverFilters.isAidlBinder(user));

        assertTrue(ObserverFilters.isEnumClass(enumeration));
        assertFalse(ObserverFilters.isEnumClass(user));

        // toString: final, concrete, not an enum
        assertTrue(ObserverFilters.hasToStringOverride(user));
        assertFalse(ObserverFilters.hasToStringOverride(enumeration));
        assertFalse(ObserverFilters.hasToStringOverride(stub));
    }

    @Test
    void renamedClassesAreNotMatched() {
        DexUnit unit = SampleDex.open();
        // setName changes the simple name, so the class is now found as La/Color;.
        unit.getClass("La/c;").setName("Color");

        // The renamed class is refused even though it is still the same enum.
        assertFalse(ObserverFilters.isEnumClass(new ClassItem(unit.getClass("La/Color;"))));
    }
}
