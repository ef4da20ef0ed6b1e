/*
 * OkHttp interceptor that sends each request to a host from ForecastConnector.DOMAIN_LIST, moving
 * to the next host after every attempt. It retries until a response is successful or the attempt
 * limit is reached. An exception on any attempt is swallowed and counts the same as an
 * unsuccessful response.
 */
package org.velrolia.klara.rxloader;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.velrolia.klara.rxloader.connector.ForecastConnector;

public final class DomainFailoverInterceptor implements Interceptor {
    /**
     * The attempt limit is one less than the number of domains, and at least 1. With 4 domains the
     * interceptor gives up with an IOException after 3 tries; with 1 domain it makes a single try.
     */
    public static final int maxAttempts = Math.max(1, ForecastConnector.DOMAIN_LIST.length - 1);
    /**
     * Shared across requests, so the rotation carries on from where the previous request stopped
     * rather than restarting at the first domain.
     */
    public int domainIndex;

    /**
     * Reading and advancing the index under one lock keeps concurrent calls from getting the same
     * slot. With 3 domains and index 2, the request goes to DOMAIN_LIST[2] and the index wraps to
     * 0.
     */
    public synchronized Request rewriteWithNextDomain(Request original) {
        HttpUrl url = original.url().newBuilder()
                .host(ForecastConnector.DOMAIN_LIST[domainIndex])
                .build();
        domainIndex = (++domainIndex) % ForecastConnector.DOMAIN_LIST.length;
        return original.newBuilder().url(url).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request original = chain.request();
        Response response = null;
        try {
            response = chain.proceed(rewriteWithNextDomain(original));
        } catch(Exception e) {
            // ignoring
        }
        int attempts = 0;
        while (response == null || !response.isSuccessful()) {
            // A failed response is closed before the next try, which OkHttp refuses while it is open.
            if (response != null) {
                response.close();
            }
            attempts++;
            if (attempts >= maxAttempts) {
                throw new IOException("Klara connection was not successfull after " + maxAttempts + " attempts");
            }
            response = null;
            try {
                response = chain.proceed(rewriteWithNextDomain(original));
            } catch(Exception e) {
                // ignoring
            }
        }
        return response;
    }
}
