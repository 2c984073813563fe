/*
 * Immutable record of one change to the register at index, pairing its value before and after;
 * either side may be null.
 */
package dex.trace;

public class RegisterChange {
    private final int index;
    private final RegisterValue before;
    private final RegisterValue after;

    public RegisterChange(int index, RegisterValue before, RegisterValue after) {
        this.index = index;
        this.before = before;
        this.after = after;
    }

    public int getIndex() {
        return index;
    }

    public RegisterValue getBefore() {
        return before;
    }

    public RegisterValue getAfter() {
        return after;
    }

    @Override
    public String toString() {
        // Prints only the raw values, not their kinds, and writes "null" for a missing side, e.g.
        // index 3 from 5 to 7 gives "Change[3]: 5 -> 7".
        return String.format("Change[%d]: %s -> %s",
                index,
                before != null ? before.getValue() : "null",
                after != null ? after.getValue() : "null");
    }
}
