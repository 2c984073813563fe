/* Stand-in for JEB (commercial, not served by any registry): a small host that opens a real .dex or .apk and runs the plug-in as JEB does. */
package jebstub;

import com.demo.obfuscator.ObfuscatedSymbolRecover;
import com.pnfsoftware.jeb.core.IOptionDefinition;
import com.pnfsoftware.jeb.core.IPluginInformation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Usage: JebHost &lt;file.dex|file.apk&gt; [name=value ...]. Options start from the plug-in's defaults,
 * with the arguments laid over them; after execute, every class is printed with its fields.
 */
public final class JebHost {
    private JebHost() {
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length == 0) {
            System.err.println("usage: JebHost <file.dex|file.apk> [name=value ...]");
            System.exit(2);
        }
        DexUnit unit;
        try {
            unit = DexUnit.open(new File(args[0]));
        } catch (Exception e) {
            System.err.println("cannot open " + args[0] + ": " + e);
            System.exit(1);
            return;
        }
        EnginesContext ctx = new EnginesContext(new RuntimeProject(unit));

        ObfuscatedSymbolRecover plugin = new ObfuscatedSymbolRecover();
        plugin.load(ctx);
        IPluginInformation info = plugin.getPluginInformation();
        System.out.println(info.getName() + " " + info.getVersion() + " by " + info.getAuthor() + ": " + info.getDescription());

        Map<String, String> options = new HashMap<>();
        for (IOptionDefinition option : plugin.getExecutionOptionDefinitions(ctx)) {
            options.put(option.getName(), option.getDefaultValue());
        }
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            options.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        System.out.println("options: " + options);

        plugin.execute(ctx, options);
        ctx.getExecutorService().shutdown();
        ctx.getExecutorService().awaitTermination(10, TimeUnit.MINUTES);

        for (DexClass cls : unit.getClasses()) {
            System.out.println(cls.getSignature());
            cls.getFields().forEach(f -> System.out.println("    " + f.getSignature(true)));
        }
        plugin.dispose();
        System.exit(0);
    }
}
