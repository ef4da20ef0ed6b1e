/*
 * Installs TLS settings on an OkHttp client builder: a Conscrypt-backed TLS context whose trust
 * manager accepts the embedded PEM certificate as well as the platform's trusted certificates. The
 * certificate is parsed, HandshakeCertificates merges it with platform trust, and the resulting
 * trust manager is given both to the SSLContext and to the builder.
 */
package org.velrolia.lib;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;

import org.conscrypt.Conscrypt;

public abstract class TlsConfigurator {

  /**
   * Protocol name passed to SSLContext.getInstance, not a provider name; the provider is the
   * Conscrypt instance.
   */
  private static final String SSL_PROVIDER = "TLS";

  /**
   * Any exception during setup is swallowed; because sslSocketFactory is the last call, a failure
   * before it leaves the builder with its default TLS settings.
   */
  public static void configureTls(final OkHttpClient.Builder builder) {
    try {
      final Provider provider = Conscrypt.newProvider();
      CertificateFactory cf = CertificateFactory.getInstance("X.509");

      String certificate =
          """
              -----BEGIN CERTIFICATE-----
              MIIDWzCCAkMCFC0j6pl1G4kb1xSdWW9DpidZMQzWMA0GCSqGSIb3DQEBCwUAMGkx
              GjAYBgNVBAoMEUFuZHJvd29ya3Mgcy5yLm8uMQswCQYDVQQGEwJDWjEQMA4GA1UE
              CAwHQ3plY2hpYTEPMA0GA1UEBwwGUHJhZ3VlMRswGQYDVQQDDBJBbmRyb3dvcmtz
              IFJvb3QgQ0EwIBcNMjIxMTExMTcxOTMwWhgPMjEyMjEwMTgxNzE5MzBaMGkxGjAY
              BgNVBAoMEUFuZHJvd29ya3Mgcy5yLm8uMQswCQYDVQQGEwJDWjEQMA4GA1UECAwH
              Q3plY2hpYTEPMA0GA1UEBwwGUHJhZ3VlMRswGQYDVQQDDBJBbmRyb3dvcmtzIFJv
              b3QgQ0EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDWT6IjBEyCqGHS
              5yG8N0MHLJWEojYydjozWNftCQyedkJU/NnM1EdC20qNtnR9XOwIZzknGazCn4v2
              sd8aWzYy82xNKnq4EkysP2GuCnPqYNq2slOmWXwaCrdJtgp+ZYYq8Q2HHRkUljzu
              ZYoA4/bYqwvjdnzxLK94y/boNTrXNSiqS5knDLG5frSs6cban8ycfel9pa8R7ZmC
              ll29BaZCMvex6kn3N+TKSyx6ytLeyOG3L7+ic4FTCNpGhC8+rXGTrAMTXHEyYab+
              arPIAk7U9ULAK1pnhWgXtT+wBYov26XgEi5AfwthjCeWcvFTHRWyCKd8WXplnHii
              6xku1rAfAgMBAAEwDQYJKoZIhvcNAQELBQADggEBADpGBjD5BQcmfHuwdHpuQA6m
              P/W9LAiaYhGFuMKr7f9/aeRFLO29A7izh8W3EtS8klmBPvyXSyqXVliMEFVDCOyO
              8NCrgOVHi6NpfbOiPvw7zaw/b8s7nzWmO5B3oZAVApoHQcK2YYhRdGomHLO+VaGG
              Fe2QWW+VX218SDaq5vsV/ULfzjiEMVVPon5xF9Qb2ZZr52wWytdWMOB1C+BEE0dT
              BIaZCAWGyLTXH4nrDO0LOCCrILaXWxQfBC1pX2NQa9nJvKLTY6fyDr+D1vnsqnwc
              U4IWOeMnQlFx9ewNe7Mxj+5CasunoEfN1h6WCR/ctRIcAUORwYE2cNyUdqTKT14=
              -----END CERTIFICATE-----""";
      ByteArrayInputStream bais = new ByteArrayInputStream(certificate.getBytes());
      // generateCertificates reads every certificate in the stream, but only the first is used
      // below; an empty result would make next() throw and end setup.
      Collection<? extends Certificate> collection = cf.generateCertificates(bais);

      var builder2 = new HandshakeCertificates.Builder()
          .addTrustedCertificate((X509Certificate) collection.iterator().next())
          .addPlatformTrustedCertificates()
          .build();

      // The same trust manager goes to the context and to the builder, so OkHttp's socket factory
      // and its trust checks agree.
      final X509TrustManager trustManager = builder2.trustManager();
      final SSLContext sslContext = SSLContext.getInstance(SSL_PROVIDER, provider);
      // Null key managers and a null SecureRandom mean no client certificate and the provider's
      // default randomness.
      sslContext.init(null, new TrustManager[]{trustManager}, null);
      builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
    } catch (Exception e) {
    }
  }
}
