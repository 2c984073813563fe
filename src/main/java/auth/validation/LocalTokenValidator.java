/*
 * Accepts a request using the token saved beside the code, with no server contact. A new
 * TokenStore is read on every call. A missing token or missing file fails the check. An
 * ignore_expiry_time claim of "true" passes no matter when the token expires. Otherwise the token
 * is rejected once its expiry is earlier than the current time.
 */
package auth.validation;

import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import auth.token.JwtVerifier;
import auth.token.TokenStore;

public class LocalTokenValidator implements Validator {
    private static final ILogger logger = GlobalLog.getLogger(LocalTokenValidator.class);

    @Override
    public boolean validate(AuthRequest request) {
        TokenStore store = new TokenStore();
        String token = store.getToken();
        // The token is null when the file is absent, unreadable or empty.
        if (token != null && store.tokenFileExists()) {
            try {
                // 1. 检查 ignore_expiry_time 值
                String ignoreExpiryFlag = (String) JwtVerifier.getClaim(token, "ignore_expiry_time");
                // The expiry is compared with System.currentTimeMillis, so it is treated as
                // milliseconds.
                long expiry = JwtVerifier.getExpiry(token);

                if ("true".equals(ignoreExpiryFlag)) {
                    // ignore_expiry_time 存在且为 true, 表示不验证过期
                    logger.info("验证通过, 内部验证通过 ✅");
                    return true;
                } else if (expiry < System.currentTimeMillis()) {
                    // ignore_expiry_time 不存在或不为 true, 已过期的 token 被拒绝
                    logger.warn("token 失效, 准备重新获取 ✅");
                    return false;
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            // Reached when the flag is not "true" and the expiry has not yet passed.
            logger.info("本地验证通过 ✅");
            return true;
        }
        logger.info("本地验证失败 ☣️");
        return false;
    }

}
