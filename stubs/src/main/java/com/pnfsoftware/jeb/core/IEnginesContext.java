/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core;

import java.util.concurrent.ExecutorService;

public interface IEnginesContext {
    ExecutorService getExecutorService();

    IRuntimeProject getProject(int index);
}
