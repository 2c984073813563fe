/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDexType;

public class DexType implements IDexType {
    private final DexUnit unit;
    private final String descriptor;

    DexType(DexUnit unit, String descriptor) {
        this.unit = unit;
        this.descriptor = descriptor;
    }

    /** The simple name: "String" for Ljava/lang/String;, the descriptor itself for a primitive or an array. */
    @Override
    public String getName() {
        if (!descriptor.startsWith("L")) {
            return descriptor;
        }
        return descriptor.substring(Math.max(descriptor.lastIndexOf('/'), 0) + 1, descriptor.length() - 1);
    }

    @Override
    public String getSignature() {
        return unit.signatureOf(descriptor, true);
    }
}
