/*
 * Shows a sequence of sentences one at a time. Each sentence fades from the background color to
 * the text color over eight ticks, holds, then fades back out before the next one. initRoll loads
 * the sentences and optional center sprites from a TxtManager. tick drives a three-state machine
 * (light, wait, darken) that advances currentSentence and sets rollDone after the last sentence.
 * The wait ends on a timer or a fire/down key press; after setManual it ends only when the manual
 * button is released. Callers paint the background, sprite, text and button separately each frame.
 */
package com.ralnoria.android.engine;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.BitSet;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.SpriteX;
import com.ralnoria.android.util.TxtManager;
import com.ralnoria.android.util.Utils;

import java.util.Vector;

public class AGRoll {
	public Resources res; 
	public Context context;
	
	/**
	 * Center sprites built from pairs of strings; stays null when the sprite entry has fewer than
	 * two strings.
	 */
	private SpriteX[] spxCenter;
	
	private Vector vectorTxt;
	/**
	 * Parallel to vectorTxt: the sprite index for each sentence, or -1 when the sentence has none.
	 */
	private Vector vectorSpxID;
	private boolean isSpx;
	private int ID;
	private boolean enableKeyPress;
	/**
	 * Milliseconds a fully lit sentence stays before darkening, unless a key press cuts it short
	 * or manual mode holds it.
	 */
	private int waitTimeEachSentence;
	private long waitStartTime;
	private int currentSentence;
	private int currentSpx;
	public boolean rollDone;
	
	private int txtColor;
	private int txtTargetColor;
	/**
	 * Per-tick channel change, one eighth of the gap between background and text colors, truncated
	 * toward zero.
	 */
	private int stepR;
	private int stepG;
	private int stepB;
	private int bgColor;
	/**
	 * Counts ticks within the current fade; each fade lasts eight ticks and then resets it to 0.
	 */
	private int  txtStep=0;
	
	private static final int STATE_TXT_LIGHT=0;
	private static final int STATE_WAIT_ORDER=1;
	private static final int STATE_TXT_DARKEN=2;
	private int state;
	
	private boolean isManual;
	private AGButton buttonManual;
	
	public AGRoll(Resources res,Context context,int ID,int waitTimeEachSentence,TxtManager txtRoll,
			boolean enableKeyPress,boolean isSpx) {
		this.res=res;
		this.context=context;
		this.waitTimeEachSentence = waitTimeEachSentence;
		state=STATE_TXT_LIGHT;
		this.isSpx=isSpx;
		initRoll(ID,txtRoll);
		currentSentence=0;
		// Reads the first entry, so the roll text needs at least one sentence before its -1
		// terminator.
		currentSpx=(Integer) vectorSpxID.elementAt(currentSentence);//第一句对应的中心精灵
		rollDone=false;
		this.enableKeyPress=enableKeyPress;
		setBGAndTxtColor(0x000000, 0xffffff);
		isManual=false;
		
	}
	
	public void setManual(AGButton buttonManual){
		isManual=true;
		this.buttonManual=buttonManual;
	}
	
	public void setBGAndTxtColor(int bgColor,int txtColor){
		this.bgColor=bgColor;
		// Text starts at the background color, so it is invisible until tickTxtLight fades it up.
		this.txtColor=bgColor;
		txtTargetColor=txtColor;
		
		int bgColorR=(bgColor>>16)&0xff;
		int bgColorG=(bgColor>>8)&0xff;
		int bgColorB=bgColor&0xff;
		
		int txtColorR=(txtTargetColor>>16)&0xff;
		int txtColorG=(txtTargetColor>>8)&0xff;
		int txtColorB=txtTargetColor&0xff;
		
		// Example: black to white gives 255/8 = 31 per channel; eight steps reach 248, and
		// tickTxtLight then snaps to the exact target.
		stepR=(txtColorR-bgColorR)/8;
		stepG=(txtColorG-bgColorG)/8;
		stepB=(txtColorB-bgColorB)/8;
		System.out.println("txtTargetColor:"+txtColorR+","+txtColorG+","+txtColorB);
		System.out.println("stepColor:"+stepR+","+stepG+","+stepB);
	}
	
	public void exportColors() {
		int txtColorR=(txtTargetColor>>16)&0xff;
		int txtColorG=(txtTargetColor>>8)&0xff;
		int txtColorB=txtTargetColor&0xff;
		System.out.println("txtTargetColor:"+txtColorR+","+txtColorG+","+txtColorB);
		System.out.println("stepColor:"+stepR+","+stepG+","+stepB);
	}

	private void initRoll(int ID,TxtManager txtRoll){
		if(isSpx){
			// Strings come in pairs, each pair passed to one SpriteX; an odd trailing string is
			// dropped by the halving.
			String[] tmpStrings = txtRoll.getStrings("roll"+ID+".sprite");
			if(tmpStrings.length>1){
				spxCenter=new SpriteX[tmpStrings.length/2];
				for(int i=0;i<spxCenter.length;i++){
					spxCenter[i]=new SpriteX(res,context,tmpStrings[i*2],tmpStrings[i*2+1]);
				}
			}
		}
		
		int pTxt=1;
		vectorTxt=new Vector();
		vectorSpxID=new Vector();
		
		// Sentence keys are numbered from 1 upward; reading stops at the first entry whose first
		// string is -1.
		String[] tmpStrings=txtRoll.getStrings("roll"+ID+"."+pTxt);
		while(!tmpStrings[0].equals("-1")){
			// A single string is text with no sprite; otherwise the first string is parsed as the
			// sprite index and the second is the text.
			if(tmpStrings.length==1){
				vectorSpxID.addElement(new Integer(-1));
				vectorTxt.addElement(tmpStrings[0]);
			}else{
				vectorSpxID.addElement(Integer.valueOf(tmpStrings[0]));
				vectorTxt.addElement(tmpStrings[1]);
			}
			pTxt++;
			tmpStrings=txtRoll.getStrings("roll"+ID+"."+pTxt);
		}
		
	}
	

	public void clear(){
		if(isSpx && spxCenter!=null){
			for(int i=0;i<spxCenter.length;i++){
				spxCenter[i].releaseAllAction();
				spxCenter[i]=null;
			}
			spxCenter=null;
		}
		if(vectorTxt!=null){
			vectorTxt=null;
		}
		if(vectorSpxID!=null){
			vectorSpxID=null;
		}
	}
	

	public void paintBack(Graphics g,int canvasWidth,int canvasHeight) {
		g.setClip(0.0F, 0.0F, canvasWidth, canvasHeight);
		g.setColor(bgColor);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
	}
	
	public void paintSpx(Graphics g,int canvasWidth,int canvasHeight,int spxX,int spxY){
		if(isSpx && spxCenter!=null && currentSpx!=-1){
			spxCenter[currentSpx].paint(g, spxX, spxY);
		}
	}
	
	public void paintImage(Graphics g,int canvasWidth,int canvasHeight,int imgX,int imgY,int anchor){
		
	}
	
	/**
	 * buttonManual is only set by setManual, so this method and both touch handlers need setManual
	 * called first.
	 */
	public void paintButton(Graphics g,int leftX,int topY){
		buttonManual.paint(g, leftX, topY);
	}
	
	public void paintTxt(Graphics g,int canvasWidth,int canvasHeight,int txtSize,int txtX,int txtY){
		// Wraps the text to the canvas width minus txtX on each side, drawn in the current fading
		// color.
		Utils.paintParagraphCharArrayType(g, ((String)vectorTxt.elementAt(currentSentence)).toCharArray(),
				txtSize, 0, canvasWidth-txtX*2, txtX, txtY, 0, 0, 0, canvasWidth, 
				canvasHeight, txtColor, true,false, 0);
	}

	
	public void onTouchEventUp(MotionEvent event){
		buttonManual.onTouchEventUp(event);
		// A button release moves to darkening from whatever state the roll is in.
		if(buttonManual.isPressedUp()){
			state=STATE_TXT_DARKEN;
		}
	}

	
	public void onTouchEventDown(MotionEvent event){
		buttonManual.onTouchEventDown(event);
	}

	
	public void tick(){
		switch (state) {
		case STATE_TXT_LIGHT:
			tickTxtLight();
			break;
		case STATE_WAIT_ORDER:
			tickWaitOrder();
			break;
		case STATE_TXT_DARKEN:
			tickTxtDarken();
			break;
		}
		// The sprite advances only while its frame is below the sequence length minus two, so it
		// stops short of its last two frames and holds there.
		if(isSpx && spxCenter!=null && currentSpx!=-1 
   			 &&spxCenter[currentSpx].getFrame()<spxCenter[currentSpx].getSequenceLength()-2){
			spxCenter[currentSpx].update();//中心精灵的刷新
		}
	}
	
	private void tickTxtLight() {
		int r=(txtColor>>16)&0xff;
        int g=(txtColor>>8)&0xff;
        int b=txtColor&0xff;
        r+=stepR;
        g+=stepG;
        b+=stepB;
        // Channels are recombined by addition without masking; the final step below replaces the
        // result with the exact target.
        txtColor=(r<<16)+(g<<8)+b;
        txtStep++;
        if(txtStep>=8){
        	txtColor=txtTargetColor;
        	// The hold timer starts only once the text is fully lit.
        	waitStartTime=System.currentTimeMillis();
        	state=STATE_WAIT_ORDER;
        	txtStep=0;
        }
	}
	
	
	private void tickWaitOrder() {
		// In manual mode this never fires, and only onTouchEventUp leaves the wait state.
		if (System.currentTimeMillis() >= waitStartTime + waitTimeEachSentence && !isManual) {
			state=STATE_TXT_DARKEN;
		}
	}
	
	
	private void tickTxtDarken() {
		int r=(txtColor>>16)&0xff;
        int g=(txtColor>>8)&0xff;
        int b=txtColor&0xff;
        // Reverses the fade with the same steps, then snaps to bgColor; for example, white on
        // black goes 255, 224, ..., 7, then 0.
        r-=stepR;
        g-=stepG;
        b-=stepB;
        txtColor=(r<<16)+(g<<8)+b;
        txtStep++;
        if(txtStep>=8){
        	txtColor=bgColor;
        	state=STATE_TXT_LIGHT;
        	// After the last sentence this sets rollDone and keeps that sentence, but the state
        	// has already been reset to STATE_TXT_LIGHT, so ticking fades it in again.
        	if(currentSentence<vectorTxt.size()-1){
    			currentSentence++;
    			currentSpx=(Integer) vectorSpxID.elementAt(currentSentence);
    		}else{
    			rollDone=true;
    		}
        	txtStep=0;
        }
	}

	
	public void keyPressProc(BitSet keySequence,int keyFire,int keyDown){
			if(enableKeyPress && (keySequence.getBit(keyFire) 
					|| keySequence.getBit(keyDown))){
				// Backdates the start so the timer test in tickWaitOrder passes on the next tick;
				// during fade-in this has no lasting effect, because tickTxtLight resets
				// waitStartTime when it finishes.
				waitStartTime=System.currentTimeMillis()-waitTimeEachSentence;//强制刷新
			}
		
	}
	
	
}
