/*
 * Integer trigonometry and geometry helpers built on a quarter-wave sine table scaled by 16384.
 * sin14 and cos14 fold an angle in whole degrees onto that table, and tan14 and rotatePoint build
 * on them. The other methods stand alone: rectangle hit test, approximate distance, integer power,
 * rectangle intersection and decimal digit count.
 */
package com.ralnoria.android.util;

public class AGMath
{
	/**
	 * sin 0-90度，数值放大16384倍（0-16384）
	 */
	public static int[] sinTable = {
		0, 286, 572, 857, 1143, 1428, 1713, 1997, 
		2280, 2563, 2845, 3126, 3406, 3686, 3964, 4240, 
		4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402, 
		6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438, 
		8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311, 
		10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 
		12176, 12365, 12551, 12733, 12911, 13085, 13255, 13421, 
		13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598, 
		14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491, 
		15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083, 
		16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 
		16374, 16382, 16384
	};

	/**
	 * angle
	 * 0-360
	 * @param angle
	 * @return
	 */
	public static int sin14(int angle)
	{
		// Folding: 0..90 reads the table directly, 91..180 mirrors to 180-angle, and larger angles
		// use 360-angle with the sign flipped, e.g. 200 becomes 160, then index 20, negated.
		angle %= 360;

		int value = 0;
		
		if(angle >= 0 && angle <= 90)
		{
			value = AGMath.sinTable[angle];
		}
		else if(angle > 90 && angle <= 180)
		{
			value = AGMath.sinTable[180-angle];
		}
		else
		{
			angle = 360 - angle;
			
			if(angle >= 0 && angle <= 90)
			{
				value = -AGMath.sinTable[angle];
			}
			else if(angle > 90 && angle <= 180)
			{
				value = -AGMath.sinTable[180-angle];
			}
		}
		
		return value;
	}
	
	/**
	 * angle
	 * 0-360
	 * @param angle
	 * @return
	 */
	public static int cos14(int angle)
	{
		// Uses sinTable[90-a] on 0..90 and -sinTable[a-90] on 91..180; 181..359 mirror to 360-a
		// with the same sign, e.g. 300 becomes 60, index 30, positive.
		angle %= 360;

		int value = 0;
		
		if(angle >= 0 && angle <= 90)
		{
			value = AGMath.sinTable[90 - angle];
		}
		else if(angle > 90 && angle <= 180)
		{
			value = -AGMath.sinTable[angle - 90];
		}
		else
		{
			angle = 360 - angle;
			
			if(angle >= 0 && angle <= 90)
			{
				value = AGMath.sinTable[90-angle];
			}
			else if(angle > 90 && angle <= 180)
			{
				value = -AGMath.sinTable[angle -90];
			}
		}
		
		return value;
	}
	
	/**
	 * angle
	 * 0-360
	 * @param angle
	 * @return
	 */
	public static int tan14(int angle)
	{
		// The sine is shifted left 14 bits before the division, so the quotient keeps the same
		// 16384 scale.
		return (AGMath.sin14(angle)<<14)/AGMath.cos14(angle);
	}
	
	/**
	 * 
	 * @param deltaY
	 * @param distance
	 * @return
	 */
	public static int getAngleFromSinTable(int deltaY, int distance)
	{
		int absDeltaY = deltaY < 0 ? -deltaY : deltaY;
		int absDistance = distance < 0 ? - distance : distance;
		
		// Scaling by 16384 puts deltaY/distance on the table's scale; signs are dropped first, so
		// only the 0..90 part of the table is searched.
		absDeltaY <<=14;

		return Utils.search(AGMath.sinTable, 0, AGMath.sinTable.length, absDeltaY/absDistance);
	}
	
	/**
	 * 旋转表示方法 t = [x;y;1]
	 * 				t1 = [cos, -sin, 0; sin, cos, 0; 0, 0, 1] * t
	 * 				angle
	 * 
	 * @param x
	 * @param y
	 * @param angle
	 * @return
	 */
	public static int[] rotatePoint(int x, int y, int angle)
	{
		int sin = AGMath.sin14(angle);
		int cos = AGMath.cos14(angle);
		
		// Each product is divided by 16384 on its own, so each term truncates; e.g. (10, 0) at 90
		// degrees gives (0, 10).
		int resultX = (x*cos)/16384 - (y*sin)/16384;
		int resultY = (y*cos)/16384 + (x*sin)/16384;
		
		int[] result = {resultX, resultY};
		
		return result;
	}

	public static boolean isPointInRect(float px, float py, float rx, float ry, float width, float height)
	{
		// Left and top edges count as inside, right and bottom edges do not.
		if(px >= rx && px < rx + width && py >= ry && py < ry + height)
		{
			return true;
		}

		return false;
	}
	
	//扩展的高速求两点距离
	public static int getDistance(int p_x, int p_y, int q_x, int q_y)
	{
		int s_max; 
		int s_min;
		int distance;
		
		p_x -= q_x;
		p_y -= q_y;
		
		if(p_x < 0)
		{
			p_x = -p_x;
		}
		if(p_y < 0)
		{
			p_y = -p_y;
		}

		if(p_x < p_y)
		{
			s_min = p_x;
			s_max = p_y;
		}
		else
		{
			s_min = p_y;
			s_max = p_x;
		}
		// The shifts compute 246*max + 102*min, and the shift by 8 divides by 256, e.g. (0,0) to
		// (3,4) gives (984+306)>>8 = 5.
		distance = (s_max << 8) + (s_max << 3) - (s_max << 4) - (s_max << 1) + (s_min << 7) - (s_min << 5) + (s_min << 3) - (s_min << 1);
		
		return (distance >> 8);
	}
	
	/**
	 * Math.pow(base, plus)
	 * @param base
	 * @param plus
	 * @return
	 */
	public static int involution(int base, int plus)
	{
		int tmp = 1;
		// Repeated multiplication: a plus of 0 or less returns 1, and large results wrap as int.
		for(int i = 0; i < plus; i++)
		{
			tmp = tmp*base;
		}
		
		return tmp;
	}

	public static Square getSquaresAND(Square squareA, Square squareB)
	{
		int tmpX = squareA.x;
		if(squareB.x > tmpX)
		{
			tmpX = squareB.x;
		}
		int tmpEndX = squareA.x + squareA.w;
		if(squareB.x + squareB.w < tmpEndX)
		{
			tmpEndX = squareB.x + squareB.w;
		}
		int tmpY = squareA.y;
		if(squareB.y > tmpY)
		{
			tmpY = squareB.y;
		}
		int tmpEndY = squareA.y + squareA.h;
		if(squareB.y + squareB.h < tmpEndY)
		{
			tmpEndY = squareB.y + squareB.h;
		}

		// Intersection of the two rectangles; if they do not overlap, the width or height comes
		// out zero or negative.
		return new Square(tmpX, tmpY, tmpEndX - tmpX, tmpEndY - tmpY);
	}

	public static int getNumBits(int num)
	{
		int numBits = 0;
		int tmpNum = num;
		// Counts decimal digits, e.g. 1234 gives 4; 0 and negative numbers give 1.
		while(tmpNum > 0)
		{
			numBits ++;
			tmpNum /= 10;
		}
		if(numBits <= 0)
		{
			numBits = 1;
		}

		return numBits;
	}
}
