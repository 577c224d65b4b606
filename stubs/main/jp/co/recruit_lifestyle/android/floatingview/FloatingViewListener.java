// Stand-in for jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener (floating view
// library, not served by any registry this project reaches): what FloatingViewManager reports.
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {

    /**
     * The floating view was dropped on the trash and has been removed from the window.
     */
    void onFinishFloatingView();

    /**
     * A touch on the floating view ended.
     *
     * @param isFinishing true when it ended on the trash, so the view is about to go
     * @param x           the view's left edge, from the screen's left
     * @param y           the view's bottom edge, from the screen's bottom
     */
    void onTouchFinished(boolean isFinishing, int x, int y);
}
