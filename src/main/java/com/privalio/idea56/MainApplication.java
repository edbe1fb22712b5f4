/*
 * Lazily builds one OkHttp client, one Retrofit instance and the WebService proxy from the "url"
 * preference, keeps them in fields and hands all three to the caller's callback. After the first
 * successful build, later calls reuse the fields and don't read the preference again. Retrofit
 * replies are posted to the main looper, so callbacks of enqueued calls run where views can be
 * touched.
 */
package com.privalio.idea56;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server's client once, from the address in the default preferences under "url", and
 * hands it to each caller.
 */
public class MainApplication extends Application {
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private WebService webService;

    public interface GetServiceCallback {
        void onServiceReady(OkHttpClient httpClient, Retrofit retrofit, WebService webService);

        boolean onFailure();
    }

    /**
     * The callback runs before this method returns, on the caller's thread. A failed build leaves
     * webService null, so the next call reads the preference and tries again.
     */
    public void getServiceAsync(GetServiceCallback callback) {
        if (webService == null) {
            String url = PreferenceManager.getDefaultSharedPreferences(this).getString("url", null);
            try {
                final Handler mainThread = new Handler(Looper.getMainLooper());
                httpClient = new OkHttpClient();
                // baseUrl throws for a null address or for one that doesn't end in "/", and the
                // catch below turns that into onFailure.
                retrofit = new Retrofit.Builder()
                        .baseUrl(url)
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create(
                                new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create()))
                        // Replies come back on the main thread, where the activities touch views.
                        .callbackExecutor(new Executor() {
                            @Override
                            public void execute(Runnable command) {
                                mainThread.post(command);
                            }
                        })
                        .build();
            } catch (RuntimeException e) {
                // No address, or one that Retrofit can't use.
                if (!callback.onFailure()) {
                    // onFailure returning true means the caller has handled the failure, and no
                    // toast is shown.
                    Toast.makeText(this, "Endereço do servidor inválido: " + url, Toast.LENGTH_LONG).show();
                }
                return;
            }
            webService = retrofit.create(WebService.class);
        }
        callback.onServiceReady(httpClient, retrofit, webService);
    }
}
