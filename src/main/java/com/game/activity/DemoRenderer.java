/*
 * Runs the game's rendering by forwarding GLSurfaceView callbacks to GL1Lib. When the surface is
 * created it fixes a landscape window size, uploads 33 asset textures and 51 raw fruit and heart
 * images, initializes GL state, and passes the best scores stored by History to GL1Lib before
 * marking the game runnable. Each frame calls nativeRender and decodes its result: the low nibble
 * asks for a sound or starts a five-tick countdown, and the high nibble asks to save best scores,
 * refresh history or switch game mode. mLoadingObjectFlag is the state shared between callbacks
 * that orders the first frames and the countdown.
 */
package com.game.activity;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.game.lib.GL1Lib;
import com.game.lib.History;
import com.game.lib.Log;
import com.game.lib.ResourceDecoder;
import com.melsarix.studio.kaka.valentine.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls these methods on its render thread; the window size, the music switch and
 * the sound player come from static fields of DemoGLSurfaceView and FruitNinjiaGL1Activity.
 */
class DemoRenderer implements GLSurfaceView.Renderer {

	private static final int PLAYBOARD = 0;
	private static final int BTN_START = 1;
	private static final int BTN_QUIT = 2;
	private static final int BTN_PLAY = 3;
	private static final int BTN_LEADERBOARD = 4;
	private static final int BTN_REPLAY = 5;
	private static final int BTN_CONTINUEGAME = 6;
	private static final int BTN_STOPGAME = 7;
	private static final int BTN_OPENMUSIC = 8;
	private static final int BTN_STOPMUSIC = 9;

	/**
	 * These two follow the three-parts-per-fruit numbering below: 3 and 6 are multiples of 3, so
	 * LoadFruit gives them part 0.
	 */
	private static final int CANTALOUPE0 = 3;
	private static final int CARAMBOLA0 = 6;

	// fruit image indexes, three parts per fruit
	private static final int BANANA0 = 0;
	private static final int BANANA1 = 1;
	private static final int BANANA2 = 2;
	private static final int CANTALOUPE1 = 4;
	private static final int CANTALOUPE2 = 5;
	private static final int CARAMBOLA1 = 7;
	private static final int CARAMBOLA2 = 8;
	private static final int COCONUT0 = 9;
	private static final int COCONUT1 = 10;
	private static final int COCONUT2 = 11;
	private static final int LEMON0 = 12;
	private static final int LEMON1 = 13;
	private static final int LEMON2 = 14;
	private static final int MANGOSTEEN0 = 15;
	private static final int MANGOSTEEN1 = 16;
	private static final int MANGOSTEEN2 = 17;
	private static final int ORANGE0 = 18;
	private static final int ORANGE1 = 19;
	private static final int ORANGE2 = 20;
	private static final int PAPAYA0 = 21;
	private static final int PAPAYA1 = 22;
	private static final int PAPAYA2 = 23;
	private static final int PEACH0 = 24;
	private static final int PEACH1 = 25;
	private static final int PEACH2 = 26;
	private static final int PIANEAPPLE0 = 27;
	private static final int PIANEAPPLE1 = 28;
	private static final int PIANEAPPLE2 = 29;
	private static final int TOMATO0 = 30;
	private static final int TOMATO1 = 31;
	private static final int TOMATO2 = 32;
	private static final int WATERMELON0 = 33;
	private static final int WATERMELON1 = 34;
	private static final int WATERMELON2 = 35;
	private static final int JUICE = 33;

	private static final int MAINBOARD_BTN_CLOSE1 = 36;
	private static final int MAINBOARD_BTN_CLOSE2 = 37;
	/**
	 * One past the last heart index (50), so the loop in LoadResources visits every fruit and
	 * heart image from 0 to 50.
	 */
	private static final int FRUIT_NUM = 51;

	// information board image index
	private static final int PLAYBOARD_C_LEVEL1 = 23;
	private static final int PLAYBOARD_C_LEVEL2 = 24;
	private static final int PLAYBOARD_C_LEVEL3 = 25;
	private static final int PLAYBOARD_C_LEVEL4 = 26;

	private static final int PLAYBOARD_C_PAUSE = 27;
	private static final int PLAYBOARD_C_TIMEUP = 28;
	private static final int PLAYBOARD_C_GAMEOVER = 29;
	private static final int PLAYBOARD_C_COMBO = 31;
	private static final int PLAYBOARD_C_COMBO10 = 30;
	private static final int PLAYBOARD_C_COMBONUM = 32;

	// mainboard image index
	private static final int MAINBOARD_TITLE = 16;
	private static final int MAINBOARD_LOGO = 17;

	// scoreboard image index
	private static final int SCOREBOARD_SPRITE_LEVEL1 = 18;
	private static final int SCOREBOARD_SPRITE_LEVEL2 = 19;
	private static final int SCOREBOARD_SPRITE_LEVEL3 = 20;
	private static final int SCOREBOARD_SPRITE_LEVEL4 = 21;
	private static final int SCOREBOARD_C_SCORE = 22;

	// icon image index
	private static final int SPRITE_WATERMELON = 11;
	private static final int SPRITE_ORANGE = 12;
	private static final int SPRITE_COMMONNUMBER = 13;
	private static final int SPRITE_BESTNUMBER = 14;
	private static final int ICON_SCORE = 10;
	private static final int ICON_DARTS1 = 34;
	private static final int ICON_DARTS2 = 35;
	private static final int FRUIT1 = 15;
	private static final int FRUIT2 = JUICE + 5;

	/**
	 * Three sets of five heart images at indexes 36 to 50; all three sets decode the same heart0
	 * to heart4 resources.
	 */
	private static final int BOMB0_0 = 36;
	private static final int BOMB0_1 = 37;
	private static final int BOMB0_2 = 38;
	private static final int BOMB0_3 = 39;
	private static final int BOMB0_4 = 40;
	private static final int BOMB1_0 = 41;
	private static final int BOMB1_1 = 42;
	private static final int BOMB1_2 = 43;
	private static final int BOMB1_3 = 44;
	private static final int BOMB1_4 = 45;
	private static final int BOMB2_0 = 46;
	private static final int BOMB2_1 = 47;
	private static final int BOMB2_2 = 48;
	private static final int BOMB2_3 = 49;
	private static final int BOMB2_4 = 50;

	private static final int PIC_NUM = 40;

	/**
	 * nativeRender runs only while this is false; because it is static, every renderer instance
	 * shares it.
	 */
	private static boolean sResizeFlag = false;

	private final Context mContext;
	/**
	 * Time of the last countdown tick in milliseconds; it starts at 0, so the first tick fires on
	 * the first frame in state 4.
	 */
	private long lastTickTime;
	/**
	 * Counts countdown ticks and is reset to 0 after the fifth, so the next countdown starts again
	 * from zero.
	 */
	private int elapsedSeconds;
	private String TAG = "DEVTAG";
	private int mBestTimeModeScore;
	private int mBestClassicModeScore;
	/**
	 * Frame state: 0 before the first frame, 1 after it, 2 makes one frame skip rendering, 3 is
	 * normal play, 4 is the tick countdown and 5 follows it; any non-zero value stops
	 * onSurfaceCreated from reading the window size again.
	 */
	private int mLoadingObjectFlag;
	private int mWindowWidth;
	private int mWindowHeight;

	public DemoRenderer(Context aContext) {
		mContext = aContext;
	}

	/**
	 * Uploads a decoded asset under texture id resId; when decoding yields null nothing is
	 * uploaded and false is returned.
	 */
	private boolean LoadTexture(int resId, String fileName) {
		boolean bRet = false;
		ResourceDecoder.RawInfo riInfo = ResourceDecoder.decodeAssets(mContext,
				fileName);
		if (null != riInfo) {
			GL1Lib.nativeLoadTextureStream(riInfo.data, riInfo.length, resId);
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Decodes the raw image for index, works out which part of its fruit or heart set it is, and
	 * hands both to GL1Lib with three level values.
	 */
	private boolean LoadFruit(int index) {
		int LevelLo = 0;
		int LevelMid = 0;
		int LevelHi = 0;
		ResourceDecoder.RawInfo riInfo = null;
		int part = 0;
		// Each case picks the raw resource and level values; the levels are narrowed to byte
		// later, so values above 127 wrap, for example 250 becomes -6.
		switch (index) {
		case BOMB0_0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart0);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB0_1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart1);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB0_2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart2);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB0_3:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart3);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB0_4:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart4);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB1_0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart0);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB1_1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart1);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB1_2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart2);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB1_3:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart3);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB1_4:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart4);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB2_0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart0);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB2_1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart1);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB2_2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart2);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB2_3:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart3);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case BOMB2_4:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.heart4);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;

		// Banana cases set no levels, so all three stay 0.
		case BANANA0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.banana0);
			break;
		case BANANA1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.banana1);
			break;
		case BANANA2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.banana2);
			break;
		case CANTALOUPE0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.cantaloupe0);
			LevelLo = 241;
			LevelMid = 193;
			LevelHi = 170;
			break;
		case CANTALOUPE1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.cantaloupe1);
			LevelLo = 241;
			LevelMid = 193;
			LevelHi = 170;
			break;
		case CANTALOUPE2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.cantaloupe2);
			LevelLo = 241;
			LevelMid = 193;
			LevelHi = 170;
			break;
		case CARAMBOLA0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.carambola0);
			LevelLo = 68;
			LevelMid = 190;
			LevelHi = 48;
			break;
		case CARAMBOLA1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.carambola1);
			LevelLo = 68;
			LevelMid = 190;
			LevelHi = 48;
			break;
		case CARAMBOLA2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.carambola2);
			LevelLo = 68;
			LevelMid = 190;
			LevelHi = 48;
			break;
		case COCONUT0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.coconut0);
			LevelLo = 230;
			LevelMid = 230;
			LevelHi = 230;
			break;
		case COCONUT1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.coconut1);
			LevelLo = 230;
			LevelMid = 230;
			LevelHi = 230;
			break;
		case COCONUT2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.coconut2);
			LevelLo = 230;
			LevelMid = 230;
			LevelHi = 230;
			break;
		case LEMON0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.lemon0);
			LevelLo = 174;
			LevelMid = 255;
			LevelHi = 0;
			break;
		case LEMON1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.lemon1);
			LevelLo = 174;
			LevelMid = 255;
			LevelHi = 0;
			break;
		case LEMON2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.lemon2);
			LevelLo = 174;
			LevelMid = 255;
			LevelHi = 0;
			break;
		case MANGOSTEEN0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.mangosteen0);
			LevelLo = 227;
			LevelMid = 41;
			LevelHi = 255;
			break;
		case MANGOSTEEN1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.mangosteen1);
			LevelLo = 227;
			LevelMid = 41;
			LevelHi = 255;
			break;
		case MANGOSTEEN2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.mangosteen2);
			LevelLo = 227;
			LevelMid = 41;
			LevelHi = 255;
			break;
		case ORANGE0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.orange0);
			LevelLo = 252;
			LevelMid = 36;
			LevelHi = 0;
			break;
		case ORANGE1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.orange1);
			LevelLo = 252;
			LevelMid = 36;
			LevelHi = 0;
			break;
		case ORANGE2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.orange2);
			LevelLo = 252;
			LevelMid = 36;
			LevelHi = 0;
			break;
		case PAPAYA0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.papaya0);
			LevelLo = 255;
			LevelMid = 136;
			LevelHi = 48;
			break;
		case PAPAYA1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.papaya1);
			LevelLo = 255;
			LevelMid = 136;
			LevelHi = 48;
			break;
		case PAPAYA2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.papaya2);
			LevelLo = 255;
			LevelMid = 136;
			LevelHi = 48;
			break;
		case PEACH0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.peach0);
			LevelLo = 255;
			LevelMid = 239;
			LevelHi = 61;
			break;
		case PEACH1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.peach1);
			LevelLo = 255;
			LevelMid = 239;
			LevelHi = 61;
			break;
		case PEACH2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.peach2);
			LevelLo = 255;
			LevelMid = 239;
			LevelHi = 61;
			break;
		case PIANEAPPLE0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.pineapple0);
			LevelLo = 255;
			LevelMid = 246;
			LevelHi = 14;
			break;
		case PIANEAPPLE1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.pineapple1);
			LevelLo = 255;
			LevelMid = 246;
			LevelHi = 14;
			break;
		case PIANEAPPLE2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.pineapple2);
			LevelLo = 255;
			LevelMid = 246;
			LevelHi = 14;
			break;
		case TOMATO0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.tomato0);
			LevelLo = 255;
			LevelMid = 0;
			LevelHi = 0;
			break;
		case TOMATO1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.tomato1);
			LevelLo = 255;
			LevelMid = 0;
			LevelHi = 0;
			break;
		case TOMATO2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.tomato2);
			LevelLo = 255;
			LevelMid = 0;
			LevelHi = 0;
			break;
		case WATERMELON0:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.watermelon0);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case WATERMELON1:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.watermelon1);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;
		case WATERMELON2:
			riInfo = ResourceDecoder.decodeRaw(mContext, R.raw.watermelon2);
			LevelLo = 250;
			LevelMid = 11;
			LevelHi = 11;
			break;

		// An index with no case leaves riInfo null, so nothing is loaded for it, although true is
		// still returned.
		default:
			break;
		}

		// fruits have 3 parts each, the heart images 5 parts each
		if (index < MAINBOARD_BTN_CLOSE1) {
			// Below index 36 each fruit has three parts, for example ORANGE2 = 20 gives 20 % 3 =
			// 2; from 36 up each heart set has five parts, for example BOMB1_2 = 43 gives (43 -
			// 36) % 5 = 2.
			part = index % 3;
		} else
			part = (index - MAINBOARD_BTN_CLOSE1) % 5;
		// A failed decode skips the native call without reporting it to the caller.
		if (null != riInfo) {
			GL1Lib.nativeLoadFruit(riInfo.data, index, part,
					(byte) LevelLo, (byte) LevelMid, (byte) LevelHi);
		}
		// Returns true whether or not anything was loaded, so callers cannot tell that a load
		// failed.
		return true;
	}

	/**
	 * Reloads every texture and fruit image; onSurfaceCreated calls it each time, because a new GL
	 * context loses the textures uploaded to the old one.
	 */
	private void LoadResources() {
		Log.i(TAG, "Enter LoadResources!");
		// A texture's id is its position in this array, so the 33 files get ids 0 to 32, and
		// inserting or reordering names renumbers every later texture.
		String[] fileName = { "all00_background.png", "all01_fruit.png",
				"all02_fruit.png", "all03_juice.png", "all04_gift.png",
				"all05_boy.png", "all06_girl.png", "all07_heart.png",
				"all08_number.png", "all10_play_music.png",
				"all11_stop_music.png", "all12_pause.png",
				"all13_continue.png", "all14_quit.png", "main00_title.png",
				"main01_valentine.png", "main02_play.png", "main03_exit.png",
				"main04_dormerex.png", "play00_box.png",
				"play01_score_board.png", "play02_pause.png",
				"play03_game_over.png", "play04_combo10.png",
				"play05_combo.png", "play06_collected_heart.png",
				"play07_number.png", "play08_heart_alive.png",
				"play09_heart_dead.png", "play10_error.png",
				"score00_letter.png", "score01_feather.png",
				"score02_replay.png" };

		// The boolean from LoadTexture is ignored, so a file that fails to decode leaves its id
		// empty and loading goes on.
		for (int i = 0; i < fileName.length; i++) {
			LoadTexture(i, fileName[i]);
		}

		// Fruit and heart images use their own index space, 0 to 50, separate from the texture ids
		// above.
		for (int i = 0; i < FRUIT_NUM; i++) {
			LoadFruit(i);
		}
		Log.i(TAG, "Leave LoadResources!");
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The size is captured only on the first creation; when the surface is created again, the
		// landscape size stored the first time is kept.
		if (mLoadingObjectFlag == 0) {
			mWindowWidth = DemoGLSurfaceView.mwidth;
			mWindowHeight = DemoGLSurfaceView.mheight;
			// swap so that the width is the longer side
			if (mWindowHeight > mWindowWidth) {
				// XOR swap without a temporary: 480 by 800 becomes 800 by 480, so the width is
				// always the larger side.
				mWindowWidth = mWindowWidth ^ mWindowHeight;
				mWindowHeight = mWindowWidth ^ mWindowHeight;
				mWindowWidth = mWindowWidth ^ mWindowHeight;
			}
		}
		// Resources are loaded before nativeInitGLEnvironment and nativeInitGLObjects run.
		LoadResources();

		GL1Lib.nativeInitGLEnvironment(mWindowWidth, mWindowHeight); // GL init
		// Best scores for the time, classic and smash modes are read from History and pushed into
		// GL1Lib before play starts; the first two are also cached in fields.
		mBestTimeModeScore = History.getTimeModeScore(mContext);
		GL1Lib.nativeSetTimeModeBestScore(mBestTimeModeScore);
		mBestClassicModeScore = History.getClassicModeScore(mContext);
		GL1Lib.nativeSetClassicModeBestScore(mBestClassicModeScore);
		GL1Lib.nativeSetSmashModeBestScore(History.getSmashModeScore(mContext));
		// nativeGetRun, nativeInitGLObjects and nativeSetRun are called in this order, so the run
		// flag is set only after the GL objects exist.
		GL1Lib.nativeGetRun();
		GL1Lib.nativeInitGLObjects();
		// indicate the game can run now.
		GL1Lib.nativeSetRun();

		Log.i(TAG, "GL1View onSurfaceCreated," + "mLoadingObjectFlag="
				+ mLoadingObjectFlag + "width=" + mWindowWidth + "height="
				+ mWindowHeight);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Passes the stored landscape size, not the w and h given to this callback.
		GL1Lib.nativeResize(mWindowWidth, mWindowHeight);
		Log.i(TAG, "GL1View onSurfaceChanged...");
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// State 1 means exactly one frame has been drawn; the second frame moves to state 2 and
		// returns without rendering.
		if (mLoadingObjectFlag == 1) {
			mLoadingObjectFlag = 2;
			return;
		}
		// The very first frame moves from 0 to 1 and still renders below.
		if (mLoadingObjectFlag == 0) {
			mLoadingObjectFlag = 1;
		}

		// The result packs two fields: for example, 0x12 has low nibble 2, which starts the
		// countdown, and high nibble 0x10, which saves the scores.
		if (!sResizeFlag) {
			int gameResult = GL1Lib.nativeRender();
			if ((gameResult & 0xF) == 1) {

				// The sound plays only while playMusicFlag is non-zero.
				if (FruitNinjiaGL1Activity.playMusicFlag != 0)
					FruitNinjiaGL1Activity.mSound.play(5, 0, 5);
			}
			if ((gameResult & 0xF) == 2) {
				// State 4 starts the tick countdown handled at the end of this method.
				mLoadingObjectFlag = 4;
			}

			// save highest score here
			if ((gameResult & 0xF0) == 0x10) {
				// Fetches all three best scores from GL1Lib and writes each one through History;
				// the time and classic scores also update the cached fields.
				mBestTimeModeScore = GL1Lib.nativeGetTimeModeBestScore();
				History.writeTimeModeScore(mContext, mBestTimeModeScore);
				mBestClassicModeScore = GL1Lib.nativeGetClassicModeBestScore();
				History.writeClassicModeScore(mContext, mBestClassicModeScore);
				History.writeSmashModeScore(mContext,
						GL1Lib.nativeGetSmashModeBestScore());
			}
			// Sets the activity's static mShowHistoryFlag; this renderer never clears it.
			if ((gameResult & 0xF0) == 0x20) {
				// means need to refresh data
				FruitNinjiaGL1Activity.mShowHistoryFlag = 1;
			}
			if ((gameResult & 0xF0) == 0x30) {
				// Switches GL1Lib to game mode 8 only when History's leader flag equals 1.
				if (History.getLeaderflag(mContext) == 1) {
					GL1Lib.nativeSetGameMode(8);
				}
			}

		}
		// The third frame, the first one after the skipped frame, moves state 2 to 3 after
		// rendering.
		if (mLoadingObjectFlag == 2) {
			mLoadingObjectFlag = 3;
		}
		// play a tick sound once per second, five times
		if (mLoadingObjectFlag == 4) {
			// Checked on every frame while in state 4, even when rendering is turned off by
			// sResizeFlag.
			long currentTickTime = System.currentTimeMillis();
			// Math.abs means a wall clock set backwards still yields a positive gap, so the ticks
			// keep going.
			long elapsedMilliseconds = Math.abs(currentTickTime - lastTickTime);
			// At most one tick per frame: the first tick comes at once and the rest come at least
			// 1000 ms apart, so five ticks span about four seconds or more.
			if (elapsedMilliseconds >= 1000) {
				if (FruitNinjiaGL1Activity.playMusicFlag != 0)
					FruitNinjiaGL1Activity.mSound.play(6, 0, 5);
				lastTickTime = currentTickTime;
				elapsedSeconds++;
			}
			// After the fifth tick the state moves to 5 and the countdown stops.
			if (elapsedSeconds == 5) {
				elapsedSeconds = 0;
				mLoadingObjectFlag = 5;
			}
		}
	}
}
