/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core.units.code.android.dex;

import com.pnfsoftware.jeb.core.units.code.ICodePackage;
import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;

import java.util.List;

public interface IDexClass {
    String getName();

    boolean setName(String name);

    boolean isRenamed();

    String getSignature();

    String getSignature(boolean effective);

    String getSupertypeSignature(boolean effective);

    IDexUnit getDex();

    ICodePackage getPackage();

    int getAccessFlags();

    boolean isEnumeration();

    IDexMethod getMethod(boolean effective, String name);

    List<? extends IDexMethod> getMethods();
}
