/*
 * Exercises Launcher's home screen: the default items and the dock built from installed apps,
 * starting them and keeping them over a recreate, and the stored desktop effect drawing a screen
 * change. It also covers the manager menu, whose result reloads the dock and swipe preferences,
 * dock dragging, and the pixels the push and book effects draw. Each test begins with a camera app
 * and a phone app installed. item and dockButton look up views on screen 2 and in the dock, while
 * swipeLeft and finishScroll move the workspace one screen and let its scroll end.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.effects.AbstractEffect;
import com.mo.android.livehome.effects.BookEffect;
import com.mo.android.livehome.effects.CubeEffect;
import com.mo.android.livehome.effects.DesktopEffectsActivity;
import com.mo.android.livehome.effects.PushEffect;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void installApps() {
		install("com.android.camera", "com.android.camera.Camera", "My Camera");
		install("com.android.contacts", "com.android.contacts.DialtactsActivity", "My Phone");
	}

	private void install(String pkg, String cls, String label) {
		ComponentName component = new ComponentName(pkg, cls);
		ActivityInfo info = shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(component);
		// The label set here is what the home screen shows, which lets the test tell installed
		// apps from default workspace titles.
		info.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private static TextView item(Launcher launcher, String title) {
		// Only screen 2, the screen the launcher opens on, is searched. null means no TextView
		// there carries that title.
		CellLayout screen = ((Workspace) launcher.findViewById(R.id.workspace)).getScreen(2);
		for (int i = 0; i < screen.getChildCount(); i++) {
			View view = screen.getChildAt(i);
			if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
				return (TextView) view;
			}
		}
		return null;
	}

	private static ActionButton dockButton(Launcher launcher, int ident) {
		ActionButtonLayout dock = (ActionButtonLayout) launcher.findViewById(R.id.mini_content);
		for (int i = 0; i < dock.getChildCount(); i++) {
			// Every dock child is cast to ActionButton, so the dock must hold nothing else. null
			// means no button has that ident.
			if (((ActionButton) dock.getChildAt(i)).getActionButtonIdent() == ident) {
				return (ActionButton) dock.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void homeScreenShowsTheDefaultItemsStartsThemAndKeepsThemOnRecreate() {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		Workspace workspace = (Workspace) launcher.findViewById(R.id.workspace);
		assertEquals(5, workspace.getChildCount());
		assertEquals(2, workspace.getCurrentScreen());
		assertTrue(workspace.mWallpaper != null);
		// An installed app shows its own label, one that is not its title from the default workspace.
		TextView camera = item(launcher, "My Camera");
		TextView gmail = item(launcher, "Gmail");
		// Dock button -300 is bound to the installed phone app, while -700 has no app behind it,
		// so its tag is null.
		assertEquals("My Phone", ((ApplicationInfo) dockButton(launcher, -300).getTag()).title);
		assertNull(dockButton(launcher, -700).getTag());

		camera.performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.camera", "com.android.camera.Camera"), started.getComponent());
		// Only after this does Robolectric refuse intents that no installed activity resolves. So
		// the camera start above succeeds, and the Gmail click, with no Gmail installed, must end
		// in the activity_not_found toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		gmail.performClick();
		assertEquals(mContext.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());

		launcher = controller.recreate().get();
		assertTrue(item(launcher, "My Camera") != null && item(launcher, "Music") != null);
		// Screen 2 keeps its eight items after the recreate, including Music and the installed
		// camera.
		assertEquals(8, ((Workspace) launcher.findViewById(R.id.workspace)).getScreen(2).getChildCount());
		assertEquals("My Phone", ((ApplicationInfo) dockButton(launcher, -300).getTag()).title);
	}

	private static void swipeLeft(View view) {
		// One finger moves 300 px left in 60 ms, which is enough to move the workspace to the next
		// screen. All events share one down time t.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	private static void finishScroll(Workspace workspace) {
		// Moving the main looper's clock one second ahead lets the scroll finish. computeScroll is
		// then called twice to bring the workspace to its final screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		workspace.computeScroll();
		workspace.computeScroll();
	}

	@Test
	public void storedEffectDrawsTheScreenChange() {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		DesktopEffectsActivity effects = Robolectric.setupActivity(DesktopEffectsActivity.class);
		ListView list = (ListView) effects.findViewById(R.id.effects);
		// Position 1 of the effects list stores the cube effect, and pause and resume make the
		// launcher read it again.
		list.performItemClick(list.getChildAt(1), 1, 1);
		controller.pause().resume();
		Workspace workspace = (Workspace) controller.get().findViewById(R.id.workspace);
		DesktopTransitionView transition = (DesktopTransitionView) controller.get().findViewById(R.id.animationView);

		swipeLeft(workspace);
		// While the swipe is under way, the transition view is shown with the cube effect, and
		// drawing it into a 480x800 bitmap must not fail.
		assertEquals(View.VISIBLE, transition.getVisibility());
		assertSame(CubeEffect.getInstance(), DesktopTransitionView.effects);
		transition.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		finishScroll(workspace);
		// The swipe moves from screen 2 to screen 3, and once the scroll has settled the
		// transition view is hidden again.
		assertEquals(3, workspace.getCurrentScreen());
		assertEquals(View.GONE, transition.getVisibility());

		// Effect 0 shows no transition view, yet the swipe still moves on, from screen 3 to screen
		// 4.
		LiveHomeSettingsHelper.setDesktopEffect(mContext, 0);
		controller.pause().resume();
		swipeLeft(workspace);
		assertEquals(View.GONE, transition.getVisibility());
		finishScroll(workspace);
		assertEquals(4, workspace.getCurrentScreen());
	}

	@Test
	public void menuStartsTheManagerWhoseResultReloadsThePrefs() {
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		View dock = launcher.findViewById(R.id.mini_content);
		assertTrue(shadowOf(launcher).clickMenuItem(Launcher.MENU_MANAGER));
		Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals("com.mo.android.livehome.LiveHomeManagerActivityNew", started.getComponent().getClassName());

		mContext.getSharedPreferences(Launcher.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("main_dock_style", "0").putString("swipeupActions", "2").putString("swipedownActions", "2").commit();
		shadowOf(launcher).receiveResult(started, SystemConst.RESULT_UPDATE_PARAMS, null);
		assertEquals(View.GONE, dock.getVisibility());
		launcher.onSwipe();
		assertEquals(started.getComponent(), shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent());

		mContext.getSharedPreferences(Launcher.PREFERENCES, Context.MODE_PRIVATE).edit().putString("main_dock_style", "1").commit();
		// Dock style 1 brings the dock back, along with its phone button.
		shadowOf(launcher).receiveResult(started, SystemConst.RESULT_UPDATE_PARAMS, null);
		assertEquals(View.VISIBLE, dock.getVisibility());
		assertEquals(View.VISIBLE, dockButton(launcher, -300).getVisibility());

		// A swipe down from the empty bottom right cell of the default screen.
		View workspace = launcher.findViewById(R.id.workspace);
		long t = SystemClock.uptimeMillis();
		// The gesture moves 130 px down within one column and is expected to start the manager
		// too, as swipe-down action 2 says.
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 330, 0));
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 400, 0));
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 250, 460, 0));
		assertEquals(started.getComponent(), shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent());
	}

	@Test
	public void dockFollowsADragBegunWhileItSnapsAndItsListShowsTheApps() {
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		ActionButtonLayout dock = (ActionButtonLayout) launcher.findViewById(R.id.mini_content);
		// snapToItem starts a snap, so the touch below lands while the dock may still be moving.
		// That is why start is read after the down event.
		dock.snapToItem(5);
		long t = SystemClock.uptimeMillis();
		dock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 30, 0));
		int start = dock.getScrollX();
		dock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 30, 0));
		dock.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 30, 0));
		// Two moves of 50 px left must add exactly 100 to the scroll measured at the touch, so the
		// dock follows the finger from where it was when touched.
		assertEquals(start + 100, dock.getScrollX());

		ApplicationInfo phone = (ApplicationInfo) dockButton(launcher, -300).getTag();
		TextView cell = (TextView) new DockApplicationsAdapter(launcher, Arrays.asList(phone)).getView(0, null, dock);
		assertEquals("My Phone", cell.getText().toString());
		// Index 1 of the compound drawables is the top one, so the app's own icon sits above its
		// label.
		assertSame(phone.icon, cell.getCompoundDrawables()[1]);
	}

	/** Draws the change from screen 0 to screen 1 and gives the frame. */
	private static Bitmap frame(AbstractEffect effect, Workspace workspace, int isRight) {
		// The frame is sized to the effect's WIDTH and HEIGHT, and the offset passed to drawEffect
		// is half of WIDTH.
		Bitmap frame = Bitmap.createBitmap(effect.WIDTH, effect.HEIGHT, Bitmap.Config.ARGB_8888);
		effect.setTransitionScreen(0, 1);
		effect.drawEffect(workspace, new Canvas(frame), isRight, effect.WIDTH / 2);
		return frame;
	}

	/**
	 * NATIVE graphics make the bitmap hold real pixels for getPixel to read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenChangeDrawsEachScreenInItsPlace() {
		mContext.getSharedPreferences(Launcher.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("wallpaperScrolling", false).commit();
		Workspace workspace = (Workspace) Robolectric.setupActivity(Launcher.class).findViewById(R.id.workspace);
		// With wallpaper scrolling off, the push squeezes screen 0 into the left half and screen 1 into the right.
		workspace.getScreen(0).setBackgroundColor(Color.RED);
		workspace.getScreen(1).setBackgroundColor(Color.BLUE);
		Bitmap pushed = frame(PushEffect.getInstance(), workspace, 0);
		assertEquals(Color.RED, pushed.getPixel(120, 100));
		assertEquals(Color.BLUE, pushed.getPixel(300, 100));

		// The page turn draws the current screen flat and in the turned flap, the next one in the corner, either way.
		final int[] draws = new int[2];
		for (int i = 0; i < 2; i++) {
			final int screen = i;
			// Each screen's background only counts its draw calls, so the assertions see how often
			// the book effect draws each screen.
			workspace.getScreen(i).setBackground(new ColorDrawable(Color.GREEN) {
				@Override
				public void draw(Canvas canvas) {
					draws[screen]++;
				}
			});
		}
		frame(BookEffect.getInstance(), workspace, 0);
		// Drawing with isRight 0 draws screen 0 twice and screen 1 once. isRight 1 adds the same
		// again, giving 4 and 2.
		assertArrayEquals(new int[] {2, 1}, draws);
		frame(BookEffect.getInstance(), workspace, 1);
		assertArrayEquals(new int[] {4, 2}, draws);
	}
}
