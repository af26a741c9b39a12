/*
 * Empty type that PayResultCallback holds as its host.
 */
package app.dialog;

public class PayHost {
}
