/*
 * Holds a fixed, random-access list of ByteString values backed by array a, with an int array b
 * stored alongside it. Lookups reject arguments that are not ByteString before any search.
 */
package okio;

import java.util.RandomAccess;

public final class u extends kotlin.collections.AbstractList implements RandomAccess {
    public final ByteString[] a;
    public final int[] b;

    public u(ByteString[] byteStrings, int[] positions) {
        super();
        this.a = byteStrings;
        this.b = positions;
    }

    @Override
    public final int getSize() {
        return this.a.length;
    }

    @Override
    public final boolean contains(Object obj) {
        // Anything other than a ByteString can't be an element, so false comes back without a
        // scan; a ByteString goes to AbstractList's linear search by equals.
        if (obj instanceof ByteString) {
            return super.contains((ByteString) obj);
        }
        return false;
    }

    @Override
    public final Object get(int i) {
        // Reads the backing array directly; an index outside 0 to size minus 1 throws
        // ArrayIndexOutOfBoundsException.
        return this.a[i];
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof ByteString) {
            return super.indexOf((ByteString) obj);
        }
        // Minus one is the list convention for not found, the same value a failed search returns.
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof ByteString) {
            return super.lastIndexOf((ByteString) obj);
        }
        return -1;
    }
}
