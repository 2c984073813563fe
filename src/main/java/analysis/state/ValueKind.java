/*
 * Kinds of value a register can carry, as read through RegisterValue.getType.
 */
package analysis.state;

public enum ValueKind {
    INTEGER_CONSTANT,
    LONG_CONSTANT,
    FLOAT_CONSTANT,
    DOUBLE_CONSTANT,
    STRING_CONSTANT,
    CLASS_CONSTANT,
    STATIC_FIELD,
    INSTANCE_FIELD,
    METHOD_RESULT,
    JEB_DEX_FIELD,
    UNKNOWN;

    public static ValueKind parse(String name) {
        // Throws IllegalArgumentException for any name that matches no constant exactly.
        return valueOf(name);
    }
}
