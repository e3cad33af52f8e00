package com.ralnoria.android.util;

import java.util.Random;

/**
 * Text painting and small number and string helpers. Text is placed by its top-left corner, as
 * Graphics.drawChars does, and its size is the given font size times txtRate. A colour is
 * 0xAARRGGBB, or 0xRRGGBB for an opaque one (a value whose alpha byte is 0).
 */
public class Utils {
	public static float txtRate = 1.0f;
	private static Random random = new Random();

	public static void setTxtRate(float rate) {
		txtRate = rate;
	}

	private static void setTxtColor(Graphics g, int color) {
		if ((color & 0xFF000000) == 0) {
			color |= 0xFF000000;
		}
		g.paint.setColor(color);
	}

	/**
	 * Paints txt on one line, with no wrapping, clipped only by the canvas: a clip left by an
	 * earlier paint (a button's own rectangle) does not cut it.
	 */
	public static void paintParagraph(Graphics g, String txt, int fontSize, float x, float y, int color) {
		g.setClip(0, 0, g.canvas.getWidth(), g.canvas.getHeight());
		setTxtColor(g, color);
		char[] chars = txt.toCharArray();
		g.drawChars(chars, 0, chars.length, x, y, (int) (fontSize * txtRate), 0);
	}

	/**
	 * Paints the segments side by side on one line from (x, y), each with its own size and colour.
	 */
	public static void paintParagraphs(Graphics g, String[] txts, int[] fontSizes, float x, float y, int[] colors) {
		for (int i = 0; i < txts.length; i++) {
			paintParagraph(g, txts[i], fontSizes[i], x, y, colors[i]);
			// The paint still has this segment's text size.
			x += g.paint.measureText(txts[i]);
		}
	}

	/**
	 * Paints para from index paraFrom with its top-left corner at (x, y), clipped to the given
	 * rectangle (which replaces the current clip). '\n' and '$' end a line and are not drawn; when
	 * isAutoWrap is set a line also ends before the character that would pass lineWidth (a line
	 * always holds at least one character). Lines are -top of the font metrics apart, as in
	 * Graphics.getTextPaintHeight. type is passed on to Graphics.drawChars. When ifSurround is set,
	 * each line is first drawn in surroundColor one pixel left, right, above and below, as an
	 * outline.
	 */
	public static void paintParagraphCharArrayType(Graphics g, char[] para, int fontSize, int paraFrom,
			int lineWidth, float x, float y, int type, int clipX, int clipY, int clipW, int clipH,
			int color, boolean isAutoWrap, boolean ifSurround, int surroundColor) {
		g.setClip(clipX, clipY, clipW, clipH);
		int size = (int) (fontSize * txtRate);
		g.paint.setTextSize(size);
		int lineHeight = -g.paint.getFontMetricsInt().top;
		float[] widths = new float[1];
		int lineFrom = paraFrom;
		float lineX = 0;
		float lineY = y;
		for (int i = paraFrom; i <= para.length; i++) {
			boolean isEnd = i == para.length;
			boolean isBreak = !isEnd && (para[i] == '\n' || para[i] == '$');
			float w = 0;
			if (!isEnd && !isBreak) {
				g.paint.getTextWidths(para, i, 1, widths);
				w = widths[0];
			}
			if (isEnd || isBreak || (isAutoWrap && i > lineFrom && lineX + w > lineWidth)) {
				if (i > lineFrom) {
					if (ifSurround) {
						setTxtColor(g, surroundColor);
						g.drawChars(para, lineFrom, i - lineFrom, x - 1, lineY, size, type);
						g.drawChars(para, lineFrom, i - lineFrom, x + 1, lineY, size, type);
						g.drawChars(para, lineFrom, i - lineFrom, x, lineY - 1, size, type);
						g.drawChars(para, lineFrom, i - lineFrom, x, lineY + 1, size, type);
					}
					setTxtColor(g, color);
					g.drawChars(para, lineFrom, i - lineFrom, x, lineY, size, type);
				}
				lineY += lineHeight;
				lineX = 0;
				lineFrom = isBreak ? i + 1 : i;
			}
			lineX += w;
		}
	}

	/**
	 * Moves a toward b by a 1/n share of the gap (n at least 1), at least one step, so that a
	 * reaches b exactly and never passes it.
	 */
	public static int aMoveTob(int a, int b, int n) {
		int step = (b - a) / n;
		if (step == 0 && a != b) {
			step = b > a ? 1 : -1;
		}
		return a + step;
	}

	/**
	 * Replaces every occurrence of find in txt with replace, taken literally (not as a regular
	 * expression).
	 */
	public static String changeTxt(String txt, String find, String replace) {
		return txt.replace(find, replace);
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int createRdm(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Index of the entry of table, sorted ascending, nearest to key among indexes from to to-1.
	 * On a tie the lower index wins.
	 */
	public static int search(int[] table, int from, int to, int key) {
		int low = from;
		int high = to - 1;
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (table[mid] < key) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		// low is the first entry not below key, or the last entry when all are below it.
		if (low > from && key - table[low - 1] <= table[low] - key) {
			return low - 1;
		}
		return low;
	}
}
