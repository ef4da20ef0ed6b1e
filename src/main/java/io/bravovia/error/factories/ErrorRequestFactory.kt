/*
 * Builds the error report for a partner adapter failure from the asset key, adapter, client and
 * device info, plus the throwable's full stack trace as text. The suspend call only passes through
 * to the info factories it calls.
 */
package io.bravovia.error.factories

import android.content.Context
import io.bravovia.Settings
import io.bravovia.error.models.ErrorRequest
import io.bravovia.models.factories.AdapterInfoFactory
import io.bravovia.models.factories.ClientInfoFactory
import io.bravovia.models.factories.DeviceInfoFactory
import io.bravovia.partners.PartnerAdapter
import java.io.PrintWriter
import java.io.StringWriter

object ErrorRequestFactory {

    suspend fun create(
        context: Context,
        adapter: PartnerAdapter,
        error: Throwable
    ): ErrorRequest {
        val appId = Settings.getAssetKey(context)
        val adapterInfo = AdapterInfoFactory.create(context, adapter)
        val client = ClientInfoFactory.create(context)
        val device = DeviceInfoFactory.create()
        val stackTrace = StringWriter()
        val printWriter = PrintWriter(stackTrace)

        // Writes the trace, including any causes, into the StringWriter. The flush ensures
        // buffered text has reached it before toString reads it.
        error.printStackTrace(printWriter)
        printWriter.flush()

        // The version is a fixed literal here, not read from build settings.
        return ErrorRequest(
            adapter = adapterInfo,
            asset = appId,
            client = client,
            device = device,
            stackTrace = stackTrace.toString(),
            version = "1.8.6"
        )
    }
}
