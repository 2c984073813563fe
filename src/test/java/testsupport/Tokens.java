package testsupport;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;

/**
 * RSA key pairs made by a test and kept in memory, and tokens signed with them.
 */
public final class Tokens {
    private Tokens() {
    }

    public static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // Every Java platform must support RSA, so this catch should not run.
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicKey(KeyPair keys) {
        // The public key's X.509 encoding as standard Base64, without line breaks.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** An RS256 token expiring at the given time, with a "plan" claim. */
    public static String sign(KeyPair keys, Date expiresAt) {
        // The casts hold for pairs from keyPair; a pair of another algorithm throws
        // ClassCastException.
        return JWT.create().withExpiresAt(expiresAt).withClaim("plan", "team")
                .sign(Algorithm.RSA256((RSAPublicKey) keys.getPublic(), (RSAPrivateKey) keys.getPrivate()));
    }
}
