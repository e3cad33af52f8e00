/*
 * Adapts an Android Canvas and Paint to a drawing API built on anchor bit flags and eight
 * transform codes, turning each call's coordinates and flags into Canvas calls. Every draw uses
 * the one shared Paint, so color, style, text size and flags set by one call carry into the next.
 * The outline methods switch the style to stroke and set it back to fill afterwards. drawImage
 * with a transform builds a Matrix per call, while drawRegion and drawRotateAndScaled turn the
 * Canvas itself between save and restore.
 */
package com.ralnoria.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Graphics {

    /**
     * Anchor flags are single bits meant to be OR-ed, e.g. HCENTER|BOTTOM = 33; LEFT and TOP add
     * no offset, since an unshifted point already is the left or top edge.
     */
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public Canvas canvas;
    
    /**
     * Transform codes are compared for equality, not tested as bits, so a call must pass one of
     * these eight values; any other code draws untransformed in both drawImage and drawRegion.
     */
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_NONE    =0;
    public static final int TRANS_ROT180  =3;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_ROT90    = 5;
    public static final int TRANS_MIRROR_ROT270   =4;
    public static final int TRANS_MIRROR_ROT90   =7;
    
    
    public Paint paint;
    private int CANVAS_WIDTH;
    private int CANVAS_HEIGHT;

    public Graphics(Canvas canvas, Paint paint) {
 
          this.canvas = canvas;
          this.paint = paint;
          CANVAS_WIDTH = canvas.getWidth();
          CANVAS_HEIGHT = canvas.getHeight();
    }

    public void setClip(float x, float y, float w, float h){
        // REPLACE discards the current clip and sets this rectangle, whereas clipRect below
        // intersects with the existing clip and can only shrink it; both turn origin plus size
        // into right and bottom edges.
        canvas.clipRect(x, y, x+w, y+h,Region.Op.REPLACE);
    }

    public void clipRect(int x, int y, int w, int h){
        canvas.clipRect(x, y, x+w, y+h);
    }

    /**
     * The clip getters read getClipBounds, which reports the clip in the Canvas's current
     * coordinates, rounded out to whole pixels.
     */
    public int getClipX(){
        return canvas.getClipBounds().left;
    }

    public int getClipY(){
        return canvas.getClipBounds().top;
    }

    public int getClipWidth(){
        Rect rect = canvas.getClipBounds();
        return rect.right - rect.left;
    }

    public int getClipHeight(){
        Rect rect = canvas.getClipBounds();
        return rect.bottom - rect.top;
    }
    
    public void setColor(int color){
        // 不带透明度的RGB颜色补上不透明的alpha
        if(color >= 0 && color <= 0xFFFFFF)
            color -= 0x1000000;
        // Subtracting 0x1000000 from 0x00FF0000 wraps to 0xFFFF0000, opaque red, and 0 becomes
        // opaque black; a value that is negative or has alpha bits set passes through unchanged.
        paint.setColor(color);
    }
    
    public void fillRect(int x, int y, int w, int h){
        canvas.drawRect(x, y, x+w, y+h, paint);
    }

    public void drawRect(int x, int y, int w, int h){
        // Switches the shared Paint to a 1-pixel outline without smoothing, then restores FILL so
        // fillRect keeps filling; stroke width and anti-alias stay as set here.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
        canvas.drawRect(x, y, x+w, y+h, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    public void drawArc(int leftX, int topY, int width, int height, int startAng, int endAng){
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        // Canvas.drawArc reads this argument as a sweep, so endAng is an extent in degrees
        // measured clockwise from startAng; false leaves out the lines to the oval's center.
        canvas.drawArc(new RectF(leftX, topY, leftX+width, topY+height),startAng, endAng,false, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    public void fillArc(int leftX, int topY, int width, int height, int startAng, int endAng){
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        // With useCenter false the filled shape is the area between the arc and its chord, not a
        // pie slice.
        canvas.drawArc(new RectF(leftX, topY, leftX+width, topY+height),startAng, endAng,false, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    public void drawImage(ImageManager image,float x,float y){

        canvas.drawBitmap(image.getBitmap(), x, y, paint);
    }

    public void drawBitmap(Bitmap bitmap,int x,int y){
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    public void drawImage(ImageManager image,int x,int y,int align)
    {
        int ImgWidth;
        int ImgHeight;
        
        ImgWidth = image.getWidth();
        ImgHeight = image.getHeight();
                
        // Offsets are subtracted independently: a 40x20 image with HCENTER|VCENTER at (100,50)
        // gets its top-left corner at (80,40), and HCENTER together with RIGHT would subtract 20
        // and then 40.
        if ((align & HCENTER) == HCENTER)     x -= ImgWidth / 2;
        if ((align & VCENTER) == VCENTER)    y -= ImgHeight / 2;
        if ((align & RIGHT) == RIGHT)        x -= ImgWidth;
        if ((align & BOTTOM) == BOTTOM)   y -= ImgHeight;
        canvas.drawBitmap(image.getBitmap(), x, y, paint);
    }

    public void drawImage(ImageManager image,int x,int y,int anchor,int transform)
    {
      int ImgWidth;
      int ImgHeight;

      ImgWidth = image.getWidth();
      ImgHeight = image.getHeight();

      if ((anchor & HCENTER) == HCENTER) x -= ImgWidth / 2;
      if ((anchor & VCENTER) == VCENTER) y -= ImgHeight / 2;
      if ((anchor & RIGHT) == RIGHT) x -= ImgWidth;
      if ((anchor & BOTTOM) == BOTTOM) y -= ImgHeight ;   
      
      // The matrix maps bitmap pixels, so mirroring and rotation act about the bitmap's own
      // top-left corner before postTranslate moves that corner to (x, y); with TRANS_MIRROR a
      // 40-wide image spans x-40 to x, and with TRANS_ROT90 a 20-high image spans x-20 to x.
      Matrix mtx = new Matrix();
      if (transform == TRANS_ROT90)  mtx.postRotate(90);
      else if (transform == TRANS_ROT180) mtx.postRotate(180);
      else if (transform == TRANS_ROT270) mtx.postRotate(270);
      else if (transform == TRANS_MIRROR) mtx.postScale(-1, 1);
      else if (transform == TRANS_MIRROR_ROT90) 
      { 
        // Scale comes before rotation, so each pixel is mirrored and then turned.
        mtx.postScale(-1, 1);
        mtx.postRotate(90);
      }
      else if (transform == TRANS_MIRROR_ROT180)
      {
        mtx.postScale(-1, 1);
        mtx.postRotate(180);
      }
      else if (transform == TRANS_MIRROR_ROT270)
      {
        mtx.postScale(-1, 1);
        mtx.postRotate(270);
      }
      mtx.postTranslate(x, y);
      canvas.drawBitmap(image.getBitmap(), mtx, paint); 
    }
    
    public int getTextWidth(char[] txt, int fontSize)
    { 
        // Leaves the shared Paint at fontSize scaled by Utils.txtRate; the result is the width of
        // the glyphs' ink bounds, which can be narrower than their advance width.
        paint.setTextSize( fontSize*Utils.txtRate );
        Rect rect = new Rect();
        paint.getTextBounds(txt, 0, txt.length, rect);
        return rect.width();
    }
    
   
    void drawChars(char[] data,int offset,int length,float xPt,float yPt,int iSize,int type)
    {
        // setFlags replaces every Paint flag with anti-aliasing alone. fm.top is negative, so
        // subtracting it makes yPt the top of the text rather than its baseline.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);   
        paint.setTextSize(iSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(data,offset,length, xPt,yPt-fm.top,paint);
    }
    public void drawLine(int x1,int y1,int x2,int y2)
    {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
	// 返回段落按行宽自动换行后的行数
	public int getTextPaintHeight(char[] para,int fontSize,int paraFrom,int lineWidth)
	{
        // fontSize goes to the shared Paint without the Utils.txtRate scale that getTextWidth
        // applies, and stays set afterwards.
        int fontHeight=0;
        paint.setTextSize(fontSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        fontHeight = -fm.top;
        
        int len=0,nowCharID;
        int nowX=0,nowY=0;
        int nowLineFirstCharID=paraFrom;
        int nowCharWidth=0;
        nowCharID=paraFrom;
        int rowNum=0;
        // Walks characters from paraFrom, adding each advance width to nowX; a paraFrom that is
        // negative or at or past the end skips the loop and returns 0.
        while (nowCharID>=0 && nowCharID<para.length)
        {
            float[] widths = new float[1];
            paint.getTextWidths(para, nowCharID, 1, widths);
            nowCharWidth = (int) widths[0];

            // A row ends when the next character would overflow a non-empty row, or at '\n' or
            // '$'; the nowX>0 test lets a character wider than lineWidth take a row alone instead
            // of breaking forever.
            if(nowX>0 && nowX+nowCharWidth-0>lineWidth   ||  nowCharID<0 || nowCharID>=para.length || para[nowCharID]=='\n' || para[nowCharID]=='$') // 换行终止标志
            {
                if(para[nowCharID]=='\n') len=nowCharID-nowLineFirstCharID-1;
                else  len=nowCharID-nowLineFirstCharID;

                nowX=0;
                nowLineFirstCharID=nowCharID;
                nowY+=fontHeight;
                // Break characters are consumed, but an overflowing character is not, so the next
                // pass measures it again as the first character of the new row.
                if(para[nowCharID]=='\n' ||  para[nowCharID]=='$')
                {
                 nowCharID++;
                }
                 
                rowNum++;
            }
            else
            {
                nowX+=nowCharWidth; 
                nowCharID++;
            }
            
            // Reaching the end counts the last, unfinished row: with a wide lineWidth, "ab",
            // newline, "cd" gives one row at the newline and one here, 2; "ab" followed by a
            // newline also gives 2, the second row empty.
            if(nowCharID==para.length || nowCharID==-1)
            {  
                rowNum++;
            }
        }  
        return rowNum;
      
	}
    
    public void drawRegion(ImageManager img,int x_src,int y_src,int width,int height,int transform,int x_dest,int y_dest,int anchor)
    {
       	// save and restore keep the scale, rotation and clip below from carrying into later draws.
       	canvas.save() ;
        int ix=0,iy=0;
        
        // Unlike drawImage, these tests are exclusive: VCENTER wins over BOTTOM and RIGHT over
        // HCENTER, and the offsets use the source region's width and height.
        if ((anchor & VCENTER) != 0)  { y_dest -= (height/2); iy = 0; }
        else if ((anchor & BOTTOM) != 0) { y_dest -= height ;iy = 0;}  // if not VCENTER;
        
        if ((anchor & RIGHT) != 0) { x_dest -= width; ix = 0;}
        else if ((anchor & HCENTER) != 0)  { x_dest -= (width/2); ix = 0; } // if not RIGHT;
        
        // Each case turns the canvas about the anchored point and picks ix and iy to shift the
        // window in turned space; for TRANS_ROT90 the window spans x_dest..x_dest+width and
        // y_dest-height..y_dest, which the clockwise turn maps to x_dest..x_dest+height and
        // y_dest..y_dest+width on screen.
        switch (transform)
        {
           case TRANS_NONE:
              iy = 0;
              ix = 0;
              break;
           case TRANS_MIRROR:
              canvas.scale(-1, 1, x_dest, y_dest);
              ix = width;
              iy = 0;
              break;
           case TRANS_MIRROR_ROT180:
              canvas.scale(-1, 1, x_dest, y_dest);
              canvas.rotate(180, x_dest, y_dest);
              ix = 0;
              iy = height;
              break;
           case TRANS_MIRROR_ROT270:
              canvas.scale(-1, 1, x_dest, y_dest);
              canvas.rotate(90, x_dest, y_dest);
              ix = 0;
              iy = 0;
              break;
           case TRANS_MIRROR_ROT90:
              canvas.scale(-1, 1, x_dest, y_dest);
              canvas.rotate(270, x_dest, y_dest);
              ix = width;
              iy = height;
              break;
           case TRANS_ROT90:
              canvas.rotate(90, x_dest, y_dest);
              ix = 0;
              iy = height;
              break;
           case TRANS_ROT180:
              canvas.rotate(180, x_dest, y_dest);
              ix = width;
              iy = height;
              break;
           case TRANS_ROT270:
              canvas.rotate(270, x_dest, y_dest);
              ix = width;
              iy = 0;
              break;
        }
        
        // The clip limits drawing to a width by height window, and the bitmap is shifted by
        // (x_src, y_src) so that source pixel lands at the window's corner; pixels outside the
        // region are cut off.
        canvas.clipRect(x_dest-ix, y_dest-iy,  (x_dest-ix)+width, (y_dest-iy)+height); 
        canvas.drawBitmap(img.getBitmap(),x_dest-ix-x_src, y_dest-iy-y_src, paint);
        
        canvas.restore();     
    }
    

    
    public void drawRotateAndScaled(ImageManager img, int angel, RectF targetRect)
    {
    	canvas.save();
    	// Turns by angel degrees clockwise about the center of targetRect; the whole bitmap is
    	// then stretched to fill targetRect, so its aspect ratio follows the rectangle.
    	canvas.rotate(angel, (targetRect.left+targetRect.right)/2.0f, (targetRect.top+targetRect.bottom)/2.0f);
    	canvas.drawBitmap(img.getBitmap(), new Rect(0, 0, img.getWidth(), img.getHeight()), targetRect, paint);    	 
    	canvas.restore();
    }
    public int getTxtHeight()
    {
    	// Uses whatever text size the shared Paint last received from getTextWidth, drawChars or
    	// getTextPaintHeight; -top is the distance from the baseline to the font's highest reach.
    	Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    	int fontHeight = -fm.top;
    	return fontHeight;
    }
    
}
