/*
 * Tracks one pending permission request. It polls a grant check every 500 ms until the check
 * passes or done() is called. It then reports the outcome once on the main thread and disposes the
 * cleanup it was given.
 */
package com.cyvatro.android.permissions;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class PermissionRequest {
  public final BehaviorRelay<Unit> doneRelay = BehaviorRelay.create();

  public void startWaitThread(final PermissionRequestController.PermissionGrantedCallback permissionGrantedCallback, final Runnable okResult, final Runnable failResult, final Disposable disposable) {
    // Polling stops at the first granted tick, which calls done(). A done() call from elsewhere
    // also stops polling, through takeUntil.
    Observable.interval(500, TimeUnit.MILLISECONDS)
        .map(time -> permissionGrantedCallback.isGranted())
        .takeUntil(doneRelay)
        .filter(granted -> granted)
        .firstElement()
        .subscribe(granted -> done());

    doneRelay
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(done -> {
          // The grant is read again here, so an outside done() while the permission is still
          // missing runs failResult.
          if (permissionGrantedCallback.isGranted()) {
            if (okResult != null) {
              okResult.run();
            }
          } else {
            if (failResult != null) {
              failResult.run();
            }
          }
          disposable.dispose();
        });
  }

  public void done() {
    doneRelay.accept(Unit.INSTANCE);
  }
}
