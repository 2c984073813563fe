/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core.units.code.android.dex;

import java.util.List;

public interface IDalvikInstruction {
    int getOpcode();

    int getParameterCount();

    /** 0 for a register, 1 for a literal, 2 for a pool index. */
    int getParameterType(int index);

    long getParameterValue(int index);

    /** 18 when the instruction's pool index refers to a field. */
    int getParameterFirstIndexType();

    void getDefUse(List<Integer> defs, List<Integer> uses);

    String format(Object context);
}
