/*
 * Checks that each validation path refuses when it should. The chain refuses with no token file
 * and no server. The remote validator refuses a refused answer, a token sent without a key, and a
 * key that does not match. The local validator refuses a missing or an expired stored token. All
 * tests share the token.dat path beside the compiled classes.
 */
package auth.validation;

import auth.token.TokenStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import testsupport.TestServer;
import testsupport.Tokens;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidatorsTest {
    private static final AuthRequest REQUEST = new AuthRequest("abc123");

    /** Where TokenStore looks: beside the folder or jar that holds the classes. */
    private static File tokenFile() throws URISyntaxException {
        // The code source is a class folder or jar; its parent folder holds token.dat.
        File code = new File(TokenStore.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return new File(code.getParentFile(), "token.dat");
    }

    @AfterEach
    void noTokenFileIsLeft() throws Exception {
        // Deleting the file after each test keeps a stored token from carrying into another test.
        Files.deleteIfExists(tokenFile().toPath());
    }

    @Test
    void chainRefusesWithoutTokenFileOrServer() throws Exception {
        assertFalse(tokenFile().exists());
        assertFalse(ValidatorChain.validateClient());
    }

    @Test
    void remoteRefusesEveryAnswerThatIsNotAValidToken() throws Exception {
        KeyPair keys = Tokens.keyPair();
        String token = Tokens.sign(keys, new Date(System.currentTimeMillis() + 3_600_000));
        String otherKey = Tokens.publicKey(Tokens.keyPair());
        List<String> received = new ArrayList<>();

        try (TestServer server = new TestServer(0, 403, "{\"error\":\"refused\"}", received)) {
            assertFalse(new RemoteTokenValidator(server.url("/api/token/get")).validate(REQUEST));
        }
        // The request body is one JSON object with the client key under clientKey.
        assertEquals("{\"clientKey\":\"abc123\"}", received.get(0));
        try (TestServer server = new TestServer(0, 200, "{\"token\":\"" + token + "\"}", received)) {
            // A properly signed token with no publicKey field beside it is still refused.
            assertFalse(new RemoteTokenValidator(server.url("/api/token/get")).validate(REQUEST));
        }
        try (TestServer server = new TestServer(0, 200, "{\"token\":\"" + token + "\",\"publicKey\":\"" + otherKey + "\"}", received)) {
            // A public key from another pair fails signature verification.
            assertFalse(new RemoteTokenValidator(server.url("/api/token/get")).validate(REQUEST));
        }
        assertEquals(3, received.size());
        // None of the refused answers leaves a token file behind.
        assertFalse(tokenFile().exists());
    }

    @Test
    void localRefusesAMissingOrExpiredToken() throws Exception {
        assertFalse(new LocalTokenValidator().validate(REQUEST));

        String expired = Tokens.sign(Tokens.keyPair(), new Date(System.currentTimeMillis() - 60_000));
        // The file exists, but its token expired a minute ago, so validation must still refuse.
        Files.writeString(tokenFile().toPath(), expired + "\n");
        assertFalse(new LocalTokenValidator().validate(REQUEST));
    }
}
