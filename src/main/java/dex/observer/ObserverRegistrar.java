package dex.observer;

/**
 * Each register call adds one observer and its filter; walk applies them to every class.
 */
public interface ObserverRegistrar {

    /**
     * Registers the AIDL observer.
     */
    void registerAidl();

    /**
     * Registers the enum observer.
     */
    void registerEnum();

    /**
     * Registers the observer that names classes from their toString method.
     */
    void registerToString(boolean traceOnly);

    /**
     * Walk all items and apply the registered observers.
     */
    void walk();

}
