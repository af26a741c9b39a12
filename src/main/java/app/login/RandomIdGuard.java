/*
 * Has no state or methods; the private constructor means no instance is ever made, leaving only
 * its class object.
 */
package app.login;

/**
 * 随机设备码生成锁
 * <p>
 * Only its class object is used, as the lock that SdkController.fetchSdkConfig holds while it
 * creates and stores the random device id, so two requests never store different ids.
 */
public final class RandomIdGuard {

    private RandomIdGuard() {
    }
}
