/*
 * A touch button that draws one half of a two-state image, or a sprite, and turns press and
 * release events into a small state machine. Callers position it with setPos or a paint overload
 * and pass MotionEvent down and up events to onTouchEventDown and onTouchEventUp. Each frame they
 * poll isPressedUp, isJustPressedDown or isPressedDown; the first two move a transient state on,
 * so each of those reports a press once. The type field picks how a press behaves: click on
 * release, toggle, or stay down. Sprite buttons take their size from the current frame and treat
 * given coordinates as a centre, and tick switches the sprite's action from the state.
 */
package com.ralnoria.android.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

public class AGButton
{
    //运行类型
    public static final int TYPE_NORMAL = 0;        //普通按扭（弹起）
    /**
     * Each press inside flips the button between STATE_NORMAL and STATE_DOWN; a release leaves the
     * state as it is.
     */
    public static final int TYPE_NOT_UP_1 = 1;      //单按扭1（弹起_下压_弹起）
    /**
     * A press inside moves the button to STATE_JUST_DOWN unless it is already STATE_DOWN, and the
     * touch handlers never bring it back up; only setPressNormal or setAvailable return it to
     * STATE_NORMAL.
     */
    public static final int TYPE_NOT_UP_2 = 2;      //单按扭2（下压_弹起）

    //按钮状态
    public static final int STATE_NORMAL = 0;
    /**
     * Held or toggled on; reached from STATE_JUST_DOWN once isJustPressedDown has reported it, or
     * directly by a TYPE_NOT_UP_1 press.
     */
    public static final int STATE_DOWN = 1;
    /**
     * Set by a release inside a TYPE_NORMAL button; isPressedUp reports it once and returns the
     * button to STATE_NORMAL.
     */
    public static final int STATE_UP = 2;
    /**
     * Down events are ignored and the separate unavailable image is drawn; setAvailable,
     * setPressNormal or setPressDown leave this state.
     */
    public static final int STATE_UNAVAILABLE = 3;
    /**
     * A fresh press that isJustPressedDown has not yet seen; it is drawn, ticked and queried like
     * STATE_DOWN.
     */
    public static final int STATE_JUST_DOWN = 4;//开始按下另一种可能：（下）

    /**
     * One of the TYPE_ constants; it stays TYPE_NORMAL (0) until setType is called.
     */
    public int type;//运行类型

    public int state;//状态
    /**
     * Used only by TYPE_NOT_UP_1. It is set on the first toggling down event and cleared on
     * release, so more down events before a release do not flip the state again.
     */
    private boolean isJustDown;

    /**
     * Size of one visible state: half the image height for image buttons, or the sprite frame size
     * once a sprite button is positioned.
     */
    protected float width;
    protected float height;
    /**
     * Top-left corner used for hit tests and drawing; for sprite buttons it is derived from the
     * centre.
     */
    protected float leftX;
    protected float topY;

    /**
     * Centre of a sprite button; image buttons never set it.
     */
    public float centerX;
    public float centerY;

    /**
     * Extra shift added to the centred text in paint(Graphics, RectF); the three-argument setText
     * leaves it unchanged.
     */
    private float textOffsetX;
    private float textOffsetY;

    private int txtSize;
    /**
     * Text colour for the down and unavailable states.
     */
    private int txtColor;

    /**
     * Text colour for STATE_NORMAL and STATE_UP.
     */
    private int txtColorUp;

    /**
     * Multiplies touch coordinates in isInMyRegion before they are compared with the button
     * bounds.
     */
    private float density;

    /*******************************************************************************
    * Description: 构造函数
    *
    * Parameters:
    *	img 	        图片（0按下，1弹起）
    *	imgUnavailable 	不可用图片
    *
    * Returns: 无
    *******************************************************************************/
    ImageManager img;
    /**
     * Null when built with the single-image constructor; clear skips it when null.
     */
    ImageManager imgUnavailable;
    private String txt;

    public AGButton(float density, ImageManager img)
    {
        // Starts at (0,0) with the full image width and half its height, because the image holds
        // two states stacked vertically; setPos must be called before hit tests mean anything.
        this.init(img, null, 0, 0, img.getWidth(), img.getHeight()/2, density);
    }

    public AGButton(float density, ImageManager img, ImageManager imgUnavailable)
    {
        this.init(img, imgUnavailable, 0, 0, img.getWidth(), img.getHeight()/2, density);
    }

    /**
     * Leaves width, height and position at 0 until setPos or paint(Graphics, float, float) reads
     * the sprite frame size, so before that no touch falls inside the button.
     */
    public AGButton(float density, SpriteXShell spAnimButton)
    {
        this.spAnimButton = spAnimButton;
        this.isAnimButton = true;

        this.state = STATE_NORMAL;
        this.isJustDown = false;

        this.setDensity(density);
    }

    private SpriteXShell spAnimButton;

    /**
     * Selects the sprite path in setPos, both position-taking paint paths and tick.
     */
    private boolean isAnimButton;

    public SpriteXShell getAniSprite()
    {
        return this.spAnimButton;
    }

    public void setDensity(float density)
    {
        this.density = density;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Uses one colour for both states and keeps any text offsets set earlier.
     */
    public void setText(String txt, int txtSize, int txtColorDown)
    {
        this.txt = txt;
        this.txtSize = txtSize;
        this.txtColor = txtColorDown;
        txtColorUp = txtColorDown;
    }

    public void setText(String txt, int txtSize, int txtColorDown, float textOffsetX, float textOffsetY)
    {
        this.txt = txt;
        this.txtSize = txtSize;
        this.txtColor = txtColorDown;
        txtColorUp = txtColorDown;

        this.textOffsetX = textOffsetX;
        this.textOffsetY = textOffsetY;
    }

    public void setText(String txt, int txtSize, int txtColorDown, int txtColorUp, float textOffsetX, float textOffsetY)
    {
        this.txt = txt;
        this.txtSize = txtSize;
        this.txtColor = txtColorDown;
        this.txtColorUp = txtColorUp;

        this.textOffsetX = textOffsetX;
        this.textOffsetY = textOffsetY;
    }

    /**
     * For image buttons the arguments are the top-left corner; for sprite buttons they are the
     * centre and the bounds are rebuilt from the current frame, e.g. centre (100, 50) with a 40x20
     * frame gives leftX 80 and topY 40.
     */
    public void setPos(float leftX, float topY)
    {
        if(!this.isAnimButton)
        {
            this.leftX = leftX;
            this.topY = topY;
        }
        else
        {
            this.centerX = leftX;
            this.centerY = topY;

            this.width = this.spAnimButton.getSprite().getFrameWidth();
            this.height = this.spAnimButton.getSprite().getFrameHeight();

            this.leftX = this.centerX - this.width/2;
            this.topY = this.centerY - this.height/2;
        }
    }

    public float getTopY()
    {
        return this.topY;
    }


    /*******************************************************************************
    * Description: 初始化数据
    *
    * Returns: 无
    *******************************************************************************/
    private void init(ImageManager img, ImageManager imgUnavailable, int leftX, int topY, int width, int height, float density)
    {
        this.img = img;
        this.imgUnavailable = imgUnavailable;

        this.leftX = leftX;
        this.topY = topY;
        this.width = width;
        this.height = height;

        this.state = STATE_NORMAL;
        this.isJustDown = false;

        this.setDensity(density);
    }


    /*******************************************************************************
    * Description: 设置为不可按下
    *
    * Parameters: 无
    *
    * Returns: 无
    *******************************************************************************/
    public void setUnavailabe()
    {
        this.state = STATE_UNAVAILABLE;
    }

    /*******************************************************************************
    * Description: 设置为可按下
    *
    * Parameters: 无
    *
    * Returns: 无
    *******************************************************************************/
    public void setAvailable()
    {
        this.state = STATE_NORMAL;
    }

    /**
     * 绘制背板
     * @param g
     */
    public void paintSelected(Graphics g)
    {
        // Clipping to the button rectangle and drawing the image one state-height higher shows
        // only the lower half, the pressed look.
        g.setClip(leftX, topY, this.width, this.height);

        g.drawImage(this.img, leftX, topY - this.height);

        //文字
        if(this.txt != null)
        {
            int txtW = g.getTextWidth(this.txt.toCharArray(), this.txtSize);

            // Text is centred with txtSize/2 vertically, without the offsets or Utils.txtRate used
            // by paint(Graphics, RectF), and always in the down colour.
            Utils.paintParagraph(g, this.txt,this. txtSize, leftX + this.width/2 -  txtW/2, topY + this.height/2 - this.txtSize/2, this.txtColor);
        }
    }

    /**
     * 绘制
     * @param g
     * @param leftX
     * @param topY
     * @param rectClip
     */
    public float paint(Graphics g, float leftX, float topY, RectF rectClip)
    {
        // The drawn position is stored so later hit tests use it; the state height is returned for
        // callers that stack items.
        this.leftX = leftX;
        this.topY = topY;

        this.paint(g, rectClip);

        return this.height;
    }

    public void paint(Graphics g, RectF rectClip)
    {

        //按钮背景

        g.setClip(rectClip.left, rectClip.top, rectClip.right - rectClip.left, rectClip.bottom - rectClip.top);
        //图
        g.canvas.clipRect(this.leftX, this.topY, this.leftX + this.width, this.topY + this.height);
        // The clip is rectClip narrowed by clipRect to the button bounds. Down states draw the
        // image one state-height higher so its lower half shows through the clip, normal and up
        // states show the upper half, and unavailable draws the separate image at the button
        // origin.
        switch(this.state)
        {
            case STATE_DOWN:
            case STATE_JUST_DOWN:
                g.drawImage(this.img, this.leftX, this.topY - this.height);
                break;
            case STATE_UNAVAILABLE:
                g.drawImage(this.imgUnavailable, this.leftX, this.topY);
                break;
            default:
                g.drawImage(this.img, this.leftX, this.topY);
                break;
        }

        //文字
        if(this.txt != null)
        {
            int txtW = g.getTextWidth(this.txt.toCharArray(), this.txtSize);

            //按钮文字的颜色
            int color = 0;
            switch(this.state)
            {
                case STATE_UP:
                case STATE_NORMAL:
                    color = this.txtColorUp;
                    break;
                default:
                    color = this.txtColor;
                    break;
            }

            // Horizontal centring: leftX 100, width 80 and text width 40 give x 120 before
            // textOffsetX; the vertical position subtracts half the text size scaled by
            // Utils.txtRate. Text is clipped to rectClip, not to the button rectangle.
            Utils.paintParagraphCharArrayType(g
                    , this.txt.toCharArray()
                    , this.txtSize
                    , 0
                    , 2048
                    , (int)(leftX + this.width/2 - txtW/2 + this.textOffsetX)
                    , (int)(topY + this.height/2 - this.txtSize*Utils.txtRate/2 + this.textOffsetY)
                    , 0
                    , (int)rectClip.left
                    , (int)rectClip.top
                    , (int)(rectClip.right - rectClip.left)
                    , (int)(rectClip.bottom - rectClip.top)
                    , color
                    , true
                    , false
                    , 0x00);
        }
    }

    public void paint(Graphics g)
    {
        if(!this.isAnimButton)
        {
            // Uses the button's own bounds as the text clip.
            this.paint(g, new RectF(this.leftX, this.topY, this.leftX + this.width, this.topY + this.height));
        }
        else
        {
            this.paintAnimButton(g);
        }
    }

    private void paintAnimButton(Graphics g)
    {
        // The sprite is drawn at its centre, truncated to whole pixels.
        this.spAnimButton.paint(g, (int)this.centerX, (int)this.centerY);
    }

    /**
     * 绘制按钮 并进行高和宽的缩放，左右位置
     * @param g
     * @param rightX
     * @param centerY
     * @param ratio
     * @param alpha
     */
    public void paintWithScale(Graphics g, float rightX, float centerY, float ratio, int alpha) {
        // Draws the current state's half of the image scaled by ratio, right-aligned at rightX and
        // centred vertically on centerY. Alpha goes on g's own Paint and is reset to 255
        // afterwards; e.g. width 80, height 40 and ratio 0.5 give a 40x20 target ending at rightX.
        Paint p = g.paint;
        p.setAlpha(alpha);

        float stateHeight = 0;
        // Down states read the lower half of the bitmap, starting one state-height down.
        if(this.state == AGButton.STATE_DOWN || this.state == AGButton.STATE_JUST_DOWN)
        {
            stateHeight = this.height;
        }

        g.canvas.drawBitmap(this.img.getBitmap(), new Rect(0, (int)stateHeight, (int)(this.width), (int)(this.height+stateHeight)), new RectF(rightX - this.width*ratio, centerY - this.height*ratio/2, rightX, this.height*ratio/2 + centerY), p);
        p.setAlpha(255);
    }

    public float paint(Graphics g, float leftX, float topY)
    {
        // Same coordinate rule as setPos: top-left for image buttons, centre for sprite buttons.
        if(!this.isAnimButton)
        {
            this.leftX = leftX;
            this.topY = topY;
        }
        else
        {
            this.centerX = leftX;
            this.centerY = topY;

            this.width = this.spAnimButton.getSprite().getFrameWidth();
            this.height = this.spAnimButton.getSprite().getFrameHeight();

            this.leftX = this.centerX - this.width/2;
            this.topY = this.centerY - this.height/2;
        }

        this.paint(g);

        return this.height;
    }

    public float getAnimButtonCenterX()
    {
        return this.centerX;
    }

    public float getAnimButtonCenterY()
    {
        return this.centerY;
    }

    /*******************************************************************************
    * Description: 手指离开屏幕的事件
    *
    * Parameters:
    *	evt	触屏信息
    *
    * Returns:
    * 	如果已经处理这个消息，返回true；如果没有处理，返回false
    *******************************************************************************/
    public boolean onTouchEventUp(MotionEvent evt)
    {
        // Only TYPE_NORMAL reacts to a release: a release inside sets STATE_UP whatever the
        // earlier state; other types keep their state.
        if(this.type == TYPE_NORMAL)
        {
            if(this.state != STATE_UNAVAILABLE)
            {
                if (this.isInMyRegion(evt)) //判断是否在此按扭的范围内
                {
                    this.state = AGButton.STATE_UP;
                }
            }
        }

        // Cleared for every type and state so the next TYPE_NOT_UP_1 press can toggle again; the
        // method always returns true.
        this.isJustDown = false;

        return true;
    }

    /*******************************************************************************
    * Description: 手指按下屏幕的事件
    *
    * Parameters:
    *	evt	触屏信息
    *
    * Returns:
    * 	如果已经处理这个消息，返回true；如果没有处理，返回false
    *******************************************************************************/
    public boolean onTouchEventDown(MotionEvent evt)
    {
        // Unavailable buttons ignore down events entirely.
        if(this.state != STATE_UNAVAILABLE)
        {
            if(this.isInMyRegion(evt)) //判断是否在此按扭的范围内
            {
                if(this.type == TYPE_NOT_UP_1)
                {
                    // isJustDown blocks repeated toggles until onTouchEventUp clears it.
                    if(!this.isJustDown)
                    {
                        if(this.state == STATE_NORMAL)
                        {
                            this.state = STATE_DOWN;
                        }
                        else if(this.state == STATE_DOWN || this.state == STATE_JUST_DOWN)
                        {
                            this.state = STATE_NORMAL;
                        }

                        this.isJustDown = true;
                    }
                }
                else
                {
                    // TYPE_NORMAL and TYPE_NOT_UP_2 mark a fresh press, but a held STATE_DOWN is
                    // kept so isJustPressedDown does not report the same press twice.
                    if(this.state != STATE_DOWN)
                    {
                        this.state = STATE_JUST_DOWN;
                    }
                }
            }
            else
            {
                // A down outside resets only TYPE_NORMAL buttons, which also drops a pending
                // STATE_UP; other types keep their state.
                if(this.type == TYPE_NORMAL)
                {
                    this.state = AGButton.STATE_NORMAL;
                }
            }
        }

        return true;
    }


    /*******************************************************************************
    * Description: 判断按扭是否已弹起（点击完成），是则重置为普通状态
    *
    * Parameters: 无
    *
    * Returns: boolean true：已弹起,false:未弹起
    *******************************************************************************/
    public boolean isPressedUp()
    {

        if(this.state == AGButton.STATE_UP)
        {
            this.state = AGButton.STATE_NORMAL;
            return true;
        }
        return false;
    }

    public void setPressNormal()
    {
        this.state = STATE_NORMAL;
    }

    public void setPressDown()
    {
        // Sets the fresh-press state, so isJustPressedDown reports it and isPressedDown is true;
        // it also leaves STATE_UNAVAILABLE.
        this.state = STATE_JUST_DOWN;
    }

    /*******************************************************************************
    * Description: 判断按扭的状态是否为刚刚按下
    *
    * Parameters: 无
    *
    * Returns: boolean true：刚刚按下的点击状态,false:不是点击状态，或是一直按点击状态
    *******************************************************************************/
    public boolean isJustPressedDown()
    {

        // Reading a fresh press moves it to STATE_DOWN, so a second call returns false until
        // another press.
        if(this.state == AGButton.STATE_JUST_DOWN)
        {
            this.state = AGButton.STATE_DOWN;
            return true;
        }
        return false;
    }

    public boolean isPressedDown()
    {

        // Query only, with no state change; true for both held and fresh presses.
        if(this.state == AGButton.STATE_DOWN || this.state == AGButton.STATE_JUST_DOWN)
        {
            return true;
        }
        return false;
    }

    /*******************************************************************************
    * Description: 判断触点是否在按扭所占屏幕的矩形区域内
    *
    * Parameters:
    *	evt	触屏信息
    *
    * Returns: boolean
    *******************************************************************************/

    public boolean isInMyRegion(MotionEvent evt)
    {
        // Touch coordinates are truncated to int and then multiplied by density before the
        // half-open rectangle test, e.g. x 50.7 with density 2 becomes 100.
        return AGMath.isPointInRect((int)evt.getX()*density, (int)evt.getY()*density, this.leftX, this.topY, this.width, this.height);
    }

    /*******************************************************************************
    * Description: 得到按钮图片
    *
    * Parameters: 无
    *
    * Returns: ImageManager
    *******************************************************************************/
    public ImageManager getImg()
    {
        return this.img;
    }

    public void tick()
    {
        if(this.isAnimButton)
        {
            // Advances the sprite, then maps the state to its action: 1 for either down state, 0
            // otherwise.
            this.spAnimButton.update();

            switch (this.state)
            {
                case STATE_DOWN:
                case STATE_JUST_DOWN:
                    this.spAnimButton.setAction(1);
                    break;
                default:
                    this.spAnimButton.setAction(0);
                    break;
            }
        }
    }

    /**
     * 清除图
     */
    public void clear()
    {
        // Both image fields take whatever ImageManager.clear returns; imgUnavailable only when it
        // is present.
        this.img = ImageManager.clear(this.img);

        if(this.imgUnavailable != null)
        {
            this.imgUnavailable = ImageManager.clear(this.imgUnavailable);
        }
    }

}
