// Stand-in for BlurView's BlurViewFacade (eightbitlab.com.blurview, not served by any registry
// here): the chained setup calls after BlurView.setupWith.
package eightbitlab.com.blurview;

/** Setup of a BlurView; each call returns the facade. */
public interface BlurViewFacade {

    BlurViewFacade setBlurEnabled(boolean enabled);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setOverlayColor(int overlayColor);
}
