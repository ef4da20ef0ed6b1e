/*
 * Loads consent settings and shows them in a ConsentDialog. show launches a coroutine on a
 * main-thread scope that fetches the settings on the IO dispatcher, passes the allow, deny and
 * message texts to requireNoneEmpty, then replaces any current dialog. The dismiss callback and
 * cancelable flag are stored first and copied into each new dialog, and a failure during loading
 * invokes the callback with null instead.
 */
package io.bravovia.consent.dialog

import android.content.Context
import io.bravovia.consent.ConsentProxy
import io.bravovia.consent.models.ConsentSettings
import io.bravovia.extensions.requireNoneEmpty
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helper class that handles displaying and dismissing ConsentDialogs.
 */
internal class ConsentDialogController(
  private val context: Context
) {

  private val scopeProvider: CoroutineScope by lazy { MainScope() }
  private var job: Job? = null
  private var currentDialog: ConsentDialog? = null
  private var onDismiss: ((Any?) -> Unit)? = null
  private var cancelable: Boolean = true

  fun show() {
    // Repeat calls are ignored while a load is running or while a dialog is visible.
    if (isBusy()) return

    val handler = ControllerExceptionHandler()
    job = scopeProvider.launch(handler) { load() }
  }

  fun setOnDismiss(action: ((Any?) -> Unit)?) {
    onDismiss = action
  }

  fun setCancelable(cancelable: Boolean) {
    this.cancelable = cancelable
  }

  private fun isBusy(): Boolean {
    val job = this.job ?: return isDialogShowing()
    return job.isActive || isDialogShowing()
  }

  private fun isDialogShowing(): Boolean = currentDialog?.isShowing == true

  private suspend fun load() {
    // Only the settings load leaves the main thread; the dialog is built back on the main scope.
    val settings = withContext(Dispatchers.IO) { ConsentProxy.load(context) }
    requireNoneEmpty(settings.allowText, settings.denyText, settings.message)

    showDialog(settings)
  }

  private fun showDialog(settings: ConsentSettings) {
    currentDialog?.dismiss()

    val dialog = ConsentDialog(context, settings)
    // Values set after this point don't reach the dialog that is already shown.
    dialog.setOnDismiss(onDismiss)
    dialog.setCancelable(cancelable)
    dialog.show()

    currentDialog = dialog
  }

  private fun notifyDismissed() {
    onDismiss?.invoke(null)
  }

  private inner class ControllerExceptionHandler :
      AbstractCoroutineContextElement(CoroutineExceptionHandler),
      CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
      notifyDismissed()
    }
  }

}
