/*
 * Renames a class from a string held in its constructor: it scans the <init> method returned by
 * DexUtils.findMethod for its first const-string, splits that text at the last dot into a package
 * and a simple name, moves the class into that dex package, adding the package if absent, and
 * appends the simple name to the class name. Each call counts a hit in ObserverStats. A successful
 * call logs and returns a non-exclusive result carrying the same summary text. A missing
 * constructor or missing string returns an unsuccessful result with an empty list.
 */
package rename;

import dex.observer.ClassItem;
import dex.observer.DexUtils;
import dex.observer.ItemObserver;
import dex.observer.ObserverResult;
import dex.observer.ObserverStats;

import com.pnfsoftware.jeb.core.units.code.ICodePackage;
import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexPackage;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.util.Collections;

/**
 * Handles renaming of AIDL classes.
 * The first string constant in the class constructor is taken as the binary
 * name of the AIDL interface; the class is moved into that package and the
 * simple name is appended to the class name.
 */
public class AidlRenamer implements ItemObserver {

    private static final ILogger LOGGER = GlobalLog.getLogger(AidlRenamer.class);
    private static final String ANDROID_OS_BINDER_CLASS = "Landroid/os/Binder;";
    private static final String JAVA_LANG_OBJECT_CLASS = "Ljava/lang/Object;";

    /**
     * Observes an AIDL class and renames it.
     * @param classItem
     * @return An observation result.
     */
    @Override
    public ObserverResult observe(ClassItem classItem) {
        IDexClass dexClass = classItem.getDexClass();
        // Counted before any check, so classes that end up unchanged still add to aidlHits.
        ObserverStats.aidlHits.incrementAndGet();

        IDexMethod constructorOfDefinitionInterface = DexUtils.findMethod(dexClass, "<init>");
        // Without a constructor nothing is moved or renamed.
        if (constructorOfDefinitionInterface == null) {
            return new ObserverResult(false, Collections.emptyList());
        }

        String classBinaryName = null;

        // Only the first const-string in instruction order is used; the break below skips any
        // later ones.
        for (IDalvikInstruction instruction : constructorOfDefinitionInterface.getData().getCodeItem().getInstructions()) {
            // const-string
            if (instruction.getOpcode() != 26) {
                continue;
            }

            // Parameter 1 of const-string is a string-pool index, resolved through the class's dex
            // unit.
            classBinaryName = dexClass.getDex().getString((int) instruction.getParameterValue(1)).getValue();

            break;
        }
        if (classBinaryName == null) {
            return new ObserverResult(false, Collections.emptyList());
        }

        String packageName;
        String simpleName;
        // Split at the last dot, e.g. "a.b.IFoo" gives package "a.b" and name "IFoo"; text without
        // a dot goes to the empty package and keeps the whole text as the name.
        int pos = classBinaryName.lastIndexOf('.');
        if (pos >= 0) {
            packageName = classBinaryName.substring(0, pos);
            simpleName = classBinaryName.substring(pos + 1);
        } else {
            packageName = "";
            simpleName = classBinaryName;
        }

        ICodePackage pkg = dexClass.getPackage();
        IDexUnit dex = dexClass.getDex();
        // Reuses a package with this name when the unit has one; otherwise one is added.
        IDexPackage destPackage = dex.getPackage(packageName);
        if (destPackage == null) {
            destPackage = dex.addPackage(packageName);
        }

        String srcPkg = pkg.getSignature(true);
        String targetPkg = destPackage.getSignature(true);

        // Signatures are compared so that a class already in the target package is not moved
        // again.
        if (!srcPkg.equals(targetPkg)) {
            dex.moveTo(dexClass, destPackage);
        }

        // The substring check keeps repeated runs from stacking suffixes: class "a" with name
        // "IFoo" becomes "a_IFoo", and a second pass finds "IFoo" and leaves it; any class name
        // already containing the simple name is skipped.
        if (!dexClass.getName().contains(simpleName)) {
            dexClass.setName(dexClass.getName() + "_" + simpleName);
            ObserverStats.renamedClasses.incrementAndGet();
        }

        LOGGER.info("%s [Aidl] process string Class:%s, package_name:%s, class_name:%s%n",
                ObserverStats.formatProgress(),
                dexClass.getName(),
                packageName,
                simpleName);

        // Same text as the log line, returned so the caller receives the summary.
        String summary = ObserverStats.formatProgress()
                + " [Aidl] process string Class:" + dexClass.getName()
                + ", package_name:" + packageName
                + ", class_name:" + simpleName;
        return ObserverResult.nonExclusive(summary);
    }

}
