/*
 * Runs a background loop that sends a session refresh request at a fixed interval and passes each
 * reply to a RefreshDelegate. start stores the timing and session values, sets the running flag
 * and launches a thread unless the previous one is still alive. run waits firstWaitTime once, then
 * checks every 50 ms whether it may send. state allows one request in flight: it becomes waiting
 * on send and returns to ready on callBack or once timeoutTime passes. stop clears the flag, and
 * the loop ends on its next pass.
 */
package com.ralnoria.TexasOut.network;

import android.util.Log;

import org.json.me.JSONObject;

public class RefreshNetwork implements Runnable, AGNetworkDelegate {
	
	private static RefreshNetwork instance = null;
	
	public static RefreshNetwork instance() {
		if (instance == null) {
			instance = new RefreshNetwork();
			// init runs once, when the single instance is created, so the AGNetwork object and the
			// first-wait flag are shared by every later start.
			instance.init();
		}
		return instance;
	}
	
	private RefreshNetwork() {
		
	}
	
	// 状态变量
	private final static int STATE_READY = 0;
	private final static int STATE_WAITING_RESPONSE = 1;
	private final static long LOOP_SLEEP = 50;    // 每轮检查之间的等待
	
	private AGNetwork refresh;
	
	private RefreshDelegate refreshDelegate;
		
	private long firstWaitTime;		 // 第一次等待的时间
	boolean isFirstWaited;	 // 第一次是否等待
	private long intervalTime;       // 间隔时间 时间间隔
	private long timeoutTime;        // 超时时间
	private long lastRfreshTime;     // 上次刷新时间
	private String sessionID;
	
	private boolean isRefreshing;    // 正在刷新
	
	
	private int state;
	public Thread refreshThread;
	
	private void init() {
		isRefreshing = false;
		state = STATE_READY;
		refresh = new AGNetwork();
		isFirstWaited = false;
	}
	
	public void start(RefreshDelegate delegator,
			String _sid,
			long _invTime,
			long _timeout,
			long _firstWaitTime) {
		refreshDelegate = delegator;
		sessionID = _sid;
		intervalTime = _invTime;
		timeoutTime = _timeout;
		firstWaitTime = _firstWaitTime;
		// Set before the thread starts, or its first check may find it false and end the loop.
		isRefreshing = true;
		
		// If the old thread is still running, only the stored values change and that loop picks
		// them up on its next pass.
		if (refreshThread == null || refreshThread.getState() == Thread.State.TERMINATED) {
			refreshThread = new Thread(this);
			refreshThread.start();
		}
		else {
			Log.e("Error", "刷新线程还在！" + refreshThread.getState());
		}
	}
	
	public void stop() {
		Log.e("Error", "停止了刷新");
		isRefreshing = false;
	}
	
	public void run() {
		while (true) {

			if (!isRefreshing) break;
			// isFirstWaited is set false only in init, so the initial delay applies to the first
			// run after creation, not to later restarts.
			if (!isFirstWaited) {
				try {
					Thread.sleep(firstWaitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isFirstWaited = true;
			}
			
			if (state == STATE_READY) {
				// lastRfreshTime starts at zero, so the first check sends at once; with
				// intervalTime 5000 the next send comes no earlier than 5000 ms after the last
				// one, and only after a reply or a timeout.
				if (System.currentTimeMillis() - lastRfreshTime >= intervalTime) {
					state = STATE_WAITING_RESPONSE;
					refresh.refresh(this, sessionID);
					lastRfreshTime = System.currentTimeMillis();
				}
			} else if (System.currentTimeMillis() - lastRfreshTime >= timeoutTime) {
				// no answer within the timeout: the next refresh may go out
				state = STATE_READY;
			}
			try {
				Thread.sleep(LOOP_SLEEP);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void callBack(int functionID, JSONObject data) {
		Log.w("refreshNetwork", "get response to RefreshNetwork");
		
		// State is reset before the delegate runs, so a slow delegate does not hold back the next
		// send.
		state = STATE_READY;
		refreshDelegate.refreshCallBack(functionID, data);
	}
}
