package com.cyvatro.android.di

import android.content.Context
import com.cyvatro.android.CyvaTroApp

/**
 * Returns application component
 */
fun Context.getAppInjector(): AppComponent {
  // Throws ClassCastException unless the application object is a CyvaTroApp.
  return (applicationContext as CyvaTroApp).appComponent
}

fun getLegacyInjector(): AppComponentLegacy {
  return CyvaTroApp.getAppContext().legacyInjector
}
