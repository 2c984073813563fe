/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core;

import java.util.List;
import java.util.Map;

public abstract class AbstractEnginesPlugin {
    public void load(IEnginesContext context) {
    }

    public abstract void execute(IEnginesContext context);

    public void execute(IEnginesContext context, Map<String, String> executionOptions) {
        execute(context);
    }

    public List<? extends IOptionDefinition> getExecutionOptionDefinitions(IEnginesContext context) {
        return null;
    }

    public abstract IPluginInformation getPluginInformation();

    public void dispose() {
    }
}
