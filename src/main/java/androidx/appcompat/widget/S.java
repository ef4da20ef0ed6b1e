package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;

import org.velrolia.klara.FacesActivity;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.Faces;

/**
 * The app's list item click listeners, merged into one class; kind selects the behaviour.
 */
public final class S implements AdapterView.OnItemClickListener {

    public final int kind;
    public final Object owner;

    public S(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 2: {
                // FacesActivity: a row picks its face; the footer row is no face.
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof Faces) || item == AppContext.getInstance().state.getFace()) {
                    return;
                }
                AppContext.getInstance().state.setFace((Faces) item);
                AppContext.getInstance().saveState();
                FacesActivity activity = (FacesActivity) owner;
                activity.restartWithThemeChange();
                return;
            }
            default:
        }
    }
}
