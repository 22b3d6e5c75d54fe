/*
 * Stand-in for a device's compositor, active in every run in the host (Robolectric), named in
 * src/test/resources/robolectric.properties. The host gives a SurfaceView a holder whose
 * lockCanvas returns null and never calls surfaceCreated. Here, as on a device, the holder tells
 * its callbacks that the surface exists once the view is attached and laid out, and hands out a
 * Canvas over a Bitmap the size of the view. When the view's activity stops, the surface is taken
 * (surfaceDestroyed, and lockCanvas returns null); when it starts again, a new one is given
 * (surfaceCreated). The host does not report the window's visibility on stop, so this follows the
 * application's activity lifecycle callbacks.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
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

	/** The last frame posted, or null while there is no surface. */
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
				create();
			}
		});
		((Application) view.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new Lifecycle());
	}

	private void create() {
		surface.frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
			callback.surfaceCreated(surface);
		}
	}

	private class Lifecycle implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			if (activity == view.getContext() && surface.frame == null && view.getWidth() > 0) create();
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (activity != view.getContext() || surface.frame == null) return;
			surface.frame = null;
			for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
				callback.surfaceDestroyed(surface);
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (activity == view.getContext()) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle state) {}

		@Override
		public void onActivityResumed(Activity activity) {}

		@Override
		public void onActivityPaused(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
	}

	private static class Surface extends FakeSurfaceHolder {
		private Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			return frame == null ? null : new Canvas(frame);
		}
	}
}
