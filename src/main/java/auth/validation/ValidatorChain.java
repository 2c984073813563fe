/*
 * Runs the registered validators in the order they were added and accepts the request as soon as
 * one of them succeeds. validateClient builds a fixed chain: the saved local token first, then the
 * remote server.
 */
package auth.validation;

import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.util.ArrayList;
import java.util.List;

public class ValidatorChain {
    private static final ILogger logger = GlobalLog.getLogger(ValidatorChain.class);
    private final List<Validator> validators = new ArrayList<>();

    public static boolean validateClient() {
        ValidatorChain chain = new ValidatorChain();
        chain.registerValidator(new LocalTokenValidator());
        chain.registerValidator(new RemoteTokenValidator("http://localhost:8000/api/token/get"));
        // The same client key is sent on every call, and the remote validator is the only one that
        // reads it.
        if (!chain.validate(new AuthRequest("abc123"))) {
            logger.warn("❌ 客户端验证失败，插件中止执行");
            return false;
        }
        return true;
    }

    public void registerValidator(Validator v) {
        validators.add(v);
        logger.debug("已注册验证器: %s", v.getClass().getSimpleName());
    }

    public boolean validate(AuthRequest req) {
        for (Validator v : validators) {
            // Stops at the first success, so the remote request is not made when the local token
            // passes.
            if (v.validate(req)) return true;
            logger.warn("验证器 %s 校验失败", v.getClass().getSimpleName());
        }
        // Reached when every validator failed. An empty chain also ends here and returns false.
        return false;
    }
}
