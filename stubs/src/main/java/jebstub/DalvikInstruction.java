/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.ReferenceType;
import org.jf.dexlib2.iface.instruction.FiveRegisterInstruction;
import org.jf.dexlib2.iface.instruction.HatLiteralInstruction;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.OffsetInstruction;
import org.jf.dexlib2.iface.instruction.OneRegisterInstruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.iface.instruction.RegisterRangeInstruction;
import org.jf.dexlib2.iface.instruction.ThreeRegisterInstruction;
import org.jf.dexlib2.iface.instruction.TwoRegisterInstruction;
import org.jf.dexlib2.iface.instruction.WideLiteralInstruction;
import org.jf.dexlib2.iface.reference.FieldReference;
import org.jf.dexlib2.iface.reference.MethodReference;
import org.jf.dexlib2.iface.reference.StringReference;
import org.jf.dexlib2.iface.reference.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * One instruction. Invoke kinds and filled-new-array: the pool index, then each argument register.
 * Every other kind: its registers (vA, vB, vC), then its pool index or literal.
 */
public class DalvikInstruction implements IDalvikInstruction {
    static final int REGISTER = 0;
    static final int LITERAL = 1;
    static final int INDEX = 2;
    private static final int FIELD_INDEX_TYPE = 18;
    private static final String[] INDEX_NAMES = {"string", "type", "field", "method"};

    private final int opcode;
    private final String name;
    private final List<Long> values = new ArrayList<>();
    private final List<Integer> kinds = new ArrayList<>();
    private final List<Integer> arguments = new ArrayList<>();
    private int referenceType = ReferenceType.NONE;

    DalvikInstruction(DexUnit unit, Opcodes opcodes, Instruction insn) {
        Short value = opcodes.getOpcodeValue(insn.getOpcode());
        opcode = value == null ? -1 : value;
        name = insn.getOpcode().name;
        if (insn instanceof FiveRegisterInstruction || insn instanceof RegisterRangeInstruction) {
            addIndex(unit, (ReferenceInstruction) insn);
            if (insn instanceof RegisterRangeInstruction r) {
                for (int i = 0; i < r.getRegisterCount(); i++) {
                    arguments.add(r.getStartRegister() + i);
                }
            } else {
                FiveRegisterInstruction f = (FiveRegisterInstruction) insn;
                int[] registers = {f.getRegisterC(), f.getRegisterD(), f.getRegisterE(), f.getRegisterF(), f.getRegisterG()};
                for (int i = 0; i < f.getRegisterCount(); i++) {
                    arguments.add(registers[i]);
                }
            }
            arguments.forEach(r -> add(r, REGISTER));
            return;
        }
        if (insn instanceof OneRegisterInstruction r) {
            add(r.getRegisterA(), REGISTER);
        }
        if (insn instanceof TwoRegisterInstruction r) {
            add(r.getRegisterB(), REGISTER);
        }
        if (insn instanceof ThreeRegisterInstruction r) {
            add(r.getRegisterC(), REGISTER);
        }
        if (insn instanceof ReferenceInstruction r) {
            addIndex(unit, r);
        } else if (insn instanceof HatLiteralInstruction h) {
            // the raw 16-bit operand: the reader shifts it itself
            add(h.getHatLiteral(), LITERAL);
        } else if (insn instanceof WideLiteralInstruction w) {
            add(w.getWideLiteral(), LITERAL);
        } else if (insn instanceof OffsetInstruction o) {
            add(o.getCodeOffset(), LITERAL);
        }
    }

    private void addIndex(DexUnit unit, ReferenceInstruction insn) {
        referenceType = insn.getReferenceType();
        long index = switch (referenceType) {
            case ReferenceType.STRING -> unit.intern(((StringReference) insn.getReference()).getString());
            case ReferenceType.TYPE -> unit.internType(((TypeReference) insn.getReference()).getType());
            case ReferenceType.FIELD -> unit.intern((FieldReference) insn.getReference());
            case ReferenceType.METHOD -> unit.intern((MethodReference) insn.getReference());
            default -> -1;
        };
        add(index, INDEX);
    }

    private void add(long value, int kind) {
        values.add(value);
        kinds.add(kind);
    }

    @Override
    public int getOpcode() {
        return opcode;
    }

    @Override
    public int getParameterCount() {
        return values.size();
    }

    @Override
    public int getParameterType(int index) {
        return kinds.get(index);
    }

    @Override
    public long getParameterValue(int index) {
        return values.get(index);
    }

    @Override
    public int getParameterFirstIndexType() {
        return referenceType == ReferenceType.FIELD ? FIELD_INDEX_TYPE : referenceType;
    }

    /** Adds the registers that an invoke or filled-new-array reads; defs are left untouched. */
    @Override
    public void getDefUse(List<Integer> defs, List<Integer> uses) {
        // Only invoke kinds and filled-new-array fill arguments, so in this stub every other
        // instruction leaves uses empty too. JEB also reports the registers each instruction
        // writes and the ones the other kinds read.
        uses.addAll(arguments);
    }

    /** A readable line such as "const-string v0, string@3". */
    @Override
    public String format(Object context) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? " " : ", ");
            long v = values.get(i);
            switch (kinds.get(i)) {
                case REGISTER -> sb.append('v').append(v);
                case LITERAL -> sb.append('#').append(v);
                default -> sb.append(referenceType < INDEX_NAMES.length ? INDEX_NAMES[referenceType] : "ref").append('@').append(v);
            }
        }
        return sb.toString();
    }
}
