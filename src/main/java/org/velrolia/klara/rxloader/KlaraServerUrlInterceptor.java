/*
 * Rewrites each outgoing OkHttp request to use the next host in ForecastConnector.DOMAIN_LIST,
 * cycling through the list, and retries until a response is successful. The shared currentUrlIndex
 * starts at a random position and only changes inside the synchronized swapRequestHost, so
 * concurrent calls step through hosts one at a time. intercept makes one attempt per list entry in
 * total and then gives up with an IOException.
 */
package org.velrolia.klara.rxloader;

import java.io.IOException;
import java.util.Random;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.velrolia.klara.rxloader.connector.ForecastConnector;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class KlaraServerUrlInterceptor implements Interceptor {
  private final static MLogger logger = MLog.getInstance(KlaraServerUrlInterceptor.class);

  private static final int ATTEMPT_COUNT = ForecastConnector.DOMAIN_LIST.length;
  /**
   * Index of the host used most recently; every attempt first advances it, so the randomly chosen
   * start host is itself tried last.
   */
  int currentUrlIndex;

  public KlaraServerUrlInterceptor() {
    int min = 0;
    int max = ForecastConnector.DOMAIN_LIST.length - 1;
    currentUrlIndex = new Random().nextInt((max - min) + 1) + min;
  }

  synchronized Request swapRequestHost(Request request) {
    // Wraps around to the first host. With 3 domains the index runs 1, 2, 0, 1 and so on.
    if (currentUrlIndex + 1 >= ForecastConnector.DOMAIN_LIST.length) {
      currentUrlIndex = 0;
    } else {
      currentUrlIndex += 1;
    }
    String nextHost = ForecastConnector.DOMAIN_LIST[currentUrlIndex];

    HttpUrl newUrl = request.url().newBuilder()
            .host(nextHost)
            .build();

    return request.newBuilder()
            .url(newUrl)
            .build();
  }

  private Response proceedNewRequest(Chain chain, Request request) {
    Response response = null;
    try {
      // Exceptions are logged and turned into a null response, which intercept treats the same as
      // an unsuccessful one.
      response = chain.proceed(swapRequestHost(request));
    } catch (Exception e) {
      logger.error("Klara request error", e);
    }
    return response;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    // The original request is passed again on each retry, since only its host is replaced.
    Response response = proceedNewRequest(chain, request);
    int tryCount = 0;
    while (response == null || !response.isSuccessful()) {
      if (response != null) {
        // A failed response is closed before the next attempt so its body and connection are
        // released.
        response.close();
      }
      // With 3 domains the failures see tryCount 0, 1 and 2, so the third failure throws and
      // exactly 3 hosts are tried.
      if (tryCount++ >= ATTEMPT_COUNT - 1) {
        throw new IOException("Klara connection was not successfull after " + ATTEMPT_COUNT + " attempts");
      }
      logger.error("Request not successfull. Retry...");

      response = proceedNewRequest(chain, request);
    }
    return response;
  }
}
