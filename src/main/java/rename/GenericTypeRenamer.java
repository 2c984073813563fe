/*
 * Renames a class and the fields its toString reads, or, in trace-only mode, runs an
 * InstructionTracer with a NameRecoveryCallback over toString and renames nothing here. In rename
 * mode one pass over toString's instructions does the work. Instance-field reads record which
 * field each destination register holds. Each const-string is parsed by DexUtils.parseNamePair
 * into a class name, of which only the first is kept, and a current field label. An invoke-virtual
 * or invoke-static whose third parameter register holds a recorded field appends that label to the
 * field's name. The class name is applied after the pass if the class is not yet renamed.
 */
package rename;

import dex.observer.ClassItem;
import dex.observer.ItemObserver;
import dex.observer.ObserverResult;
import dex.observer.ObserverStats;
import dex.observer.DexUtils;
import dex.trace.InstructionTracer;
import analysis.trace.NameRecoveryCallback;

import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexCodeItem;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexField;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import auth.token.Pair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GenericTypeRenamer implements ItemObserver {

    private static final ILogger LOGGER = GlobalLog.getLogger(GenericTypeRenamer.class);
    /**
     * When true, observe only traces toString, leaves names to the callback and does not count
     * genericHits.
     */
    private final boolean traceOnly;

    public GenericTypeRenamer(boolean traceOnly) {
        this.traceOnly = traceOnly;
    }

    /**
     * Uses the string constants in the class's `toString` method to rename
     * the class and the fields printed by it.
     * @param classItem
     * @return An observation result.
     */
    @Override
    public ObserverResult observe(ClassItem classItem) {
        IDexClass cls = classItem.getDexClass();

        IDexUnit unit = cls.getDex();
        IDexMethod toString = cls.getMethod(true, "toString");

        if (traceOnly) {
            // Each class's own toString is traced.
            InstructionTracer tracer = new InstructionTracer(cls, toString);
            tracer.addListener(new NameRecoveryCallback(unit));
            tracer.trace();

            return ObserverResult.exclusive();
        }

        ObserverStats.genericHits.incrementAndGet();

        IDexCodeItem codeItem = toString.getData().getCodeItem();
        String className = null;
        String fieldType = null;
        // Maps a register number to the field last read into it; an entry is removed once its
        // field is renamed, so one read leads to at most one rename.
        Map<Long, IDexField> fieldMap = new HashMap<>();
        // iget, iget-wide, iget-object, iget-boolean, iget-byte, iget-char, iget-short
        Set<Integer> validOpcodes = new HashSet<>(Arrays.asList(
                82,
                83,
                84,
                85,
                86,
                87,
                88));

        for (IDalvikInstruction insn : codeItem.getInstructions()) {
            int opcode = insn.getOpcode();
            // instruction must have 3 params, and third param must be a field
            if (validOpcodes.contains(opcode) && insn.getParameterCount() >= 3) {
                // Only reads whose third parameter passes both type checks are resolved as field
                // indexes.
                if (insn.getParameterType(2) == 2 &&
                        insn.getParameterFirstIndexType() == 18) {
                    // init field map
                    IDexField field = cls
                            .getDex()
                            .getField((int) insn.getParameterValue(2));
                    if (field != null) {
                        // Keyed by parameter 0, the destination register, so a later read into the
                        // same register replaces the entry.
                        fieldMap.put(insn.getParameterValue(0), field);
                    }
                }
            } else if (opcode == 26) {
                // first const-string is treated as the name of the class
                Pair<String, String> namePair = DexUtils.parseNamePair(cls.getDex().getString((int) insn.getParameterValue(1)).getValue());
                String tempClassName = namePair.first;
                String tempFieldType = namePair.second;

                // Only the first non-null class part sets className, e.g. class "a" with "Foo"
                // becomes "a_Foo"; later parts are ignored.
                if (tempClassName != null && className == null) {
                    className = cls.getName() + "_" + tempClassName.replace("[./#-?~·]", "_");
                }
                // A label is kept only after a class name exists, and each later labelled
                // const-string replaces it; the label is not cleared by a rename, so one label can
                // serve several invokes.
                if (className != null && tempFieldType != null) {
                    fieldType = tempFieldType;
                }

                // rename the field if a field has been read out from fieldType
            } else if ((opcode == 113 ||
                    opcode == 110) &&
                    insn.getParameterCount() >= 3) {
                // The third parameter is looked up as a register in fieldMap. When it holds a
                // recorded field that is not yet renamed and a label is set, the label is
                // appended, e.g. field "b" with label "id" becomes "b_id".
                long valueRegister = insn.getParameterValue(2);
                IDexField field = fieldMap.get(valueRegister);
                if (field != null && fieldType != null && !field.isRenamed()) {
                    String tempSig = field.getClassType().getSignature();
                    LOGGER.info("%s [GenericType] Renamed field %s.%s -> %s",
                            ObserverStats.formatProgress(),
                            tempSig.substring(1, tempSig.length() - 1),
                            field.getName(),
                            fieldType);
                    field.setName(field.getName() + "_" + fieldType);
                    fieldMap.remove(valueRegister);
                    ObserverStats.renamedFields.incrementAndGet();
                }
            }
        }

        // An already renamed class keeps its name, so a second pass does not rename it again.
        if (className != null && !cls.isRenamed()) {
            cls.setName(className);
            ObserverStats.renamedClasses.incrementAndGet();
        }

        return ObserverResult.exclusive();
    }
}
