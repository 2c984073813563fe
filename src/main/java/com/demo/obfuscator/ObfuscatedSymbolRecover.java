/*
 * Registers a JEB engines plugin that, when executed, reads boolean options and either probes a
 * single class or runs symbol recovery on the project's dex unit. execute checks its gates in a
 * fixed order: an already-shown-window shortcut, test mode, a client validation check, then a
 * project lookup and a dex unit lookup. Any failed check logs a message and returns. The recovery
 * itself runs on the engine's executor: it registers the observers that the options enable, walks
 * the unit once, logs statistics and opens the greeting window. getExecutionOptionDefinitions
 * declares the toggles that reach execute as option strings.
 */
package com.demo.obfuscator;

import dex.observer.DefaultObserverRegistrar;
import dex.observer.ObserverStats;

import auth.validation.ValidatorChain;
import dexprobe.DexProbe;
import gui.GreetingFrame;

import com.pnfsoftware.jeb.core.AbstractEnginesPlugin;
import com.pnfsoftware.jeb.core.BooleanOptionDefinition;
import com.pnfsoftware.jeb.core.IEnginesContext;
import com.pnfsoftware.jeb.core.IOptionDefinition;
import com.pnfsoftware.jeb.core.IPluginInformation;
import com.pnfsoftware.jeb.core.IRuntimeProject;
import com.pnfsoftware.jeb.core.PluginInformation;
import com.pnfsoftware.jeb.core.Version;
import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ObfuscatedSymbolRecover extends AbstractEnginesPlugin {
    private static final ILogger LOG = GlobalLog.getLogger(ObfuscatedSymbolRecover.class);

    /**
     * Default value of each option that getExecutionOptionDefinitions offers, so every toggle
     * starts switched on.
     */
    private static final boolean ENABLED = true;
    /**
     * Options arrive as strings and are compared to this exact value; null, an empty string or
     * "TRUE" all count as off, because String.equals is case-sensitive.
     */
    private static final String TRUE_VALUE = "true";

    // Default Options
    public static final boolean OPT_DEFAULT_TEST_MODE = false;

    private final String pluginName;
    private final String pluginDescription;
    private final String pluginAuthor;
    private final Version pluginVersion;

    /**
     * These values feed both getPluginInformation and the version and author line of the banner
     * that load logs.
     */
    public ObfuscatedSymbolRecover() {
        this.pluginName = "Code Symbol Deobfuscator Plugin";
        this.pluginDescription = "I cherish the forgotten names, like lost stars shining in my heart.";
        this.pluginAuthor = "jdoe";
        this.pluginVersion = Version.create(1, 4, 1);
    }

    /**
     * Only logs a framed banner; it touches no engine or project state, so execute does not depend
     * on it having run.
     */
    @Override
    public void load(IEnginesContext engctx) {
        LOG.info("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        LOG.info("\u2551                                                                  \u2551");
        LOG.info("\u2551    \u2591\u2588\u2580\u2588\u2591\u2588\u2591\u2588\u2591\u2588\u2580\u2580\u2591\u2591\u2591\u2588\u2580\u2588\u2591\u2588\u2591\u2588\u2591\u2588\u2580\u2580\u2591\u2588\u2580\u2584\u2591\u2588\u2580\u2580\u2591\u2591\u2591\u2588\u2580\u2588\u2591\u2588\u2580\u2588\u2591\u2588\u2580\u2588\u2591\u2588\u2580\u2588\u2591\u2588\u2580\u2580      \u2551");
        LOG.info("\u2551    \u2591\u2588\u2591\u2588\u2591\u2591\u2588\u2591\u2591\u2588\u2580\u2580\u2591\u2591\u2591\u2588\u2591\u2588\u2591\u2591\u2588\u2591\u2591\u2588\u2580\u2580\u2591\u2588\u2580\u2584\u2591\u2580\u2580\u2588\u2591\u2591\u2591\u2588\u2591\u2588\u2591\u2588\u2591\u2588\u2591\u2588\u2591\u2588\u2591\u2588\u2591\u2588\u2591\u2580\u2580\u2588      \u2551");
        LOG.info("\u2551    \u2591\u2580\u2591\u2580\u2591\u2591\u2580\u2591\u2591\u2580\u2580\u2580\u2591\u2591\u2591\u2580\u2580\u2580\u2591\u2591\u2580\u2591\u2591\u2580\u2580\u2580\u2591\u2580\u2591\u2580\u2591\u2580\u2580\u2580\u2591\u2591\u2591\u2580\u2580\u2580\u2591\u2580\u2591\u2580\u2591\u2580\u2580\u2580\u2591\u2580\u2591\u2580\u2591\u2580\u2580\u2580      \u2551");
        LOG.info("\u2551                                                                  \u2551");
        LOG.info("\u2551               Obfuscated Symbol Recover (JEB 5.x)                \u2551");
        LOG.info("\u2551               Development version (JEB 5.18+)                    \u2551");
        LOG.info("\u2551                                                                  \u2551");
        LOG.info(String.format("\u2551                Version: %s  Plugin by %s                     \u2551", this.pluginVersion, this.pluginAuthor));
        LOG.info("\u2551                                                                  \u2551");
        LOG.info("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
    }

    /**
     * With an empty map, every lookup returns null, so every flag is false and test mode is off.
     * Recovery still walks the unit, but with no observers registered.
     */
    @Override
    public void execute(IEnginesContext engctx) {
        execute(engctx, Collections.emptyMap());
    }

    @Override
    public void execute(IEnginesContext ectx, Map<String, String> options) {
        // Once initialized is set, every later execute only schedules a new window and skips
        // options, validation and recovery entirely.
        if (GreetingFrame.initialized) {
            ectx.getExecutorService().execute(GreetingFrame::new);
            return;
        }

        // Test mode and the test class are not declared as options, so they can only come from a
        // caller-supplied map. The class value is passed on as is and may be null.
        boolean testMode = TRUE_VALUE.equals(options.get(OptionNames.TEST_MODE));
        if (testMode) {
            LOG.info("[*] TEST: 测试模式已开启");
            DexProbe.testClass(ectx, options.get(OptionNames.TEST_CLASS));
            return;
        }

        // Read before the gates so that the background task can capture it as an effectively final
        // local.
        boolean experimentalFeatures = TRUE_VALUE.equals(options.get(OptionNames.EXPERIMENTAL_FEATURES));
        LOG.info("[*] EXPERIMENTAL FEATURES: 传统模式");
        if (experimentalFeatures) {
            LOG.info("[*] EXPERIMENTAL FEATURES: 实验功能已开启");
        }

        // Handle AOB Plugin
        boolean aidlAob = TRUE_VALUE.equals(options.get(OptionNames.AIDL_AOB_ENABLED));
        boolean enumAob = TRUE_VALUE.equals(options.get(OptionNames.ENUM_AOB_ENABLED));
        boolean genericAob = TRUE_VALUE.equals(options.get(OptionNames.GENERIC_AOB_ENABLED));

        LOG.info("aidl_aob_enabled: " + aidlAob);
        LOG.info("enum_aob_enabled: " + enumAob);
        LOG.info("generic_aob_enabled: " + genericAob);

        // Validation runs after the flags are logged but before any project access; a failure ends
        // the call with only a warning.
        boolean valid = ValidatorChain.validateClient();
        if (!valid) {
            LOG.warn("verify failed!");
            return;
        }

        // Only the first project, at index 0, is considered.
        IRuntimeProject project = ectx.getProject(0);
        if (project == null) {
            LOG.warn("There is no opened project");
            return;
        }

        try {
            // A null result means the project has no dex unit, and nothing is scheduled.
            IDexUnit dexUnit = project.findUnit(IDexUnit.class);
            if (dexUnit == null) {
                LOG.warn("There is not dex unit");
                return;
            }

            // Work runs asynchronously: execute returns right after submitting, so the outer catch
            // sees failures from the lookups and the submission, never from the task itself.
            ectx.getExecutorService().submit(() -> {
                try {

                    LOG.info("[*] Start to recover obfuscated symbols...");

                    // 注册观察者
                    DefaultObserverRegistrar registrar = DefaultObserverRegistrar.getInstance(dexUnit);
                    // Registrations must happen before walk, or the observers would miss the
                    // traversal.
                    if (aidlAob) {
                        registrar.registerAidl();
                    }
                    if (enumAob) {
                        registrar.registerEnum();
                    }
                    if (genericAob) {
                        // The experimental flag only reaches the toString observer; the other
                        // registrations ignore it.
                        registrar.registerToString(experimentalFeatures);
                    }

                    // Logged before walk runs, so it does not mean the traversal has finished.
                    LOG.info("[+] Optimizer completed");
                    // 开始遍历
                    registrar.walk();
                    // 打印统计信息
                    ObserverStats.logStatistics();
                    // The first window marks the recovery as done; later executes only reopen it.
                    new GreetingFrame();

                } catch (Exception e) {
                    // An exception from registration, walk, statistics or window creation lands
                    // here, and the window is then never opened.
                    LOG.error("[!] Exception occurred during task execution: %s%n", e);
                }
                // Returning a value makes the lambda a Callable, which selects the
                // submit(Callable) overload.
                return null;
            });

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }


    @Override
    public List<? extends IOptionDefinition> getExecutionOptionDefinitions(IEnginesContext ectx) {

        // Exactly four toggles are declared, each defaulting to true; test_mode and test_class are
        // deliberately absent.
        return new ArrayList<>(Arrays.asList(
                new BooleanOptionDefinition(OptionNames.EXPERIMENTAL_FEATURES, ENABLED, "实验性功能"),
                new BooleanOptionDefinition(OptionNames.AIDL_AOB_ENABLED, ENABLED, "启用 Aidl 反混淆"),
                new BooleanOptionDefinition(OptionNames.ENUM_AOB_ENABLED, ENABLED, "启用 Enum 反混淆"),
                new BooleanOptionDefinition(OptionNames.GENERIC_AOB_ENABLED, ENABLED, "启用 ToStr 反混淆")
        ));
    }

    @Override
    public IPluginInformation getPluginInformation() {
        return new PluginInformation(this.pluginName,
                this.pluginDescription, this.pluginAuthor, this.pluginVersion);
    }

    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    @Override
    public void dispose() {

    }

    /**
     * These keys link the option definitions to the lookups in execute; both sides must use the
     * same string or a toggle silently reads as off.
     */
    private static class OptionNames {
        public static final String AIDL_AOB_ENABLED = "aidl_aob_enabled";
        public static final String ENUM_AOB_ENABLED = "enum_aob_enabled";
        public static final String GENERIC_AOB_ENABLED = "generic_aob_enabled";
        public static final String TEST_MODE = "test_mode";
        public static final String TEST_CLASS = "test_class";
        public static final String EXPERIMENTAL_FEATURES = "experimental_features";
    }
}
