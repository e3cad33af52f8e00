/*
 * Holds one map tile: four block IDs, one background and three foreground, plus a flag byte for
 * collision and flipping. initBlock registers an AGBlock for each nonzero ID in the map's shared
 * mapBlocks array, which paint then reads, so initBlock must run first.
 */
package com.ralnoria.android.engine;

import com.ralnoria.android.util.BitSetByte;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class AGTile {
	short ID;
	short[] blockID;
	/**
	 * Flag bits are 0 for collision, 6 for horizontal flip and 7 for vertical flip; isMovable is
	 * true when getBit for bit 0 returns false.
	 */
	BitSetByte controler;
	
	public static final int CONTROLER_COLLISION=0;
	public static final int CONTROLER_FLIP_H=6;
	public static final int CONTROLER_FLIP_V=7;
	
	AGMapTop map;
	ImageManager img;
	
	public AGTile(AGMapTop map,ImageManager img,short ID,short blockBG,short blockFG1,short blockFG2,short blockFG3,short controler)
	{
		this.map=map;
		this.img=img;
		this.ID=ID;
		blockID = new short[4];
		blockID[0]=blockBG;
		blockID[1]=blockFG1;
		blockID[2]=blockFG2;
		blockID[3]=blockFG3;
		this.controler= new BitSetByte(controler);
	}
	
	public void initBlock()
	{
		for(int i = 0;i<4;i++)
		{
			if(blockID[i] != 0)//把这个tile的block放到blockmap中,------0的话，0的block为空(黑)
			{
				// Indexed by block ID, so tiles that share an ID replace each other's entry with a
				// new AGBlock.
				map.mapBlocks[blockID[i]] = new AGBlock(map,img,blockID[i]);
			}
		}
	}
	
	public boolean isMovable(){
		return !controler.getBit(CONTROLER_COLLISION);
	}

	public void paint(Graphics g,int tileI,int tileJ,int x, int y,int visibleX,int visibleY,int visibleW,int visibleH) {
		
		for(int i = 0; i < 4; i++)//画背景 以及 前景
		{
			boolean ifPaint = true;
			if (blockID[i] == 0) {
				ifPaint = false;
			}
			// Without a background layer, the tile square is filled black inside the visible clip,
			// so foreground layers draw over black.
			if (i == 0 && !ifPaint) {//没有背景时填黑
			
				g.setClip(visibleX, visibleY, visibleW, visibleH);
				g.setColor(0x00000000);
				g.fillRect(x, y, AGMapTop.BLOCK_SIZE, AGMapTop.BLOCK_SIZE);
			}
			// Layers paint in order 0 to 3, each with the tile's flip flags; when a block's paint
			// returns true, the collision bit is set to 0.
			if (ifPaint && map.mapBlocks[blockID[i]].paint(g, x, y, visibleX, visibleY, visibleW, visibleH, 
				controler.getBit(CONTROLER_FLIP_H), controler.getBit(CONTROLER_FLIP_V)))
			 {
				controler.setBit(CONTROLER_COLLISION, 0);
				//控制器—碰撞检测
			}
		}
		
		
	}

	public int getID() {
		return ID;
	}
}
