/*
 * Runs the real start path once: the host's part with instant player preparation, SplashActivity
 * until it finishes, then mRadioActivity built from the intent the splash started. A global
 * receiver stores the last stream title; once the player plays, the buffering label is hidden and
 * a title has arrived, the test prints the visible texts and draws the whole window into a PNG.
 * NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.obladex.hirufm;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.hirufm.service.constant.BroadcastAction;
import com.obladex.hirufm.service.constant.BundleArg;
import com.obladex.hirufm.util.StaticData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: not part of the plain test run (`mvn -q test -Dtest=StartApp`). It
 * launches SplashActivity, follows its jump into mRadioActivity while the station stand-in streams,
 * prints what the main screen shows and writes a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		LiveRadioTest.playTheHostsPart(0);
		// A one-slot array, so the receiver, an inner class, can write the title back to this
		// method.
		String[] onAir = new String[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onAir[0] = intent.getStringExtra(BundleArg.STREAM_TITLE);
			}
		}, new IntentFilter(BroadcastAction.STREAM_TITLE));
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Wait.until(splash::isFinishing);
		// Built from the splash's started intent, so any extras the splash put there reach the
		// main screen.
		mRadioActivity main = Robolectric.buildActivity(mRadioActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		TextView loading = (TextView) main.findViewById(R.id.txtLoading);
		// the buffering text hides once the service says that playback began
		Wait.until(() -> StaticData.MEDIAPLAYER != null && StaticData.MEDIAPLAYER.isPlaying()
				&& loading.getVisibility() == View.GONE && onAir[0] != null);

		System.out.println("Main screen of " + main.getString(R.string.app_name) + ", the stream says on air: " + onAir[0]);
		printTexts(main.getWindow().getDecorView());
		View screen = main.getWindow().getDecorView();
		// The decor view has its laid-out size after setup, which gives the bitmap's width and
		// height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first; a view that is not shown is skipped with all its children,
	 * and only TextViews that hold text are printed, indented by two spaces.
	 */
	private static void printTexts(View view) {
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
}
