/*
 * Checks that the widget's button starts Main: Robolectric's widget manager creates the widget
 * from its layout, the button inside it is clicked, and the next activity start the application
 * recorded must name Main.
 */
package com.branevel.ballpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void widgetButtonOpensMain() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Places the widget on the home screen: LuncherWidget.onUpdate builds its view.
		int id = widgets.createWidget(LuncherWidget.class, R.layout.widget);
		widgets.getViewFor(id).findViewById(R.id.btn).performClick();
		// Robolectric records activity starts instead of running them, so the intent is read back
		// here.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
	}
}
