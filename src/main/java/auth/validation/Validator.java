/*
 * Contract for one authentication check. It returns true when the request is accepted.
 */
package auth.validation;

public interface Validator {
    boolean validate(AuthRequest request);
}
