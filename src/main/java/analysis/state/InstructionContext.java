/*
 * Bundles what a callback sees for one executed instruction: the method and its class, the
 * instruction, register snapshots from before and after it, the method's full list of snapshots,
 * the dex unit and the trace. Single-register reads use the before and after snapshots directly.
 * getValueAt, getValueHistory and findLastDefinition scan the copied snapshot list in its stored
 * order. Each register lookup goes through StateSnapshot.getRegisters, which builds a new map on
 * every call.
 */
package analysis.state;

import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;

import dex.trace.RegisterChange;
import dex.trace.RegisterValue;

import tracelog.TraceLog;

import java.util.ArrayList;
import java.util.List;

public class InstructionContext {
    private final IDexMethod method;
    private final InstructionInfo instructionInfo;
    private final StateSnapshot beforeState;
    private final StateSnapshot afterState;
    private final List<StateSnapshot> states;
    private final IDexUnit unit;
    private final IDexClass dexClass;
    private final TraceLog trace;

    public InstructionContext(IDexMethod method,
                              InstructionInfo instructionInfo,
                              StateSnapshot beforeState,
                              StateSnapshot afterState,
                              List<StateSnapshot> states,
                              IDexUnit unit,
                              IDexClass dexClass,
                              TraceLog trace
    ) {
        this.method = method;
        this.instructionInfo = instructionInfo;
        this.beforeState = beforeState;
        this.afterState = afterState;
        // Copies the list so that later additions to the caller's list do not change the history
        // seen here; the snapshot objects themselves are shared, not copied.
        this.states = new ArrayList<>(states);
        this.unit = unit;
        this.dexClass = dexClass;
        this.trace = trace;
    }

    public int getIndex() {
        return instructionInfo.getIndex();
    }

    public IDalvikInstruction getInstruction() {
        return instructionInfo.getInstruction();
    }

    public int getOpcode() {
        return instructionInfo.getOpcode();
    }

    /**
     * 获取指定寄存器在指令执行前的值
     */
    public RegisterValue getBeforeValue(int register) {
        // Yields null when the register has no entry in the before snapshot.
        return beforeState.getRegisters().get(register);
    }

    /**
     * 获取指定寄存器在指令执行后的值
     */
    public RegisterValue getAfterValue(int register) {
        return afterState.getRegisters().get(register);
    }

    /**
     * 获取指定寄存器在特定索引处的值
     */
    public RegisterValue getValueAt(int register, int index) {
        // Uses the first snapshot whose index matches, and yields null if no snapshot has that
        // index or the register is absent from it. Example: with snapshots at indices 0, 3, 3, a
        // query for 3 reads the first of the two.
        return states.stream()
                .filter(s -> s.getIndex() == index)
                .findFirst()
                .map(s -> s.getRegisters().get(register))
                .orElse(null);
    }

    /**
     * 获取寄存器值的所有变化
     */
    public List<RegisterChange> getValueHistory(int register) {
        // Records a change whenever a non-null value differs by equals from the last recorded one;
        // null entries are skipped and do not reset the comparison. Example: values A, A, null, B
        // at indices 0 to 3 give (0, null to A) and (3, A to B).
        List<RegisterChange> history = new ArrayList<>();
        RegisterValue lastValue = null;
        
        for (StateSnapshot state : states) {
            RegisterValue currentValue = state.getRegisters().get(register);
            if (currentValue != null && !currentValue.equals(lastValue)) {
                history.add(new RegisterChange(state.getIndex(), lastValue, currentValue));
                lastValue = currentValue;
            }
        }
        
        return history;
    }

    /**
     * 查找寄存器最后一次被定义的位置
     */
    public int findLastDefinition(int register) {
        List<RegisterChange> history = getValueHistory(register);
        // Returns -1 when the register never held a non-null value; otherwise it returns the index
        // of the last change in list order, which need not be the largest index.
        return history.isEmpty() ? -1 : history.get(history.size() - 1).getIndex();
    }

    public IDexMethod getMethod() {
        return method;
    }
    
    public InstructionInfo getInstructionInfo() {
        return instructionInfo;
    }
    
    public StateSnapshot getBeforeState() {
        return beforeState;
    }
    
    public StateSnapshot getAfterState() {
        return afterState;
    }
    
    /**
     * Returns the internal copy itself, so edits made through it change what getValueAt and
     * getValueHistory see.
     */
    public List<StateSnapshot> getStates() {
        return states;
    }

    public IDexUnit getUnit() {
        return unit;
    }

    public IDexClass getDexClass() {
        return dexClass;
    }

    public TraceLog getTrace() {
        return trace;
    }
}
