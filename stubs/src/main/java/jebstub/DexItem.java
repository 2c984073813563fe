/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

/**
 * A class, method or field whose name can change; it remembers the name the file gave it.
 */
abstract class DexItem {
    private final String originalName;
    private String name;

    DexItem(String originalName) {
        this.originalName = originalName;
        this.name = originalName;
    }

    public String getName() {
        return name;
    }

    public boolean setName(String name) {
        this.name = name;
        return true;
    }

    public boolean isRenamed() {
        return !name.equals(originalName);
    }

    String getName(boolean effective) {
        return effective ? name : originalName;
    }

    public abstract String getSignature(boolean effective);

    @Override
    public String toString() {
        return getSignature(true);
    }
}
