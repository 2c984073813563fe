/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDexPackage;

public class DexPackage implements IDexPackage {
    private final String name;

    DexPackage(String name) {
        this.name = name;
    }

    /** "com/a/" for com.a, "" for the root package. */
    String path() {
        return name.isEmpty() ? "" : name.replace('.', '/') + "/";
    }

    /** "Lcom/a/" for com.a. */
    @Override
    public String getSignature(boolean effective) {
        return "L" + path();
    }
}
