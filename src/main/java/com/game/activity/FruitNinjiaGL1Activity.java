/*
 * Runs a native OpenGL game inside an Android activity and turns the game's return codes into
 * sounds, saved settings and screen actions. Touches on the GL view go to native touch handlers.
 * Each call returns a code that picks a sound effect and may open the leaderboard, the exit
 * dialog, a store page or a background write of the leaderboard flag. After each touch the native
 * game mode decides whether the ad container is shown. Lifecycle methods load the native library
 * and sounds on create, pause and resume the GL view, and on destroy save the best score and music
 * setting before shutting the native side down.
 */
package com.game.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solrelix.ads.util.ServicesHelper;
import com.solrelix.ads.view.AdsView;
import com.game.lib.GL1Lib;
import com.game.lib.History;
import com.game.lib.Log;
import com.game.lib.Sound;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.sdk.game.WelcomeActivity;
import com.melsarix.studio.kaka.valentine.R;

import java.lang.reflect.Method;

public class FruitNinjiaGL1Activity extends Activity {
	
	private final String TAG = "JIANGJIAN";
	private GLSurfaceView mGLView;
	private AdsView mAdsView;
	private FrameLayout mLayout;
	private Intent mIntent;
	private Context mContext;
	/**
	 * Last touch point for each pointer slot, used as the start of the next scroll segment; the
	 * listener only ever reads and writes slot 0.
	 */
	private float [] x0 = new float [5];
	private float [] y0 = new float [5];
	/**
	 * Value the WriteLeaderShow thread saves; it is set just before each thread is started.
	 */
	private int mShowLeaderFlag;
	private WriteLeaderShow wls;
	
	/**
	 * Static fields are shared with any other code in the process that reads them, not tied to one
	 * activity instance.
	 */
	public static  int mShowHistoryFlag;
	public static Sound mSound;
	public static int playMusicFlag;
	/**
	 * Last game mode seen by the touch listener; the ad container is only changed when the native
	 * mode differs from this.
	 */
	private int mGameMode = 1;
	
	public static final int ACTION_MASK             = 0x000000ff;
	
	public static final int ACTION_POINTER_DOWN     = 0x00000005;
	
	public static final int ACTION_POINTER_ID_SHIFT = 8;

    public static final int ACTION_POINTER_UP       = 0x00000006;
    
    public static final int ACTION_POINTER_ID_MASK  = 0x0000ff00;
    
    private static Method mGetXMethod;
    private static Method mGetYMethod;
    private static Method mGetPointerCountMethod;
    
    static {
        try {
            Class<MotionEvent> c = MotionEvent.class;
            mGetXMethod = c.getDeclaredMethod("getX", new Class[] { int.class });
            mGetXMethod.setAccessible(true);
            mGetYMethod = c.getDeclaredMethod("getY", new Class[] { int.class });
            mGetYMethod.setAccessible(true);
            mGetPointerCountMethod = c.getDeclaredMethod("getPointerCount");
            mGetPointerCountMethod.setAccessible(true);
        } catch (Exception nsme) {
            // nothing
        }
    }
    
    /**
     * Returns 1 when the reflective method is missing or the call throws, so callers always get at
     * least one pointer.
     */
    public static int getPointerCount(MotionEvent event) {
        try {
            if (mGetPointerCountMethod != null) {
                return (Integer) mGetPointerCountMethod.invoke(event);
            }
        } catch (Exception e) {     
            // nothing
        }
        return 1;
    }
    
    /**
     * Falls back to the primary pointer's X when the indexed accessor is unavailable, whatever
     * pointerIndex is.
     */
    public static float getX(MotionEvent event, int pointerIndex) {
        try {
            if (mGetXMethod != null) {
                return (Float) mGetXMethod.invoke(event, new Object[] { pointerIndex });
            }
        } catch (Exception e) {     
            // nothing
        }
        return event.getX();
    }
    
    public static float getY(MotionEvent event, int pointerIndex) {
        try {
            if (mGetYMethod != null) {
                return (Float) mGetYMethod.invoke(event, new Object[] { pointerIndex });
            }
        } catch (Exception e) {     
            // nothing
        }
        return event.getY();
    }
	
	/**
	 * Strips the pointer index bits, e.g. action 0x0105 gives 5 (ACTION_POINTER_DOWN).
	 */
	public final int getActionMasked(MotionEvent ev) {
        return ev.getAction() & ACTION_MASK;
    }

    /**
     * Extracts the pointer index from bits 8 to 15, e.g. action 0x0105 gives 1.
     */
    public final int getActionIndex(MotionEvent ev) {
        return (ev.getAction() & ACTION_POINTER_ID_MASK) >> ACTION_POINTER_ID_SHIFT;
    }	

	private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
        public boolean onTouch(View v, MotionEvent event) {
			int  index = 0;
			int  count = 1;
			int flag;
			// The switch uses the raw action, so pointer-down and pointer-up actions that carry
			// index bits match no case and only reach the game-mode check.
			int action = event.getAction();
			
			switch(action) {
			case MotionEvent.ACTION_UP:
				Log.i(TAG, "ACTION_UP,index=" + index + ",count=" + count);
				x0[index] = event.getX();
				y0[index] = event.getY();
				// The low nibble of the result is the new music setting and picks an effect, and
				// the high nibble picks a screen action. For example 0x34 stores 4, plays sound 3,
				// and starts a leaderboard write with flag 0. The sentinel -253 is 0xFFFFFF03,
				// which leaves the setting unchanged and matches no sound or action.
				flag = GL1Lib.nativeTouchUp(index, x0[index], y0[index]);
				if (flag != -253) {
					FruitNinjiaGL1Activity.playMusicFlag = flag & 0xf;
					History.writePlayMusic(FruitNinjiaGL1Activity.this, FruitNinjiaGL1Activity.playMusicFlag);
					Log.i(TAG, "playMusicFlag=" + FruitNinjiaGL1Activity.playMusicFlag + "," + (flag & 0xf0));
				}
				
				// Unlike the scroll sounds, these effects play even when the music setting is 0.
				if ((flag & 0xf) == 4) {
					FruitNinjiaGL1Activity.mSound.play(3, 0, 5);					
				} else if((flag & 0xf) == 5) {
					FruitNinjiaGL1Activity.mSound.play(3, 0, 5);
				} else if ((flag & 0xf) == 6) {
					FruitNinjiaGL1Activity.mSound.play(7, 0, 10);					
				} else if ((flag & 0xf) == 7) {
					FruitNinjiaGL1Activity.mSound.play(8, 0, 10);					
				} else if ((flag & 0xf) == 8) {
					FruitNinjiaGL1Activity.mSound.play(9, 0, 10);					
				}
				
				if ((flag & 0xf0) == 1 << 4) { //16
					if (FruitNinjiaGL1Activity.playMusicFlag != 0)
						FruitNinjiaGL1Activity.mSound.play(3, 0, 5);
					showLeaderBoard();
				} else if ((flag & 0xf0) == 1 << 5) { //32
					Log.i(TAG, "answer the question!");
					exitApp();  
				} else if ((flag & 0xf0) == 3 << 4) {   //48
					// Each save runs on its own new thread so the disk write stays off the UI
					// thread.
					mShowLeaderFlag = 0;
					wls = null;
					wls = new WriteLeaderShow();
					wls.start();
				} else if ((flag & 0xf0) == 1 << 6) {
					mShowLeaderFlag = 1;
					wls = null;
					wls = new WriteLeaderShow();
					wls.start();
				} else if ((flag & 0xf0) == 5 << 4) { //80
					FruitNinjiaGL1Activity.openMarket(FruitNinjiaGL1Activity.this.mContext, "com.melsarix.studio.game.Kaka.pro");
				}
				break;
				
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "ACTION_DOWN,index=" + index + ",count=" + count);
				x0[index] = event.getX();
				y0[index] = event.getY();
				GL1Lib.nativeTouchDown(index, x0[index], y0[index]);
				break;
				
			case MotionEvent.ACTION_MOVE:
				for(int i =0; i < count; i++){
					// Sends the segment from the stored point to the current position, then stores
					// the current position so the next move continues from it.
					flag = GL1Lib.nativeTouchScroll(i, x0[i], y0[i], event.getX(), event.getY());
					// Scroll sound codes are ignored entirely while the music setting is 0.
					if (FruitNinjiaGL1Activity.playMusicFlag != 0) {
						if (flag == 1) {
							FruitNinjiaGL1Activity.mSound.play(2, 0, 5);
						} else if (flag == 2) {
							int streamId = FruitNinjiaGL1Activity.mSound.play(1, 0, 5);
							Log.i(TAG, "playMusicFlag=" + FruitNinjiaGL1Activity.playMusicFlag + ",flag=" + Integer.toHexString(flag)+",itemp="+streamId);
						} else if (flag == 3) {
							FruitNinjiaGL1Activity.mSound.play(3, 0, 5);
						} else if (flag == 4) {
							Log.i(TAG, "play sound 4");
							FruitNinjiaGL1Activity.mSound.play(7, 0, 10);
						} else if (flag == 5) {
							Log.i(TAG, "play sound 5");
							FruitNinjiaGL1Activity.mSound.play(8, 0, 10);			
						} else if (flag == 6) {
							Log.i(TAG, "play sound 6");
							FruitNinjiaGL1Activity.mSound.play(9, 0, 10);			
						} else if (flag == 7) {
							FruitNinjiaGL1Activity.mSound.play(10, 0, 5);
						} else if (flag == 8) {
							FruitNinjiaGL1Activity.mSound.play(3, 0, 5);
						} else if (flag == 9) {
							FruitNinjiaGL1Activity.mSound.play(3, 0, 5);
						} else if (flag == 11) {
							FruitNinjiaGL1Activity.mSound.play(11, 0, 5);
						} else if (flag == 12) {
							FruitNinjiaGL1Activity.mSound.play(12, 0, 5);
						} else if (flag == 13) {
							FruitNinjiaGL1Activity.mSound.play(13, 0, 5);
						}
					}

					x0[i] = event.getX();
					y0[i] = event.getY();
				}
				break;
			}
			
			// Queried after every touch event, including ones that matched no case above.
			int  mode = GL1Lib.nativeGetGameMode();
			
			if (mode != mGameMode) {
				// the ad is hidden in game modes 3 and 13
				if (mode == 3 || mode == 13) {
					Log.i(TAG, "show add false");
					showAd(false);
				} else {
					Log.i(TAG, "show add true");
					showAd(true);
				}
				
				mGameMode = mode;
			}
			
            // Always consumes the event so the view keeps receiving the rest of the gesture.
            return true;
        }
	};
	
	public class LeaderBoardThread extends Thread {
		public void run() {
			while(mShowHistoryFlag != 1);
			startActivity(mIntent);
			mShowHistoryFlag = 0;
		}
	}

	/**
	 * Persists the leaderboard flag in the background using the activity's context.
	 */
	public class WriteLeaderShow extends Thread {
		public void run() {
			History.writeLeaderflag(mContext, mShowLeaderFlag);
		}
	}
	
	/**
	 * Tries the store details page first, then a package search; if neither can be opened, the
	 * second failure is only printed.
	 */
	public static final void openMarket(  Context context, String packName) {  
		Log.e("JIANGJIAN",packName);
		
	    if ( context == null ) {  
	        throw new IllegalArgumentException  ( "context may not be null."  );  
	    }  
	    try {  
	        Uri    uri  = Uri.parse  ( "market://details?id="  +  packName  );  
	        Intent intent  = new Intent  (  Intent.ACTION_VIEW, uri  );  
	        
	        intent.addCategory(Intent.CATEGORY_BROWSABLE);  
	        context.startActivity  ( intent  );  
	    } catch  ( ActivityNotFoundException anfe  ) {  
	        Uri    uri  = Uri.parse  ( "market://search?q=pname:"  +  packName  );  
	        Intent intent  = new Intent  (  Intent.ACTION_VIEW, uri  );  
	        
	        intent.addCategory(Intent.CATEGORY_BROWSABLE);  
	        try {
	            context.startActivity  ( intent  );  
	        } catch  ( ActivityNotFoundException e  ) {
	            // No app on this device handles the market: scheme.
	            e.printStackTrace();
	        }
	    }  
	}

	public void showAd(boolean value) {
		if (value) {
			Log.i(TAG, "ad refresh..");
		}

		// Only the container's visibility changes; the ad view inside was started once in
		// onCreate.
		mLayout.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	private void showLeaderBoard() {
		WelcomeActivity.launch(mContext);
		// A stored score of 0 is submitted as -1.
		int score = History.getClassicModeScore(mContext);
		if (score == 0)
			score =  -1;
		LeaderboardCenter.submitScore("a1aecde6-8baa-4ef8-a5d2-687ee08fb0fc", score);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Must run before any GL1Lib call; a load failure is only logged, so later native
			// calls would then fail.
			System.loadLibrary("NinJiaGL1Free");
		} catch (UnsatisfiedLinkError use) {
			android.util.Log.i(TAG, "false");
		}
		
		Log.i(TAG, "Activity onCreate!");
		
		mSound = new Sound(this);
		super.onCreate(savedInstanceState);
		// The saved music setting is pushed to the native side before the GL view exists.
		playMusicFlag = History.getPlayMusic(this);		
		GL1Lib.nativeSetMusicFlag(playMusicFlag);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ServicesHelper.start(this);
		
		setContentView(R.layout.main);
		FrameLayout layout = (FrameLayout) findViewById(R.id.layout_main);
		mLayout = (FrameLayout) findViewById(R.id.layout_ad);
		
		mAdsView = (AdsView) findViewById(R.id.layout_adsview);
	    mAdsView.showAd();
	    
		// Inserted at index 0 so the GL view sits beneath the layout's existing children.
		mGLView = new DemoGLSurfaceView(this);
		mGLView.setOnTouchListener(mTouchListener);
		layout.addView(mGLView, 0);
		
		// Assigned last; the leaderboard and store actions rely on it being set.
		mContext = this;
	}
	
	@Override
    public boolean onSearchRequested() {
		return false;
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		int flag;
		boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "KeyDown Back!");
            // Native code decides how Back is handled: only code 1 while the action mode is 0
            // opens the exit dialog and consumes the key. Every other case returns false and
            // leaves the key unconsumed.
            flag = GL1Lib.nativeTellPlayerBack();
            if (flag == 2) {
            	result = false;
            } else if (flag == 1) {
            	if (GL1Lib.nativeGetActionMode() == 0) {
            		exitApp();
                	result = true;
            	} else {
            		result = false;
            	}
            } else {
            	result = false;
            }
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
    }

	private void exitApp() {
		// Finishing happens only on the positive button; the negative button just dismisses the
		// dialog.
		new AlertDialog.Builder(FruitNinjiaGL1Activity.this)
		.setTitle("Ninja Kaka")
		.setMessage("Are you sure you want to exit Ninja Kaka ?")
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}
		)
		.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}
		).create().show();
	}

	@Override
    protected void onPause() {
		super.onPause();
		// The GL view must follow the activity lifecycle so its render thread pauses and resumes
		// with it.
		mGLView.onPause();
		Log.i(TAG, "Activity onPause");		
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	mGLView.onResume();
    	Log.i(TAG, "Activity onResume");
    }
    
    @Override
    protected void onDestroy() {
    	Log.i(TAG, "Activity onDestroy");
    	
    	// The best score is read from native code before nativeDone shuts it down, and the music
    	// setting is saved before sounds are released.
    	History.writeClassicModeScore(this, GL1Lib.nativeGetClassicModeBestScore());
    	History.writePlayMusic(this, playMusicFlag);
    	mSound.release();
		GL1Lib.nativeDone();
    	super.onDestroy();
    }
}
