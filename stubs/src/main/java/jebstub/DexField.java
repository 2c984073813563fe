/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDexField;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexType;

public class DexField extends DexItem implements IDexField {
    private final DexUnit unit;
    private final String owner;
    private final String type;

    DexField(DexUnit unit, String owner, String name, String type) {
        super(name);
        this.unit = unit;
        this.owner = owner;
        this.type = type;
    }

    /** "La/B;->name:Ljava/lang/String;", with current names when effective. */
    @Override
    public String getSignature(boolean effective) {
        return unit.signatureOf(owner, effective) + "->" + getName(effective) + ":" + unit.signatureOf(type, effective);
    }

    @Override
    public IDexType getClassType() {
        return new DexType(unit, owner);
    }
}
