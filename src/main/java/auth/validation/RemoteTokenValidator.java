/*
 * Posts the client key to the configured URL and maps the reply onto ServerResponse. It then
 * checks the returned token against the returned public key. A token that passes is written
 * through a new TokenStore so that later local checks can use it. Missing fields, a failed check,
 * or any exception during the request, parsing or saving all give false.
 */
package auth.validation;

import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.util.HashMap;
import java.util.Map;

import auth.token.JsonHttpClient;
import auth.token.JwtVerifier;
import auth.token.TimeFormatter;
import auth.token.TokenStore;

public class RemoteTokenValidator implements Validator {
    private static final ILogger logger = GlobalLog.getLogger(RemoteTokenValidator.class);
    private final String serverUrl;

    public RemoteTokenValidator(String serverUrl) { this.serverUrl = serverUrl; }

    @Override
    public boolean validate(AuthRequest request) {
        try {
            Map<String, String> postData = new HashMap<>();
            postData.put("clientKey", request.clientKey);

            ServerResponse resp = JsonHttpClient.postMapForObject(
                    serverUrl,
                    postData,
                    ServerResponse.class
            );

            // Both fields are needed, because the check uses the token and the public key
            // together.
            if (resp.token == null || resp.publicKey == null) {
                logger.info("服务端返回数据缺失 token 或 publicKey");
                return false;
            }

            logger.info("publicKey:" + resp.publicKey);
            boolean result = JwtVerifier.isTokenValid(resp.token, resp.publicKey);
            if (result) {
                logger.info("到期时间: " + TimeFormatter.format(JwtVerifier.getExpiry(resp.token)));
                TokenStore store = new TokenStore();
                // If writing the file fails, the IOException goes to the catch below, so a
                // verified token still makes this call return false.
                store.saveToken(resp.token);
            }
            logger.info("远程验证结果: %s", result);
            return result;
        } catch (Exception e) {
            logger.error("远程验证失败: %s", e.getMessage());
            return false;
        }
    }
}
