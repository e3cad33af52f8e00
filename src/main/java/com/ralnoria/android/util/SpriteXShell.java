/*
 * Holds the recipe for a SpriteX and builds it on demand. Each constructor saves its source and an
 * initType that tells loadSprite which SpriteX constructor to call, and builds at once only when
 * isPreLoadRes is true. Every public method goes through getSprite, which builds the sprite if it
 * is missing, so after removeSprite releases it the next call rebuilds it from the same source.
 */
package com.ralnoria.android.util;

import android.content.Context;
import android.content.res.Resources;

public class SpriteXShell {
    /**
     * These values select the build path in loadSprite and record which arguments were saved.
     */
    public static final int TYPE_STRING_STRING = 0;
    public static final int TYPE_SPRITE = 1;
    public static final int TYPE_STRING_IMAGE = 2;
    private SpriteX sprite;
    private String spxName, imgName;
    private ImageManager imgFrom;
    private SpriteX spxFrom;
    private Resources res;
    private Context context;
    private int initType;
   
    public SpriteXShell(Resources r, Context context, String spriteXName, String imageName, boolean isPreLoadRes) {
        res = r;
        this.context = context;
        imgName = imageName;
        spxName = spriteXName;
        initType = TYPE_STRING_STRING;
        if (isPreLoadRes)
            loadSprite();
    }

    public SpriteXShell(Resources r, Context context, SpriteX copySrc, boolean isPreLoadRes) {
        res = r;
        this.context = context;
        spxFrom = copySrc;
        initType = TYPE_SPRITE;
        if (isPreLoadRes)
            loadSprite();
    }

    public SpriteXShell(Resources r, Context context, String spriteXName, ImageManager imageFrom, boolean isPreLoadRes) {
        res = r;
        this.context = context;
        imgFrom = imageFrom;
        spxName = spriteXName;
        initType = TYPE_STRING_IMAGE;
        if (isPreLoadRes)
            loadSprite();
    }

    private void loadSprite() {
        // The null check makes repeated calls cheap; once built, the same SpriteX is reused until
        // removeSprite clears it.
        if (this.sprite == null) {
            switch (initType) {
                case TYPE_STRING_IMAGE:
                    sprite = new SpriteX(res, context, spxName, this.imgFrom);
                    break;
                case TYPE_STRING_STRING:
                    sprite = new SpriteX(res, context, spxName, imgName);
                    break;
                case TYPE_SPRITE:
                    sprite = new SpriteX(this.spxFrom);
                    break;
            }
        }
    }

    public boolean isAnimationEnd(int actionID) {
        // Any call, even a query like this one, triggers a build when the sprite was removed or
        // never preloaded.
        return getSprite().isAnimationEnd(actionID);
    }

    public SpriteX getSprite() {
        loadSprite();
        return sprite;
    }

    public void removeSprite() {
        // A second call does nothing because sprite is already null; the saved source fields stay
        // for a later rebuild.
        if (sprite != null) {
            sprite.releaseAllAction();
            sprite = null;
        }
    }

    public void paint(Graphics g) {
        getSprite().paint(g);
    }

    public void paint(Graphics g, int screenX, int screenY) {
        getSprite().paint(g, screenX, screenY);
    }

    public void update() {
        getSprite().update();
    }

    public void enableUpdate(boolean playMode) {
        getSprite().enableUpdate(playMode);
    }

    public void setFrame(int sequenceIndex) {
        getSprite().setFrame(sequenceIndex);
    }

    public boolean isEnableUpdate() {
        return getSprite().isEnableUpdate();
    }

    public int getFrame() {
        return getSprite().getFrame();
    }

    public int getAction() {
        return getSprite().getAction();
    }

    public int getSequenceLength() {
        return getSprite().getSequenceLength();
    }

    public void setAction(int actionID) {
        getSprite().setAction(actionID);
    }
}
