package de.pellatec.truth;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Comparator;

/**
 * Orders addresses so that IPv6 ones come first (direction 0) or IPv4 ones come first
 * (any other direction).
 */
public final class InetAddressComparator implements Comparator {
    public final int direction;

    public InetAddressComparator(int direction) {
        this.direction = direction;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch(direction) {
            case 0:
                // Each variable reads the opposite argument. Since false sorts before true, this
                // puts IPv6 first, e.g. (IPv6, IPv4) gives -1.
                Boolean aIsV6 = ((InetAddress) b) instanceof Inet6Address;
                Boolean bIsV6 = ((InetAddress) a) instanceof Inet6Address;

                return (aIsV6 == bIsV6 ? 0 : ((Comparable) aIsV6).compareTo((Object) bIsV6));
            default:
                // Same swap as above, so IPv4 addresses sort first.
                Boolean aIsV4 = ((InetAddress) b) instanceof Inet4Address;
                Boolean bIsV4 = ((InetAddress) a) instanceof Inet4Address;

                return (aIsV4 == bIsV4 ? 0 : ((Comparable) aIsV4).compareTo((Object) bIsV4));
        }
    }
}
