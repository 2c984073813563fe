/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core.units.code.android.dex;

import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;

import java.util.List;

public interface IDexMethod {
    String getName();

    String getSignature();

    String getSignature(boolean effective);

    IDexUnit getDex();

    List<? extends IDexType> getParameterTypes();

    /** Null for a method without code. */
    IDexMethodData getData();
}
