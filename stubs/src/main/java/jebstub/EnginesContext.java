/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.IEnginesContext;
import com.pnfsoftware.jeb.core.IRuntimeProject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EnginesContext implements IEnginesContext {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<IRuntimeProject> projects;

    public EnginesContext(IRuntimeProject... projects) {
        this.projects = List.of(projects);
    }

    /** One executor that runs submitted tasks in order. */
    @Override
    public ExecutorService getExecutorService() {
        return executor;
    }

    /** Null past the last project. */
    @Override
    public IRuntimeProject getProject(int index) {
        return index >= 0 && index < projects.size() ? projects.get(index) : null;
    }
}
