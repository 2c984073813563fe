/*
 * Names the static fields of a class from the string constants in its static initializer. The scan
 * runs only when the class has both a constructor and a <clinit>, and the constructor's first
 * parameter type has the name "String". Each const-string sets a pending name, the text after its
 * last dot, which the next sput-object applies to its target field. renameField tries that name
 * and then numbered variants. The result is exclusive once the scan runs and non-exclusive when
 * the class does not match.
 */
package rename;

import dex.observer.ClassItem;
import dex.observer.DexUtils;
import dex.observer.ItemObserver;
import dex.observer.ObserverResult;
import dex.observer.ObserverStats;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexField;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexType;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.util.List;

public class EnumRenamer implements ItemObserver {

    private static final ILogger LOGGER = GlobalLog.getLogger(EnumRenamer.class);
    private static final String CONSTRUCTOR_NAME = "<init>";
    private static final String CLASS_INITIALIZER_NAME = "<clinit>";
    private static final String STRING_TYPE_NAME = "String";
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Tries desired, then desired1 to desired4, five tries in all, and returns the first name
     * setName accepts. It returns null when every try fails or as soon as the field reports that
     * it is already renamed.
     */
    private String renameField(IDexField field, String desired) {
        // A null field, or a null or empty name, renames nothing.
        if (field == null || desired == null || desired.isEmpty()) {
            return null;
        }

        int attemptIndex = 0;
        while (attemptIndex < MAX_ATTEMPTS) {
            if (field.isRenamed()) {
                break;
            }
            String candidate = attemptIndex == 0 ? desired : desired + attemptIndex;
            String oldName = field.getName();
            if (field.setName(candidate)) {
                ObserverStats.renamedFields.incrementAndGet();
                String classSignature = field.getClassType().getSignature();
                // Drops the first and last characters of the type signature, e.g. "Lcom/x/Foo;"
                // becomes "com/x/Foo".
                String className = classSignature.substring(1, classSignature.length() - 1);
                LOGGER.info("[%s] [Enum] Renamed field %s.%s -> %s",
                        ObserverStats.formatProgress(),
                        className,
                        oldName,
                        candidate);
                return candidate;
            }
            attemptIndex++;
        }
        return null;
    }

    @Override
    public ObserverResult observe(ClassItem classItem) {
        IDexClass ownerClass = classItem.getDexClass();
        // Counted before the checks, so classes that are not enum-shaped still add to enumHits.
        ObserverStats.enumHits.incrementAndGet();

        IDexMethod ctor = DexUtils.findMethod(ownerClass, CONSTRUCTOR_NAME);
        IDexMethod clinit = DexUtils.findMethod(ownerClass, CLASS_INITIALIZER_NAME);

        if (ctor == null || clinit == null) {
            return ObserverResult.nonExclusive();
        }

        List<? extends IDexType> ctorParams = ctor.getParameterTypes();
        // A constructor without parameters is rejected before get(0) is reached; the type's name
        // is compared to the simple name "String".
        if (ctorParams.isEmpty() || !STRING_TYPE_NAME.equals(ctorParams.get(0).getName())) {
            return ObserverResult.nonExclusive();
        }

        // Starts empty so that a sput-object before any const-string renames nothing.
        String pendingName = "";
        for (IDalvikInstruction insn : clinit.getData().getCodeItem().getInstructions()) {
            // 26: const-string, 105: sput-object
            if (insn.getOpcode() == 26) {
                String raw = ownerClass.getDex().getString((int) insn.getParameterValue(1)).getValue();
                // Keeps the text after the last dot, e.g. "a.b.RED" gives "RED"; a second
                // const-string before any store replaces the pending name.
                String[] segments = raw.split("\\.");
                pendingName = segments[segments.length - 1];
            } else if (insn.getOpcode() == 105 && pendingName != null && !pendingName.isEmpty()) {
                IDexField field = ownerClass.getDex().getField((int) insn.getParameterValue(1));
                // Skips fields that are already renamed or that already carry the pending name.
                if (field != null && !field.isRenamed() && !field.getName().equals(pendingName)) {
                    renameField(field, pendingName);
                }
                // A name serves only the first sput-object after its const-string, renamed or
                // not, so a later store such as the values array keeps its own name.
                pendingName = null;
            }
        }

        return ObserverResult.exclusive();
    }
}
