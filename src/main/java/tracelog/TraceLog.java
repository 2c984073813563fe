/*
 * Append-only list of trace entries for constant loads and register moves, kept in the order of
 * the calls.
 */
package tracelog;

import dex.trace.RegisterValue;

import java.util.ArrayList;
import java.util.List;

public class TraceLog {
    private final List<TraceEntry> entries = new ArrayList<>();
    public RegisterValue lastValue;
    public void addConst(int instructionIndex, long register, RegisterValue value) {
        entries.add(new TraceEntry(instructionIndex, register, value, "CONST"));
    }
    public void addMove(int instructionIndex, long register, long srcRegister, RegisterValue value) {
        entries.add(new TraceEntry(instructionIndex, register, value, "MOVE"));
    }
    /**
     * Returns the live list, so callers can modify the log directly.
     */
    public List<TraceEntry> getEntries() {
        return entries;
    }

}
