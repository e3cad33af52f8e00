/*
 * A radio option made of a stay-down image button and text labels, which unchecks the rest of its
 * group when pressed. The button's held state is the checked state. A press or setChecked checks
 * it, and only setUnchecked clears it.
 */
package com.ralnoria.android.util;

import android.util.Log;
import android.view.MotionEvent;

public class AGRadio
{
	private AGButton btChoise;

	private int[] txtSizes;
	private int[] txtColors;
	/**
	 * X offsets from leftX, one per label; txts, txtColors, txtSizes and txtOffsets are indexed
	 * together.
	 */
	private float[] txtOffsets;
	public String[] txts;

	public int ID;

	/**
	 * Tells AGRadioGroup.addRadio not to replace ID with the list index.
	 */
	public boolean isSetedID;

	public AGRadioGroup myGroup;

	private float density;

	public AGRadio(float density, ImageManager imgRadio, String[] txts, int[] txtColors, float[] txtOffsets, int[] txtSizes)
	{
		this.btChoise = new AGButton(density, imgRadio);
		this.btChoise.setType(AGButton.TYPE_NOT_UP_2);

		this.density = density;

		this.setTxt(txts, txtColors, txtOffsets, txtSizes);

		this.isSetedID = false;
	}

	public void setID(int id)
	{
		this.ID = id;
		this.isSetedID = true;
	}

	public void joinGroup(AGRadioGroup group)
	{
		this.myGroup = group;
		group.addRadio(this);
	}

	public void setTxt(String[] txts, int[] txtColors, float[] txtOffsets, int[] txtSizes)
	{
		this.txts = txts;

		this.txtColors = txtColors;
		this.txtOffsets = txtOffsets;
		this.txtSizes = txtSizes;
	}

	public float getHeight()
	{
		// The taller of the button and the largest label size scaled by density.
		float height = this.btChoise.height;

		for(int i = 0; i < this.txtSizes.length; i++)
		{
			if(this.txtSizes[i] * this.density > height)
			{
				height = this.txtSizes[i] * this.density;
			}
		}

		return height;
	}

	public float paint(Graphics g, float leftX, float centerY)
	{
		// Centres the button on centerY.
		this.btChoise.paint(g, leftX, centerY-this.btChoise.height/2);

		if(this.txts != null)
		{
			for(int i = 0; i < this.txts.length; i++)
			{
				Utils.paintParagraph(g, this.txts[i], this.txtSizes[i], leftX + this.txtOffsets[i], centerY - this.txtSizes[i] * this.density / 2, this.txtColors[i]);
			}
		}

		// Returns the right edge of the last label, measured from leftX.
		return this.txtOffsets[this.txtOffsets.length - 1] + g.getTextWidth(this.txts[this.txtOffsets.length - 1].toCharArray(), this.txtSizes[this.txtOffsets.length - 1]);
	}


	public boolean onTouchEventDown(MotionEvent evt)
	{
		this.btChoise.onTouchEventDown(evt);

		// Runs on every touch, not only hits. A radio still checked after its own handling clears
		// the others, so the radio that was hit ends up the only one checked whatever the
		// iteration order.
		if(this.btChoise.isPressedDown() && this.myGroup != null)
		{
			this.myGroup.setOtherUnchecked(this);
		}

		return true;
	}

	public boolean onTouchEventUp(MotionEvent evt)
	{
		return this.btChoise.onTouchEventUp(evt);
	}

	public void setChecked()
	{
		this.btChoise.setPressDown();
	}

	public void setUnchecked()
	{
		this.btChoise.setPressNormal();

		Log.e("Error", "set one unchecked, " + this.ID);
	}

	public boolean isChecked()
	{
		return this.btChoise.isPressedDown();
	}

	public void clear()
	{
		if(this.btChoise != null)
		{
			this.btChoise.clear();
			// After this the radio has no button, so it must not be painted or touched.
			this.btChoise = null;
		}
	}
}
