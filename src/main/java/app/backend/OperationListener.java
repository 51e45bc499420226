/*
 * Callback contract: onSuccess carries no data, and onError carries a message.
 */
package app.backend;

public interface OperationListener {
    void onSuccess();
    void onError(String error);
}
