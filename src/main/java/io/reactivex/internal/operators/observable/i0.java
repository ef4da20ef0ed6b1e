package io.reactivex.internal.operators.observable;

import org.velrolia.klara.PlaceDetailRepository;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.PlaceTO;

/**
 * The app's delayed tasks, merged into one Runnable; kind selects the behaviour.
 */
public final class i0 implements Runnable {

    public final Object owner;
    public final int kind;
    public final Object argument;

    public i0(Object owner, int kind, Object argument) {
        this.owner = owner;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9:
                // MainActivity: the place picked from My Places is added to the list once the
                // return animation is over, then completed, saved and its forecast loaded under
                // its card's request id.
                PlaceTO place = (PlaceTO) argument;
                AppContext.getInstance().getModel().addPlace(place);
                PlaceDetailRepository.getInstance().requestPlace("REQUEST_CODE_MYPLACE-" + place.id, place);
                return;
            default:
        }
    }
}
