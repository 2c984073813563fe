package analysis.state;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;

import tracelog.TraceLog;

import java.util.List;

/**
 * 指令回调接口
 */
public interface InstructionCallback {
    /**
     * 处理单条指令
     *
     * @param context 指令上下文信息
     */
    void onInstruction(InstructionContext context);

    /**
     * 当接收到方法指令执行回调时调用
     *
     * @param method	    触发执行的方法
     * @param index         触发执行的指令索引
     */
    default void onMethodInstruction(IDexMethod method, int index) {
    }

    /**
     * Receives a method's whole trace and the snapshots taken along it. The default does nothing.
     */
    default void onMethodTrace(IDexMethod method, TraceLog trace, List<StateSnapshot> states) {

    }
}
