package com.valnetia.sdk.networking;

import okhttp3.MediaType;

/**
 * Content types of the SDK's request bodies.
 */
public final class MediaTypes {

    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
}
