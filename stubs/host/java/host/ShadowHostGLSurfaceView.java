// Stand-in for the GL surface and its render thread: keeps the renderer and runs it when the host asks for a frame.
package host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowHostGLSurfaceView extends ShadowSurfaceView {
	private GLSurfaceView.Renderer renderer;
	private boolean created;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	/** As on a device that loses the GL context on pause, the next frame creates the surface again. */
	@Implementation
	protected void onPause() {
		created = false;
	}

	@Implementation
	protected void onResume() {
	}

	/** One frame on the caller's thread: the surface is created and sized first when it is new. There is no GL (null). */
	public void frame() {
		if (!created) {
			created = true;
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, realView.getWidth(), realView.getHeight());
		}
		renderer.onDrawFrame(null);
	}
}
