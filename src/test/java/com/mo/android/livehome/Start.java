package com.mo.android.livehome;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mo.android.livehome.stubs.Providers;
import com.mo.android.livehome.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app under Robolectric: starts the stand-in servers and registers the stand-in
 * providers (stubs/), builds the activity named by -Dstart to resumed (the manifest's Application is created
 * first), writes target/screens/<Simple>.png and prints the visible views.
 * Run with: mvn -q test -Dtest=Start -Dstart=<activity class>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {
	@BeforeClass
	public static void standIns() {
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		// Without -Dstart the Launcher is used; asSubclass throws ClassCastException if the named
		// class is not an Activity.
		String name = System.getProperty("start", "com.mo.android.livehome.Launcher");
		Providers.registerAll();
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 pixels so draw() fills a
		// bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		// mkdirs creates target/screens when it is missing; its result is not checked.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(name + " resumed, screenshot " + file);
		print(root, "");
	}

	/**
	 * Depth-first dump, indented two spaces per level; a view that isn't VISIBLE is skipped along
	 * with its whole subtree.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the app's own package in Android's resource id layout,
		// are named; ids from the framework or from generated ids print without a name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? " @id/" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
