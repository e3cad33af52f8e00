/*
 * Draws one entry of a vertically rolling menu that shrinks and fades as it moves away from a
 * reference line, and tracks a press followed by a release on it. paint stores the position it is
 * given and draws at the scale and alpha that tick last computed from the stored topY, so tick
 * works from the previous frame's position. When StateMenu's currentMenu equals this entry's id,
 * paint also draws a shared selection marker beside it. The touch handlers set state to STATE_DOWN
 * on a press inside the hit area and to STATE_UP on a later release inside it.
 */
package com.ralnoria.TexasOut;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class RollButton extends AGButton {

	private static final int DEFAULT_HEIGHT = 84;
	private static ImageManager imgSelected = null; 
    /**
     * Static and rewritten by every constructor, so the last RollButton built sets the fade
     * distance for all of them: 125 on the 480x320 screen size, 200 otherwise.
     */
    private static int POS_MAX_OFFSET = 125;   
    private static final int MIN_ALPHA = 0;
    private final static float MIN_SCALE = 0.6f;
    
    private float currentScale = 1.0f; 
    private int currentTransparent = 255;
    
    private float [] pos0;
    private float clickX,clickY;
    private float rollingStartY;
	private int id;
    
    /**
     * Seven x/y offset pairs mirrored around the centre row {0, 0}; x grows and y moves further
     * out the further a row is from the centre.
     */
    private static final int [][] MENU_POSES_OFFSET = {
        		{+190 , -144},
        		{+112 , -122},
        		{+68  , -84 },
        		{0   ,  0  },
        		{+68  , +84 },
        		{+112 , +122},
        		{+190 , +144},
    };
    
    
    public RollButton(int id,ImageManager img,float x0,float y0,float topY){
    	super(gameMIDlet.density,img);		
		this.id = id;
		pos0 = new float[]{x0,y0};
		this.leftX = x0;
		this.topY = topY;
		currentScale = 1.0f;
		currentTransparent = 255;
					
		//计算POS_MAX_OFFSET
		if(gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320){
			POS_MAX_OFFSET = 125;
		}else{
			POS_MAX_OFFSET = 200;
		}
		
		height = DEFAULT_HEIGHT;
		
	}
	
	public float height; 
	
	@Override
	public void tick() {
	      // Scale falls linearly from 1.0 at the reference line to MIN_SCALE at POS_MAX_OFFSET or
	      // beyond; with an offset of 200 and a distance of 100, scale is 0.6 + 0.5 * 0.4 = 0.8.
	      currentScale = MIN_SCALE 
	            + (1 - Math.min(1, Math.abs(topY - StateMenu.instance().STANDARD_SELECT_MENU_Y)/POS_MAX_OFFSET))
	            * (1 - MIN_SCALE);
	      // Alpha falls the same way: at distance 100 of 200, fAlpha is 127.5 and
	      // currentTransparent becomes 127; at 200 or more it is 0. The lower clamp only matters
	      // if MIN_ALPHA is raised, since the distance is never negative.
	      float fAlpha = Math.abs(topY - StateMenu.instance().STANDARD_SELECT_MENU_Y)*255/POS_MAX_OFFSET;
		  if(fAlpha < MIN_ALPHA){
		      fAlpha = MIN_ALPHA;
		  }else if(fAlpha > 255){
		      fAlpha = 255;
		  }
	      currentTransparent = (int)(255 - fAlpha); 
	}
	
	
	@Override
	public float paint(Graphics g,float x0,float y_menu) {
		g.setClip(0.0f, 0.0f, 854.0f, 480.0f);
		
		
		// The position stored here is what tick reads on the next frame.
		leftX = x0;
		topY = y_menu;
		super.paintWithScale(g, leftX, topY,currentScale,currentTransparent);
		
		//确认选中的menu
		if(StateMenu.instance().currentMenu == id){
			if(imgSelected == null){
				imgSelected = ImageManager.createImage(MainCanvas.res , 
						new int[]{R.drawable.menu_select_l,
						R.drawable.menu_select,R.drawable.menu_select,});
			}
		
			g.setClip(0.0f, 0.0f, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			int width = 75;
			int offsetPapa = 0;
			if(gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320){
				offsetPapa = 12;
			}
			// Draws the top-left 75x75 region of the marker centred 312 * scale * DP_RATE to the
			// left of the button, shifted 12 pixels right and down on the 480x320 screen size.
			g.canvas.drawBitmap(imgSelected.getBitmap(), 
					new Rect(0,0,width,width),
					new RectF(leftX - 312*currentScale*CONST.DP_RATE - width*currentScale/2 + offsetPapa,
							y_menu - width*currentScale/2 + offsetPapa,
							leftX - 312*currentScale*CONST.DP_RATE + width*currentScale/2 + offsetPapa,
							y_menu + width*currentScale/2 + offsetPapa),
					g.paint);
			
			g.setClip(0.0f, 0.0f, 854.0f, 480.0f);
		    g.setColor(0xffffffff);
		    g.drawLine((int)(clickX-10), (int)(clickY), (int)(clickX + 10), (int)(clickY));
		    g.drawLine((int)clickX, (int)(clickY-10), (int)clickX, (int)(clickY+10)); 
	    }		
		
		// Returns the scaled row height, e.g. 84 * 0.8 = 67.2 times DP_RATE.
		return DEFAULT_HEIGHT*currentScale*CONST.DP_RATE;
	}
	
	
	@Override
	public boolean onTouchEventUp(MotionEvent event) {
		Log.e("Button Up",""+(event.getX() * gameMIDlet.density)
				+","+(event.getY() * gameMIDlet.density));
		// The hit area runs from leftX - width up to leftX and is centred vertically on topY. A
		// release counts only after a press inside (state 1).
		if (state == STATE_DOWN) {
			// The cast binds before the multiply, so touch coordinates are truncated to whole
			// pixels before scaling by density. A release outside leaves state at STATE_DOWN.
			if (AGMath.isPointInRect((int)event.getX() * gameMIDlet.density,
					(int)event.getY() * gameMIDlet.density, leftX - width, topY - height / 2.0f, width, height)) {
				// 按下了button的action
				state = STATE_UP;
			}
		}
			

		return true;
	}
	
	@Override
	public boolean onTouchEventDown(MotionEvent event) {
		// A press outside the hit area resets state to STATE_NORMAL, so a press that started
		// elsewhere cannot later yield STATE_UP; STATE_UNAVAILABLE is left untouched.
		if (state != STATE_UNAVAILABLE) {
			// 第一次执行按下消息的判断
			if (AGMath.isPointInRect((int)event.getX() * gameMIDlet.density,
					(int)event.getY() * gameMIDlet.density, leftX - width, topY - height / 2.0f, width, height)){
				// 第一次按下了button
				state = STATE_DOWN;
			}
			else
				state = STATE_NORMAL;
		}
		
		return true;
	}
}
