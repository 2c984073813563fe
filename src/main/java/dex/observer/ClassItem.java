/*
 * Wraps one dex class so it can be handed to filters and observers. Two items are equal, and hash
 * alike, exactly when they wrap equal classes, and a null class is accepted by equals, hashCode
 * and toString.
 */
package dex.observer;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;

import java.util.Objects;

public class ClassItem {

    private final IDexClass dexClass;

    public ClassItem(IDexClass dexClass) {
        this.dexClass = dexClass;
    }

    public IDexClass getDexClass() {
        return dexClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassItem)) return false;
        ClassItem item = (ClassItem) o;
        return Objects.equals(dexClass, item.dexClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dexClass);
    }

    @Override
    public String toString() {
        return "Item{dexClass=" + dexClass + '}';
    }

}
