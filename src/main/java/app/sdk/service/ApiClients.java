/*
 * Builds and caches the SDK's two API clients from the URL fields below. Each getter creates its
 * client on first call under a lock on the class, checking again inside so concurrent first calls
 * yield one instance. The URL must be set before then, and later URL changes have no effect while
 * the cached client stays non-null.
 */
package app.sdk.service;

import com.zalnovio.sdk.net.ApiService;

import app.http.RxSchedulers;

public class ApiClients {

    /**
     * Being volatile lets the unlocked null check see a fully built client.
     */
    public static volatile ApiService serverService;
    public static volatile ApiService userService;
    //只用于获取SDK配置，其余请求走配置下发的域名
    public static ApiService configService;
    public static String userServerUrl;
    public static String apiServerUrl;
    public static String baseUrl = "https://sdk-user.example";
    public static String eventServerUrl;

    public static ApiService getUserService() {
        if (userService == null) {
            synchronized (ApiClients.class) {
                if (userService == null) {
                    userService = RxSchedulers.httpClient().build(userServerUrl, true).create(ApiService.class);
                }
            }
        }
        return userService;
    }

    public static ApiService getServerService() {
        if (serverService == null) {
            synchronized (ApiClients.class) {
                if (serverService == null) {
                    serverService = RxSchedulers.httpClient().build(apiServerUrl, true).create(ApiService.class);
                }
            }
        }
        return serverService;
    }
}
