package com.calrelin.android.farawaykingdom;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.calrelin.android.engine.DirectorJNI;
import com.calrelin.android.engine.PlatformContext;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's content view. The renderer hands the GL thread's events to the engine, and touches
 * are queued to the GL thread so the engine sees them on the thread that draws.
 */
public class FKGLSurfaceView extends GLSurfaceView {
	private PlatformContext mPlCtx;
	private Context mContext;
	private boolean mLoadingStarted;

	public FKGLSurfaceView(PlatformContext plCtx, Activity activity) {
		super(activity);
		mPlCtx = plCtx;
		mContext = activity.getApplicationContext();
		setEGLContextClientVersion(2);
		setRenderer(new FKRenderer());
	}

	class FKRenderer implements Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			DirectorJNI.onGLContextCreated(mPlCtx, mContext);
			// The first GL context starts the engine's loading; later contexts (after a context
			// loss) only reload GL resources.
			if(!mLoadingStarted) {
				mLoadingStarted = true;
				DirectorJNI.doLoadingAsync(mPlCtx, mContext);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			DirectorJNI.onGLViewChanged(mPlCtx, mContext, w, h);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			DirectorJNI.mainLoopTick(mPlCtx, mContext);
		}
	}

	/**
	 * Down and up report the acting pointer; move and cancel report every pointer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		int first = 0;
		int count = event.getPointerCount();
		if(action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
			first = event.getActionIndex();
			count = 1;
		}
		final int[] ids = new int[count];
		final int[] xs = new int[count];
		final int[] ys = new int[count];
		for(int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(first + i);
			xs[i] = (int)event.getX(first + i);
			ys[i] = (int)event.getY(first + i);
		}
		queueEvent(new Runnable() {
			@Override
			public void run() {
				for(int i = 0; i < ids.length; i++) {
					switch(action) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						DirectorJNI.onTouchDown(mPlCtx, mContext, ids[i], xs[i], ys[i]);
						break;
					case MotionEvent.ACTION_MOVE:
						DirectorJNI.onTouchMove(mPlCtx, mContext, ids[i], xs[i], ys[i]);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						DirectorJNI.onTouchUp(mPlCtx, mContext, ids[i], xs[i], ys[i]);
						break;
					case MotionEvent.ACTION_CANCEL:
						DirectorJNI.onTouchCancel(mPlCtx, mContext, ids[i], xs[i], ys[i]);
						break;
					default:
						break;
					}
				}
			}
		});
		return true;
	}
}
