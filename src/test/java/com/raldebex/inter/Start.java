package com.raldebex.inter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.inter.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README.md): brings the backend stand-in up, launches MainActivity under
 * Robolectric, lets the start-up work finish, prints the texts on screen and saves a screenshot
 * to target/. -Dscreen=large picks a large screen; -Dlanguage=eng starts as a returning user who
 * chose that language. Not a test: it runs only when named.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The backend comes up before the activity, whose start-up work fetches from it at once.
		Backend.start();
		String screen = System.getProperty("screen", "normal");
		if (System.getProperty("language") != null) {
			// a returning user: the language was chosen on an earlier start
			RuntimeEnvironment.getApplication().getSharedPreferences("InterNewsPrefsFile", 0).edit()
					.putString("LANGUAGE", System.getProperty("language")).commit();
		}
		// The leading "+" adds the qualifier to the current configuration instead of replacing it;
		// it must be set before the activity is built.
		RuntimeEnvironment.setQualifiers("+" + screen);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the start-up work (alerts, bet link, push registration, news) runs in the background
		for (int i = 0; i < 60; i++) {
			AppTestBase.runPendingWork(activity.getApplication());
			// 60 rounds of 50 ms give the background work about 3 s; whatever still runs after
			// that is not waited for.
			Thread.sleep(50);
		}

		System.out.println("== Action bar: " + activity.getTitle());
		System.out.println("== Screen (" + screen + "):");
		printTexts(activity.getWindow().getDecorView());
		Bitmap bitmap = draw(activity.getWindow().getDecorView(), null);
		// This list also holds dialogs that were shown and later dismissed, hence the isShowing
		// check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== Dialog:");
				printTexts(dialog.getWindow().getDecorView());
				draw(dialog.getWindow().getDecorView(), bitmap);
			}
		}
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		File png = new File("target", "start-" + screen + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== Screenshot: " + png.getAbsolutePath());
	}


	private static void printTexts(View view) {
		// A view that is not shown is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Draws the view on a new bitmap, or centred on the given one. */
	private static Bitmap draw(View view, Bitmap onto) {
		Bitmap bitmap = onto != null ? onto : Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Centres the view: a 800×400 dialog on a 1080×1920 bitmap is drawn at (140, 760); a
		// larger view gets negative offsets and is cropped on both sides.
		canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
		view.draw(canvas);
		return bitmap;
	}
}
