package org.velrolia.klara.rxloader.connector;

/**
 * Notification (rain warning) server.
 */
public interface NotificationConnector {
    String SERVER_BASE_URL = "https://notification.example/";
}
