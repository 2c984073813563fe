/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.units.code.ICodePackage;
import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;

import java.util.ArrayList;
import java.util.List;

public class DexClass extends DexItem implements IDexClass {
    private static final int ACC_ENUM = 0x4000;

    private final DexUnit unit;
    private final String type;
    private final String superType;
    private final int accessFlags;
    private DexPackage pkg;
    final List<DexMethod> methods = new ArrayList<>();
    final List<DexField> fields = new ArrayList<>();

    DexClass(DexUnit unit, String type, String superType, int accessFlags, DexPackage pkg) {
        super(type.substring(Math.max(type.lastIndexOf('/'), 0) + 1, type.length() - 1));
        this.unit = unit;
        this.type = type;
        this.superType = superType;
        this.accessFlags = accessFlags;
        this.pkg = pkg;
    }

    @Override
    public boolean setName(String name) {
        String old = getSignature();
        super.setName(name);
        unit.signatureChanged(this, old);
        return true;
    }

    void setPackage(DexPackage pkg) {
        String old = getSignature();
        this.pkg = pkg;
        unit.signatureChanged(this, old);
    }

    @Override
    public String getSignature() {
        return getSignature(true);
    }

    /** "Lcom/a/B;" from the current package and name when effective, the file's descriptor otherwise. */
    @Override
    public String getSignature(boolean effective) {
        return effective ? "L" + pkg.path() + getName() + ";" : type;
    }

    @Override
    public String getSupertypeSignature(boolean effective) {
        return superType == null ? null : unit.signatureOf(superType, effective);
    }

    @Override
    public IDexUnit getDex() {
        return unit;
    }

    @Override
    public ICodePackage getPackage() {
        return pkg;
    }

    @Override
    public int getAccessFlags() {
        return accessFlags;
    }

    @Override
    public boolean isEnumeration() {
        return (accessFlags & ACC_ENUM) != 0;
    }

    /** The first method with that current name, null if none. */
    @Override
    public IDexMethod getMethod(boolean effective, String name) {
        return methods.stream().filter(m -> m.getName(effective).equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<DexMethod> getMethods() {
        return methods;
    }

    public List<DexField> getFields() {
        return fields;
    }
}
