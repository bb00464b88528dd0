/*
 * Collects Android touch events into a fixed table of per-pointer records and replays them once
 * per logic frame. processMotionEvent decodes each event into positions, velocities and down/up
 * counters under mLock. onLogicFrame, under the same lock, turns those counters into Handler
 * callbacks and drives the Motionable bound to each pointer with move and over calls. startMotion
 * binds a target and a base offset that is subtracted from every later position; cancelMotion
 * unbinds it. The static initializer picks a multi-pointer or a single-pointer decoder by probing
 * MotionEvent for pointer-indexed methods.
 */
package com.privalor.basket;

import android.view.MotionEvent;

import com.privalor.basket.interfaces.Motionable;

@SuppressWarnings( { "unused", "static-access" })
public class MotionService {
	
	// Both decoders multiply raw event coordinates by these; with xScale 0.5 a raw x of 800 is
	// stored as 400.
	public static float xScale = 1.0f,yScale=1.0f;
	
	public interface Handler{
		void onTouchDown(int pointerId);
		void onTouchUp(int pointerId);
	}
	
	// x and y are scaled positions, and vx and vy are in scaled units per millisecond of event
	// time. downcount and upcount count transitions since the last logic frame, while pressing is
	// the current state. target, basex and basey are set by startMotion.
	public static class MotionPoint {
		public float x;
		public float y;
		public float basex;
		public float basey;
		public float vx;
		public float vy;
		public float pressure;
		public long lastEventTime;
		public int downcount = 0;
		public int upcount = 0;
		public Motionable target = null;
		public boolean pressing = false;
	}

	public static final int MAX_MOTION_POINT_COUNT = 10;
		
	private static MotionPoint mPoints[];
	// Guards mPoints between the event decoder, onLogicFrame and ignoreTouchEvent.
	private static Object mLock;
	
	static {
		mPoints = new MotionPoint[MAX_MOTION_POINT_COUNT];
		for (int i=0; i<MAX_MOTION_POINT_COUNT; ++i) {
			mPoints[i] = new MotionPoint();
		}
		mLock = new Object();
	}

	// Stays 0 unless all four methods are found; getMethod throws NoSuchMethodException rather
	// than returning null, and the catch below absorbs it.
	private static int motionVersion = 0;
	
	
	
	static{
		// multi-touch is available when the pointer-indexed methods exist
		try{
			if( MotionEvent.class.getMethod( "getPointerCount" ) != null
					&& MotionEvent.class.getMethod( "getPointerId", Integer.TYPE ) != null
					&& MotionEvent.class.getMethod( "getX", Integer.TYPE ) != null
					&& MotionEvent.class.getMethod( "getY", Integer.TYPE ) != null ) {
				motionVersion = 5;
			}
		}catch(Exception e){}
		if (motionVersion >= 5){
			wrapper = new wrapperInterface(){
				@Override
				public void processMotionEvent(MotionEvent event){
					int pc = event.getPointerCount();
					// update every pointer position only, don't add event
					for (int i=0; i<pc; ++i) {
						int id = event.getPointerId(i);
						// Ids outside 0..9 get no slot and are skipped.
						if (id >= 0 && id < MAX_MOTION_POINT_COUNT) {
							float x = event.getX(i)*xScale;
							float y = event.getY(i)*yScale;
							long et = event.getEventTime();
							long dt = et - mPoints[id].lastEventTime;
				
							// A non-positive time step leaves the old velocity in place and avoids
							// a division by zero; x moving from 100 to 130 in 15 ms gives vx 2.0.
							if (dt > 0) {
								mPoints[id].vx = (x-mPoints[id].x) / (dt);
								mPoints[id].vy = (y-mPoints[id].y) / (dt);
							}
				
							mPoints[id].lastEventTime = et;
							mPoints[id].x = x;
							mPoints[id].y = y;
							mPoints[id].pressure = event.getPressure(i);
								}	
					}
					// now handle down, up, cancel event now
					// here I only implement down, move and up event handle
					int action = event.getAction();
					// The pointer index is held in the bits above ACTION_POINTER_INDEX_SHIFT; for
					// ACTION_DOWN, ACTION_UP and ACTION_MOVE it is 0.
					int pointerId = event.getPointerId(action>>MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		
					int maskedAction = action & MotionEvent.ACTION_MASK;
		
					// Positions were already updated above, so only the down or up of an
					// out-of-range pointer is dropped.
					if (pointerId < 0 || pointerId >= MotionService.MAX_MOTION_POINT_COUNT) {
						return;
					}
		
					switch (maskedAction) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
							mPoints[pointerId].downcount++;
							mPoints[pointerId].pressing = true;
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_CANCEL:
							// A cancel ends the whole gesture, so every pointer still down is released.
							for (int i=0; i<MAX_MOTION_POINT_COUNT; ++i) {
								if (mPoints[i].pressing) {
									mPoints[i].upcount++;
									mPoints[i].pressing = false;
								}
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_OUTSIDE:
						// A touch outside the window is treated as a release.
						case MotionEvent.ACTION_POINTER_UP:
							mPoints[pointerId].upcount++;
							mPoints[pointerId].pressing = false;
							break;
					}
				}
			};
		}else{
			// Single-pointer decoder: every event goes to slot 0, and a cancel counts as an up.
			wrapper = new wrapperInterface(){
				@Override
				public void processMotionEvent(MotionEvent event){
					long et = event.getEventTime();
					float x = event.getX()*xScale;
					float y = event.getY()*yScale;
					long dt = et - mPoints[0].lastEventTime;
		
					if (dt > 0) {
						mPoints[0].vx = (x-mPoints[0].x) / (dt);
						mPoints[0].vy = (y-mPoints[0].y) / (dt);
					}
		
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						mPoints[0].downcount++;
						mPoints[0].pressing = true;
					break;
					case MotionEvent.ACTION_MOVE:
					break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mPoints[0].upcount++;
						mPoints[0].pressing = false;
					break;
					}
		
					mPoints[0].x = x;
					mPoints[0].y = y;
					mPoints[0].pressure = event.getPressure();
					mPoints[0].lastEventTime = et;
				}
			};

		}
	}
	
	// Clears pending counters and pressing state, so the next onLogicFrame reports no downs, moves
	// or ups; bound targets and positions are left as they are.
	public static void ignoreTouchEvent() {
		synchronized(mLock) {
			for (int i=0; i<MAX_MOTION_POINT_COUNT; ++i) {
				mPoints[i].downcount = 0;
			}
			for (int i=0; i<MAX_MOTION_POINT_COUNT; ++i) {
				mPoints[i].pressing = false;
			}
			for (int i=0; i<MAX_MOTION_POINT_COUNT; ++i) {
				mPoints[i].upcount = 0;
			}
		}
	}
	
	// Holding mLock keeps a decode from interleaving with onLogicFrame reading and resetting the
	// counters.
	public static void processMotionEvent(MotionEvent event) {
		synchronized(mLock) {
		  wrapper.processMotionEvent(event);	
		}
	}

	// Out-of-range pointer ids fall back to slot 0 rather than returning null.
	public static MotionPoint getPoint(int pointerId) {
		if (pointerId >= 0 && pointerId < MAX_MOTION_POINT_COUNT) {
			return mPoints[pointerId];
		}
		return mPoints[0];
	}
	
	// Any previous target first gets onMotionCancel, so a pointer drives at most one target;
	// positions are passed unshifted.
	public static void startMotion(int pointerId,Motionable m){
		if (pointerId >= 0 && pointerId < MAX_MOTION_POINT_COUNT) {
			if(mPoints[pointerId].target != null){
				mPoints[pointerId].target.onMotionCancel(pointerId);
			}
			mPoints[pointerId].target = m;
			mPoints[pointerId].basex = 0;
			mPoints[pointerId].basey = 0;
			m.onMotionBegin(pointerId, mPoints[pointerId].x, mPoints[pointerId].y);
		}

	}

	// The base is subtracted from every position this target receives; a pointer at x 300 with
	// xBase 240 begins at 60.
	public static void startMotion(int pointerId,Motionable m,float xBase,float yBase){
		if (pointerId >= 0 && pointerId < MAX_MOTION_POINT_COUNT) {
			if(mPoints[pointerId].target != null){
				mPoints[pointerId].target.onMotionCancel(pointerId);
			}
			mPoints[pointerId].target = m;
			mPoints[pointerId].basex = xBase;
			mPoints[pointerId].basey = yBase;
			m.onMotionBegin(pointerId, mPoints[pointerId].x-xBase, mPoints[pointerId].y-yBase);
		}
	}
	
	// Runs in three passes: downs, then moves, then ups. A target bound inside onTouchDown
	// therefore gets its first onMotionMove in the same frame. A press and release within one
	// frame skip onTouchDown, because pressing is false, but still fire onTouchUp.
	public static void onLogicFrame(Handler handler){
		synchronized(mLock){
			for (int i=0; i<MAX_MOTION_POINT_COUNT; ++i) {
				if (mPoints[i].downcount > 0 && mPoints[i].pressing) {
					handler.onTouchDown(i);
				}
				mPoints[i].downcount = 0;
			}
					
			for (int i=0; i<MAX_MOTION_POINT_COUNT; ++i) {
				if(mPoints[i].pressing && mPoints[i].target != null){
					mPoints[i].target.onMotionMove(i,mPoints[i].x-mPoints[i].basex,mPoints[i].y-mPoints[i].basey);
				}
			}
			
			for (int i=0; i<MAX_MOTION_POINT_COUNT; ++i) {
				if (mPoints[i].upcount > 0 && !mPoints[i].pressing) {
					handler.onTouchUp(i);
					if(mPoints[i].target != null){
						mPoints[i].target.onMotionOver(i,mPoints[i].x-mPoints[i].basex,mPoints[i].y-mPoints[i].basey);
						mPoints[i].target = null;
					}
				}
				// Counters are reset every frame, whether or not a callback fired.
				mPoints[i].upcount = 0;
			}
		}
	}
	
	// Does nothing when no target is bound.
	public static void cancelMotion(int pointerId){
		if (pointerId >= 0 && pointerId < MAX_MOTION_POINT_COUNT) {
			if(mPoints[pointerId].target != null){
				mPoints[pointerId].target.onMotionCancel(pointerId);
				mPoints[pointerId].target = null;
			}
		}
	}
	
	// Has no initializer, so the value assigned in the static block above is kept.
	private static wrapperInterface wrapper; 
	
	private interface wrapperInterface{
		void processMotionEvent(MotionEvent event);
	}
	
}
