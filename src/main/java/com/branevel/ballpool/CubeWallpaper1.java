/*
 * Runs a live wallpaper that draws a carpet bitmap stretched to the screen, with a gold medal
 * image swinging back and forth over it. Each engine decodes and scales both bitmaps once its
 * surface size is known. It then redraws through a runnable posted every 40 ms on the service's
 * shared handler while visible. Each redraw first advances the swing angle from elapsed uptime,
 * then locks the surface canvas and paints. Hiding, losing the surface or destroying the engine
 * removes the pending runnable, which stops the loop until a visibility or size change draws
 * again.
 */
package com.branevel.ballpool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CubeWallpaper1 extends WallpaperService {

	/**
	 * Created with the service and shared by every engine; each engine posts its own runnable, so
	 * removeCallbacks drops only that engine's frames.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	class CubeEngine extends Engine {
		private final Paint mPaint = new Paint();

		private float rotation;
		/**
		 * Set in the constructor, so the first update also counts the time that passed before the
		 * first frame.
		 */
		private long lastUpdateTime;
		/**
		 * Running sum of all elapsed gaps; only this sum sets the angle, so uneven frame timing
		 * does not change the swing.
		 */
		private long totalTime;

		private final static int BACKGROUND_WIDTH = 480;
		private final static int BACKGROUND_HEIGHT = 800;

		private Bitmap background, medal;
		private int width, height;

		private boolean mVisible;

		/**
		 * The angle must be advanced before drawing, and drawFrame reposts this same runnable to
		 * keep the loop going.
		 */
		private final Runnable mDrawCube = new Runnable() {
			public void run() {
				update();
				drawFrame();
			}
		};

		CubeEngine() {
			final Paint paint = mPaint;
			paint.setColor(0xffffffff);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
			rotation = 0.0f;
			lastUpdateTime = SystemClock.uptimeMillis();
			totalTime = 0;
		}
		
		private void drawWallpaper(Canvas c){
			c.drawBitmap(background, 0, 0, null);
			
			// Centers the medal horizontally, and vertically within the top 70% of the surface:
			// height 800 with medal height 200 gives (560 - 200) / 2 = 180. The pivot is the
			// medal's top center, so it swings from there.
			int offsetX = (width - medal.getWidth()) / 2;
			int offsetY = (height * 7 / 10 - medal.getHeight()) / 2;
			// save/restore keeps the rotation from tilting anything drawn later on this canvas.
			c.save();
			c.rotate(rotation, width / 2, offsetY);
			c.drawBitmap(medal, offsetX, offsetY, null);
			c.restore();
		}

		private void loadBackground(int width, int height) {
			if (background != null && !background.isRecycled()) {
				background.recycle();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inScaled = true;
			
			Bitmap d = BitmapFactory.decodeResource(getResources(), R.drawable.bg_carpet, options);
			background = Bitmap.createScaledBitmap(d, width, height, true);
			// The unscaled decode is freed right away; only the copy stretched to the surface size
			// is kept. At the surface's own size the scaling hands back the decode itself.
			if (d != background) d.recycle();
		}
		
		private void loadMedal(float p){
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inDither = true;
			op.inScaled = true;
			
			Bitmap m = BitmapFactory.decodeResource(getResources(), R.drawable.honor_gold,op);
			// Scales by p from the decoded size, with int casts truncating: p = 0.5 turns a
			// 300x300 decode into 150x150.
			medal = Bitmap.createScaledBitmap(m, (int) (m.getWidth() * p), (int) (m.getHeight() * p),true);
			if (m != medal) m.recycle();
		}

		private void update() {
			// Update rotation
			long timeNow = SystemClock.uptimeMillis();
			long elapsed = timeNow - lastUpdateTime;
			lastUpdateTime = timeNow;
			totalTime += elapsed;
			// The cosine keeps the angle between -30 and +30 degrees, with one full swing every
			// 600 * 2π ≈ 3770 ms of accumulated time.
			rotation = (float)(30.0f * Math.cos(totalTime / 600.0f));
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			
			// Integer division gives whole multiples of the 480x800 design size. For 1080x1920, p1
			// = 2 and p2 = 2, so the else branch gives 1080 / 480 = 2.25, halved to 1.125. For
			// 1280x800, p1 = 2 > p2 = 1, so the height ratio 1 is used, giving 0.5.
			int p1 = width / BACKGROUND_WIDTH;
			int p2 = height / BACKGROUND_HEIGHT;
			
			float p = 0;
			if(p1 > p2){
				p = height * 1.0f / BACKGROUND_HEIGHT;
			}
			else{
				p = width * 1.0f / BACKGROUND_WIDTH;
			}
			
			p = p * 0.5f;

			// The bitmaps are rebuilt before the draw because drawFrame reads background, medal,
			// width and height.
			loadBackground(width, height);
			loadMedal(p);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// Drawing right away also restarts the loop, because drawFrame reposts whenever
				// mVisible is true.
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawCube);
			}
		}

		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					// drawWallpaper draws the background again itself, so this draw is overwritten.
					c.drawBitmap(background, 0, 0, null);
					drawWallpaper(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Reschedule the next redraw
			mHandler.removeCallbacks(mDrawCube);
			// The removal just above leaves at most one pending runnable, so repeated drawFrame
			// calls do not stack loops. 1000 / 25 = 40 ms gives about 25 frames per second.
			if (mVisible) {
				mHandler.postDelayed(mDrawCube, 1000 / 25);
			}
		}

	}
}
