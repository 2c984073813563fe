/*
 * Registers only the AIDL observer, walks the sample unit and checks which classes are renamed.
 */
package dex.observer;

import jebstub.DexUnit;
import org.junit.jupiter.api.Test;
import testsupport.SampleDex;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AidlWalkTest {

    @Test
    void stubMovesIntoTheDescriptorsPackageAndGainsTheInterfaceName() {
        DexUnit unit = SampleDex.open();
        DefaultObserverRegistrar registrar = DefaultObserverRegistrar.getInstance(unit);
        registrar.registerAidl();
        registrar.walk();

        // The stub keeps its short name b as a prefix, gains _IRemoteService and moves to
        // com/example/remote.
        assertEquals("Lcom/example/remote/b_IRemoteService;", unit.getClasses().get(1).getSignature());
        // the parent that extends Binder is not a stub
        assertEquals("La/a;", unit.getClasses().get(0).getSignature());
    }
}
