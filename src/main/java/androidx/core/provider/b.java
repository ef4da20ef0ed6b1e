package androidx.core.provider;

import java.util.Comparator;

import org.velrolia.lib.LinkItem;

/**
 * Kinds 2 and 3: orders the consent screen's policy links by their label.
 */
public final class b implements Comparator<LinkItem> {
    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(LinkItem first, LinkItem second) {
        return first.label.compareTo(second.label);
    }
}
