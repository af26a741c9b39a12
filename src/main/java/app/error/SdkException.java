/*
 * Checked exception that carries only a message, for SDK-level errors.
 */
package app.error;

public class SdkException extends Exception {

    public SdkException(String msg) {
        super(msg);
    }
}
