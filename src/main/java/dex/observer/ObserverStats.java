/*
 * Holds process-wide counters and per-observer result lists for a renaming run, all shared through
 * static members. A walk calls reset, sets the class total and updates the processed index as it
 * goes. The public counters can be incremented from any class. logStatistics and formatProgress
 * read these values. Nothing is tied to a particular unit, so a later reset wipes the figures of
 * an earlier run.
 */
package dex.observer;

import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@code ObserverStats} is a global statistics collector used to track
 * metrics during the observer pipeline execution, including renamed entities,
 * observer hits and progress tracking.
 * <p>
 * Counters are stored in {@link AtomicInteger}.
 * Observer results are stored in a {@link ConcurrentHashMap} with per-observer tracking.
 */
public final class ObserverStats {

    private static final ILogger LOG = GlobalLog.getLogger(ObserverStats.class);

    // === Progress Tracking ===
    private static int totalClasses = 0;
    private static int processedClasses = 0;

    // === Rename statistics ===
    public static final AtomicInteger renamedClasses = new AtomicInteger(0);
    public static final AtomicInteger renamedFields = new AtomicInteger(0);

    // === Observer statistics ===
    public static final AtomicInteger aidlHits = new AtomicInteger(0);
    public static final AtomicInteger enumHits = new AtomicInteger(0);
    public static final AtomicInteger genericHits = new AtomicInteger(0);

    /**
     * Keyed by observer simple class name; getResults hands out this live map, which the
     * registrar's walk fills.
     */
    private static final Map<String, List<ObserverResult>> results = new ConcurrentHashMap<>();

    private ObserverStats() {}

    // === Progress Control ===

    public static void setTotalClasses(int count) {
        totalClasses = count;
    }

    public static void setProcessedClasses(int index) {
        processedClasses = index;
    }

    private static double computeProgress() {
        // An empty total reports 100% instead of dividing by zero; otherwise 25 processed out of
        // 200 gives 12.5.
        if (totalClasses == 0) return 100.0;
        return (processedClasses * 100.0) / totalClasses;
    }

    public static String formatProgress() {
        double progress = computeProgress();
        // Rounds to one decimal place, so 1 processed out of 3 shows as Progress: 33.3%.
        return String.format("Progress: %.1f%%", progress);
    }

    // === Report and Reset ===

    public static void logStatistics() {
        LOG.info("");
        LOG.info("[📊 Observer Statistics]");
        LOG.info("  🧩 Total Observers: %d", totalClasses);
        LOG.info("  ✅ AIDL hits: %d", aidlHits.get());
        LOG.info("  ✅ Enum hits: %d", enumHits.get());
        LOG.info("  ✅ Generic hits: %d", genericHits.get());
        LOG.info("  📌 Renamed classes: %d", renamedClasses.get());
        LOG.info("  \ud83c\udff7\ufe0f Renamed fields: %d", renamedFields.get());

        // One line per observer that produced results since the last reset, in the map's
        // unspecified order.
        for (Map.Entry<String, List<ObserverResult>> entry : results.entrySet()) {
            LOG.info("    • %s: %d result(s)", entry.getKey(), entry.getValue().size());
        }

    }

    public static void reset() {
        results.clear();
        renamedClasses.set(0);
        renamedFields.set(0);
        aidlHits.set(0);
        enumHits.set(0);
        genericHits.set(0);
        totalClasses = 0;
        processedClasses = 0;
    }

    public static Map<String, List<ObserverResult>> getResults() {
        return results;
    }

}
