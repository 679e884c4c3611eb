package com.game.activity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

/**
 * The game's GL view, drawn by DemoRenderer. mwidth/mheight hold the screen size, which
 * DemoRenderer reads when the first surface is created.
 */
class DemoGLSurfaceView extends GLSurfaceView {
	static int mwidth, mheight;

	public DemoGLSurfaceView(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mwidth = dm.widthPixels;
		mheight = dm.heightPixels;
		setRenderer(new DemoRenderer(context));
	}
}
