package com.branevel.ballpool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Robolectric's default (legacy) graphics: the canvas keeps a description of what was drawn on it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Test
	public void wallpaperDrawsCarpetAndMedal() throws Exception {
		CubeWallpaper1 service = Robolectric.buildService(CubeWallpaper1.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The frame is drawn on this canvas. On a device the wallpaper's window gives the holder
		// its surface and allows drawing after a relayout; Robolectric runs no window manager.
		final Canvas canvas = new Canvas();
		((BaseSurfaceHolder) holder).mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return canvas;
			}

			@Override
			public void unlockCanvasAndPost(Canvas c) {
			}
		};
		Field allowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		allowed.setAccessible(true);
		allowed.setBoolean(engine, true);

		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		String drawn = shadowOf(canvas).getDescription();
		assertTrue(drawn, drawn.contains("bg_carpet"));
		assertTrue(drawn, drawn.contains("honor_gold"));
	}
}
