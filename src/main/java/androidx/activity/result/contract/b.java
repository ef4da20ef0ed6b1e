package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

import org.velrolia.lib.ConsentPlaceholder;
import org.velrolia.lib.ConsentRequest;

/**
 * The app's activity-result contracts, merged into one class; kind selects the behaviour.
 */
public final class b extends ActivityResultContract<Object, Object> {

    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public final Intent createIntent(Context context, Object input) {
        switch (kind) {
            case 3:
            default:
                // Consent: opens the request's screen with its mode under "consentMode", the name
                // PermissionsActivity reads back (1 NORMAL, 2 FORCE, 3 FORCE_ALL_PARTNERS).
                ConsentRequest request = (ConsentRequest) input;
                String modeName = request.mode == 3 ? "FORCE_ALL_PARTNERS" : request.mode == 2 ? "FORCE" : "NORMAL";
                return new Intent(context, request.activityClass).putExtra("consentMode", modeName);
        }
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        // Consent: the screen returns no data; the result only tells that it closed.
        return new ConsentPlaceholder();
    }
}
