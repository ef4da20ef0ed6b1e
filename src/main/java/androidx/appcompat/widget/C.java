package androidx.appcompat.widget;

import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.partnerproxy.PartnerManager;

/**
 * App state holder; the constructor tells what the fields hold.
 * Pending request of the valnetia NetworkClient (three-argument constructor): a_3 the attempts
 * made so far, b the RequestType, c_2 the ApiRequest that builds each attempt's call, d the
 * callback that receives the result.
 * The consent store (no-argument constructor, built by GlobApplication and kept in e): a_3 the
 * seconds after which the consent form is due again, b the "ConsentManager" preferences, c_2 the
 * partners asked for consent (List of Partner), d the granted partner ids (HashSet).
 */
public final class C {

    public static C e;

    public int a_3;
    public Object b;
    public Object c_2;
    public Object d;

    public C() {
    }

    public C(Object type, Object request, Object callback) {
        this.b = type;
        this.c_2 = request;
        this.d = callback;
    }

    public static C d() {
        return e;
    }

    /**
     * The ids of the partners asked for consent.
     */
    public final HashSet c() {
        HashSet ids = new HashSet();
        for (Partner partner : (List<Partner>) this.c_2) {
            ids.add(partner.name);
        }
        return ids;
    }

    /**
     * True when the consent form was last shown more than a_3 seconds ago (or never).
     */
    public final boolean e() {
        long lastDisplayed = ((SharedPreferences) this.b).getLong("consentFormLastDisplayed", 0L);
        return new Date().getTime() - lastDisplayed > this.a_3 * 1000L;
    }

    /**
     * Grants (or withdraws) the given partner ids, stores the granted ids joined with commas, and
     * hands the decision to those partners.
     */
    public final void g(Set ids, boolean granted) {
        HashSet grantedIds = (HashSet) this.d;
        if (granted) {
            grantedIds.addAll(ids);
        } else {
            grantedIds.removeAll(ids);
        }
        ((SharedPreferences) this.b).edit().putString("grantedPartnerIds", String.join(",", grantedIds)).apply();
        PartnerManager manager = PartnerManager.instance;
        for (Partner partner : manager.partners) {
            if (ids.contains(partner.name)) {
                partner.onApply(manager.application, granted);
            }
        }
    }
}
