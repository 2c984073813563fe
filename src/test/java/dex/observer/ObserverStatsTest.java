/*
 * Runs all three observers, with toString in plain mode, and checks the hit counters, rename
 * counters and per-observer result lists kept in ObserverStats.
 */
package dex.observer;

import org.junit.jupiter.api.Test;
import testsupport.SampleDex;

import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObserverStatsTest {

    @Test
    void walkCountsHitsRenamesAndResultsPerObserver() {
        DefaultObserverRegistrar registrar = DefaultObserverRegistrar.getInstance(SampleDex.open());
        registrar.registerAidl();
        registrar.registerEnum();
        registrar.registerToString(false);
        registrar.walk();

        assertEquals(1, ObserverStats.aidlHits.get());
        assertEquals(1, ObserverStats.enumHits.get());
        // The toString observer counts under genericHits and reports as GenericTypeRenamer.
        assertEquals(2, ObserverStats.genericHits.get());
        assertEquals(3, ObserverStats.renamedClasses.get());
        assertEquals(5, ObserverStats.renamedFields.get());
        // Each observer's result list is reduced to its size and keyed by observer name.
        Map<String, Integer> results = ObserverStats.getResults().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().size()));
        assertEquals(Map.of("AidlRenamer", 1, "EnumRenamer", 1, "GenericTypeRenamer", 2), results);
        // logStatistics prints one bulleted count line per observer.
        assertTrue(SampleDex.capture(ObserverStats::logStatistics).contains("• GenericTypeRenamer: 2 result(s)"));
    }
}
