/*
 * Immutable pairing of a value kind with a raw value, compared on both parts: two instances are
 * equal when their kinds are the same object and their values are equal under Objects.equals, with
 * null values counted as equal.
 */
package dex.trace;

import analysis.state.ValueKind;

import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.util.Objects;

public class RegisterValue {
    private static final ILogger LOGGER = GlobalLog.getLogger(RegisterValue.class);
    private final ValueKind type;
    private final Object value;

    public RegisterValue(ValueKind type, Object value) {
        this.type = type;
        this.value = value;
    }

    public ValueKind getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Only the wrapper is new; the copy refers to the same kind and the same value object.
     */
    public RegisterValue copy() {
        return new RegisterValue(type, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegisterValue)) return false;
        RegisterValue that = (RegisterValue) o;
        // Kind is compared by reference; value by Objects.equals, so two null values match.
        return type == that.type && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances hash alike.
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        return String.format("RegisterValue{type=%s, value=%s}", type, value);
    }
}
