/*
 * Stand-in for a device's media decoder, active in every run in the host (Robolectric), named in
 * src/test/resources/robolectric.properties. The host decodes no media, so MediaPlayer.create
 * returns null there; here every source that the app creates a player for is answered as a clip of
 * an hour, so that the player is made, prepared and plays as on a device. (The host's player
 * schedules each loop's end twice, so a short looping clip would flood the looper.)
 */
package host;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

	/** Every clip lasts this long, in ms. */
	private static final int CLIP = 60 * 60 * 1000;

	@Implementation
	protected static MediaPlayer create(Context context, int resid) {
		setMediaInfoProvider(source -> new MediaInfo(CLIP, 0));
		return ShadowMediaPlayer.create(context, resid);
	}
}
