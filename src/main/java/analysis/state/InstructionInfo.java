/*
 * Holds one instruction with its position and caches its opcode, answering opcode tests by plain
 * numeric comparison.
 */
package analysis.state;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;

public class InstructionInfo {
    private final int index;
    private final IDalvikInstruction instruction;
    private final int opcode;

    public InstructionInfo(int index, IDalvikInstruction instruction) {
        this.index = index;
        this.instruction = instruction;
        // The instruction must be non-null; its opcode is read only once, here.
        this.opcode = instruction.getOpcode();
    }

    public int getIndex() {
        return index;
    }

    public IDalvikInstruction getInstruction() {
        return instruction;
    }

    public int getOpcode() {
        return opcode;
    }

    /**
     * 判断是否为 const-string 或 const-string/jumbo 指令
     */
    public boolean isConstString() {
        return opcode == 26 || opcode == 27;
    }

    /**
     * 判断是否为 invoke-virtual 指令
     */
    public boolean isInvokeVirtual() {
        return opcode == 110;
    }

    /**
     * 判断是否为 move 或 move-object 系列指令
     */
    public boolean isMove() {
        // Matches exactly these six opcode values and no others.
        return opcode == 1 || opcode == 2 || opcode == 3 ||
               opcode == 7 || opcode == 8 || opcode == 9;
    }
}
