/*
 * Splits a Retrofit reply: a 2xx status goes to the subclass's onSuccess, while any other status
 * or a transport failure ends in a long toast on the given context and onSuccess is not called.
 */
package com.privalio.idea56;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes a successful reply to onSuccess; an error reply or a failed call is shown to the user
 * instead.
 */
public abstract class WebServiceCallback<T> implements Callback<T> {
    private final Context context;

    public WebServiceCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response);
            return;
        }
        String reason;
        try {
            // A 400 reply with the body "from is missing" shows "Erro 400: from is missing"; if
            // the body can't be read, the HTTP status message is used instead.
            reason = response.errorBody().string();
        } catch (IOException e) {
            reason = response.message();
        }
        Toast.makeText(context, "Erro " + response.code() + ": " + reason, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Toast.makeText(context, "Falha na conexão: " + t.getMessage(), Toast.LENGTH_LONG).show();
    }
}
