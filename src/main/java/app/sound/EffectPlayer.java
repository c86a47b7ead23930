package app.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.yc.framework.core.YiCaiGameActivity;

/**
 * Short sound effects through one SoundPool; each is loaded into a slot (a SoundIds value) and
 * played by slot, fire-and-forget.
 */
public final class EffectPlayer {
	/**
	 * At most six effects sound at once.
	 */
	private final SoundPool pool = new SoundPool.Builder().setMaxStreams(6).setAudioAttributes(
			new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
	// slot -> SoundPool sample id
	private final SparseIntArray samples = new SparseIntArray();
	private boolean enabled = true;

	public void loadSound(int rawResId, int slotId) {
		// SoundPool loads in the background, so a play before loading ends may be silent; loading
		// into a used slot replaces its sample.
		samples.put(slotId, pool.load(YiCaiGameActivity.instance, rawResId, 1));
	}

	/** Does nothing while disabled or when the slot holds no sound. */
	public void play(int slotId) {
		int sample = samples.get(slotId);
		// 0 is what get returns for a slot never loaded.
		if (enabled && sample != 0) {
			pool.play(sample, 1f, 1f, 1, 0, 1f);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
