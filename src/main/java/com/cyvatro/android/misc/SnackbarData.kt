package com.cyvatro.android.misc

import android.view.View

/**
 * Immutable snackbar description: message, string keys mapped to click listeners, optional OK
 * action, dismiss callback, longT flag and style.
 */
data class SnackbarData(val msg: String,
                        val linkPartFromMsg: Map<String, View.OnClickListener>?,
                        val actionOk: String?,
                        val callbackOK: View.OnClickListener?,
                        val callbackDismiss: Runnable?,
                        val longT: Boolean,
                        val style: SpDialogs.ToastStyle
)
