// Stand-in for the game's native engine (libNinJiaGL1Free behind com.game.lib.GL1Lib): plain state, and the host's answers to touches, Back and frames.
package host;

import com.game.lib.GL1Lib;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GL1Lib.class)
public class ShadowGL1Lib {
	/** Answers the host set for the next calls of the natives that report touches, Back and frames. */
	private static final Map<String, Queue<Integer>> NEXT = new ConcurrentHashMap<>();
	/** State by the name of the native that reads it: game and action mode, best scores, music flag, run flag, frames. */
	public static final Map<String, Integer> STATE = new ConcurrentHashMap<>();
	/** Textures received (byte length by texture id) and fruit images received (part by index). */
	public static final Map<Integer, Integer> TEXTURES = new ConcurrentHashMap<>(), FRUITS = new ConcurrentHashMap<>();
	public static volatile String size, resized, touch;

	@Resetter
	public static void reset() {
		NEXT.clear();
		STATE.clear();
		TEXTURES.clear();
		FRUITS.clear();
		size = resized = touch = null;
	}

	/** The host's "engine <native> <value>": the next answer of a touch, Back or frame native, else the state that native reads. */
	public static void set(String method, int value) {
		if (method.matches("nativeTouchUp|nativeTouchScroll|nativeTellPlayerBack|nativeRender")) {
			NEXT.computeIfAbsent(method, k -> new ConcurrentLinkedQueue<>()).add(value);
		} else {
			STATE.put(method, value);
		}
	}

	private static int next(String method, int neutral) {
		Queue<Integer> q = NEXT.get(method);
		Integer v = q == null ? null : q.poll();
		return v == null ? neutral : v;
	}

	private static int get(String method, int initial) {
		return STATE.getOrDefault(method, initial);
	}

	public static String describe() {
		return "engine " + STATE + " textures=" + TEXTURES.size() + " fruits=" + FRUITS.size()
				+ " size=" + size + " resized=" + resized + " touch=" + touch;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int nativeGetRun() {
		return get("nativeGetRun", 0);
	}

	@Implementation
	protected static void nativeSetRun() {
		STATE.put("nativeGetRun", 1);
	}

	@Implementation
	protected static void nativeDone() {
		STATE.put("nativeGetRun", 0);
	}

	@Implementation
	protected static int nativeLoadTextureStream(byte[] data, int length, int texId) {
		TEXTURES.put(texId, length);
		return texId;
	}

	@Implementation
	protected static void nativeLoadFruit(byte[] data, int index, int part, byte lo, byte mid, byte hi) {
		FRUITS.put(index, part);
	}

	@Implementation
	protected static int nativeInitGLEnvironment(int width, int height) {
		size = width + "x" + height;
		return 0;
	}

	@Implementation
	protected static void nativeResize(int width, int height) {
		resized = width + "x" + height;
	}

	@Implementation
	protected static int nativeRender() {
		STATE.merge("frames", 1, Integer::sum);
		return next("nativeRender", 0);
	}

	@Implementation
	protected static void nativeTouchDown(int id, float x, float y) {
		touch = "down " + x + "," + y;
	}

	@Implementation
	protected static int nativeTouchScroll(int id, float oldX, float oldY, float x, float y) {
		touch = "scroll " + oldX + "," + oldY + "->" + x + "," + y;
		return next("nativeTouchScroll", 0);
	}

	@Implementation
	protected static int nativeTouchUp(int id, float x, float y) {
		touch = "up " + x + "," + y;
		return next("nativeTouchUp", -253);
	}

	@Implementation
	protected static int nativeTellPlayerBack() {
		return next("nativeTellPlayerBack", 0);
	}

	@Implementation
	protected static int nativeGetGameMode() {
		return get("nativeGetGameMode", 1);
	}

	@Implementation
	protected static int nativeSetGameMode(int mode) {
		STATE.put("nativeGetGameMode", mode);
		return 0;
	}

	@Implementation
	protected static int nativeGetActionMode() {
		return get("nativeGetActionMode", 0);
	}

	@Implementation
	protected static void nativeSetMusicFlag(int music) {
		STATE.put("naiveGetMusicFlag", music);
	}

	@Implementation
	protected static int nativeGetClassicModeBestScore() {
		return get("nativeGetClassicModeBestScore", 0);
	}

	@Implementation
	protected static int nativeSetClassicModeBestScore(int score) {
		STATE.put("nativeGetClassicModeBestScore", score);
		return 0;
	}

	@Implementation
	protected static int nativeGetTimeModeBestScore() {
		return get("nativeGetTimeModeBestScore", 0);
	}

	@Implementation
	protected static int nativeSetTimeModeBestScore(int score) {
		STATE.put("nativeGetTimeModeBestScore", score);
		return 0;
	}

	@Implementation
	protected static int nativeGetSmashModeBestScore() {
		return get("nativeGetSmashModeBestScore", 0);
	}

	@Implementation
	protected static int nativeSetSmashModeBestScore(int score) {
		STATE.put("nativeGetSmashModeBestScore", score);
		return 0;
	}
}
