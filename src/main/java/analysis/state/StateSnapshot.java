/*
 * Records the register values at one instruction index, tagged with a name and the wall-clock
 * creation time in milliseconds.
 */
package analysis.state;

import dex.trace.RegisterValue;

import java.util.HashMap;
import java.util.Map;

public class StateSnapshot {
    private final int index;
    private final String name;
    private final Map<Integer, RegisterValue> registers;
    private final long timestamp;

    public StateSnapshot(int index, String name, Map<Integer, RegisterValue> registers) {
        this.index = index;
        this.name = name;
        // Copies the map on the way in, and getRegisters copies it on the way out, so callers
        // cannot alter the stored map; the values inside it are shared.
        this.registers = new HashMap<>(registers);
        this.timestamp = System.currentTimeMillis();
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public Map<Integer, RegisterValue> getRegisters() {
        return new HashMap<>(registers);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return String.format("StateSnapshot[%d-%s]: %d registers", index, name, registers.size());
    }
}
