/*
 * Holds an ordered list of radios and unchecks the rest whenever one of them reports a press. It
 * passes touches to every radio, lays them out in one column or in wrapping columns, and reports
 * the checked radio or its ID. The list is created on the first add and dropped by clear.
 */
package com.ralnoria.android.util;

import android.util.Log;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Vector;

public class AGRadioGroup
{
	private Vector<AGRadio> radios;

	public void addRadio(AGRadio radio)
	{
		if(this.radios == null)
		{
			this.radios = new Vector<AGRadio>();
		}

		boolean isAlreadyIn = false;

		for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
		{
			AGRadio tmpRadio = i.next();

			// Membership is by identity, so adding the same radio twice has no effect.
			if(tmpRadio == radio)
			{
				isAlreadyIn = true;
				break;
			}
		}

		if(!isAlreadyIn)
		{
			this.radios.add(radio);

			radio.myGroup = this;

			if(!radio.isSetedID)
			{
				// A radio without an ID gets its 0-based insertion index.
				radio.setID(this.radios.size() - 1);
			}

			if(this.radios.size() == 1)
			{
				// The first radio added starts checked.
				radio.setChecked();
			}
		}
	}

	public int size()
	{
		return this.radios != null ? this.radios.size() : 0;
	}

	public void setOtherUnchecked(AGRadio exceptRadio)
	{
		Log.e("Error", "set other unchecked");

		if(this.radios != null)
		{
			for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
			{
				AGRadio tmpRadio = i.next();

				if(tmpRadio != exceptRadio)
				{
					tmpRadio.setUnchecked();
				}
			}
		}
	}

	public void paint(Graphics g, float leftX, float firstCenterY, float offsetX, float intervalY)
	{
		if(this.radios != null)
		{
			int p = 0;

			float paintY = firstCenterY;

			for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
			{
				AGRadio tmpRadio = i.next();

				// Each radio sits offsetX further right and is moved down by its height plus
				// intervalY.
				tmpRadio.paint(g, p * offsetX + leftX, paintY);

				paintY += tmpRadio.getHeight() + intervalY;

				p++;
			}
		}
	}

	public void paintAsVArray(Graphics g, float leftX, float firstCenterY, float intervalY, float height)
	{
		if(this.radios != null)
		{
			int p = 0;

			float paintY = firstCenterY;
			float paintX = leftX;

			float maxWidth = 0;

			for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
			{
				AGRadio tmpRadio = i.next();

				float nowWidth = tmpRadio.paint(g, paintX, paintY);

				if(nowWidth > maxWidth)
				{
					maxWidth = nowWidth;
				}

				paintY += tmpRadio.getHeight() + intervalY;

				// Starts a new column once the next centre reaches firstCenterY + height. E.g.
				// start 100, height 60, radios 20 tall and interval 10 give centres 100 and 130,
				// then 160 wraps; the next column starts 4 units past the widest label edge.
				if(paintY >= firstCenterY + height)
				{
					paintY = firstCenterY;
					paintX += 4 + maxWidth;

					maxWidth = 0;
				}

				p++;
			}
		}
	}

	public int getCheckedID()
	{
		if(this.radios != null)
		{
			for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
			{
				AGRadio tmpRadio = i.next();

				// Returns the first checked radio's ID, or -1 if none is checked or the group is
				// empty.
				if(tmpRadio.isChecked())
				{
					return tmpRadio.ID;
				}
			}
		}

		return -1;
	}

	public AGRadio getCheckedRadio()
	{
		if(this.radios != null)
		{
			for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
			{
				AGRadio tmpRadio = i.next();

				if(tmpRadio.isChecked())
				{
					return tmpRadio;
				}
			}
		}

		return null;
	}

	public boolean onTouchEventDown(MotionEvent evt)
	{
		if(this.radios != null)
		{
			for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
			{
				AGRadio tmpRadio = i.next();

				// Every radio sees the event, not only the one hit, because each button does its
				// own hit test.
				tmpRadio.onTouchEventDown(evt);
			}

			return true;
		}

		return false;
	}

	public boolean onTouchEventUp(MotionEvent evt)
	{
		if(this.radios != null)
		{
			for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
			{
				AGRadio tmpRadio = i.next();

				tmpRadio.onTouchEventUp(evt);
			}

			return true;
		}

		return false;
	}

	public void clear()
	{
		if(this.radios == null)
		{
			return;
		}

		for(Iterator<AGRadio> i = this.radios.iterator(); i.hasNext();)
		{
			AGRadio tmpRadio = i.next();

			tmpRadio.clear();
		}

		// After clear the group is empty, and a later addRadio starts a new list whose first radio
		// is checked.
		this.radios.removeAllElements();
		this.radios = null;
	}
}
