/*
 * Declares the Java side of a native game library: the static block loads the shared library when
 * the class is first initialized, and the static native methods then pass screen size, textures,
 * animation and fruit data, touch events and settings into native code and read game mode, scores
 * and flags back.
 */
package com.game.lib;

public class GL1Lib {
	/** 静态代码块，加载库 */
	static {
		// This runs during class initialization, so the first call to any method here loads the
		// library first; if the library cannot be found, the load throws and the class cannot be
		// used.
		System.loadLibrary("NinJiaGL1Free"); 
	}
	/**
	 * This is a plain Java field and is separate from the value given to nativeInit or
	 * nativeSetDeviceLevel; nothing in this class keeps the two in step.
	 */
	public static int iDeviceLevel = 0;
	public static native int nativeGetRun();
	public static native void nativeSetRun();
	/** 初始化函数 */ 
	public static native void nativeInit(int iScreenWidth, int iScreenHight, int iDeviceLevel, int music);
	/** 加载材质-in matrul id  */
	public static native int nativeLoadTextureStream(byte[] rawData, int width, int height);
	/** 加载动画集 */
	public static native void nativeLoadA3D(byte[] a3d, int wid, int hig);
	/** 加载动画 */
	public static native void nativeLoadAni(byte[] ani, int wid, int hig);
	/** 重置窗口大小 */
	public static native void nativeResize(int width, int height);
	/** 初始化GL环境  */
	public static native int nativeInitGLEnvironment(int iScreenWidth, int iScreenHight);
	/** 初始化GL对象  */
	public static native int nativeInitGLObjects();
	/** 用GL重新加载几个精灵 */
	public static native void nativeLoadLoadingSprite();
	/** 渲染函数 */
	public static native int nativeRender();
	/** 触屏响应 */
	public static native void nativeTouchDown(int id, float fX, float fY);
	/** 滑屏响应  */
	public static native int nativeTouchScroll(int id, float fX, float fY, float fOldX,float fOldY );
	/** 松屏响应 */
	public static native int nativeTouchUp( int id, float fX, float fY );
	/** 暂停函数 */
	public static native void nativePause();
	public static native void nativeDone();
	/** 退出函数   interface gl to game logic*/	
	public static native int nativeTellPlayerBack();	
	/** 游戏模式选择 */
	public static native int nativeGetGameMode();
	public static native int nativeSetGameMode(int iGameModeChoice);
	public static native int nativeGetClassicModeBestScore();
	public static native int nativeSetClassicModeBestScore(int iBestScore);	
	public static native int nativeGetTimeModeBestScore();
	public static native int nativeSetTimeModeBestScore(int iBestScore);
	public static native int nativeGetCurrentScore();	
	/** 判断内存可不可用 */
	public static native int nativeCheckMemoryAvalable();
	/** 加载炸弹 */
	public static native void nativeLoadBomb(byte[] fruitbytearr);
	/** 加载水果 */
	public static native void nativeLoadFruit(byte[] fruitbytearr, int w, int h, byte nVer, byte nHor, byte fruitorder);
	/** 加载其他模式时的分数 */
	public static native int nativeGetSmashModeBestScore();
	public static native int nativeGetGameType();
	public static native int nativeSetGameType(int iGameModeChoice);
	public static native int nativeSetSmashModeBestScore(int iBestScore);
	/** 获得设备的性能 */
	public static native int nativeGetDeviceLevel();
	public static native int nativeSetDeviceLevel(int iDeviceLevel);
	public static native int nativeGetActionMode();
	public static native void nativeSetActionMode(int iActionMode);
	/** 音乐开关标志 */
	public native static int naiveGetMusicFlag();
	public static native void nativeSetMusicFlag(int bMusic);
}
