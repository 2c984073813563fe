/*
 * Traces methods of the sample class La/f; and checks what InstructionTracer produces: a trace log
 * of constant, move and field-read entries, per-instruction contexts holding register history, and
 * start and end events for listeners. It also checks that a throwing listener stops neither the
 * trace nor later listeners, and that a method without code yields nothing. A further check is
 * that move-result takes only the tracked result of its own call.
 */
package dex.trace;

import analysis.state.InstructionCallback;
import analysis.state.InstructionContext;
import analysis.state.StateSnapshot;
import analysis.state.ValueKind;
import analysis.trace.NameRecoveryCallback;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import jebstub.DexClass;
import jebstub.DexUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.SampleDex;
import tracelog.TraceEntry;
import tracelog.TraceLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InstructionTracerTest {
    private static DexClass probeClass;

    @BeforeAll
    static void openSample() {
        DexUnit unit = SampleDex.open();
        probeClass = (DexClass) unit.getClass("La/f;");
    }

    /** Keeps what the tracer hands it. */
    private static final class Recorder implements InstructionCallback {
        /**
         * contexts keeps each context in arrival order, and events turns the start and end
         * callbacks into text with their counts, so a whole sequence can be compared at once.
         */
        final List<InstructionContext> contexts = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        public void onInstruction(InstructionContext context) {
            contexts.add(context);
        }

        @Override
        public void onMethodInstruction(IDexMethod method, int count) {
            events.add("start " + count);
        }

        @Override
        public void onMethodTrace(IDexMethod method, TraceLog trace, List<StateSnapshot> states) {
            events.add("end " + states.size());
        }
    }

    private static TraceLog trace(String methodName, InstructionCallback... listeners) {
        // Listeners are added in the given order before trace() is called.
        InstructionTracer tracer = new InstructionTracer(probeClass, probeClass.getMethod(true, methodName));
        for (InstructionCallback listener : listeners) {
            tracer.addListener(listener);
        }
        return tracer.trace();
    }

    private static void assertEntry(int index, int register, ValueKind kind, Object value, String tag, TraceEntry entry) {
        assertEquals(index, entry.getIndex());
        assertEquals(register, entry.getRegister());
        assertEquals(kind, entry.getKind());
        // Entry values are RegisterValue objects; only their inner value is compared here, because
        // the kind is checked on its own.
        assertEquals(value, ((RegisterValue) entry.getValue()).getValue());
        assertEquals(tag, entry.getTag());
    }

    @Test
    void traceLogRecordsConstantsMovesAndFieldReads() {
        List<TraceEntry> entries = trace("probe").getEntries();

        // Nine instructions are traced but only six are logged; the String.valueOf call and its
        // move-result at 6 and 7, and the last instruction, add no entry.
        assertEquals(6, entries.size());
        assertEntry(0, 0, ValueKind.LONG_CONSTANT, 5L, "CONST", entries.get(0));
        // Wide literals keep their full value: 0x7f000000 and 0x4000000000000000 both arrive as
        // LONG_CONSTANT.
        assertEntry(1, 1, ValueKind.LONG_CONSTANT, 0x7f000000L, "CONST", entries.get(1));
        assertEntry(2, 2, ValueKind.LONG_CONSTANT, 0x4000000000000000L, "CONST", entries.get(2));
        assertEntry(3, 0, ValueKind.STRING_CONSTANT, "label", "CONST", entries.get(3));
        // A move copies both value and kind and is tagged MOVE rather than CONST.
        assertEntry(4, 4, ValueKind.STRING_CONSTANT, "label", "MOVE", entries.get(4));
        // A field read logs the class's first field object itself, tagged CONST.
        assertEntry(5, 1, ValueKind.JEB_DEX_FIELD, probeClass.getFields().get(0), "CONST", entries.get(5));
    }

    @Test
    void contextFollowsARegisterThroughTheMethod() {
        Recorder recorder = new Recorder();
        trace("probe", recorder);
        // The last context carries the register history of the whole method.
        InstructionContext last = recorder.contexts.get(recorder.contexts.size() - 1);

        // v0 is written by const/4 at 0 and by const-string at 3
        List<RegisterChange> history = last.getValueHistory(0);
        assertEquals(List.of(0, 3), history.stream().map(RegisterChange::getIndex).toList());
        assertEquals(5L, history.get(1).getBefore().getValue());
        assertEquals("label", history.get(1).getAfter().getValue());
        // findLastDefinition gives the index of a register's latest write, or -1 because v3 is
        // never written.
        assertEquals(3, last.findLastDefinition(0));
        assertEquals(-1, last.findLastDefinition(3));
        // getValueAt(register, index) gives the value as it stood at that index: at 2, v0 still
        // holds the 5 written at 0.
        assertEquals(new RegisterValue(ValueKind.LONG_CONSTANT, 5L), last.getValueAt(0, 2));

        // String.valueOf(field) followed by move-result-object: v1 holds the method's result
        RegisterValue result = last.getValueAt(1, 7);
        assertEquals(ValueKind.METHOD_RESULT, result.getType());
        // The result wraps the argument's value, so its inner kind is the field's.
        assertEquals(ValueKind.JEB_DEX_FIELD, ((RegisterValue) result.getValue()).getType());
    }

    @Test
    void failingListenerAndMethodWithoutCode() {
        Recorder recorder = new Recorder();
        InstructionCallback failing = context -> {
            throw new IllegalStateException("listener failure");
        };
        // The failing listener is added first, yet the recorder after it still receives all nine
        // instructions and the log keeps its six entries.
        assertEquals(6, trace("probe", failing, recorder).getEntries().size());
        assertEquals(9, recorder.contexts.size());
        // Start and end fire once each, with the instruction count and the number of state
        // snapshots, both nine.
        assertEquals(List.of("start 9", "end 9"), recorder.events);

        Recorder idle = new Recorder();
        // A method with no code gives an empty log and no callbacks at all, not even start and
        // end.
        assertTrue(trace("nothing", idle).getEntries().isEmpty());
        assertTrue(idle.contexts.isEmpty() && idle.events.isEmpty());
    }

    @Test
    void moveResultTakesOnlyItsOwnCallsTrackedResult() {
        Recorder recorder = new Recorder();
        // NameRecoveryCallback runs beside the recorder, and its log output is captured so errors
        // can be checked.
        String log = SampleDex.capture(() -> trace("results", recorder, new NameRecoveryCallback(probeClass.getDex())));
        InstructionContext last = recorder.contexts.get(recorder.contexts.size() - 1);

        // after String.valueOf(field): v2 from another call, v3 and v4 from String.valueOf of an
        // untracked register (plain and range), v0 from filled-new-array of one
        assertEquals(Arrays.asList(null, null, null, null), Stream.of(2, 3, 4, 0).map(last::getAfterValue).toList());
        // the callback reads a method index from invokes only, so return-void does not fail it
        assertFalse(log.contains("ERROR"), log);
    }
}
