/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.IRuntimeProject;

import java.util.List;

public class RuntimeProject implements IRuntimeProject {
    private final List<Object> units;

    public RuntimeProject(Object... units) {
        this.units = List.of(units);
    }

    /** The first unit of that type, null if none. */
    @Override
    public <T> T findUnit(Class<T> type) {
        return units.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
