package dex.trace;

import analysis.state.ValueKind;

import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

/**
 * Immutable pair of a value kind and a value.
 */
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
     * Shallow copy: the new instance shares the same value object.
     */
    public RegisterValue copy() {
        return new RegisterValue(type, value);
    }

    @Override
    public String toString() {
        return String.format("RegisterValue{type=%s, value=%s}", type, value);
    }
}
