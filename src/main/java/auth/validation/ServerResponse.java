/*
 * Holds the token and public key taken from the server reply. toString prints both.
 */
package auth.validation;

public class ServerResponse {
    public String token;
    public String publicKey;

    @Override
    public String toString() {
        return "ServerResponse{" +
                "token=" + token +
                ", publicKey=" + publicKey +
                '}';
    }
}
