package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnetia.sdk.service.RoamLocationService;

import org.velrolia.klara.AutocompleteManager;
import org.velrolia.klara.MainActivity;
import org.velrolia.klara.NewLocationActivity;

/**
 * The app's broadcast receivers, merged into one class; kind selects the behaviour and owner is
 * the component that registered it.
 */
public final class H extends BroadcastReceiver {

    public final int kind;
    public final Object owner;

    public H(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1: {
                // valnetia's location service: activity recognition's STILL and MOVING confidences.
                // While motion is verified they set the state the fixes are checked against;
                // otherwise they switch between moving and stationary tracking.
                RoamLocationService service = (RoamLocationService) owner;
                int still = intent.getIntExtra("STILL", -1);
                int moving = intent.getIntExtra("MOVING", -1);
                if ("com.valnetia.android.VERIFY_MOVING".equals(intent.getAction())) {
                    service.currentState = moving > still ? "moving" : "stop";
                } else {
                    service.updateActivityStatus(still, moving);
                }
                return;
            }
            case 3:
                // MainActivity: INTENT_REQUEST_DONE of the main-activity request swaps the loading
                // view for the top view and goes on with the location flow; a request of one place
                // (a My Places card) redraws that place's card.
                if ("REQUEST_CODE_MAIN_ACTIVITY".equals(intent.getStringExtra("EXTRA_REQUEST_ID"))) {
                    MainActivity.initLocationFlow((MainActivity) owner);
                } else if (intent.hasExtra("EXTRA_REQUEST_ITEM_ID")) {
                    ((MainActivity) owner).selectPlaceInList(intent.getLongExtra("EXTRA_REQUEST_ITEM_ID", 0L));
                }
                return;
            case 4: {
                // NewLocationActivity: a finished or failed autocomplete rebuilds the result list
                // from the manager's results for the current input.
                NewLocationActivity activity = (NewLocationActivity) owner;
                activity.updateResults(AutocompleteManager.getInstance().results, activity.placeInput.getText().toString());
                return;
            }
            default:
        }
    }
}
