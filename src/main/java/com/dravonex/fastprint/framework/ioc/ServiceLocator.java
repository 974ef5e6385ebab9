/*
 * Process-wide registry, keyed by Class, that builds and hands out shared services: Gson, the
 * OkHttp client, Retrofit and its ApiClient, the Otto bus, the S3 client and transfer utility, the
 * tracker, and a separate client for external calls. init() must run before any getService call,
 * and its order matters, because some factories read services registered earlier in the same call.
 * putService lets other code in the package add or replace an entry later.
 */
package com.dravonex.fastprint.framework.ioc;

import android.content.Context;
import android.os.Build;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.analytic.GoogleTracker;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.api.ExternalApiClient;
import com.dravonex.fastprint.framework.http.RequestInterceptor;
import com.dravonex.fastprint.framework.http.TokenAuthenticator;
import com.dravonex.fastprint.framework.s3.DoubleAAWSCredentials;
import com.dravonex.fastprint.framework.utils.PackageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceLocator {

    private static ServiceLocator instance;
    private Map locator = new HashMap();

    /**
     * Created on first call and reused afterwards; there is no reset.
     */
    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /**
     * Returns null for a class that has not been registered. The cast is unchecked, so a value of
     * the wrong type fails only where the caller uses it.
     */
    public <T> T getService(Class<T> clazz) {
        return (T) locator.get(clazz);
    }

    /**
     * Order is required: Retrofit reads the Gson and OkHttpClient entries, ApiClient reads
     * Retrofit, and TransferUtility reads AmazonS3Client. Calling init again replaces every entry
     * with new instances.
     */
    void init(Context context) {
        locator.put(Gson.class, createGson());
        locator.put(OkHttpClient.class, createOkhttpClient(context));
        locator.put(Retrofit.class, createRetrofit(context));
        locator.put(ApiClient.class, createApiClient());
        locator.put(Bus.class, createBus());
        locator.put(AmazonS3Client.class, amazonS3Client());
        locator.put(TransferUtility.class, transferUtility(context));
        locator.put(GoogleTracker.class, new GoogleTracker(context));
        locator.put(ExternalApiClient.class, createExternalApiClient(context));
    }

    /**
     * Overwrites any existing entry for the same class; ServiceLocatorUtils uses it to install the
     * Dropbox client.
     */
    void putService(Class clazz, Object object) {
        locator.put(clazz, object);
    }

    private ApiClient createApiClient() {
        Retrofit retrofit = getService(Retrofit.class);
        return retrofit.create(ApiClient.class);
    }

    /**
     * The base URL is the baseUrl resource followed by the apiVersion resource, and Retrofit
     * requires the combined URL to end in "/". Scalars is added first, so String and primitive
     * bodies are handled by it before Gson is tried.
     */
    private Retrofit createRetrofit(Context context) {
        Retrofit.Builder builder = new Retrofit.Builder();
        String url = context.getString(R.string.baseUrl)
                + context.getString(R.string.apiVersion);
        builder.baseUrl(url);
        builder.addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getService(Gson.class)));
        builder.client(getService(OkHttpClient.class));
        return builder.build();
    }

    private Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Lets NaN and Infinity values be written out instead of making Gson throw.
        builder.serializeSpecialFloatingPointValues();
        return builder.create();
    }

    private OkHttpClient createOkhttpClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        RequestInterceptor requestInterceptor = new RequestInterceptor(getUserAgent(context));
        // OkHttp calls the authenticator when a response comes back 401, so it can retry the
        // request with fresh credentials.
        builder.authenticator(new TokenAuthenticator(context));
        builder.readTimeout(2, TimeUnit.MINUTES);
        builder.writeTimeout(2, TimeUnit.MINUTES);
        // Interceptors run in the order they are added, so this one shapes the request before
        // anything added later sees it.
        builder.addInterceptor(requestInterceptor);
        builder.followRedirects(true);
        builder.followSslRedirects(true);

        // Added after the request interceptor, so the logger sees the User-Agent and Authorization
        // headers it set. The Authorization value is redacted in the log output, and bodies, which
        // carry the session tokens, are not logged.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        logInterceptor.redactHeader("Authorization");
        builder.addInterceptor(logInterceptor);

        return builder.build();
    }
    
    /**
     * Uses the same base URL as the main API but its own client, so these calls get no User-Agent,
     * no token and no authenticator. No converter factories are added, so only Retrofit's built-in
     * body types apply.
     */
    private ExternalApiClient createExternalApiClient(Context context) {
        Retrofit.Builder builder = new Retrofit.Builder();
        String url = context.getString(R.string.baseUrl)
                + context.getString(R.string.apiVersion);
        builder.baseUrl(url);
        builder.client(createFileOkhttpClient());
        return builder.build().create(ExternalApiClient.class);
    }
    
    /**
     * Timeouts are longer than the main client's two minutes, to allow for large transfers.
     */
    private OkHttpClient createFileOkhttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(5, TimeUnit.MINUTES);
        builder.writeTimeout(5, TimeUnit.MINUTES);
        builder.followRedirects(true);
        builder.followSslRedirects(true);

        return builder.build();
    }

    /**
     * Builds "<app_user_agent>/<versionName> (<Build.MODEL>; Android; <codename>; <SDK_INT>)". For
     * example, with version 1.2.0 on API 30 the result is "<ua>/1.2.0 (MODEL; Android; CODENAME;
     * 30)".
     */
    private String getUserAgent(Context context) {
        String appUA = context.getString(R.string.app_user_agent);
        String version = PackageUtils.getVersionName(context);
        String deviceName = Build.MODEL;
        Field[] fields = Build.VERSION_CODES.class.getFields();
        int sdkInt = Build.VERSION.SDK_INT;
        return appUA + "/" + version
                + " (" + deviceName + "; Android; " + fields[sdkInt].getName() + "; " + sdkInt + ")";
    }

    private Bus createBus() {
        // With ThreadEnforcer.MAIN, Otto throws if code posts to the bus, registers or unregisters
        // off the main thread.
        return new Bus(ThreadEnforcer.MAIN);
    }

    private AmazonS3Client amazonS3Client() {
        ClientConfiguration cc = new ClientConfiguration();
        cc.setConnectionTimeout(30000);
        // Credentials come from DoubleAAWSCredentials, and the region is fixed to AP_SOUTHEAST_1.
        AmazonS3Client client = new AmazonS3Client(new DoubleAAWSCredentials());
        client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        return client;
    }

    /**
     * Depends on the AmazonS3Client registered just before it in init().
     */
    private TransferUtility transferUtility(Context context) {
        return new TransferUtility(
                getService(AmazonS3Client.class),
                context
        );
    }
}
