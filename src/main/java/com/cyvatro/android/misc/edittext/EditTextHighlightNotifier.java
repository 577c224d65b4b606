/*
 * Routes highlight requests for edit fields through one publish relay: callers post an event kind
 * with notifyEditTextHighlightEvent, and each subscriber registered for that kind runs its action.
 */
package com.cyvatro.android.misc.edittext;

import android.widget.EditText;

import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.misc.EditTextFocus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

public class EditTextHighlightNotifier {

    public enum EditTextHighlightEvent {
        email, password, pin, code, other
    }

    public final PublishRelay<EditTextHighlightEvent> eventsRelay = PublishRelay.create();

    /**
     * A publish relay keeps no past values, so only events posted after this call reach the
     * action; dispose the returned handle to stop listening.
     */
    public final Disposable subscribeEditTextHighlightEvents(EditTextHighlightEvent event, Action action) {
        return eventsRelay.hide()
                .filter(eventType -> (eventType == event))
                .subscribe(eventType -> action.run());
    }

    public void notifyEditTextHighlightEvent(EditTextHighlightEvent event) {
        eventsRelay.accept(event);
    }

    public void highlightEditText(EditText editText) {
        EditTextFocus.requestFocus(editText, true);
    }
}
