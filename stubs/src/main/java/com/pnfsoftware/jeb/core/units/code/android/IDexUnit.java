/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core.units.code.android;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexField;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexPackage;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexString;

import java.util.List;

public interface IDexUnit {
    List<? extends IDexClass> getClasses();

    IDexClass getClass(String signature);

    IDexString getString(int index);

    IDexField getField(int index);

    IDexMethod getMethod(int index);

    IDexPackage getPackage(String name);

    IDexPackage addPackage(String name);

    boolean moveTo(IDexClass dexClass, IDexPackage destination);
}
