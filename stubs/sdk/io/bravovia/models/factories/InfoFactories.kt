package io.bravovia.models.factories

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import io.bravovia.models.AdapterInfo
import io.bravovia.models.ClientInfo
import io.bravovia.models.DeviceInfo
import io.bravovia.models.NetworkInfo
import io.bravovia.partners.PartnerAdapter

/* Stand-ins for the vendor's SDK code (not served by any registry), no part of the app. */

object AdapterInfoFactory {
    fun create(context: Context, adapter: PartnerAdapter) = AdapterInfo(adapter.id, adapter.name, adapter.version)
}

object ClientInfoFactory {
    fun create(context: Context) = ClientInfo(
        context.packageName,
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    )
}

object DeviceInfoFactory {
    fun create() = DeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT)
}

object NetworkInfoFactory {
    fun create(context: Context): NetworkInfo {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return NetworkInfo(manager.activeNetworkInfo?.isConnected == true)
    }
}
