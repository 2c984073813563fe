/*
 * One trace record: the instruction index, the target register, the value it received and a tag
 * such as CONST or MOVE.
 */
package tracelog;

import analysis.state.ValueKind;

import dex.trace.RegisterValue;

public class TraceEntry {
    private final int index;
    private final long register;
    private final RegisterValue value;
    private final String tag;

    public TraceEntry(int index, long register, RegisterValue value, String tag) {
        this.index = index;
        this.register = register;
        this.value = value;
        this.tag = tag;
    }

    public int getIndex() { return index; }
    public long getRegister() { return register; }
    /**
     * Returns the RegisterValue itself, typed as Object, not the value it wraps.
     */
    public Object getValue() { return value; }
    public ValueKind getKind() { return value.getType(); }
    public String getTag() { return tag; }

    @Override
    public String toString() {
        // Example: index 4 and register 2 print as Instruction[4]: v2 = value (kind, tag).
        return String.format("Instruction[%d]: v%d = %s (%s, %s)",
                index, register, value.getValue(), value.getType(), tag);
    }
}
