/*
 * Finds one class in the first project's dex unit and, for each of its methods, runs an
 * instruction trace and logs every entry of the resulting trace log. A missing class signature,
 * project, dex unit or class logs a warning and returns before any tracing. Nothing in the unit is
 * changed.
 */
package dexprobe;

import com.pnfsoftware.jeb.core.IEnginesContext;
import com.pnfsoftware.jeb.core.IRuntimeProject;
import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import dex.trace.InstructionTracer;
import tracelog.TraceEntry;
import tracelog.TraceLog;

/**
 * Test-mode probe: traces every method of one class and logs what the tracer found. It only reads
 * and renames nothing.
 */
public final class DexProbe {
    private static final ILogger LOG = GlobalLog.getLogger(DexProbe.class);

    private DexProbe() {}

    /**
     * @param classSignature the class to probe, such as "Lcom/a/b;"
     */
    public static void testClass(IEnginesContext ctx, String classSignature) {
        if (classSignature == null || classSignature.isEmpty()) {
            LOG.warn("[*] TEST: no test_class given");
            return;
        }
        // Only the project at index 0 is consulted.
        IRuntimeProject project = ctx.getProject(0);
        if (project == null) {
            LOG.warn("There is no opened project");
            return;
        }
        IDexUnit unit = project.findUnit(IDexUnit.class);
        if (unit == null) {
            LOG.warn("There is not dex unit");
            return;
        }
        IDexClass cls = unit.getClass(classSignature);
        if (cls == null) {
            // An unknown signature such as "La/zz;" ends here with a warning under this class's
            // logger.
            LOG.warn("[*] TEST: class not found: %s", classSignature);
            return;
        }

        for (IDexMethod method : cls.getMethods()) {
            LOG.info("[*] TEST: trace %s", method.getSignature(true));
            // A fresh tracer is built for each method, and its trace is only logged, not kept.
            TraceLog trace = new InstructionTracer(cls, method).trace();
            for (TraceEntry entry : trace.getEntries()) {
                LOG.info("[*] TEST: %s", entry);
            }
        }
    }
}
