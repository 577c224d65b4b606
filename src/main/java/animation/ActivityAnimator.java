/*
 * Builds, when the class loads, a local array of transition effect names such as fade, slide and
 * unzoom.
 */
package animation;

public class ActivityAnimator {
	static {
		// Names of the supported transition effects
		String[] effects = {
			"fade",
			"slide",
			"flipHorizontal",
			"flipVertical",
			"disappearTopLeft",
			"appearTopLeft",
			"appearBottomRight",
			"disappearBottomRight",
			"pullLeftPushRight",
			"pullRightPushLeft",
			"unzoom",
		};
	}
}
