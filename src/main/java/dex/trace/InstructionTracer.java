/*
 * Walks one dex method's instructions in order and keeps a map of what each register is known to
 * hold: numeric or string constants, field references and values passed through calls. Constants
 * and moves are recorded into a TraceLog. trace resets this state, notifies listeners at method
 * start, and then, for each instruction, snapshots the registers, dispatches by opcode and
 * snapshots them again. It hands both snapshots, plus the history of after-snapshots so far, to
 * every listener, and finally notifies method end. A value produced by an invoke or
 * filled-new-array reaches a later move-result only through the TraceLog's lastValue field, the
 * one piece of state carried between instructions besides the register map.
 */
package dex.trace;

import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexCodeItem;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexField;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import analysis.state.InstructionCallback;
import analysis.state.InstructionContext;
import analysis.state.InstructionInfo;
import analysis.state.StateSnapshot;
import analysis.state.ValueKind;
import tracelog.TraceLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InstructionTracer {

    private static final ILogger LOGGER = GlobalLog.getLogger(InstructionTracer.class);
    private final IDexMethod method;
    private final IDexClass dexClass;
    private final IDexUnit dex;
    /**
     * Keyed by Dalvik register number; a register that is absent is untracked, which differs from
     * one holding an UNKNOWN value.
     */
    private final Map<Integer, RegisterValue> registers;
    /**
     * Holds only the after-snapshot of each instruction, in instruction order; before-snapshots go
     * to listeners and are not kept.
     */
    private final List<StateSnapshot> snapshots;
    /**
     * Listeners must be added before trace runs; they are called in insertion order, and a
     * duplicate entry is called once per entry.
     */
    private final List<InstructionCallback> listeners;

    /**
     * method must not be null here, because its dex is read at once even though trace itself
     * checks for null.
     */
    public InstructionTracer(IDexClass cls, IDexMethod method) {
        this.method = method;
        this.dexClass = cls;
        this.dex = method.getDex();
        this.registers = new HashMap<>();
        this.snapshots = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }


    /**
     * Each register value is copied through copy(), so later register updates are not meant to
     * show through an earlier snapshot.
     */
    private StateSnapshot createSnapshot(int instructionIndex, String stage) {
        Map<Integer, RegisterValue> snapshotRegisters = new HashMap<>();
        for (Map.Entry<Integer, RegisterValue> entry : registers.entrySet()) {
            snapshotRegisters.put(entry.getKey(), entry.getValue().copy());
        }
        return new StateSnapshot(instructionIndex, stage, snapshotRegisters);
    }

    // Notification methods
    private void notifyMethodStart(IDexMethod method, int totalInstructions) {
        // Each callback is guarded on its own, so one failing listener neither stops the others
        // nor aborts the trace.
        for (InstructionCallback callback : listeners) {
            try {
                callback.onMethodInstruction(method, totalInstructions);
            } catch (Exception e) {
                LOGGER.error("[*] TEST: Error %s", e);
            }
        }
    }

    /**
     * The snapshot history is copied again on every call, so each listener sees a list that
     * already includes the current after-snapshot.
     */
    private void notifyInstruction(IDexClass clazz, IDexMethod method, InstructionInfo instruction,
                                   StateSnapshot before, StateSnapshot after, TraceLog trace) {
        InstructionContext context = new InstructionContext(method, instruction, before, after,
                getSnapshots(), dex, clazz, trace);
        for (InstructionCallback callback : listeners) {
            try {
                callback.onInstruction(context);
            } catch (Exception e) {
                LOGGER.error("[*] TEST: Error %s", e);
            }
        }
    }

    /**
     * Receives the finished TraceLog and the full after-snapshot list, once per successful trace.
     */
    private void notifyMethodEnd(IDexMethod method, TraceLog trace) {
        for (InstructionCallback callback : listeners) {
            try {
                callback.onMethodTrace(method, trace, getSnapshots());
            } catch (Exception e) {
                LOGGER.error("[*] TEST: Error %s", e);
            }
        }
    }

    // Main tracing method
    public TraceLog trace() {

        // For a missing method or method data, an empty TraceLog comes back and no listener is
        // notified.
        if (method == null || method.getData() == null) {
            return new TraceLog();
        }

        IDexCodeItem codeItem = method.getData().getCodeItem();
        // Methods without code, such as abstract or native ones, end here with an empty trace and
        // no notifications.
        if (codeItem == null) {
            return new TraceLog();
        }

        List<IDalvikInstruction> instructions = codeItem.getInstructions();
        TraceLog trace = new TraceLog();

        // Clear previous trace data
        registers.clear();
        // Resetting at the start lets the same tracer run trace again without carrying registers
        // or snapshots over.
        snapshots.clear();

        // Notify method start
        notifyMethodStart(method, instructions.size());

        // Trace each instruction
        for (int i = 0; i < instructions.size(); i++) {
            IDalvikInstruction instruction = instructions.get(i);
            InstructionInfo info = new InstructionInfo(i, instruction);

            StateSnapshot before = createSnapshot(i, "BEFORE");
            try {
                // A failing handler, for example toIntExact overflowing, only logs a warning. The
                // after-snapshot then shows whatever state the handler had already written, and
                // tracing continues with the next instruction.
                dispatchInstruction(instruction, i, trace);
            } catch (Exception e) {
                LOGGER.warn(e.getMessage());
            }
            StateSnapshot after = createSnapshot(i, "AFTER");

            // The after-snapshot is added before listeners are notified, so the history they
            // receive ends with this instruction.
            snapshots.add(after);
            notifyInstruction(dexClass, method, info, before, after, trace);
        }

        // Notify method end
        notifyMethodEnd(method, trace);

        return trace;

    }

    private void dispatchInstruction(IDalvikInstruction insn, int index, TraceLog res) {
        int opcode = insn.getOpcode();
        // Handle specific instructions we care about for data flow
        switch (opcode) {

            // filled-new-array
            case 0x24:
                handleFilledNewArrayInstruction(opcode, insn, index, res);
                break;

            // Every opcode from 0x12 to 0x1C is routed to handleConstInstruction, but 0x1C matches
            // no case there, so it changes no register and records nothing.
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x16:
            case 0x17:
            case 0x18:
            case 0x19:
            case 0x1A:
            case 0x1B:
            case 0x1C:
                handleConstInstruction(opcode, insn, index, res);
                break;

            // move, move/from16, move/16, move-wide, move-wide/from16
            // move-wide/16, move-object, move-object/from16, move-object/16
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
                handleMoveInstruction(opcode, insn, index, res);
                break;

            // move-result, move-result-wide, move-result-object
            case 0x0A:
            case 0x0B:
            case 0x0C:
                handleMoveResultInstruction(opcode, insn, index, res);
                break;

            // invoke-virtual, invoke-super, invoke-direct, invoke-static, invoke-interface
            case 0x6E:
            case 0x6F:
            case 0x70:
            case 0x71:
            case 0x72:
                handleInvokeInstruction(opcode, insn, index, res);
                break;

            // invoke-virtual/range, invoke-super/range, invoke-direct/range, invoke-static/range, invoke-interface/range
            case 0x74:
            case 0x75:
            case 0x76:
            case 0x77:
            case 0x78:
                handleInvokeRangeInstruction(opcode, insn, index, res);
                break;

            // iget, iget-wide, iget-object, iget-boolean, iget-byte, iget-char, iget-short
            case 0x52:
            case 0x53:
            case 0x54:
            case 0x55:
            case 0x56:
            case 0x57:
            case 0x58:
                handleIGetInstruction(opcode, insn, index, res);
                break;

            // Any opcode not listed is only logged: registers and the pending lastValue stay as
            // they were.
            default:
                handleOtherInstruction(insn, index, res);
                break;
        }
    }


    /*
     * const, const/4, const/16, const/high16
     * const-string, const-string/jumbo
     */
    private void handleConstInstruction(int opcode, IDalvikInstruction insn, int index, TraceLog res) {
        LOGGER.info("[*] TEST-TRACE: handleConstInstruction: " + insn.format(null));
        // Parameter 0 is the destination register. toIntExact throws if the value does not fit an
        // int, and the trace loop then catches the exception.
        int regA = Math.toIntExact(insn.getParameterValue(0));
        RegisterValue regVal = null;
        switch (opcode) {
            case 0x12: // const/4
            case 0x13: // const/16
            case 0x14: // const
            case 0x16: // const-wide/16
            case 0x17: // const-wide/32
            case 0x18: // const-wide
                // Parameter 1 is stored as given. For example, const/4 v0, #5 leaves v0 as
                // LONG_CONSTANT 5, and a trace entry is added at this index.
                regVal = new RegisterValue(ValueKind.LONG_CONSTANT, insn.getParameterValue(1));
                registers.put(regA, regVal);
                break;
            case 0x15: // const/high16
            case 0x19: // const-wide/high16
                // The operand fills the top 16 bits: const/high16 shifts it by 16 (0x7F00 becomes
                // 0x7F000000), const-wide/high16 by 48 (0x4000 becomes 0x4000000000000000).
                long chigh = insn.getParameterValue(1) << (opcode == 0x19 ? 48 : 16);
                regVal = new RegisterValue(ValueKind.LONG_CONSTANT, chigh);
                registers.put(regA, regVal);
                break;
            case 0x1A: // const-string
            case 0x1B: // const-string/jumbo
                // Parameter 1 is a string pool index; the resolved text, not the index, is what
                // the register holds.
                String str = dex.getString((int) insn.getParameterValue(1)).getValue();
                regVal = new RegisterValue(ValueKind.STRING_CONSTANT, str);
                registers.put(regA, regVal);
                break;
        }
        if (regVal != null) {
            res.addConst(index, regA, regVal);
        }
    }

    private void handleFilledNewArrayInstruction(int opcode, IDalvikInstruction insn, int index, TraceLog res) {
        LOGGER.info("[*] TEST-TRACE: handleFilledNewArrayInstruction: " + insn.format(null));
        List<Integer> uses = new ArrayList<>();
        // Only the used registers matter here; the defs argument is an empty list and its contents
        // are never read.
        insn.getDefUse(Collections.emptyList(), uses);
        // Only the first used register that has a tracked value becomes the pending result for a
        // following move-result. If none is tracked, there is no pending result.
        res.lastValue = uses.stream().map(registers::get)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /*
     * iget vA, vB, field@CCCC
     * iget-wide vA, vB, field@CCCC
     * iget-object vA, vB, field@CCCC
     * iget-boolean vA, vB, field@CCCC
     * iget-byte vA, vB, field@CCCC
     * iget-char vA, vB, field@CCCC
     * iget-short vA, vB, field@CCCC
     *      Where:
     *          vA is the destination register.
     *          vB is the register containing the object reference.
     *          CCCC is the field reference.
     */
    private void handleIGetInstruction(int opcode, IDalvikInstruction insn, int index, TraceLog res) {
        LOGGER.info("[*] TEST-TRACE: handleIGetInstruction: " + insn.format(null));
        int regA = Math.toIntExact(insn.getParameterValue(0));
        RegisterValue regVal = null;
        switch (opcode) {
            case 0x52: // iget
            case 0x53: // iget-wide
            case 0x54: // iget-object
            case 0x55: // iget-boolean
            case 0x56: // iget-byte
            case 0x57: // iget-char
            case 0x58: // iget-short
                // Parameter 2 is the field index, and the register receives the field reference,
                // not the field's runtime value. The object register vB is not consulted.
                IDexField field = dex.getField(Math.toIntExact(insn.getParameterValue(2)));
                regVal = new RegisterValue(ValueKind.JEB_DEX_FIELD, field);
                registers.put(regA, regVal);
        }

        // Dispatch only sends opcodes 0x52 to 0x58 here, so regVal is set every time and every
        // iget is recorded.
        if (regVal != null) {
            res.addConst(index, regA, regVal);
        }

    }


    private void handleMoveInstruction(int opcode, IDalvikInstruction insn, int index, TraceLog res) {
        LOGGER.info("[*] TEST-TRACE: handleMoveInstruction: " + insn.format(null));
        int regA = Math.toIntExact(insn.getParameterValue(0));
        int regB = Math.toIntExact(insn.getParameterValue(1));
        // A tracked source is copied rather than shared, so a later change to either register
        // leaves the other intact.
        RegisterValue regVal = registers.get(regB);
        if (regVal != null) {
            registers.put(regA, regVal.copy());
            res.addMove(index, regA, regB, regVal);
        } else {
            // An untracked source still overwrites the destination with UNKNOWN, so no stale value
            // survives, and no move is recorded. Later first-tracked-use lookups will count this
            // register as tracked.
            registers.put(regA, new RegisterValue(ValueKind.UNKNOWN, null));
        }
    }

    /*
     * move-result
     * move-result-wide
     * move-result-object
     */
    private void handleMoveResultInstruction(int opcode, IDalvikInstruction insn, int index, TraceLog res) {
        LOGGER.info("[*] TEST-TRACE: handleMoveResultInstruction: " + insn.format(null));
        int regA = Math.toIntExact(insn.getParameterValue(0));
        // With no pending value, the destination keeps whatever it held before; lastValue is not
        // cleared here, and nothing is written to the trace.
        if (res.lastValue != null) {
            LOGGER.info("[*] TEST-TRACE: move-result-object (v%d = %s)", regA, res.lastValue);
            // The pending RegisterValue itself becomes the stored value. For example, v2 = "a",
            // then String.valueOf(v2), then move-result-object v3 leaves v3 as METHOD_RESULT
            // wrapping v2's value.
            registers.put(regA, new RegisterValue(ValueKind.METHOD_RESULT, res.lastValue));
        }
    }

    private void handleInvokeInstruction(int opcode, IDalvikInstruction insn, int index, TraceLog res) {
        // get method signature
        IDexMethod callee = dex.getMethod(Math.toIntExact(insn.getParameterValue(0)));
        LOGGER.info("[*] TEST-TRACE: handleInvokeInstruction: " + callee.getSignature(true));
        // Only these two signatures give a pending result. Any other non-range call clears
        // lastValue, as the range variant does.
        if ("Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;".equals(callee.getSignature(true))) {
            // Parameter 1 is taken as the first argument register. If that register is untracked,
            // there is no pending result.
            RegisterValue argument = registers.get(Math.toIntExact(insn.getParameterValue(1)));
            LOGGER.info("[*] TEST-TRACE: String.valueOf(%s)", argument == null ? null : argument.getValue());
            res.lastValue = argument;
        } else if ("Ljava/lang/Object;->toString()Ljava/lang/String;".equals(callee.getSignature(true))) {
            // For toString, the first argument register is the receiver, so its tracked value
            // passes through unchanged.
            RegisterValue argument = registers.get(Math.toIntExact(insn.getParameterValue(1)));
            LOGGER.info("[*] TEST-TRACE: (%s)->toString()", argument == null ? null : argument.getValue());
            res.lastValue = argument;
        } else {
            // A StringBuilder result, like any other call's, is treated as unknown, so a following
            // move-result writes nothing.
            res.lastValue = null;
        }
    }

    private void handleInvokeRangeInstruction(int opcode, IDalvikInstruction insn, int index, TraceLog res) {
        // Only String.valueOf gives a pending result in range form; every other range call clears
        // lastValue.
        IDexMethod callee = dex.getMethod(Math.toIntExact(insn.getParameterValue(0)));
        LOGGER.info("[*] TEST-TRACE: handleInvokeRangeInstruction: " + callee.getSignature(true));

        if ("Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;".equals(callee.getSignature(true))) {
            List<Integer> uses = new ArrayList<>();
            insn.getDefUse(Collections.emptyList(), uses);
            // Same first-tracked-use rule as filled-new-array. If no used register is tracked,
            // there is no pending result.
            res.lastValue = uses.stream().map(registers::get)
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElse(null);
        } else {
            res.lastValue = null;
        }

    }

    /**
     * Because lastValue is left untouched, a pending result survives unrelated instructions until
     * the next invoke or filled-new-array.
     */
    private void handleOtherInstruction(IDalvikInstruction insn, int index, TraceLog res) {
        LOGGER.info("[*] TEST-TRACE: handleOtherInstruction: " + insn.format(null));
    }

    // Listener management
    public void addListener(InstructionCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(InstructionCallback callback) {
        // Removes only the first matching entry, so a listener added twice is still called once.
        listeners.remove(callback);
    }

    public void clearListeners() {
        listeners.clear();
    }

    // Getters
    public List<StateSnapshot> getSnapshots() {
        // A new list is returned each time; the snapshot objects in it are the same instances the
        // tracer holds.
        return new ArrayList<>(snapshots);
    }

}
