package dex.observer;

/**
 * Observer interface for analyzing class items of decompiled code.
 */
public interface ItemObserver {

    /**
     * Analyzes the given class item.
     *
     * @param item the class item to analyze
     * @return result containing the exclusivity flag and log messages
     */
    ObserverResult observe(ClassItem item);

}
