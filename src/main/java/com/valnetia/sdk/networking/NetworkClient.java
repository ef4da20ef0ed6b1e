/*
 * Process-wide Retrofit client for SDK requests. uploadFile validates a file, reads it into
 * memory, wraps it as a multipart part and gives an UploadRequest to execute inside a pending
 * holder. execute counts the attempt, asks the request for its Call and enqueues it, and
 * scheduleRetry re-runs execute after a delay. Request classes call back into createApi for the
 * lazily built shared Retrofit and read the stored context and preference store.
 */
package com.valnetia.sdk.networking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.C;

import com.google.android.gms.internal.measurement.e1;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.PreferenceStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkClient {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built client to
     * other threads.
     */
    public static volatile NetworkClient instance;

    public Retrofit retrofit;
    public final Context context;
    public final PreferenceStore persistence;

    public NetworkClient(final Context context) {
        this.context = context.getApplicationContext();
        this.persistence = PreferenceStore.getInstance(context);
    }

    public static NetworkClient getInstance(final Context context) {
        // Only the first caller's context is kept, as the application context; later calls return
        // the existing instance.
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * @param file      file
     * @param secretKey secretKey
     * @param callback  callback
     */
    public void uploadFile(final File file, final String secretKey, e1 callback) {
        // Checks run in this order; each failure passes an ErrorInfo to e1.h and returns before
        // any reading or network work.
        if (!file.exists() || !file.isFile()) {
            final ErrorInfo error = new ErrorInfo("INVALID_INPUT",
                    "File does not exist or is not a valid file: " + file.getPath());
            e1.h(error);
            return;
        }

        // Check if file is empty
        if (file.length() == 0) {
            final ErrorInfo error = new ErrorInfo("INVALID_INPUT", "File is empty: " + file.getPath());
            e1.h(error);
            return;
        }

        // Check if secret key is provided
        if (secretKey == null || secretKey.trim().isEmpty()) {
            final ErrorInfo error = new ErrorInfo("INVALID_INPUT", "Secret key cannot be null or empty");
            e1.h(error);
            return;
        }

        // Check network connection
        if (!com.google.android.gms.dynamite.h.e(this.context)) {
            final ErrorInfo error = new ErrorInfo("NETWORK_ERROR", "No network connection available");
            e1.h(error);
            return;
        }

        try {
            // Read file as byte array
            // The whole file is held in memory as one array before upload.
            final byte[] fileData = new byte[(int) file.length()];
            try (final FileInputStream fileInputStream = new FileInputStream(file)) {
                new DataInputStream(fileInputStream).readFully(fileData);
            }

            // Create request body from byte array
            final RequestBody body = RequestBody.create(
                    MediaType.parse("text/plain"),
                    fileData
            );

            final MultipartBody.Part filePart = MultipartBody.Part.createFormData(
                    "file", file.getName(), body
            );

            final RequestType callType = RequestType.UPLOAD;
            final ApiRequest request = new UploadRequest(this, secretKey, filePart);
            final com.valnetia.sdk.callback.RoamResultAdapter dispatcher =
                    new com.valnetia.sdk.callback.RoamResultAdapter(21, callback);
            final C pending = new C(callType, request, dispatcher);

            this.execute(pending);
        } catch (Exception e) {
            final ErrorInfo error = new ErrorInfo("GS402", "JSON response error");
            e1.h(error);
        }
    }

    // Counts the attempt, then builds and enqueues the request's call
    public final void execute(final C pending) {
        // Counted before building, so scheduleRetry sees the number of attempts already made and
        // uses it as its backoff exponent.
        pending.a_3++;

        final Call call;

        try {
            call = ((ApiRequest) pending.c_2).buildCall();
        } catch (final JSONException e) {
            // A JSONException from building is rethrown unchecked, so it reaches execute's caller
            // rather than any enqueue callback.
            throw new RuntimeException(e);
        }

        // enqueue returns at once; the response arrives asynchronously at the callback built here
        // from this client and the pending holder.
        call.enqueue(new com.google.android.gms.internal.appset.e(this,29, pending));
    }

    // Retries with exponential backoff, capped at 30 seconds
    public static void scheduleRetry(final NetworkClient client, final C pending) {
        // A count of 1 gives 1000 ms and 3 gives 4000 ms; 6 would give 32000 ms, so it is capped
        // at 30000.
        final long delay = Math.min(
                (long) (1000 * Math.pow(2.0, pending.a_3 - 1)),
                30_000L
        );
        // Posting to the main looper means the retry, including building the call, runs on the UI
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> client.execute(pending), delay);
    }

    public final ApiService createApi() {
        // A new OkHttpClient with 15-second timeouts is built on every call, but only the one
        // present when retrofit is first created is kept.
        final OkHttpClient okHttpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .build();

        if (this.retrofit == null) {
            this.retrofit =
                    new Retrofit.Builder()
                            .baseUrl("https://api.telemetry-service.example")
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
        }
        return this.retrofit.create(ApiService.class);
    }
}
