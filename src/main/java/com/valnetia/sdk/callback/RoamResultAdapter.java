package com.valnetia.sdk.callback;

import com.google.android.gms.internal.measurement.e1;
import com.google.gson.Gson;
import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.PreferenceStore;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The valnetia kinds (19 to 22) of the merged callback class
 * com.google.android.gms.internal.appset.h, which does not build yet.
 * Kind 21: result of an upload; target is the upload callback e1.
 * Kind 22: result of the public IP lookup; target is the kind 20 adapter, whose target is the
 * kind 19 adapter, whose target is the SdkManager.
 */
public final class RoamResultAdapter implements RoamResultCallback {

    public final int kind;
    public final Object target;

    public RoamResultAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onError(ErrorInfo error) {
        if (kind == 21) {
            SdkManager.log(3, "Roam", new Gson().toJson(error));
        } else {
            ((RoamResultAdapter) target).logPublicIpError(error);
        }
    }

    @Override
    public void onFailure(ErrorInfo error) {
        if (kind == 21) {
            e1.h(error);
        } else {
            ((RoamResultAdapter) target).logPublicIpError(error);
        }
    }

    @Override
    public void onHttpError(Response response) {
        if (kind == 21) {
            try {
                // string() reads the whole body, which can be consumed only once.
                String body = ((ResponseBody) response.body()).string();
                // Throws JSONException when the body is not a JSON object or has no "message".
                new JSONObject(body).getString("message");
                ((e1) target).i();
            } catch (JSONException | IOException exception) {
                throw new RuntimeException(exception);
            }
        } else {
            RoamResultAdapter outer = (RoamResultAdapter) target;
            try {
                // Trimming keeps a trailing newline or spaces out of the stored value.
                String publicIp = ((ResponseBody) response.body()).string().trim();
                SdkManager sdk = (SdkManager) ((RoamResultAdapter) outer.target).target;
                ((PreferenceStore) ((PreferenceStore) sdk.store).delegate).putString("public_ip", publicIp);
            } catch (IOException exception) {
                SdkManager.log(3, "PUBLIC_IP_ERROR", "Failed to fetch public IP: " + "JSON response error");
            }
        }
    }

    public void logPublicIpError(ErrorInfo error) {
        SdkManager.log(3, "PUBLIC_IP_ERROR", "Failed to fetch public IP: " + error.message);
    }
}
