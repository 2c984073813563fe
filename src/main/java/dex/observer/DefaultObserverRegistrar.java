/*
 * Pairs each renaming observer with a filter predicate, then runs them over every class of one dex
 * unit. Each register call adds an observer under its filter. walk resets ObserverStats and wraps
 * each class in a ClassItem. It then tests every filter against that item and calls each observer
 * whose filter accepts it, storing the result in ObserverStats. Observers must be registered
 * before walk, since walk reads the map as it stands.
 */
package dex.observer;

import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;
import rename.AidlRenamer;
import rename.EnumRenamer;
import rename.GenericTypeRenamer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The default ObserverRegistrar implementation (singleton).
 */
public final class DefaultObserverRegistrar implements ObserverRegistrar {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile DefaultObserverRegistrar instance;
    private final IDexUnit unit;
    private final ILogger LOG = GlobalLog.getLogger(DefaultObserverRegistrar.class);

    /**
     * A HashMap, so the order in which filters are tried for a class does not follow the order of
     * registration.
     */
    private final Map<Predicate<ClassItem>, List<ItemObserver>> observers = new HashMap<>();

    private DefaultObserverRegistrar(IDexUnit unit) {
        this.unit = unit;
    }

    /**
     * Only the first call creates the instance; later calls return that same instance and ignore
     * their unit argument.
     */
    public static DefaultObserverRegistrar getInstance(IDexUnit unit) {
        if (instance == null) {
            synchronized (DefaultObserverRegistrar.class) {
                if (instance == null) {
                    instance = new DefaultObserverRegistrar(unit);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static DefaultObserverRegistrar peekInstance() {
        return instance;
    }

    private void addObserver(ItemObserver observer, Predicate<ClassItem> filter) {
        observers.computeIfAbsent(filter, k -> new ArrayList<>()).add(observer);
    }

    @Override
    public void registerAidl() {
        LOG.info("Registering AidlObserver...");
        addObserver(new AidlRenamer(), ObserverFilters::isAidlBinder);
    }

    @Override
    public void registerEnum() {
        LOG.info("Registering EnumObserver...");
        addObserver(new EnumRenamer(), ObserverFilters::isEnumClass);
    }

    @Override
    public void registerToString(boolean traceOnly) {
        LOG.info("Registering ToStringObserver...");
        addObserver(new GenericTypeRenamer(traceOnly), ObserverFilters::hasToStringOverride);
    }

    @Override
    public void walk() {
        try {
            // Clearing first means the counters and result lists describe only this walk.
            ObserverStats.reset();
            ObserverStats.setProcessedClasses(0);
            ObserverStats.setTotalClasses(unit.getClasses().size());

            // Walk all elements and apply observers
            LOG.info("Starting to walk all items...");
            List<ClassItem> items = unit.getClasses().stream().map(ClassItem::new).collect(Collectors.toList());

            // The index is stored before item i is handled, so with 200 classes the last value set
            // is 199 and formatProgress then shows 99.5%.
            for (int i = 0; i < items.size(); i++) {
                // Set the progress of the observer.
                ObserverStats.setProcessedClasses(i);
                for (Map.Entry<Predicate<ClassItem>, List<ItemObserver>> entry : observers.entrySet()) {
                    if (!entry.getKey().test(items.get(i))) continue;
                    for (ItemObserver observer : entry.getValue()) {
                        // The result is recorded under the observer's name; its exclusive flag is
                        // not acted on, so every matching observer runs.
                        ObserverResult result = observer.observe(items.get(i));
                        // Results are grouped by the observer's simple class name, so every
                        // AidlRenamer result lands in one list.
                        ObserverStats.getResults().computeIfAbsent(observer.getClass().getSimpleName(), k -> new ArrayList<>()).add(result);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from a filter or observer ends the whole walk here, and classes after
            // the failing one are not visited. The message and stack trace are logged as a
            // warning.
            LOG.warn(e.getMessage() + '\n' + Arrays.toString(e.getStackTrace()));
        }
    }

}
