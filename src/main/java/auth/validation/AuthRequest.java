/*
 * Carries the client key that the remote check sends to the token server.
 */
package auth.validation;

public class AuthRequest {
    public String clientKey;
    public AuthRequest(String clientKey) { this.clientKey = clientKey; }
}
