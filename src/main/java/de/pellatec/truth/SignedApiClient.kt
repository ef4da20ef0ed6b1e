/*
 * Sends one HTTPS request signed with a fresh per-request AES key. sendSignedRequest wraps that
 * key with the RSA public key from config and computes an HMAC-SHA256 over the payload's MD5 (POST
 * only) plus content type, timestamp and path. Both go into a de-authorization header next to
 * de-timestamp and x-api-key. The OkHttp client comes from the lazy clientFactory, optionally with
 * a dns override built from validator, and the response goes through ResponseHandler variant 0.
 * Failures during the call or response handling become a NoneMarker, while earlier key or URL
 * errors propagate.
 */
package de.pellatec.truth

import android.util.Base64
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac

class SignedApiClient(val config: androidx.appcompat.app.V) {
    init {
        kotlinx.coroutines.sync.Mutex()
    }

    val clientFactory = lazy(androidx.sqlite.db.framework.i(3, this))

    companion object {
        @JvmStatic
        fun defaultHeaders(vararg overrides: Pair<String, String>): Map<String, String> {
            // Overrides are applied after the default, so a pair keyed x-sdk-version replaces it.
            return mapOf("x-sdk-version" to "2.1.1").plus(overrides)
        }
    }

    fun sendSignedRequest(
        method: String,
        path: String,
        payload: String,
        headers: Map<String, String>,
        validator: com.google.android.gms.common.wrappers.a?,
        additionalQueryItems: Map<String, String>,
    ): Marker {
        // The bytes decoded from config.c_2 must be an X.509-encoded RSA public key, or
        // generatePublic throws before anything is sent.
        val publicKeyBytes = com.google.firebase.a.g(Keys.codec, config.c_2 as String)
        val timestamp = System.currentTimeMillis()
        val pubKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(publicKeyBytes))
        // The signed path is forced to start with "/"; the URL below uses it without that slash.
        val sanitisedPath = if (path.startsWith("/")) path else "/$path"
        // A new 256-bit AES key is made per call; it serves as the HMAC key and is also sent
        // RSA-encrypted in the auth header.
        val keyGenerator = KeyGenerator.getInstance("AES").apply { init(256, SecureRandom()) }
        val aesKey = keyGenerator.generateKey()
        val encodedAesKey = aesKey.encoded
        val rsaCipher = Cipher.getInstance("RSA/NONE/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, pubKey) }
        val encryptedAesKey = Base64.encodeToString(rsaCipher.doFinal(encodedAesKey), Base64.NO_WRAP)
        val payloadMd5 = if (method == "POST") MessageDigest.getInstance("MD5").digest(payload.toByteArray()) else null

        // For timestamp 1000 and path v1/x the blob is application/json1000/v1/x; for POST the 16
        // MD5 bytes of the payload are placed in front of it.
        val blob = "application/json" + timestamp.toString() + sanitisedPath
        val hashData =
            (
                payloadMd5?.plus(blob.toByteArray()) ?: blob.toByteArray()
            )

        val signature =
            Base64.encodeToString(
                Mac.getInstance("HmacSHA256")
                    .apply { init(aesKey) }
                    .doFinal(hashData),
                Base64.NO_WRAP
            )
        val state =
            NetworkStatusChecker(
                signature,
                aesKey,
                timestamp,
                sanitisedPath,
                encryptedAesKey
            )
        val auth = "DEApiV1Auth $encryptedAesKey:$signature"
        val timestampStr = timestamp.toString()
        val authHeaders = mapOf("de-authorization" to auth, "de-timestamp" to timestampStr)
        val requestHeaders = headers.toMutableMap().apply { putAll(authHeaders) }
        val request1 = Request.Builder().addHeader("x-api-key", config.d_2 as String)
        val requestBuilder =
            request1.url(
                HttpUrl.Builder()
                    .scheme("https")
                    .host(config.b_3 as String)
                    .addPathSegments(sanitisedPath.substring(1))
                    .apply {
                        additionalQueryItems.forEach { (k, v) ->
                            addQueryParameter(k, v)
                        }
                    }
                    .build()
                    .toString()
            )
        // If toRequestBody throws, the older RequestBody.create builds the same JSON body.
        if (method == "POST") {
            val mediaType = "application/json".toMediaTypeOrNull()
            val body =
                try {
                    payload.toRequestBody(mediaType)
                } catch (e: Throwable) {
                    RequestBody.create(mediaType, payload)
                }
            requestBuilder.post(body)
        } else {
            // GET carries no body but still sends a JSON content-type header.
            requestBuilder.get().addHeader("content-type", "application/json")
        }

        // putAll lets the auth headers replace caller entries of the same name; addHeader then
        // appends, so a caller x-api-key is sent alongside the configured one.
        requestHeaders.forEach { (k, v) -> requestBuilder.addHeader(k, v) }
        val request = requestBuilder.build()
        // The handler receives state as its receiver, so response parsing has this request's key,
        // signature and timestamp.
        val handler = ResponseHandler(state, 0, this)
        return runCatching {
            // build().newBuilder() gives a separate builder on each call, so the dns override does
            // not alter the builder held by clientFactory.
            val builder = (clientFactory.value as OkHttpClient.Builder).build().newBuilder()
            (if (validator != null) builder.dns(com.google.android.gms.internal.appset.h(25, validator)) else builder)
                .build()
                .newCall(request)
                .execute().use { response ->
                    handler.invoke(response) as Marker
                }
        }.getOrElse { NoneMarker() }
    }
}
