/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core.units.code.android.dex;

public interface IDexField {
    String getName();

    boolean setName(String name);

    boolean isRenamed();

    String getSignature(boolean effective);

    IDexType getClassType();
}
