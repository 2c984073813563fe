/*
 * Carries what one observer call reports: whether the observer claims the item exclusively, and
 * the messages it logged. Two results are equal, and hash alike, when both the flag and the
 * message lists match, so equals and hashCode need a non-null message list.
 */
package dex.observer;

import java.util.Arrays;
import java.util.List;

public class ObserverResult {

    private final boolean exclusiveObserver;
    private final List<String> logMessages;

    public ObserverResult(boolean exclusiveObserver, List<String> logMessages) {
        this.exclusiveObserver = exclusiveObserver;
        this.logMessages = logMessages;
    }

    public static ObserverResult exclusive(String... logMessages) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, and a call with no
        // arguments yields an empty list.
        return new ObserverResult(true, Arrays.asList(logMessages));
    }

    public static ObserverResult nonExclusive(String... logMessages) {
        return new ObserverResult(false, Arrays.asList(logMessages));
    }

    public boolean isExclusiveObserver() {
        return exclusiveObserver;
    }

    public List<String> getLogMessages() {
        return logMessages;
    }

    @Override
    public String toString() {
        return "ObserverResult{" +
                "isExclusiveObserver=" + exclusiveObserver +
                ", logMessages=" + logMessages +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ObserverResult)) return false;
        ObserverResult that = (ObserverResult) o;
        return exclusiveObserver == that.exclusiveObserver &&
                logMessages.equals(that.logMessages);
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(exclusiveObserver);
        result = 31 * result + logMessages.hashCode();
        return result;
    }

}
