/*
 * Runs both logic and rendering on the renderer's callback thread. On each frame, drawFrame
 * updates the timers and runs onLogicFrame: touch dispatch, then the activity's tick and commit
 * into rqm. After that it either advances hardware resource loading or swaps rqm and renders the
 * committed drawables. Because Clear runs just before Swap in the same call, Swap finds a list
 * ready and does not wait. Surface creation starts resource loading, which suspends commits and
 * rendering until it finishes. The static factories set up the window before attaching the GL
 * view.
 */
package com.privalor.basket;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.Renderer;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import javax.microedition.khronos.egl.EGLConfig;

public class SingleThreadGameEngine implements Engine,MotionService.Handler{
	static int renderFrameCount = 0;
    static Object frameSwitchLock = new Object();
    
    private static Object pauseLock = new Object(); 
	public static boolean paused = false;

	/**
	 * Filled by activity.commit in onLogicFrame and drained by drawFrame.
	 */
	private RenderQueueManager rqm = new RenderQueueManager();

	private float surfaceWidth,surfaceHeight;
	private Loading loading;
	/**
	 * True from onSurfaceCreated until loadResourceTick returns false. While it is set, timers and
	 * touch still run, but nothing is committed or rendered.
	 */
	private boolean loadingResource = false;
	
	private GLSurfaceView glView = null;
	private GameActivity activity = null;

	private MatrixStack matrix_stack = new MatrixStack();
	
	/**
	 * Forwards each GL10 or GL20 callback to the engine method of the same name.
	 */
	private class GameRenderer extends Renderer
	{
		@Override
		protected void onDrawFrame(GL10 gl) 
		{
			SingleThreadGameEngine.this.drawFrame(gl);
		}

		@Override
		protected void onDrawFrame(GL20 gl) 
		{
			SingleThreadGameEngine.this.drawFrame(gl);
		}
		
		@Override
		protected void onSurfaceChanged(GL10 gl, int w, int h) 
		{
			SingleThreadGameEngine.this.onSurfaceChanged(gl, w, h);
		}

		@Override
		protected void onSurfaceChanged(GL20 gl, int w, int h) 
		{
			SingleThreadGameEngine.this.onSurfaceChanged(gl, w, h);
		}

		@Override
		protected void onSurfaceCreated(GL10 gl, EGLConfig config) 
		{
			SingleThreadGameEngine.this.onSurfaceCreated(gl, config);
		}
		
		@Override
		protected void onSurfaceCreated(GL20 gl, EGLConfig config) 
		{
			SingleThreadGameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		public void onSurfaceLost() {
			SingleThreadGameEngine.this.onSurfaceLost();
		}	
	}
	

	/**
	 * Window flags and requestFeature must come before attachActivity calls setContentView, which
	 * Android requires for requestFeature.
	 */
	public static SingleThreadGameEngine createFullScreeen(GameActivity activity){
		activity.getWindow().addFlags(
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(
    			WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		 activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		SingleThreadGameEngine engine = new SingleThreadGameEngine();
		engine.attachActivity(activity);
		return engine;
	}
	
	public static SingleThreadGameEngine createLandscapeFullScreen(GameActivity activity){
		activity.getWindow().addFlags(
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(
    			WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		SingleThreadGameEngine engine = new SingleThreadGameEngine();
		engine.attachActivity(activity);
		return engine;		
	}


	public static SingleThreadGameEngine createPortraitFullScreen(GameActivity activity){
		activity.getWindow().addFlags(
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(
    			WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SingleThreadGameEngine engine = new SingleThreadGameEngine();
		engine.attachActivity(activity);
		return engine;		
	}


	/**
	 * Publishes the activity as Util.context and requests client version 2 from the GL view. It
	 * installs GameRenderer so that every frame runs through drawFrame.
	 */
	public void attachActivity(GameActivity activity) {
		this.activity = activity;
		Util.context = activity;
		glView = new GLSurfaceView(activity);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(new GameRenderer());
		activity.setContentView(glView);
	}
	
	
	@Override
	public void destroy() {
		Log.d("Basket","finished");
		synchronized(pauseLock) {
			paused = false;
			pauseLock.notify();
			engineReady = false;
			activity.setContentView(new View(activity));
			
			HWResourceManager.onDeviceLost();
			HWResourceManager.clearActive();
		}
	}

	protected void drawFrame(GL10 gl){
		
		Time.update();
		FPSCounter.onFrame();
		
		onLogicFrame(Time.ticksSinceLastFrame);
		
		if (loadingResource) {
			if (!HWResourceManager.loadResourceTick(gl,loading)){
				loadingResource = false;
			}
		} else {
			// Returns false only when rqm is paused.
			if ( rqm.Swap() )
			{
				// In the GL10 path, activity.onDrawFrame runs only after a successful swap.
				if(activity != null){
					activity.onDrawFrame(gl);
				}

				// render
				Drawable drawableList[] = rqm.getRenderingList();
				Object []data = rqm.getRenderingData();
				int nCount = rqm.getRenderingCount();

				for ( int i = 0 ; i < nCount ; i ++ )
				{
					drawableList[i].render(gl,data[i]);
				}
			}
			
		}
		
	}	

	protected void drawFrame(GL20 gl){
		Time.update();
		FPSCounter.onFrame();
		
		onLogicFrame(Time.ticksSinceLastFrame);
		
		if (loadingResource) {
			if (!HWResourceManager.loadResourceTick(gl,loading)){
				loadingResource = false;					
			}
		} else {
		
			// In the GL20 path, activity.onDrawFrame runs before the swap, even if Swap then
			// returns false.
			if(activity != null){
				activity.onDrawFrame(gl);
			}
		
			
			if ( rqm.Swap() )
			{
		
				// render
				Drawable drawableList[] = rqm.getRenderingList();
				Object []data = rqm.getRenderingData();
				int nCount = rqm.getRenderingCount();
		
				for ( int i = 0 ; i < nCount ; i ++ )
				{
					drawableList[i].render(gl,data[i]);
				}
			}
			
		}
		
	}

	/**
	 * Uptime in milliseconds taken at the start of the last logic frame.
	 */
	public long getFrameTime() {
		return lastTime;
	}
	
	@Override
	public MatrixStack getMatrixStack() {
		return matrix_stack;
	}

	public float getSurfaceHeight() {
		return surfaceHeight;
	}

	public float getSurfaceWidth() {
		return surfaceWidth;
	}
	
	/**
	 * Touch dispatch runs before tick, so anything started from onTouchDown is in place when the
	 * activity updates.
	 */
	protected void onLogicFrame(long diffTime){
		lastTime = SystemClock.uptimeMillis();
		Time.updateLoop();
		FPSCounter.onLoop();
		MotionService.onLogicFrame(this);
		
		if (!loadingResource){
			
			// A local copy keeps the null check and the calls on the same reference.
			GameActivity activity = this.activity;
			
			// Holding rqm from Clear through notifyAll means a waiting Swap sees the list only
			// once it is fully committed.
			synchronized(rqm)
			{
				
				rqm.Clear();			
				if(activity != null){
					activity.tick(diffTime);
										
					activity.commit(rqm);
				}
				rqm.notifyAll();
			}
		}
		
		
	}
	
	private long lastTime = SystemClock.uptimeMillis();


	/**
	 * Records the size, stores gl for GLHelper, and sets a full-surface viewport before notifying
	 * the activity.
	 */
	protected void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d("Basket","w="+w+" h="+h);
		surfaceWidth = w;
		surfaceHeight = h;
		GLHelper.setGL(gl);
		gl.glViewport(0, 0, w, h);
		activity.onSurfaceChanged(gl, w, h);


	}

	protected void onSurfaceChanged(GL20 gl, int w, int h) {
		Log.d("Basket","w="+w+" h="+h);
		surfaceWidth = w;
		surfaceHeight = h;
		GLHelper.setGL(gl);
		gl.glViewport(0, 0, w, h);
		activity.onSurfaceChanged(gl, w, h);
	}

	/**
	 * onEngineReady runs once per engine until destroy; later surface creations only restart
	 * loading.
	 */
	boolean engineReady = false;
	protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLHelper.setGL(gl);
		if (!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}
		// Each surface creation, including one after a lost surface, restarts resource loading.
		loadingResource = true;
		HWResourceManager.startLoadResource(gl,loading);
	}
	
	protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
		GLHelper.setGL(gl);
		if (!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}
		loadingResource = true;
		HWResourceManager.startLoadResource(gl,loading);
	}

	protected void onSurfaceLost() {
		Log.w("Basket","surface lost!");
		HWResourceManager.onDeviceLost();
	}

	/**
	 * Called from MotionService.onLogicFrame during the logic step.
	 */
	@Override
	public void onTouchDown(int pointerId) {	
		activity.onTouchDown(pointerId);
	}

	@Override
	public void onTouchUp(int pointerId) {
		activity.onTouchUp(pointerId);
	}

	/**
	 * rqm.paused is set before the notify, so a Swap woken from wait returns false instead of
	 * waiting again.
	 */
	@Override
	public void pause() {
		Log.d("Basket","paused");
		if(glView != null){
			glView.onPause();			
		}
		synchronized(pauseLock) {
			paused = true;
		}
		rqm.paused = true;
		synchronized(rqm) {
			rqm.notify();
		}
	}

	@Override
	public void resume() {
		Log.d("Basket","resumed");
		if(glView != null){
			glView.onResume();			
		}
		// Cleared so the next Swap can proceed.
		rqm.paused = false;
		synchronized(pauseLock) {
			paused = false;
			pauseLock.notify();
		}
	}


	@Override
	public void setLoading(Loading loading) {
		this.loading = loading;
		
	}


	@Override
	public void unLoadTexture(Texture texture) {
	}
}
