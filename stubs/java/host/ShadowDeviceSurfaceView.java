/*
 * Stand-in for a device's compositor, active in every run in the host (Robolectric), named in
 * src/test/resources/robolectric.properties. The host gives a SurfaceView a holder whose
 * lockCanvas returns null and never calls surfaceCreated. Here, as on a device, the holder tells
 * its callbacks that the surface exists once the view is attached and laid out, and hands out a
 * Canvas over a Bitmap the size of the view.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

	@RealObject private SurfaceView view;
	private final Surface surface = new Surface();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return surface;
	}

	/** The last frame posted, or null before the surface exists. */
	public Bitmap getFrame() {
		return surface.frame;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		final ViewTreeObserver observer = view.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (surface.frame != null || view.getWidth() == 0 || view.getHeight() == 0) return;
				observer.removeOnGlobalLayoutListener(this);
				surface.frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
					callback.surfaceCreated(surface);
				}
			}
		});
	}

	private static class Surface extends FakeSurfaceHolder {
		private Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			return frame == null ? null : new Canvas(frame);
		}
	}
}
