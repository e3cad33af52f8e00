/*
 * Plays a dialogue: it loads character data and one talk's sentences from raw resources, then
 * shows one sentence at a time, prefixed with the speaker's name, with an optional head image.
 * Each touch release scrolls the text up one line. Once a sentence's lines are used up, it moves
 * to the next sentence or marks the talk done. tick eases the drawn scroll position toward the
 * target. One shared instance is reached through instance(), and init must run before startTalk,
 * painting or touch handling.
 */
package com.ralnoria.android.engine;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.io.DataInputStream;
import java.io.InputStream;

public class AGTalk {
	private Resources res; 
	private Context context;
	
	private static AGTalk instance;
	public static AGTalk instance(){
		if(instance==null){
			instance=new AGTalk();
		}
		return instance;
	}
	
	
	private ImageManager[] imgHead;	
	private int charW, charH;
	private int charsPerLine;
	
	private int symbolY;
	
	public byte talkID;
	public int talkNum;
	private byte talkingCharSum;
	private boolean isTalkDone;
	
	private boolean ifHead;
	
		
	private byte[] charIDs;
	public int talkSum;
	private String[] sentences;
	private byte[] emotions;
	private byte emotionSum;
	
	private byte nowCharID;
	private byte headMotion;
	
	public String talkContent;
	private String txtKey;
	
	private String[][] charInfos; //第一项为角色名称，第二、三项为对话时所用的角色标识
	
	/**
	 * Target scroll offset, the eased on-screen offset, and the lines left to reveal in the
	 * current sentence.
	 */
	private int sentenceTopYScreen, sentenceTopY, sentenceLines;
	
	private boolean initNextSentence;
	
	private int paintW;
	private int paintH;
	
	
	
	public void init(Resources res,Context context,
			byte talkID,int charW,int charH,
			int paintW,int paintH,
			boolean ifHead,boolean isStartNow){
		this.res=res;
		this.context=context;
		this.talkID=talkID;
		
		this.paintW=paintW;
		this.paintH=paintH;
		this.charW = charW; this.charH = charH;
		this.ifHead=ifHead;
		isTalkDone=false;
		txtKey="talk."+talkID;
		loadTalk(talkID);
		if (isStartNow) {
			startTalk();
		}
	}
	
	public boolean isTalkDone(){
		return isTalkDone;
	}

	
	
	private void loadTalk(byte talkID){
		String talkFile = "t"+talkID;
		// Resolved by name, so talkID 3 looks up the raw resource t3.
		int talkFileId = res.getIdentifier(talkFile,"raw",context.getPackageName());
		long s=System.currentTimeMillis();
		try {
			
			 int infoId = res.getIdentifier("talk","raw",context.getPackageName());
			 InputStream is=res.openRawResource(infoId);
			 DataInputStream dis=new DataInputStream(is);
			 // Counts are signed bytes, so at most 127 characters fit; initSentence uses each
			 // entry's first string as the name and its third, if present, as the head image.
			 byte charNameSize=dis.readByte();
			 charInfos = new String[charNameSize][];
			 for (int i = 0; i < charNameSize; i++) {
				byte infoSize=dis.readByte();
				charInfos[i] = new String[infoSize];
				for (int j = 0; j < infoSize; j++) {
					charInfos[i][j] = dis.readUTF();
					charInfos[i][j]=Utils.changeTxt(charInfos[i][j], ".sprite", "");
					charInfos[i][j]=Utils.changeTxt(charInfos[i][j], ".png", "");
					Log.e("TALK", charInfos[i][j]);
				}
			}
			 emotionSum=dis.readByte();
			 dis.close();
			 is.close();		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			InputStream is = res.openRawResource(talkFileId);
			DataInputStream dis = new DataInputStream(is);
			// Each sentence record is a speaker index into charInfos, the UTF text and an emotion
			// byte.
			byte sentenceSum=dis.readByte();
			charIDs=new byte[sentenceSum];
			sentences=new String[sentenceSum];
			emotions=new byte[sentenceSum];
			for (int i = 0; i < sentenceSum; i++) {
				charIDs[i] = dis.readByte();
				sentences[i] = dis.readUTF();
				emotions[i] = dis.readByte();
			}
			dis.close();
			is.close();	
			} catch (Exception e) {
				e.printStackTrace();
		}
		

	}
	
	
	
	public void startTalk(){
		charsPerLine = paintW / charW;
		// Index of the last sentence, not a count.
		talkSum = sentences.length - 1;
		talkNum = 0;
		talkingCharSum = (byte) charInfos.length;
		// One head-image slot per character, filled lazily by initSentence.
		imgHead = new ImageManager[talkingCharSum];
		clearSentence();
		initSentence();
	}
	
	private void clearSentence() {
		talkContent = null;
		sentenceLines = 0; 
		headMotion = 0;
	}
	
	private void initSentence() {
			talkContent = sentences[talkNum];
			nowCharID = charIDs[talkNum];
			String nowCharName = charInfos[nowCharID][0];
			headMotion = emotions[talkNum];
		// A head image is created once per speaker and then cached, and only when that entry has a
		// third string.
		if (ifHead && imgHead[nowCharID] == null) {
			try {
				if (charInfos[nowCharID].length > 2) {
					imgHead[nowCharID] = ImageManager.createImage(res,context,charInfos[nowCharID][2]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The line count is the ceiling of length over charsPerLine; for example, 25 characters at
		// 10 per line gives 3 lines.
		talkContent =  nowCharName  + "：" + talkContent ;
		if (talkContent.length() % charsPerLine == 0) {
			sentenceLines = talkContent.length() / charsPerLine;
		}else {
			sentenceLines = talkContent.length() / charsPerLine + 1;
		}
		// Both offsets restart at 0, so a new sentence appears unscrolled.
		sentenceTopY = 0;
		sentenceTopYScreen = 0;
	}
	
	public void paintTalk(Graphics g,int x, int y, 
			int fontSize, int color, boolean ifSurround, int surroundColor) {
		if (talkContent != null) {
			// Drawn shifted up by the eased offset, so revealed lines slide upward.
			Utils.paintParagraphCharArrayType(g,
					talkContent.toCharArray(),
					fontSize,
					0, charsPerLine*charW, x, y - sentenceTopYScreen, 0, x,y, paintW,paintH, color, 
					true, ifSurround, surroundColor);
		}	
	}
	
	public void paintHead(Graphics g,int x,int y){
		// Also needs startTalk to have created imgHead; the image is anchored at its bottom-right
		// corner.
		if (ifHead && imgHead != null) if (imgHead[nowCharID] != null){
			imgHead[nowCharID].paint(g, x, y , Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	
	
	public void tick(){
		
		// Closes half the gap each tick, moving at least 1; for example, a gap of 30 moves 15, 7,
		// 4, 2, 1, 1.
		if (sentenceTopYScreen < sentenceTopY) {
			int tmp_Num = (sentenceTopY - sentenceTopYScreen) / 2;
			if (tmp_Num < 1) {
				tmp_Num = 1;
			}
			sentenceTopYScreen += tmp_Num;
		}else if (sentenceTopYScreen>sentenceTopY) {
			int tmp_Num = (sentenceTopYScreen - sentenceTopY) / 2;
			if (tmp_Num < 1) {
				tmp_Num = 1;
			}
			sentenceTopYScreen -= tmp_Num;
		}else{
            // Only when the scroll has settled does symbolY count down from 5 to 0 and wrap.
            symbolY-- ;
            if (symbolY < 0) {
				symbolY = 5;
            }
		}

	}
	
	public boolean onTouchEventUp(MotionEvent event){
				// The event itself is not read; every release advances one line of height charH
				// and returns true.
				sentenceTopY += charH;
				sentenceLines--;
				// When the lines run out, it moves to the next sentence, whose setup resets the
				// scroll; after the last sentence, isTalkDone is set and the same text stays.
				if (sentenceLines <= 0) {
					if (talkNum < talkSum) {
						talkNum++;
						initNextSentence = true;
					}else {
						isTalkDone = true;
					}
				}
				if (initNextSentence) {
					clearSentence();
					initSentence();
					initNextSentence = false;
				}
				return true;
	}
	
	public void clear(boolean isRemoveImages){
		if (isRemoveImages && imgHead!=null) {
			for (int i = 0; i < imgHead.length; i++) {
				if (imgHead[i] != null) {
					// Stores the return value of ImageManager.clear back in the slot.
					imgHead[i] = ImageManager.clear(imgHead[i]);
				}
			}
			imgHead = null;
		}
		talkContent = null;
		// After this, init must run again before startTalk.
		charInfos=null;
		sentences=null;
	}

}
