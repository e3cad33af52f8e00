/*
 * Runs a transition between two AGState screens as a four-step machine: close the previous screen,
 * load the next, optionally wait, then open it. tick moves through the steps, and paint draws the
 * previous screen under the closing effect and the next screen under the opening effect.
 * Subclasses supply the effects and report when each one finishes. In manual mode the flow stops
 * at STATE_LOAD_DONE until openNext is called.
 */
package com.ralnoria.android.engine;

import android.util.Log;

import com.ralnoria.android.util.Graphics;

import java.util.Map;

public abstract class AGStateManager extends AGState{
	protected static final int STATE_CLOSE_PREV=0;
	protected static final int STATE_LOADING=1;
	protected static final int STATE_LOAD_DONE=2;
	protected static final int STATE_OPEN_NEXT=3;
	protected AGState prevState;
	protected AGState nextState;
	protected int state;
	private Map<Object,Object> nextStatePara;
	private boolean isManualNext;
	
	public void start(AGState prevState, AGState nextState, 
			Map<Object, Object> nextStatePara) {
		this.prevState = prevState;
		this.nextState = nextState;
		this.nextStatePara = nextStatePara;
		state = STATE_CLOSE_PREV;

	}
	
	public void setManualNext(){
		isManualNext=true;
	}	
	
	public void setAutoNext(){
		isManualNext=false;
	}
	
	
	public void paint(Graphics g) {
		switch (state) {
		case STATE_CLOSE_PREV:
			// Skips drawing itself when the manager was passed as its own previous state.
			if(prevState!=null && prevState!=this){
				prevState.paint(g);	
			}
			paintClose(g);					
			break;
		case STATE_LOADING:
			paintLoading(g);
			break;
		case STATE_LOAD_DONE:
			paintLoadDone(g);
			break;
		case STATE_OPEN_NEXT:
			nextState.paint(g);
			paintOpen(g);	
			break;
		}		

	}

	
	public void tick() {
		switch (state) {
		case STATE_CLOSE_PREV:
			if (tickClose()) {
				state = STATE_LOADING;
			}
			break;
		case STATE_LOADING:
			runLoading();
			// Runs after runLoading in the same tick, when the state may already have changed.
			tickLoading();
			break;
		case STATE_LOAD_DONE:
			// Its result is not used here; only openNext or start moves the state on.
			tickLoadDone();
			break;
		case STATE_OPEN_NEXT:
			if (tickOpen()) {
				notifyMainCanvas();
			}
			break;
		}		

	}
	
	public void runLoading(){
		if(prevState!=null&&prevState!=this){
			// The previous screen is cleared before the next one is initialized with the
			// parameters passed to start.
			prevState.clear();
		}
		Log.e("StateBattle", "prevState Cleared!");
		nextState.init(nextStatePara);
		if (isManualNext) {
			state = STATE_LOAD_DONE;
		} else {
			openNext();//自动加载后的openNext	
			nextState.start();
		}
	}
	

	public void openNext() {
		// Clears this manager itself, not the next state, before the opening effect begins.
		clear();
		state = STATE_OPEN_NEXT;
	}	

	public abstract void notifyMainCanvas();
	public abstract void tickLoading();
	public abstract void paintClose(Graphics g) ;
	public abstract void paintLoading(Graphics g);
	public abstract void paintLoadDone(Graphics g);
	public abstract void paintOpen(Graphics g);
	public abstract boolean tickClose();
	public abstract boolean tickLoadDone();
	public abstract boolean tickOpen();

}
