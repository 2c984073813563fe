/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core;

public class BooleanOptionDefinition implements IOptionDefinition {
    private final String name;
    private final boolean defaultValue;

    public BooleanOptionDefinition(String name, boolean defaultValue, String description) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Options reach execute as strings, so the default is "true" or "false". */
    @Override
    public String getDefaultValue() {
        return Boolean.toString(defaultValue);
    }
}
