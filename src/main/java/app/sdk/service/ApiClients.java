package app.sdk.service;

import com.zalnovio.sdk.net.ApiService;

import app.http.RxSchedulers;

/**
 * Holds the shared API clients and the server URLs they are built from.
 */
public class ApiClients {

    public static ApiService serverService;
    public static ApiService userService;
    public static String userServerUrl;
    public static String apiServerUrl;
    public static String userCenterUrl = "https://sdk-user.example";
    public static String eventServerUrl;

    /**
     * Built once, on first call, from userServerUrl. The URL must be set before that call, because
     * later changes are not picked up.
     */
    public static ApiService getUserService() {
        if (userService == null) {
            synchronized (ApiClients.class) {
                if (userService == null) {
                    userService = RxSchedulers.getInstance().createRetrofit(userServerUrl, true).a(ApiService.class);
                }
            }
        }
        return userService;
    }

    /**
     * Same lazy setup as getUserService, but from apiServerUrl, which must likewise be set before
     * the first call.
     */
    public static ApiService getServerService() {
        if (serverService == null) {
            synchronized (ApiClients.class) {
                if (serverService == null) {
                    serverService = RxSchedulers.getInstance().createRetrofit(apiServerUrl, true).a(ApiService.class);
                }
            }
        }
        return serverService;
    }
}
