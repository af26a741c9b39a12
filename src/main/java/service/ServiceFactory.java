package service;

import com.zalnovio.sdk.net.ApiService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds a service for the given class, either from a Retrofit client or from an OkHttp client.
 */
public interface ServiceFactory {

     ApiService createApiService(Retrofit client, Class clz);

     ApiService createDataService(OkHttpClient client, Class clz);
}
