/*
 * Models one playing card: it decodes a raw card number into suit and rank, loads its images, and
 * animates, paints and hit-tests the card. tick must be called each frame. It first steps any move
 * toward its target and then advances a check sequence. That sequence waits for the move to end
 * before flipping the card face up and sending it to the check point. Static helpers test rank
 * arrays for pairs, all-equal ranks and the 2-3-5 set, and compareTo orders cards by rank with
 * aces high.
 */
package com.ralnoria.TexasOut;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class Card implements Comparable<Card>{
	static final int TYPE_SPADE = 0;
	static final int TYPE_HEART = 1;
	static final int TYPE_CLUB = 2;
	static final int TYPE_DIAMOND = 3;
	
	static final int STYLE_SAN_PAI = 1;
	static final int STYLE_DUI_ZI = 2;
	static final int STYLE_SHUN_ZI = 3;
	static final int STYLE_JIN_HUA = 4;
	static final int STYLE_SHUN_JIN = 5;
	static final int STYLE_BAO_ZI = 6;
	static final int STYLE_QI_ZI = 7;
	
	
	private static final int MOVE_SPEED_RATE = 3;
	int type;
	int number;
	Player owner;

	static final int SIZE_SMALL = 0;
	static final int SIZE_LARGE = 1;
	static final int CARD_LARGE_W = 54;
	static final int CARD_LARGE_H = 73;
	
	private int x,y,targetX,targetY;
	boolean ifOpened;
	private int size;
	int ID;
	
	public int state;
    public static final int STATE_NORMAL = 0;    
    public static final int STATE_SELECTED= 1;    
    public static final int STATE_SELECTED_UP= 2;   
	
	/**
	 * Back images are static, loaded once by the first constructor call, then shared by all cards.
	 */
	private static ImageManager imgBackS,imgBackL,imgBackSH;
    private static ImageManager imgBackSHide,imgBackSHHide;
	private ImageManager imgFront;
	boolean isMoving;
	boolean isShow,isShowGroup;
	private static ImageManager imgCoverNoneGroup;
	
	private int checkX,checkY;
	private int checkStep;
	boolean isChecking;
	
    /**
     * 
     * @param ID FOR OPERATION
     * @param owner
     * @param oriNumber
     * @param ifOpened
     * @param _size
     */
	public Card(int ID,Player owner,int oriNumber,boolean ifOpened,int _size) {
		this.ID = ID;
		this.owner = owner;
        // Suit comes from oriNumber mod 4: 1 maps to club, 2 to diamond, 3 to heart and 0 to
        // spade.
        switch(oriNumber%4){
        case 0:
        	this.type = TYPE_SPADE;
        	break;
        case 1:
        	this.type = TYPE_CLUB;
        	break;
        case 2:
        	this.type = TYPE_DIAMOND;
        	break;
        case 3:
        	this.type = TYPE_HEART;
        	break;
        }
        // Rank counts groups of four starting at 1: oriNumber 5 gives (5-1)/4+1 = 2, and oriNumber
        // 1 to 4 all give rank 1.
        this.number = ( oriNumber -1) /4 +1;
        
        String[] TYPE = {"黑桃","红桃","梅花","方片"};
        Log.e("Card", (owner==null?"公共牌":owner.getDisplayName())+"增加牌"+oriNumber+"|"+TYPE[this.type]+this.number);
        
		this.state = STATE_NORMAL;
		if(imgBackL == null){
			imgBackL = ImageManager.createImage(MainCanvas.res, R.drawable.back_l0);
		}
		if(imgBackS == null){
			imgBackS = ImageManager.createImage(MainCanvas.res, R.drawable.back_s0);
		}
		if(imgBackSH == null){
			imgBackSH = ImageManager.createImage(MainCanvas.res, R.drawable.back_sh0);
		}
        if(imgBackSHide == null){
        	imgBackSHide = ImageManager.createImage(MainCanvas.res, R.drawable.back_s0_hide);
        }
		if(imgBackSHHide == null){
			imgBackSHHide = ImageManager.createImage(MainCanvas.res, R.drawable.back_sh0_hide);
		}
		
		String suffix = "";
		if(gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320){
			suffix = "_480_320";
		}
		// The drawable name uses the rank before the ace change below, so an ace still loads
		// card_<type>_1.
		int id = MainCanvas.res.getIdentifier("card_"+this.type+"_"+this.number+suffix, "drawable", MainCanvas.instance().context.getPackageName());
		if(this.number ==1){
			// Aces become 14 so they compare above kings.
			this.number = 14;
		}
		
		imgFront = ImageManager.createImage(MainCanvas.res, id);
		
		isMoving = false;
		this.ifOpened = ifOpened;
		this.size = _size;
	}

	public void setPos(int x,int y){
		this.x = x;
		this.y = y;
		this.targetX = x;
		this.targetY = y;
	}
	public int getX(){
		return x;
	}
	public int getY(){
		return y;
	}

	/**
	 * 检查是否含有2、3、5
	 * @param numbers
	 * @return
	 */
	static boolean ifQiZi(int[] numbers){
		// Each of 2, 3 and 5 must appear somewhere in numbers; order, extra values and duplicates
		// don't matter, so {5,2,3} and {2,2,3,5} both pass.
		int[] QI_ZI = {2,3,5};
		boolean[] bitSeqRight = new boolean[QI_ZI.length] ;
		for(int i = 0;i<QI_ZI.length;i++){
			for(int j = 0;j<numbers.length;j++){
				if(QI_ZI[i]==numbers[j]){
					bitSeqRight[i] = true;
				}
			}
		}
		boolean ifSeqRight = true;
		for(int i = 0;i<bitSeqRight.length;i++){
			if(!bitSeqRight[i]){
				ifSeqRight = false;
				break;
			}
		}	
		return ifSeqRight;
	}
	
	/**
	 * 检查是否对子
	 * @param numbers
	 * @return
	 */
	static int ifCouple(int[] numbers){
		// Reads only the first three entries and returns the repeated rank, or 0 when all three
		// differ: {4,9,4} returns 4.
		if(numbers[0]==numbers[1]){
			return numbers[0];
		}else if(numbers[1]==numbers[2]){
			return numbers[1];
		}else if(numbers[2]==numbers[0]){
			return numbers[2];
		}else{
			return 0;
		}
	}
	
	static boolean ifAllEquals(int[] numbers){
		// Needs at least one entry; a single-entry array returns true.
		int num0 = numbers[0];
		for(int i = 1;i<numbers.length;i++){
			if(numbers[i] != num0){
				return false;
			}
		}
		return true;
	}

	public void moveTo(int targetX,int targetY){
		this.targetX = targetX;
		this.targetY = targetY;
		isMoving = true;
	}
	
	public void check(int checkX,int checkY){
		this.checkX = checkX;
		this.checkY = checkY;
		isChecking = true;
		checkStep = 0;
	}
	
	public void paint(Graphics g) {
	    
		g.setClip(0, 0 ,CONST.CANVAS_WIDTH,CONST.CANVAS_HEIGHT);
		int y = this.y;
		// A selected card is drawn 18 pixels higher, and a shown card in the group rises another
		// 12.
		if(state == STATE_SELECTED||state == STATE_SELECTED_UP){
			y -= 18;
		}
		
        if(imgCoverNoneGroup == null){
        	imgCoverNoneGroup = ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.card_cover_none_group_480_320,R.drawable.card_cover_none_group,R.drawable.card_cover_none_group});
        }
		
		if(isShow&&isShowGroup){
			y -= 12;
		}
		
        if(ifOpened){
            g.drawImage(imgFront, x, y);
        }else{
            g.drawImage(imgBackL, x, y);
        }
        // The cover goes over a shown card outside the group, or over any card whose owner has
        // folded.
        if((isShow&&!isShowGroup) || (owner!=null&&owner.isFoldAlready )){
        	g.drawImage(imgCoverNoneGroup, x, y);
        }
	}
	
	public void paint(Graphics g,float x,float y,float w,float h) {
		
		// setPos also resets the target, so painting this way ends any move in progress.
		setPos((int)x, (int)y);
		g.canvas.drawBitmap(
			imgFront.getBitmap(),
			new Rect(
					0, 
					0, 
					imgFront.getWidth(), 
					imgFront.getHeight()),
			new RectF(
					x, 
					y, 
					x + w,
					y + h),g.paint
			);	
	}	

	public void tick(){
		tickMoving();
		
		tickChecking();
	}
	
	private void tickChecking(){
		if(isChecking){
			// Step 0 waits for any running move to finish, then opens the card at large size and
			// starts the move to the check point. Step 1 ends the sequence once that move is done.
			if(!isMoving && checkStep == 0){
				ifOpened = true;
				size = SIZE_LARGE;
				moveTo(checkX, checkY);
				checkStep =1 ;
			}
			if(!isMoving && checkStep == 1){
				isChecking = false;
			}
		}
	}

	private void tickMoving(){
		if(isMoving){
			int step ;
			if ( targetX!=x){
				// Each tick covers a third of the remaining distance, at least 1 pixel, so the
				// card slows down and never overshoots: from 0 to 30, x goes 10, 16, 20, 23, 25
				// and so on until it lands on 30.
				step = Math.abs( targetX - x ) /MOVE_SPEED_RATE ;
				if ( step < 1 ){
					step = 1;
				}
				if(x >  targetX){
					x -=step;
				}else if(x <  targetX){
					x += step;
				}
			}
			if(targetY != y){
				step = Math.abs( targetY - y ) /MOVE_SPEED_RATE ;
				if ( step < 1 ){
					step = 1;
				}
				if(y >  targetY){
					y -=step;
				}else if(y <  targetY){
					y += step;
				}
			}
			if(targetX == x && targetY == y){
				isMoving = false;
			}
		}
	}
	
    public boolean onTouchEventUp(MotionEvent event) {

        // The hit box is the large card size at the current position, tested with the raw event
        // coordinates.
        if(AGMath.isPointInRect(
        		(int) event.getX(), 
        		(int) event.getY(), 
                x, y,
                CARD_LARGE_W,
                CARD_LARGE_H
            )){
        	state = STATE_SELECTED_UP;
        }
        return true;
    }
    public boolean onTouchEventDown(MotionEvent event) {
    	// A card already pressed up keeps that state until isPressedUp reads it. Otherwise a touch
    	// inside selects the card and a touch outside resets it.
    	if(state==STATE_SELECTED_UP){
    		return true;
    	}
        if(AGMath.isPointInRect(
        		(int) event.getX(), 
        		(int) event.getY(), 
                x, y,
                CARD_LARGE_W,
                CARD_LARGE_H
            )){
        	state = STATE_SELECTED;
        }else{
	         //if btn wasn't pressed by user, set btn normal
	        if ( state != STATE_NORMAL ){
	        	state = STATE_NORMAL ;
	        }
        }
          
        return true;
    }

	/**
	 * Reports a completed press only once, resetting the state so the next call returns false.
	 */
	public boolean isPressedUp(){
		if(state == STATE_SELECTED_UP){
			state = STATE_NORMAL;
			return true;
		}else{
			return false;
		}
	}
	
	public String toString() {
		return type+"|"+number;
	}

	@Override
	public int compareTo(Card another) {
		return new Integer(this.number).compareTo(new Integer(another.number));
	}
	
}
