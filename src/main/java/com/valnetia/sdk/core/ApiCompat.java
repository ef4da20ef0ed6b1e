package com.valnetia.sdk.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import androidx.appcompat.app.H;

import com.valnetia.sdk.core.event.SystemEventReceiver;
import com.valnetia.sdk.service.RoamService;

import java.io.FileDescriptor;

/**
 * Thin wrappers around platform calls that need a newer API level; callers check the OS version.
 */
public abstract class ApiCompat {

  // --- Receiver-exposure flags -------------------------------------------------------------

  /** Registers a receiver with the exported flag ({@code RECEIVER_EXPORTED = 2}). */
  public static void registerExportedReceiver(
      Context context, BroadcastReceiver receiver, IntentFilter filter) {
    // Exported, so broadcasts from other apps reach this receiver. This registerReceiver overload
    // with flags exists from API 26.
    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
  }

  /** Registers a receiver with the not-exported flag ({@code RECEIVER_NOT_EXPORTED = 4}). */
  public static void registerNotExportedReceiver(
      Context context, BroadcastReceiver receiver, IntentFilter filter) {
    // Not exported, so broadcasts from other apps are not delivered.
    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  /** Registers the geofence transition receiver, not exported. */
  public static void registerSystemEventReceiver(
      Context context, SystemEventReceiver receiver, IntentFilter filter) {
    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  /** Registers {@link RoamService}'s receiver, not exported. */
  public static void registerServiceReceiver(
      RoamService service, H receiver, IntentFilter filter) {
    service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  // --- Notification channels ---------------------------------------------------------------

  public static NotificationChannel createNotificationChannel() {
    // The channel id must stay the same, because the system keeps one channel per id. Low
    // importance posts without sound.
    return new NotificationChannel("com.valnetia.sdk", "roam", NotificationManager.IMPORTANCE_LOW);
  }

  public static void disableLights(NotificationChannel channel) {
    channel.enableLights(false);
  }

  public static void disableVibration(NotificationChannel channel) {
    channel.enableVibration(false);
  }

  public static void setLockscreenVisibilityPrivate(NotificationChannel channel) {
    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
  }

  // --- Job scheduling ----------------------------------------------------------------------

  public static void requireBatteryNotLow(JobInfo.Builder builder) {
    // The job waits while the battery is low.
    builder.setRequiresBatteryNotLow(true);
  }

  // --- IP socket options -------------------------------------------------------------------

  /** Enables IP_RECVERR (option 11) on an IPv4 socket. */
  public static void enableIpv4Option(FileDescriptor fd) throws ErrnoException {
    // With this option set, the kernel queues extended socket errors for the socket to read.
    Os.setsockoptInt(fd, OsConstants.IPPROTO_IP, /* IP_RECVERR */ 11, 1);
  }

  /** Enables IPV6_RECVERR (option 25) on an IPv6 socket. */
  public static void enableIpv6Option(FileDescriptor fd) throws ErrnoException {
    Os.setsockoptInt(fd, OsConstants.IPPROTO_IPV6, /* IPV6_RECVERR */ 25, 1);
  }

  /**
   * The ttl value is passed through unchecked; out-of-range values surface as ErrnoException from
   * the kernel.
   */
  public static void setIpTtl(FileDescriptor fd, int ttl) throws ErrnoException {
    Os.setsockoptInt(fd, OsConstants.IPPROTO_IP, OsConstants.IP_TTL, ttl);
  }

  public static void setIpv6UnicastHops(FileDescriptor fd, int hops) throws ErrnoException {
    Os.setsockoptInt(fd, OsConstants.IPPROTO_IPV6, OsConstants.IPV6_UNICAST_HOPS, hops);
  }
}
