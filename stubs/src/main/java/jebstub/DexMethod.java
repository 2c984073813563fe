/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethodData;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexType;

import java.util.List;
import java.util.stream.Collectors;

public class DexMethod extends DexItem implements IDexMethod {
    private final DexUnit unit;
    private final String owner;
    private final List<String> parameters;
    private final String returnType;
    private IDexMethodData data;

    DexMethod(DexUnit unit, String owner, String name, List<String> parameters, String returnType) {
        super(name);
        this.unit = unit;
        this.owner = owner;
        this.parameters = parameters;
        this.returnType = returnType;
    }

    void setInstructions(List<IDalvikInstruction> instructions) {
        data = () -> () -> instructions;
    }

    @Override
    public String getSignature() {
        return getSignature(true);
    }

    /** "La/B;->name(I)V", with current names when effective. */
    @Override
    public String getSignature(boolean effective) {
        StringBuilder sb = new StringBuilder(unit.signatureOf(owner, effective)).append("->").append(getName(effective)).append('(');
        parameters.forEach(p -> sb.append(unit.signatureOf(p, effective)));
        return sb.append(')').append(unit.signatureOf(returnType, effective)).toString();
    }

    @Override
    public IDexUnit getDex() {
        return unit;
    }

    @Override
    public List<? extends IDexType> getParameterTypes() {
        return parameters.stream().map(p -> new DexType(unit, p)).collect(Collectors.toList());
    }

    @Override
    public IDexMethodData getData() {
        return data;
    }
}
