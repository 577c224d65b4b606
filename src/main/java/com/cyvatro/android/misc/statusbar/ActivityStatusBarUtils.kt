/*
 * Applies system bar colors to an activity only while it is resumed, by combining the activity's
 * own colors with the SpDialogs override stream.
 */
package com.cyvatro.android.misc.statusbar

import android.app.Activity

import androidx.annotation.ColorRes
import androidx.fragment.app.FragmentActivity

import com.cyvatro.android.misc.SpDialogs

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

fun FragmentActivity.initSystemBarColors(@ColorRes color: Int) {
    // The same color resource is resolved once and used for both the status bar and the navigation
    // bar.
    val colors = SystemBarColors(this, color, color)
    // The delegate subscribes on every resume and disposes on pause, so the override stream is
    // observed only while the activity is in the foreground.
    lifecycle.addObserver(ActivityResumedSubscribeDelegate { subscribeActivity(this, Observable.just(colors)) })
}

/**
 * combineLatest emits only after both sources have emitted, and coveredWith lets any null in the
 * override fall back to the activity color.
 */
internal fun subscribeActivity(activity: Activity,
                               activityColorSource: Observable<SystemBarColors>): Disposable =
        Observable.combineLatest(activityColorSource, SpDialogs.systemBarColorsOverride(),
                BiFunction<SystemBarColors, SystemBarColors, SystemBarColors> { activityColor, sbColor ->
                    activityColor.coveredWith(sbColor)
                }).subscribe { colors ->
            StatusBarTools.setNavBarAndStatusBarColors(activity, colors.navBarColor!!, colors.statusBarColor!!)
        }
