package testsupport;

import jebstub.DexUnit;
import jebstub.EnginesContext;
import jebstub.RuntimeProject;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The smali classes under src/test/resources/smali, assembled into a .dex and opened through the
 * stand-in unit, and a capture of what the code logs.
 */
public final class SampleDex {
    private SampleDex() {
    }

    /**
     * Assembled once per JVM and guarded by the synchronized open.
     */
    private static File assembled;

    /** A fresh unit each call, so renames do not carry over; the smali is assembled once. */
    public static synchronized DexUnit open() {
        try {
            if (assembled == null) {
                // A temp file, removed when the JVM exits.
                File dex = File.createTempFile("sample", ".dex");
                dex.deleteOnExit();
                SmaliOptions options = new SmaliOptions();
                options.outputDexFile = dex.getPath();
                options.jobs = 1;
                // The path is relative to the working directory, so tests must run from the
                // project root.
                if (!Smali.assemble(options, "src/test/resources/smali")) {
                    throw new IOException("smali could not assemble the sample classes");
                }
                assembled = dex;
            }
            // Every call opens a fresh unit from the same file, so one test's renames stay out of
            // the next.
            return DexUnit.open(assembled);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static EnginesContext context(DexUnit unit) {
        return new EnginesContext(new RuntimeProject(unit));
    }

    /** Runs the action and returns what it printed to standard output, the log included. */
    public static String capture(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UTF-8 so that non-ASCII log text such as "•" reads back unchanged.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored even when the action throws, though the captured text is then not echoed or
            // returned.
            System.setOut(original);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        // Echoed so the output still shows in the test run.
        original.print(text);
        return text;
    }
}
