package com.ralnoria.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoria.TexasOut.MainCanvas;
import com.ralnoria.TexasOut.R;
import com.ralnoria.TexasOut.gameMIDlet;
import com.ralnoria.TexasOut.network.RefreshNetwork;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for the app under Robolectric, as Android would: builds gameMIDlet, hands
 * MainCanvas its surface callbacks, runs the main looper in step with the clock, starts the
 * activities the app asks for and passes the user's input on. It replaces none of the app's
 * classes.
 */
public class AppHost {

	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	private static final long STEP = 10;

	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	/** What the app opened since the last call of {@link #takeOpened()}: activities and addresses. */
	private final List<String> opened = new ArrayList<>();

	public gameMIDlet start() {
		ActivityController<gameMIDlet> main = Robolectric.buildActivity(gameMIDlet.class)
				.create().start().resume().visible();
		activities.push(main);
		MainCanvas canvas = MainCanvas.instance();
		// the surface the system hands the view: its canvas draws on the screen's bitmap
		canvas.sfh = new Surface();
		canvas.surfaceCreated(canvas.sfh);
		canvas.surfaceChanged(canvas.sfh, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		pump(100);
		return main.get();
	}

	/** Ends the app as the system ends its process: the loops of its threads stop, its activities go. */
	public void stop() {
		RefreshNetwork.instance().stop();
		try {
			Field running = MainCanvas.class.getDeclaredField("isRunning");
			running.setAccessible(true);
			running.setBoolean(MainCanvas.instance(), false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		pump(100);
		while (!activities.isEmpty())
			activities.pop().pause().stop().destroy();
	}

	/** Runs the main looper for ms of real time, the looper's clock moving with it. */
	public void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			startRequestedActivities();
			try {
				Thread.sleep(STEP);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Pumps until the current state is of the named class, for at most ms; true when reached. */
	public boolean waitForState(String name, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!stateName().equals(name)) {
			if (System.currentTimeMillis() > end)
				return false;
			pump(50);
		}
		return true;
	}

	private void startRequestedActivities() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					front().pause();
					activities.push(Robolectric.buildActivity(cls, intent).setup());
					opened.add(cls.getSimpleName());
				} catch (ClassNotFoundException e) {
					opened.add(intent.getComponent().flattenToString());
				}
			} else {
				opened.add(String.valueOf(intent.getData()));
			}
		}
		while (activities.size() > 1 && activities.peek().get().isFinishing()) {
			activities.pop().pause().stop().destroy();
			front().resume();
		}
	}

	private ActivityController<? extends Activity> front() {
		return activities.peek();
	}

	public Activity frontActivity() {
		startRequestedActivities();
		return front().get();
	}

	public List<String> takeOpened() {
		List<String> taken = new ArrayList<>(opened);
		opened.clear();
		return taken;
	}

	public String stateName() {
		MainCanvas canvas = MainCanvas.instance();
		return canvas == null || canvas.currentState == null ? "none"
				: canvas.currentState.getClass().getSimpleName();
	}

	private void touch(int action, long downTime, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		MainCanvas.instance().onTouchEvent(ev);
		ev.recycle();
	}

	public void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(MotionEvent.ACTION_UP, down, x, y);
		pump(100);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, x1, y1);
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			touch(MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, down, x2, y2);
		pump(100);
	}

	private View view(String idName) {
		Activity activity = frontActivity();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View view = id == 0 ? null : activity.findViewById(id);
		if (view == null)
			throw new IllegalArgumentException("no view " + idName + " in " + activity.getClass().getSimpleName());
		return view;
	}

	public void click(String idName) {
		view(idName).performClick();
		pump(100);
	}

	public void type(String idName, String text) {
		View view = view(idName);
		view.requestFocus();
		((TextView) view).setText(text);
		// Leaving the field, as the user moves on to the next one. The focus lands nowhere: the
		// system would hand it to the form's first field, which then left it again on the next
		// type, a focus change no user makes.
		ViewGroup root = (ViewGroup) view.getRootView();
		int focusability = root.getDescendantFocusability();
		root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		view.clearFocus();
		root.setDescendantFocusability(focusability);
		pump(100);
	}

	public void back() {
		frontActivity().onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pump(100);
	}

	/** What the screen shows: the current state painted, the front activity's visible views over it. */
	public Bitmap shot() {
		Surface surface = (Surface) MainCanvas.instance().sfh;
		Bitmap bitmap;
		synchronized (surface) {
			bitmap = surface.screen.copy(Bitmap.Config.ARGB_8888, true);
		}
		Canvas c = new Canvas(bitmap);
		// the activities drawn from the bottom of the stack up
		List<ActivityController<? extends Activity>> stack = new ArrayList<>(activities);
		for (int i = stack.size() - 1; i >= 0; i--)
			drawViews(c, stack.get(i).get().getWindow().getDecorView());
		return bitmap;
	}

	private void drawViews(Canvas c, View view) {
		if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.main_canvas)
			return;
		c.save();
		c.translate(view.getLeft() - view.getScrollX(), view.getTop() - view.getScrollY());
		if (view instanceof ViewGroup) {
			// the group's own background over the group's size, then its children, leaving out the game's surface
			Drawable background = view.getBackground();
			if (background != null) {
				background.setBounds(0, 0, view.getWidth(), view.getHeight());
				background.draw(c);
			}
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				drawViews(c, group.getChildAt(i));
		} else {
			view.draw(c);
		}
		c.restore();
	}

	/** The game's drawing surface, a bitmap of the screen's size, as the system gives it. */
	private static class Surface implements SurfaceHolder {
		final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		private final Canvas canvas = new Canvas(screen);

		public Canvas lockCanvas() {
			return canvas;
		}

		public Canvas lockCanvas(Rect dirty) {
			return canvas;
		}

		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, WIDTH, HEIGHT);
		}

		public android.view.Surface getSurface() {
			return null;
		}

		public boolean isCreating() {
			return false;
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}
	}

	public void shot(String file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			shot().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
