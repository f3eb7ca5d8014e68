/*
 * Every client starts from one shared OkHttp client with a 30-second connect timeout and 60-second
 * read and write timeouts. It adds an authorization interceptor only when a token is given, then
 * plugs in the shared lenient Gson and a main-thread callback executor. The client without a token
 * is built once and cached. Each call with a token builds a fresh Retrofit, so a changed token
 * takes effect on the next call.
 */
package io.carx.CarX.Retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients for APIInterface. All of them talk to BASE_URL. getwebClient sends no
 * token; getLocalClient and getClient send the given token in the "authorization" header (the same
 * header the raw OkHttp calls use) and are the same client: callers use both for the same paths.
 * Replies are read with a lenient Gson, so a bare string reply also fills a Call<String>. A
 * JSONObject body (@Body JSONObject) is written as its own JSON text. Callbacks run on the main
 * thread, as Retrofit does on a phone (it finds Android by the VM's name, which a JVM host lacks).
 */
public class Retro {

    public static final String BASE_URL = "http://127.0.0.1:8765/";

    /**
     * Built lazily by getwebClient and then kept for the life of the process.
     */
    private static Retrofit webClient;
    // One base client, so every Retrofit shares its connection pool and threads.
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Lenient parsing accepts replies that strict JSON would reject. The JSONObject adapter turns
     * the object's own text back into a Gson tree, so the body carries its keys and values instead
     * of a reflection of JSONObject's private fields.
     */
    private static final Gson GSON = new GsonBuilder()
            .setLenient()
            .registerTypeAdapter(JSONObject.class, (JsonSerializer<JSONObject>) (src, type, context) ->
                    JsonParser.parseString(src.toString()))
            .create();

    /**
     * Synchronized so that two threads calling at once cannot both build and cache a client.
     */
    public static synchronized Retrofit getwebClient() {
        if (webClient == null) {
            webClient = build(null);
        }
        return webClient;
    }

    /**
     * Nothing is cached here: every call gives a new Retrofit instance carrying that token.
     */
    public static Retrofit getLocalClient(String token) {
        return build(token);
    }

    public static Retrofit getClient(String token) {
        return getLocalClient(token);
    }

    private static Retrofit build(final String token) {
        OkHttpClient.Builder http = BASE_CLIENT.newBuilder();
        // With a null token no interceptor is added, which is how getwebClient gets a client that
        // sends no header.
        if (token != null) {
            http.addInterceptor(chain -> {
                // header() replaces any authorization value the request already carries instead of
                // adding a second one.
                Request request = chain.request().newBuilder()
                        .header("authorization", token)
                        .build();
                return chain.proceed(request);
            });
        }
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(http.build())
                .addConverterFactory(GsonConverterFactory.create(GSON))
                // Callbacks on the main thread, as Retrofit does on a phone (off Dalvik it would
                // call them on OkHttp's threads).
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }
}
