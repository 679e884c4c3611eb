// Stand-in for the device's sound mixer: Robolectric's SoundPool, also listing each sound played by its resource name for the host.
package host;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowHostSoundPool extends ShadowSoundPool {
	public static final List<String> PLAYED = new CopyOnWriteArrayList<>();
	private final SparseArray<String> names = new SparseArray<>();

	@Resetter
	public static void reset() {
		PLAYED.clear();
	}

	@Implementation
	@Override
	protected int load(Context context, int resId, int priority) {
		int id = super.load(context, resId, priority);
		names.put(id, context.getResources().getResourceEntryName(resId));
		return id;
	}

	@Implementation(minSdk = 34)
	@Override
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
		// Unlike Android's SoundPool, each play also logs its resource entry name to the shared
		// PLAYED; unloaded ids log null.
		PLAYED.add(names.get(soundId));
		return super._play(soundId, left, right, priority, loop, rate, playerIId);
	}
}
