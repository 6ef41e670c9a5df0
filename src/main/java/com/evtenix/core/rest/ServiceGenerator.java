/*
 * Builds Retrofit service proxies over OkHttp in three setups: createService builds its own client
 * with 20-second timeouts, an optional disk cache and an optional authorization interceptor;
 * createServiceRxJson and createServiceRxString leave Retrofit to make a default client; and the
 * WithSsl methods use the client from getSslOkHttpClient. The username/password overload turns
 * credentials into a Basic token and hands off to the token overload, which does the building.
 * That overload and its cache interceptor call MainActivity.getInstance(), so that instance must
 * exist first. The static cache is made by the first caching call and reused after.
 */
package com.evtenix.core.rest;

import android.text.TextUtils;

import com.evtenix.app.MainActivity;
import com.evtenix.core.util.Util;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit service proxies. Every call creates a new OkHttpClient and Retrofit, so no
 * pool or interceptor is shared between services; the services that cache share one cache.
 */
public class ServiceGenerator {

    /**
     * Set once, under the class lock, by the first client built with useCache true, then given to
     * every later caching client; clients built with useCache false never touch it.
     */
    private static Cache cache;

    /**
     * Delegates with no credentials, no cache and the StringConverterFactory converter.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return createService(serviceClass, baseUrl, null, null, false,
            StringConverterFactory.create());
    }

    public static <S> S createService(Class<S> serviceClass, String baseUrl, String username,
        String password, boolean useCache, Converter.Factory converterFactory) {
        // Authentication is added only when both values are non-empty; a null or empty one passes
        // a null token, which the token overload skips. Credentials.basic yields the text Basic
        // followed by the Base64 of username:password.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            String authToken = Credentials.basic(username, password);
            return createService(serviceClass, baseUrl, authToken, useCache, converterFactory);
        }

        return createService(serviceClass, baseUrl, null, useCache, converterFactory);
    }

    /**
     * An empty or null authToken adds no authentication interceptor, and converterFactory is the
     * only converter registered.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl, String authToken,
        boolean useCache, Converter.Factory converterFactory) {

        /* Set the cache directory */
        String cachePathString =
            MainActivity.getInstance().getCacheDir().getAbsolutePath() + File.separator
                + "retrofit2_http_cache";
        File cacheDirectory = new File(cachePathString);
        if (!cacheDirectory.exists() && !cacheDirectory.isDirectory()) {
            cacheDirectory.mkdir();
        }

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        if (useCache) {
            int cacheSize = 10 * 1024 * 1024; // 10 MiB
            // The lock stops two concurrent first callers from each making a Cache over the same
            // directory, which OkHttp does not support.
            synchronized (ServiceGenerator.class) {
                if (cache == null) {
                    cache = new Cache(cacheDirectory, cacheSize);
                }
            }
            // This one interceptor is registered twice, below. As an application interceptor it
            // forces cached answers when offline; OkHttp returns a 504 if nothing is cached. As a
            // network interceptor it runs only on real network responses and rewrites their
            // Cache-Control before they are stored.
            Interceptor cacheInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Zero seconds of freshness marks every stored response stale at once, so an
                    // online request does not take a cached answer without going to the network.
                    int maxAge = 0; // 0 seconds
                    // 28 days in seconds: 60 * 60 * 24 * 28 = 2,419,200, written into the offline
                    // response header.
                    int maxStale = 60 * 60 * 24 * 28; // 4 weeks

                    Request originalRequest = chain.request();
                    // Checked on every pass, so the application pass and the network pass each
                    // decide for themselves.
                    boolean hasNetwork = Util.isNetworkConnected(MainActivity.getInstance());

                    Request request = originalRequest;
                    // FORCE_CACHE asks for only-if-cached with unlimited max-stale, so an offline
                    // request takes a stored entry however old it is.
                    if (!hasNetwork) {
                        request = originalRequest.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                    }

                    Response originalResponse = chain.proceed(request);

                    if (hasNetwork) {
                        originalResponse = originalResponse.newBuilder()
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .removeHeader("Pragma")
                            .build();
                    } else {
                        originalResponse = originalResponse.newBuilder()
                            .header("Cache-Control",
                                "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader("Pragma")
                            .build();
                    }

                    return originalResponse;
                }
            };
            httpClient.addNetworkInterceptor(cacheInterceptor);
            // Application interceptors run in the order added, so this one runs before the
            // authentication interceptor added further down.
            httpClient.addInterceptor(cacheInterceptor);
            httpClient.cache(cache);
        }

        // OkHttp applies each timeout separately: the connect, each read and each write may take
        // up to 20 seconds.
        httpClient.connectTimeout(20, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);
        httpClient.writeTimeout(20, TimeUnit.SECONDS);

        // A failed connection is reported to the caller instead of being retried on another route
        // or connection.
        httpClient.retryOnConnectionFailure(false);

        if (!TextUtils.isEmpty(authToken)) {
            AuthenticationInterceptor interceptor = new AuthenticationInterceptor(authToken);
            httpClient.addInterceptor(interceptor);
        }

        OkHttpClient client = httpClient.build();

        // Only Retrofit's built-in call adapters apply here, so service interfaces made this way
        // return Call rather than Rx types.
        Retrofit.Builder restAdapterBuilder =
            new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(converterFactory);

        Retrofit restAdapter = restAdapterBuilder.build();
        return restAdapter.create(serviceClass);
    }

    /**
     * No client is given, so Retrofit makes a default OkHttpClient without the timeouts, cache or
     * authentication of createService.
     */
    public static <S> S createServiceRxJson(Class<S> serviceClass, String baseUrl) {
        Retrofit.Builder restAdapterBuilder =
            new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                    GsonConverterFactory.create()).baseUrl(
                baseUrl);
        Retrofit restAdapter = restAdapterBuilder.build();
        return restAdapter.create(serviceClass);
    }

    /**
     * Same as createServiceRxJson, but uses the client from getSslOkHttpClient.
     */
    public static <S> S createServiceRxJsonWithSsl(Class<S> serviceClass, String baseUrl) {
        Retrofit.Builder restAdapterBuilder =
            new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                    GsonConverterFactory.create())
                .client(getSslOkHttpClient())
                .baseUrl(baseUrl);
        Retrofit restAdapter = restAdapterBuilder.build();
        return restAdapter.create(serviceClass);
    }

    /**
     * Same as createServiceRxJson except that bodies go through StringConverterFactory instead of
     * Gson.
     */
    public static <S> S createServiceRxString(Class<S> serviceClass, String baseUrl) {
        Retrofit.Builder restAdapterBuilder =
            new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                    StringConverterFactory.create()).baseUrl(
                baseUrl);
        Retrofit restAdapter = restAdapterBuilder.build();
        return restAdapter.create(serviceClass);
    }

    public static <S> S createServiceRxStringWithSsl(Class<S> serviceClass, String baseUrl) {
        Retrofit.Builder restAdapterBuilder =
            new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                    StringConverterFactory.create())
                .client(getSslOkHttpClient())
                .baseUrl(baseUrl);
        Retrofit restAdapter = restAdapterBuilder.build();
        return restAdapter.create(serviceClass);
    }

    /**
     * Any failure in this setup, including no X509TrustManager being found, reaches the caller
     * wrapped in a RuntimeException; the client keeps OkHttp's default timeouts.
     */
    public static OkHttpClient getSslOkHttpClient() {
        try {
            // Use the platform's default trust manager to validate certificate chains
            TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // Only the first X509TrustManager is kept, and that same object goes both to the SSL
            // context and to OkHttp.
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            // Install the trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // Create an ssl socket factory with the trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp's two-argument form takes the trust manager behind sslSocketFactory, so its
            // certificate checks agree with the socket's.
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
