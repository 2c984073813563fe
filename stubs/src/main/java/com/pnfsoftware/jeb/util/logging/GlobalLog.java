/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.util.logging;

/** Each call prints one line to standard output: the level, the class's simple name, the message. */
public final class GlobalLog {
    private GlobalLog() {
    }

    public static ILogger getLogger(Class<?> owner) {
        String name = owner.getSimpleName();
        return new ILogger() {
            @Override
            public void debug(String format, Object... args) {
                print("DEBUG", format, args);
            }

            @Override
            public void info(String format, Object... args) {
                print("INFO", format, args);
            }

            @Override
            public void warn(String format, Object... args) {
                print("WARN", format, args);
            }

            @Override
            public void error(String format, Object... args) {
                print("ERROR", format, args);
            }

            private void print(String level, String format, Object... args) {
                String message = format == null || args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
                System.out.println(level + " [" + name + "] " + message);
            }
        };
    }
}
