/*
 * Runs an Android game screen: a SurfaceView whose own thread loops tick-then-paint within a fixed
 * frame budget, and the current AGState supplies both the logic and the drawing. Construction
 * stores a static instance, fixes the surface size, measures text height into CONST and begins in
 * StateLoading. The surface callbacks start and stop the loop thread. Touches go first to a
 * GestureDetector, then to the OK and Cancel buttons, then to the current state. Shared images are
 * loaded lazily and freed as a group, helper painters draw centred overlays, and one int is kept
 * in record 1 of a record store.
 */
package com.ralnoria.TexasOut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGSMS;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.TxtManager;
import com.ralnoria.android.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class MainCanvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * Store name that saveData and loadData pass to RecordStore.openRecordStore.
	 */
	static final String GAME_DATA = "AGPokerGame";
	/**
	 * Set in init, so instance() returns the most recently constructed canvas.
	 */
	private static MainCanvas instance;

	private Thread th;
	public SurfaceHolder sfh;
	public Canvas canvas;
	public Paint paint;
	public static AGSMS agSms;
	public static final String SMS_PHONE_NUMBER = "1066006155";
	public static final String SMS_ORDER = "F1";
	public static final int SMS_SUM = 2;
	public static boolean isMusicOn;
	public static boolean isSfxOn;
	
	public Context context;
	public static Resources res;
	/**
	 * surfaceDestroyed writes this from another thread while run reads it, and volatile makes the
	 * change visible so the loop ends.
	 */
	private volatile boolean isRunning;
	
	
	/**
	 * Receives every tick, paint, touch and gesture call, and nextState replaces it.
	 */
	public AGState currentState;
	public ImageManager imgCoverUnderTabs;
	public ArrayList<Avatar> listAvatar;
	public AGButton btBack;
	public ImageManager imgBGBlue;
	
	public TxtManager txtSystem;
	
	public Graphics g; 
	
	public ImageManager imgBGLogin;
	public ImageManager imgBGMain;
	public ImageManager imgBGWindow2;
	private ImageManager imgWindow;
	
	private ImageManager imgBgNotify;
	private ImageManager imgLoading;
	private ImageManager imgConnecting;
	public AGButton buttonOk;
	public AGButton buttonCancel;
	
	public long timeTaken;
	/**
	 * Rotation passed to drawRotateAndScaled for the loading icon; tick adds 6 to it each frame.
	 */
	private int loadingAngel;
	/**
	 * Frames counted in the current FPS_SAMPLE_TIME window; run turns the count into fps and then
	 * resets it.
	 */
	private int fpsTmp;
	private long lastFpsTime;
	private static long FPS_SAMPLE_TIME = 5 * 1000L;
	private int fps;
	GestureDetector gestureDetector;
	public int smsSended = 0;
	
	public MainCanvas(Context context, AttributeSet attribute) {
		super(context, attribute);
		init(context);
	}

	public MainCanvas(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Both constructors share this setup, and its order matters: paint must exist before its font
	 * metrics are read, and res must be set before ImageManager.setRes and TxtManager use it.
	 */
	private void init(Context context) {
		this.context = context;
		isRunning = true;
		instance = this;
		th = new Thread(this);
		sfh = this.getHolder();
		sfh.addCallback(this);
		sfh.setFixedSize(CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		canvas = sfh.lockCanvas(null);
		initPaint();
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height is the ascent-to-descent span rounded up, so ascent -11.2 and descent 3.0
		// give ceil(14.2) = 15.
		CONST.CHAR_HEIGHT = (int)Math.ceil(fm.descent - fm.ascent);
		
		setKeepScreenOn(true);
		res = getResources();
		ImageManager.setRes(res, context);
		int txtSystemID =  res.getIdentifier("system", "raw", context.getPackageName());
		txtSystem = new TxtManager(res, txtSystemID);
		
		isMusicOn = true;
		isSfxOn  = true;
		gestureDetector = new GestureDetector(new CircleViewGestureListener());
		
		// The loop thread is created but not started here, because surfaceCreated starts it, so
		// StateLoading is initialised before its first tick.
		currentState = StateLoading.instance();
		currentState.init(null);//init current state
		
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setColor(Color.BLACK);
	}

	/**
	 * surfaceCreated calls this every time, so the OK and Cancel buttons are rebuilt each time
	 * while the notify background and loading icon load only once.
	 */
	private void initRes() {
		
		buttonOk = new AGButton(gameMIDlet.density, ImageManager.createImage(res, R.drawable.button_ok));
		buttonCancel = new AGButton(gameMIDlet.density, ImageManager.createImage(res, R.drawable.button_cancel));
		
		if (imgBgNotify == null)
			imgBgNotify = ImageManager.createImage(res, new int[]{R.drawable.bg_notify_2_480_320, R.drawable.bg_notify_2, R.drawable.bg_notify_2});
		if (imgLoading == null)
			imgLoading = ImageManager.createImage(res, R.drawable.loading);
	}
	
	/**
	 * The login, main and window backgrounds load only when null, but the blue background, back
	 * button and tab cover are created again on every call.
	 */
	public void loadShareRes() {
		if (imgBGLogin == null)
			imgBGLogin = ImageManager.createImage(res, new int[]{R.drawable.bg_login_l, R.drawable.bg_login, R.drawable.bg_login});
		if (imgBGMain == null)
			imgBGMain = ImageManager.createImage(res,  new int[]{R.drawable.bg_main_480_320, R.drawable.bg_main, R.drawable.bg_main});
		
		imgBGBlue = ImageManager.createImage(res,  new int[]{R.drawable.bg_gold_480_320, R.drawable.bg_gold, R.drawable.bg_gold});
		btBack = new AGButton(gameMIDlet.density, ImageManager.createImage(res, new int[]{R.drawable.bt_back_l, R.drawable.bt_back, R.drawable.bt_back}));
		imgCoverUnderTabs = ImageManager.createImage(res, new int[]{R.drawable.cover_item_480_320, R.drawable.cover_item, R.drawable.cover_item});
		
		if (imgBGWindow2 == null)
			imgBGWindow2 = ImageManager.createImage(res, new int[]{R.drawable.bg_window_2_480_320, R.drawable.bg_window_2, R.drawable.bg_window_2});
		
		ImageManager imgAvatar;
		int numAvatar = 21;
		if (listAvatar == null) {
			listAvatar = new ArrayList<Avatar>();
			// Probes head_0 to head_99 by name and keeps at most 21 that load. Each Avatar keeps
			// its source index, so if head_3 is absent the list holds indices 0, 1, 2, 4 and so
			// on. A failure is logged with its index and the loop goes on.
			for (int index = 0; index < 100; index ++) {
				try {
					imgAvatar = ImageManager.createImage(res, instance().context, "head_" + index);
					if (imgAvatar != null && imgAvatar.getBitmap() != null && listAvatar.size() < numAvatar) {
						Avatar tmpAvatar = new Avatar(imgAvatar, index);
						listAvatar.add(tmpAvatar);
					}
				} catch (Exception e) {
					Log.e("avatar", "missed:" + index);
				}
			}
		}
	}
	
	/**
	 * Each clear result is stored back into its field. Only these five images are released, so
	 * avatars, buttons and the notify images stay loaded.
	 */
	public void clearShareRes() {
		if (imgBGLogin != null) imgBGLogin = ImageManager.clear(imgBGLogin);
		if (imgBGMain != null) imgBGMain = ImageManager.clear(imgBGMain);
		if (imgBGBlue != null) imgBGBlue = ImageManager.clear(imgBGBlue);
		if (imgCoverUnderTabs != null) imgCoverUnderTabs = ImageManager.clear(imgCoverUnderTabs);
		if (imgBGWindow2 != null) imgBGWindow2 = ImageManager.clear(imgBGWindow2);
	}
	

	/**
	 * Dims the whole canvas with translucent black, centres the notify background, draws the
	 * spinning loading icon, then stacks the lines to the right of the icon, centred vertically.
	 */
	public void paintNotify(Graphics g, String[] txts) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		
		/**** PAINT BG FADING ****/
		g.setColor(0x99000000);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		
		int x = CONST.CANVAS_WIDTH / 2 - imgBgNotify.getWidth() / 2;
		
		/**** PAINT BG NOTIFY ****/
		g.paint.setAlpha(255);
		g.drawImage(imgBgNotify, x, CONST.CANVAS_HEIGHT / 2 - imgBgNotify.getHeight() / 2);
		
		// left margin of the loading icon
		int dx = (int) (x + 90 * CONST.DP_RATE);
		int dy = 0;
		float size = 70 * CONST.DP_RATE;
		
		// The icon is a square of side size, centred at dx and the canvas mid-height.
		g.drawRotateAndScaled(imgLoading, loadingAngel, new RectF(dx - size / 2f,
				CONST.CANVAS_HEIGHT / 2 - size / 2f,
				dx + size / 2f,
				CONST.CANVAS_HEIGHT / 2 + size / 2f));
		
		int fontSize = 20;
		int margin = 12;
		// Text starts past the icon's right edge plus a 20dp gap.
		dx += size / 2f + 20f * CONST.DP_RATE;
		dy = CONST.CANVAS_HEIGHT / 2;
		// Centres the block of lines; with three lines at 32 px each on a 320-px canvas, dy = 160
		// - 96/2 = 112, and the lines land at 112, 144 and 176.
		dy -= (fontSize + margin) * txts.length / 2;
		float jump = fontSize + margin;
		float y = dy;
		for (int index = 0; index < txts.length; index++) {
			Utils.paintParagraph(g, txts[index], fontSize, dx, y, Color.WHITE);
			y += jump;
		}
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
	}
	
	/**
	 * Same dimmed backdrop and notify panel as paintNotify, without the icon or text.
	 */
	public void paintNotifyBG(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		
		/**** PAINT BG FADING ****/
		g.setColor(0x99000000);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		
		int x = CONST.CANVAS_WIDTH / 2 - imgBgNotify.getWidth() / 2;
		
		/**** PAINT BG NOTIFY ****/
		g.paint.setAlpha(255);
		g.drawImage(imgBgNotify, x, CONST.CANVAS_HEIGHT / 2 - imgBgNotify.getHeight() / 2);
	}
	
	public void paintNotify(Graphics g, String txt) {
		String [] list = {txt};
		
		paintNotify(g, list);
	}
 
	
	
	/**
	 * Offsets are raw pixels, not scaled by DP_RATE: OK sits 40 px above the bottom-left corner,
	 * and Cancel 80 px in from the right.
	 */
	public void paintSoftKeyOk(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		buttonOk.paint(g, 0, CONST.CANVAS_HEIGHT - 40);
	}
	
	public void paintSoftKeyCancel(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		buttonCancel.paint(g, CONST.CANVAS_WIDTH - 80, CONST.CANVAS_HEIGHT - 40);
	}
	
	public static MainCanvas instance() {
		return instance;
	}
	
	/**
	 * Only recomputes screen and layout sizes; it neither reloads resources nor restarts the loop.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		gameMIDlet.instance().setScreenSize();
		gameMIDlet.instance().setLayoutSize();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		gameMIDlet.instance().setScreenSize();
		gameMIDlet.instance().setLayoutSize();
		Log.w("size", CONST.CANVAS_WIDTH + "," + CONST.CANVAS_HEIGHT);
		initRes();
		isRunning = true;
		// A loop that surfaceDestroyed ended cannot start again, so a new thread runs it.
		if (th.getState() == Thread.State.TERMINATED)
			th = new Thread(this);
		if (!th.isAlive() || th.getState() == Thread.State.TERMINATED)
			th.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop ends before the surface goes; surfaceCreated starts it again.
		isRunning = false;
		try {
			th.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The finally block posts the canvas even if the state's paint throws. When lockCanvas returns
	 * null, the state is not painted and nothing is posted.
	 */
	private void paint() {
		try {
			canvas = sfh.lockCanvas(new Rect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT));
			
			if (instance.paint == null) initPaint();
			if (g == null) g = new Graphics(instance().canvas, instance.paint);
			synchronized (sfh) {
				if (canvas != null) {
					currentState.paint(g);
				}
			}
		} finally {
			if (canvas != null)
				sfh.unlockCanvasAndPost(canvas);
		}
	}

	private void tick() {
		// The spinner advances before the state's tick, once per frame.
		loadingAngel += 6;
		currentState.tick();
	}		
	
	@Override
	public void run() {
		// Each frame sleeps away what is left of FRAME_TIME: if it were 50 ms and a frame took 12
		// ms, the loop sleeps 38 ms, and a frame slower than the budget runs on with no sleep.
		while (isRunning) {
			long startTime = System.currentTimeMillis();
			tick();
			paint();
			timeTaken = System.currentTimeMillis() - startTime;
			if (timeTaken < CONST.FRAME_TIME) {						
				try {
					Thread.sleep(CONST.FRAME_TIME-timeTaken);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			fpsTmp++;
			if ((System.currentTimeMillis() - lastFpsTime) >= FPS_SAMPLE_TIME) {
				// Integer division: 149 frames in a 5-second window give 149 / 5 = 29.
				fps = (int) (fpsTmp / (FPS_SAMPLE_TIME/1000));
				fpsTmp = 0;
				lastFpsTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Every change goes through StateManager: it becomes current, is initialised with the
	 * parameters, then start gets both the old and the target state, so the target is not
	 * installed directly here.
	 */
	public void nextState(AGState nextState, Map<Object, Object> nextStatePara) {
		AGState prevState = currentState;
		currentState = StateManager.instance();
		currentState.init(nextStatePara);
		((StateManager) currentState).start(prevState, nextState, nextStatePara);
	}
	
	/**
	 * The gesture detector sees every event first. Down and move both go to onTouchEventDown, and
	 * the buttons get the event before the state whether or not they are drawn. Other actions go
	 * to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (buttonOk != null) buttonOk.onTouchEventDown(event);
				if (buttonCancel != null) buttonCancel.onTouchEventDown(event);
				
				if (currentState != null) currentState.onTouchEventDown(event);
				break;
			case MotionEvent.ACTION_UP:
				if (buttonOk != null) buttonOk.onTouchEventUp(event);
				if (buttonCancel != null) buttonCancel.onTouchEventUp(event);
				
				if (currentState != null) currentState.onTouchEventUp(event);
				break;
			default:
				return super.onTouchEvent(event);
		}
		return true;
	}
	
	/**
	 * Lazily loads the popup, centres it, centres the title 28dp below its top, and spreads the
	 * buttons evenly. With space = w/(2n), button i is centred at x + space*(2i+1), so w = 400
	 * with two buttons puts the centres at x+100 and x+300. Returns the window's width and height.
	 */
	public int[] paintWindow(Graphics g, String title, AGButton[] buttons) {
		/**** PAINT WINDOW 2 ****/
		if (imgWindow == null) 
			imgWindow = ImageManager.createImage(res, new int[]{R.drawable.window_popup_480_320, R.drawable.window_popup, R.drawable.window_popup});
		int w = imgWindow.getWidth();
		int h = imgWindow.getHeight();
		
		int x = CONST.CANVAS_WIDTH / 2 - w / 2;
		int y = CONST.CANVAS_HEIGHT / 2 - h / 2;
		
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0xffffffff);
		g.drawImage(imgWindow, x, y);
		
		/**** PAINT TITLE ****/
		int fontSize = 25;
		int dx = w / 2 + x - g.getTextWidth(title.toCharArray(), fontSize) / 2;
		float dy = y + 28 * CONST.DP_RATE;
		Utils.paintParagraph(g, title, fontSize, dx, dy, Color.rgb(255, 111, 240));
		
		/**** PAINT BUTTONS ****/
		int space = w / (buttons.length * 2);
		dx = x + space;
		dy = y + h - 90 * CONST.DP_RATE;
		
		for (int index = 0; index < buttons.length; index++) {
			buttons[index].paint(g, (index * space * 2) + dx - buttons[index].getImg().getWidth() / 2, dy);
		}
		return new int[]{imgWindow.getWidth(), imgWindow.getHeight()};
	}
	
	/**
	 * Relies on res, which init sets.
	 */
	public static String getString(int id) {
		CharSequence cs = res.getText(id);
		return cs.toString();
	}

	/**
	 * The only value that saveData and loadData persist.
	 */
	int maxLevel;
	/**
	 * Writes maxLevel as a 4-byte big-endian int into record 1, creating the store if it is
	 * absent. An IOException is printed, and the streams are still closed.
	 */
	public void saveData() {
		RecordStore recordStore = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			{/* save game info */
				recordStore = RecordStore.openRecordStore(context, GAME_DATA, true);
				
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				
				dos.writeInt(maxLevel);

				byte[] b = baos.toByteArray();
				recordStore.setRecord(1, b, 0, b.length);
				b = null;
			}
		} catch (IOException e) {
			System.out.println(e);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Reads the first four bytes of record 1 back into maxLevel. The false flag means a missing
	 * store is not created here.
	 */
	public void loadData() {
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			{/* read game info */
				recordStore = RecordStore.openRecordStore(context, GAME_DATA, false);
                
				byte[] b = recordStore.getRecord(1);
                bais = new ByteArrayInputStream(b);
                dis = new DataInputStream(bais);

                maxLevel = dis.readInt();

                b = null;
                
			}
		} catch (IOException e) {
			System.out.println(e);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					
				}
			}	
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				
				}
			}
		}
	}

	/**
	 * Passes scroll, fling and single tap to the current state, then returns the default
	 * SimpleOnGestureListener result, which is false; onTouchEvent ignores that result.
	 */
	class CircleViewGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.d("DEBUG", "onScroll");
			currentState.onScroll(e1, e2, distanceX, distanceY);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			currentState.onFling(e1,  e2,  velocityX,  velocityY);
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			currentState.onSingleTapUp(e);
			return super.onSingleTapUp(e);
		}
	};
	
}
