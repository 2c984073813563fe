/*
 * Renames classes and fields of the dex unit using name strings found while walking a method's
 * instructions. When a const-string's text parses into a class and field pair, the class part is
 * appended to the current class name and the field part is kept in pendingFieldName. A later
 * StringBuilder append whose argument is a field, either directly or as the source of a method
 * result, then gets that pending name appended to its own. The pending name is instance state
 * carried from one call to the next, so the pairing depends on the order in which instructions
 * arrive.
 */
package analysis.trace;

import dex.observer.DexUtils;
import dex.observer.ObserverStats;

import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexField;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import analysis.state.InstructionCallback;
import analysis.state.InstructionContext;
import analysis.state.InstructionInfo;
import analysis.state.ValueKind;

import auth.token.Pair;

import dex.trace.RegisterValue;

public class NameRecoveryCallback implements InstructionCallback {
    private static final ILogger logger = GlobalLog.getLogger(NameRecoveryCallback.class);
    private final IDexUnit unit;
    /**
     * Constant false, so every logger.info call below is skipped.
     */
    private static final boolean traceEnabled = false;
    /**
     * Field name waiting for a field to attach to; const-string and string appends set it, and a
     * successful field rename clears it.
     */
    private String pendingFieldName;

    public NameRecoveryCallback(IDexUnit unit) {
        this.unit = unit;
    }

    @Override
    public void onInstruction(InstructionContext ctx) {
        InstructionInfo instruction = ctx.getInstructionInfo();
        IDexClass dexClass = ctx.getDexClass();
        // Operand 0 is a method index only in the invokes handled below (110, 112); other
        // instructions may have no operand at all.
        int opcode = instruction.getOpcode();
        IDexMethod callee = instruction.isInvokeVirtual() || opcode == 112
                ? unit.getMethod(Math.toIntExact(instruction.getInstruction().getParameterValue(0))) : null;
        // 112: invoke-direct
        if (opcode == 112) {
            if (callee.getSignature().equals("Ljava/lang/StringBuilder;-><init>(Ljava/lang/String;)V")) {
                // Reads operand 2 as the argument register; this branch only logs, and it logs
                // only when tracing is on.
                int valueReg = Math.toIntExact(instruction.getInstruction().getParameterValue(2));
                RegisterValue value = ctx.getAfterValue(valueReg);
                if (value.getType() == ValueKind.STRING_CONSTANT) {
                    if(traceEnabled) logger.info("[*] TEST-TRACE-CALLBACK: StringBuilder.<init>(%s)", value.getValue());
                }
            }
        // 26: const-string
        } else if (opcode == 26) {
            int valueReg = Math.toIntExact(instruction.getInstruction().getParameterValue(0));
            RegisterValue value = ctx.getAfterValue(valueReg);
            // Overwrites any earlier pending field name with whatever this parse yields.
            Pair<String, String> pair = DexUtils.parseNamePair(value.getValue().toString());
            String className = pair.first;
            this.pendingFieldName = pair.second;
            if (className != null) {
                if(traceEnabled) logger.info("[*] TEST-TRACE-CALLBACK: found class/field name %s.%s", className, pendingFieldName);
                // The isRenamed check skips classes that already carry a custom name. Example:
                // class a with the found name Foo becomes a_Foo.
                if (!dexClass.isRenamed()) {
                    dexClass.setName(dexClass.getName() + "_" + className);
                    ObserverStats.renamedClasses.incrementAndGet();
                }
            }
        }
        // 110: invoke-virtual
        if (instruction.isInvokeVirtual()) {
            // The prefix match covers every append overload, whatever its parameter type.
            if (callee.getSignature().startsWith("Ljava/lang/StringBuilder;->append")) {
                int valueReg = Math.toIntExact(instruction.getInstruction().getParameterValue(2));
                RegisterValue value = ctx.getAfterValue(valueReg);
                if (value.getType() == ValueKind.STRING_CONSTANT) {
                    if(traceEnabled) logger.info("[*] TEST-TRACE-CALLBACK: StringBuilder.append(%s)", value.getValue());
                    // A string append replaces the pending name with its parsed field part, which
                    // may be null.
                    this.pendingFieldName = DexUtils.parseNamePair(value.getValue().toString()).second;
                    if(pendingFieldName != null) {
                        if(traceEnabled) logger.info("[*] TEST-TRACE-CALLBACK: found field name %s", pendingFieldName);
                    }
                } else if (value.getType() == ValueKind.JEB_DEX_FIELD) {
                    IDexField field = (IDexField) value.getValue();
                    if(traceEnabled) logger.info("[*] TEST-TRACE-CALLBACK: StringBuilder.append(%s) => %s", field.getSignature(true), pendingFieldName);
                    // Renames only when a pending name exists and the field still has its own
                    // name, and clearing the name afterwards keeps one name from labelling two
                    // fields. Example: field b with pending name id becomes b_id.
                    if (!field.isRenamed() && pendingFieldName != null) {
                        field.setName(field.getName() + "_" + pendingFieldName);
                        ObserverStats.renamedFields.incrementAndGet();
                        this.pendingFieldName = null;
                    }
                } else if (value.getType() == ValueKind.METHOD_RESULT) {
                    if(traceEnabled) logger.info("[*] TEST-TRACE-CALLBACK: StringBuilder.append(%s) => %s", value.getValue(), pendingFieldName);
                    // A method-result value wraps another RegisterValue, and the same rename is
                    // applied only when that source is a field.
                    RegisterValue source = (RegisterValue) value.getValue();
                    if (source.getType() == ValueKind.JEB_DEX_FIELD) {
                        IDexField field = (IDexField) source.getValue();
                        if (!field.isRenamed() && pendingFieldName != null) {
                            field.setName(field.getName() + "_" + pendingFieldName);
                            ObserverStats.renamedFields.incrementAndGet();
                            this.pendingFieldName = null;
                        }
                    }
                } else {
                    if(traceEnabled) logger.info("[*] TEST-TRACE-CALLBACK: UnHandle type: " + value.getType());
                }
            }
        }
    }
}
