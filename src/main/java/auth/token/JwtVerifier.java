package auth.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

/**
 * Reads and verifies the RS256 tokens handed out by the token server.
 */
public final class JwtVerifier {

    private JwtVerifier() {}

    /**
     * True only when the token's signature verifies against the public key (Base64 of an X.509
     * RSA key, PEM header and footer allowed) and the token has not expired.
     */
    public static boolean isTokenValid(String token, String publicKey) {
        try {
            // Removes the BEGIN and END lines and all whitespace, so bare Base64 and PEM text give
            // the same key bytes.
            String base64 = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
            // With no private key the algorithm can only verify. verify also rejects a token whose
            // exp has passed.
            JWT.require(Algorithm.RSA256(key, null)).build().verify(token);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The exp claim in milliseconds since the epoch; 0 when the token has none or cannot be read.
     */
    public static long getExpiry(String token) {
        // The token is only decoded, not verified, so the expiry is read from an unchecked token.
        DecodedJWT jwt = decode(token);
        Date expiresAt = jwt == null ? null : jwt.getExpiresAt();
        return expiresAt == null ? 0L : expiresAt.getTime();
    }

    /**
     * The claim's value (a String for a string claim); null when absent or unreadable.
     */
    public static Object getClaim(String token, String name) {
        DecodedJWT jwt = decode(token);
        Claim claim = jwt == null ? null : jwt.getClaim(name);
        // A missing claim and a JSON null claim both give null.
        return claim == null || claim.isMissing() || claim.isNull() ? null : claim.as(Object.class);
    }

    private static DecodedJWT decode(String token) {
        try {
            return JWT.decode(token);
        } catch (JWTDecodeException e) {
            return null;
        }
    }
}
