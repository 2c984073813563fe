/*
 * Signs tokens with a test key pair and checks that JwtVerifier accepts them with a bare or
 * PEM-wrapped key. It also checks that a foreign key or a past expiry is refused and that exp and
 * claims are read back.
 */
package auth.token;

import org.junit.jupiter.api.Test;
import testsupport.Tokens;

import java.security.KeyPair;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JwtVerifierTest {
    private static final KeyPair KEYS = Tokens.keyPair();

    @Test
    void verifiesOnlyUnexpiredTokensSignedWithTheKey() {
        // Rounded to whole seconds because exp holds seconds; e.g. 12345 ms gives 12 s, plus 3600
        // is 3612 s, so 3612000 ms, which getExpiry returns unchanged.
        long inOneHour = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        String token = Tokens.sign(KEYS, new Date(inOneHour));
        String pem = "-----BEGIN PUBLIC KEY-----\n" + Tokens.publicKey(KEYS) + "\n-----END PUBLIC KEY-----\n";

        assertTrue(JwtVerifier.isTokenValid(token, Tokens.publicKey(KEYS)));
        assertTrue(JwtVerifier.isTokenValid(token, pem));
        assertFalse(JwtVerifier.isTokenValid(token, Tokens.publicKey(Tokens.keyPair())));
        // Two hours before inOneHour is an hour in the past, so this token has expired.
        assertFalse(JwtVerifier.isTokenValid(Tokens.sign(KEYS, new Date(inOneHour - 7_200_000)), Tokens.publicKey(KEYS)));

        assertEquals(inOneHour, JwtVerifier.getExpiry(token));
        assertEquals("team", JwtVerifier.getClaim(token, "plan"));
        // A claim the token does not carry reads as null.
        assertNull(JwtVerifier.getClaim(token, "ignore_expiry_time"));
    }
}
