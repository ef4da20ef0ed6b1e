package org.velrolia.klara.rxlocation;

/**
 * Kind 0 pairs a FusedLocationProviderClient with its callback, kind 1 a LocationManager with its
 * listener.
 */
public final class ListenerHolder {
   public final int kind;
   public final Object target;
   public final Object listener;

   public ListenerHolder(Object target, int kind, Object listener) {
      this.kind = kind;
      this.target = target;
      this.listener = listener;
   }
}
