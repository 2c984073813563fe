/*
 * Runs the plugin's load and execute on a context opened from the sample dex and checks the log,
 * the option defaults and the plugin information. Without a licence, execution must stop at
 * verification. Test mode must trace only the named class. A run after the greeting window was
 * shown must reopen it. In all three runs every class and field keeps its name.
 */
package com.demo.obfuscator;

import com.pnfsoftware.jeb.core.IOptionDefinition;
import com.pnfsoftware.jeb.core.IPluginInformation;
import gui.GreetingFrame;
import jebstub.DexClass;
import jebstub.DexUnit;
import jebstub.EnginesContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.SampleDex;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObfuscatedSymbolRecoverTest {
    /**
     * One unit and context serve the whole class; since every execute test asserts nothing was
     * renamed, the shared state stays unchanged between tests.
     */
    private static DexUnit unit;
    private static EnginesContext ctx;
    private final ObfuscatedSymbolRecover plugin = new ObfuscatedSymbolRecover();

    @BeforeAll
    static void openSample() {
        unit = SampleDex.open();
        ctx = SampleDex.context(unit);
    }

    /** The options as the host passes them: the defaults, then the given pairs. */
    private Map<String, String> options(String... pairs) {
        Map<String, String> options = new HashMap<>();
        for (IOptionDefinition option : plugin.getExecutionOptionDefinitions(ctx)) {
            options.put(option.getName(), option.getDefaultValue());
        }
        // Pairs are name then value and override the defaults set above; an odd count reads past
        // the array's end.
        for (int i = 0; i < pairs.length; i += 2) {
            options.put(pairs[i], pairs[i + 1]);
        }
        return options;
    }

    /** Executes and waits for what execute handed to the executor. */
    private String execute(Map<String, String> options) {
        return SampleDex.capture(() -> {
            plugin.execute(ctx, options);
            // get() blocks until this empty task has run, and an execution failure comes back
            // wrapped in IllegalStateException; capture collects output only until this returns.
            Future<?> drained = ctx.getExecutorService().submit(() -> { });
            try {
                drained.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void assertNothingRenamed() {
        for (DexClass cls : unit.getClasses()) {
            assertFalse(cls.isRenamed(), cls.getSignature());
            cls.getFields().forEach(f -> assertFalse(f.isRenamed(), f.getSignature(true)));
        }
    }

    @Test
    void loadOptionsAndInformation() {
        // load prints the version and author line, which capture returns as text.
        assertTrue(SampleDex.capture(() -> plugin.load(ctx)).contains("Version: 1.4.1  Plugin by jdoe"));

        Map<String, String> defaults = options();
        // Exactly four option names are defined, so test_mode and test_class reach execute only
        // when passed as pairs.
        assertEquals(Map.of("experimental_features", "true", "aidl_aob_enabled", "true",
                "enum_aob_enabled", "true", "generic_aob_enabled", "true"), defaults);

        IPluginInformation info = plugin.getPluginInformation();
        assertEquals("Code Symbol Deobfuscator Plugin", info.getName());
        assertEquals("jdoe", info.getAuthor());
        assertEquals("1.4.1", info.getVersion().toString());
    }

    @Test
    void withoutLicenceExecuteStopsAtVerification() {
        String log = execute(options());

        assertTrue(log.contains("verify failed!"));
        assertFalse(log.contains("Start to recover"));
        assertNothingRenamed();
    }

    @Test
    void testModeTracesTheNamedClassOnly() {
        String log = execute(options("test_mode", "true", "test_class", "La/d;"));

        // Trace entries print as register = value (kind, tag), so these lines show the tracer ran
        // over La/d;'s methods.
        assertTrue(log.contains("Instruction[1]: v1 = User{name= (STRING_CONSTANT, CONST)"));
        assertTrue(log.contains("Instruction[3]: v1 = La/d;->a:Ljava/lang/String; (JEB_DEX_FIELD, CONST)"));
        assertFalse(log.contains("verify failed!"));
        assertNothingRenamed();

        // An unknown class makes DexProbe log a warning instead of tracing.
        assertTrue(execute(options("test_mode", "true", "test_class", "La/zz;")).contains("WARN [DexProbe]"));
    }

    @Test
    void laterExecutesReopenTheGreetingWindow() {
        // Marking the window as already shown sends execute down the reopen path.
        GreetingFrame.initialized = true;
        try {
            String log = execute(options());

            assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof GreetingFrame && w.isVisible()));
            assertFalse(log.contains("verify failed!"));
            assertFalse(log.contains("Start to recover"));
            assertNothingRenamed();
        } finally {
            // Every open window is disposed and the flag reset, so later tests start with no
            // greeting window.
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            GreetingFrame.initialized = false;
        }
    }
}
