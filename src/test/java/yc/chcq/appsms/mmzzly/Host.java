package yc.chcq.appsms.mmzzly;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.sound.MusicManager;

/** The host's part of a run: registers the sounds, starts CHCQAPP, advances frames and touches its view. */
public final class Host {
	public static CHCQAPP app;

	public static CHCQAPP start() {
		try {
			// Every raw resource gets a media info, because the media shadow cannot prepare a
			// track without one.
			for (Field f : R.raw.class.getFields()) {
				// The longest duration there is (24 days of game time): a looping track never reaches its
				// end in a run, where each end would leave the media shadow's pending messages doubled.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
						Uri.parse("android.resource://yc.chcq.appsms.mmzzly/" + f.getInt(null))),
						new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// setup runs create, start and resume, so the frame loop is already posted.
		app = Robolectric.buildActivity(CHCQAPP.class).setup().get();
		// One frame so the game has drawn once before the test acts.
		frames(1);
		return app;
	}

	/** Whether the game's effect player has played the sound R.raw `id`. */
	public static boolean played(int id) {
		try {
			// pool is private, so it is reached by field name; renaming it in EffectPlayer breaks
			// this.
			Field f = MusicManager.effectPlayer.getClass().getDeclaredField("pool");
			f.setAccessible(true);
			return Shadows.shadowOf((SoundPool) f.get(MusicManager.effectPlayer)).wasResourcePlayed(id);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs n frames of the game loop. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Advances the clock 50 ms and runs whatever falls due, including the frames CHCQAPP
			// posted.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	private static void touch(int action, int x, int y) {
		View v = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		// Same letterbox as ScreenView.fit, applied forwards: game (x, y) to view pixels.
		float s = Math.min(v.getWidth() / 640f, v.getHeight() / 384f);
		float ox = (v.getWidth() - 640 * s) / 2, oy = (v.getHeight() - 384 * s) / 2;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, ox + x * s, oy + y * s, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// A frame after each event lets the game take it in before the next.
		frames(1);
	}

	public static void press(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public static void drag(int x, int y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public static void release(int x, int y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Presses and releases at (x, y) in the game's 640x384 coordinates, then runs a frame. */
	public static void tap(int x, int y) {
		press(x, y);
		release(x, y);
		// A further frame on top of the one each touch already runs.
		frames(1);
	}
}
