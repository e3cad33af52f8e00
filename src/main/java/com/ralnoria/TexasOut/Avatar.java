/*
 * Draws an avatar image into a given rectangle and lets a touch make it the single selected avatar
 * of StateBattle. paint must run before touches, since it stores the rectangle that
 * onTouchEventDown hit-tests. Until the first paint that rectangle is all zeros, so no touch can
 * hit it.
 */
package com.ralnoria.TexasOut;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class Avatar{
	
	int ID;
	private int leftX, topY;
	private int w,h;
	ImageManager imgAvatar;
	/**
	 * Shared by all avatars and loaded only by the first constructor call that finds it null.
	 */
	private static ImageManager imgSelected;
	
	boolean isSelected;
	
	public Avatar(ImageManager _imgAvatar,int _ID){
		ID = _ID;
		imgAvatar = _imgAvatar;
		if(imgSelected == null){
			imgSelected = ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.avatar_selected, R.drawable.avatar_selected, R.drawable.avatar_selected});
		}
		isSelected = false;
	}
	
	public void paint(Graphics g,int _leftX,int _topY,int _w,int _h,int _clipX,int _clipY,int _clipW,int _clipH){
		leftX = _leftX;
		topY = _topY;
		
		w = _w;
		h = _h;
		// The selection frame is drawn first so the avatar image sits on top of it; both are
		// stretched to the same rectangle and clipped to the given clip area.
		if(isSelected){
			g.setClip(_clipX, _clipY, _clipW, _clipH);
			g.canvas.drawBitmap(
					imgSelected.getBitmap(),
					new Rect(
							0,
							0,
							imgSelected.getWidth(),
							imgSelected.getHeight()
							),
					new RectF(
							_leftX,
							_topY,
							_leftX + _w,
							_topY + _h
							),g.paint);
		}
		if(imgAvatar!=null && imgAvatar.getBitmap()!= null){
			g.setClip(_clipX, _clipY, _clipW, _clipH);
			g.canvas.drawBitmap(
					imgAvatar.getBitmap(),
					new Rect(
							0,
							0,
							imgAvatar.getWidth(),
							imgAvatar.getHeight()
							),
					new RectF(
							_leftX,
							_topY,
							_leftX + _w,
							_topY + _h
							),g.paint);
		}
	}
	
	public void onTouchEventDown(MotionEvent event){
		// Touch coordinates are multiplied by gameMIDlet.density before they are tested against
		// the last painted rectangle.
		if(AGMath.isPointInRect( event.getX()*gameMIDlet.density, event.getY()*gameMIDlet.density, leftX, topY, w, h)){
			// Clearing the previous holder first keeps at most one avatar marked selected.
			if(StateBattle.instance().avatarSelected !=null){
				StateBattle.instance().avatarSelected.isSelected = false;
			}
			isSelected = true;
			StateBattle.instance().avatarSelected = this;
		}
	}
	public void onTouchEventUp(MotionEvent event){
		
	}
}
