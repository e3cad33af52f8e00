/*
 * Keeps chips in one Stack per denomination, indexed like Chip.CHIP_VALUE, next to a running total
 * in value. A pot stack (myPlayer null) breaks added amounts into real chips and hands its chip
 * objects over in moveTo. A player stack holds only one marker chip for its total and passes just
 * the number. updatePos and tick lay the non-empty columns out left to right around
 * centerX/centerY, and tick also animates chips and returns stopped ones to their slots. paint
 * draws the chips and the total only while value is above zero.
 */
package com.ralnoria.TexasOut;

import android.util.Log;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.util.Stack;

/**
 * 玩家筹码堆，负责筹码的添加减少、移动
 */
public class ChipStack {
	/**
	 * 玩家的筹码堆类型,因为玩家的筹码堆会表示剩余筹码量,需要设置一些值来处理
	 */
	private Player myPlayer;
	/**
	 * 玩家所有筹码的价值之和
	 */
	private float value = 0;
	/**
	 * 筹码,[0]元素=Chip.CHIP_VALUE[0] 这样来定义,注意顺序
	 */
	private Stack<Chip> chips[];
	/**
	 * 此堆最后占据的格子数量
	 */
	private int stackSum;
	/**
	 * 此组筹码现在的中心点
	 */
	private float centerX, centerY;
	/**
	 * True while any chip is still animating; set by moveTo(float, float) and recomputed on each
	 * tick.
	 */
	boolean isMoving;
	/**
	 * Background shared by all instances, loaded by the first constructor call and drawn only
	 * behind player stacks.
	 */
	private static ImageManager imgBG;

	/**
	 * 创建筹码集合
	 * 
	 * @param x
	 *            筹码集中心点x
	 * @param y
	 *            筹码集中心点y
	 * @param myPlayer
	 *            如果不是玩家的,那么传null
	 */
	public ChipStack(Player myPlayer, float x, float y) {
		centerX = x;
		centerY = y;
		this.myPlayer = myPlayer;
		if (imgBG == null) {
			imgBG = ImageManager
					.createImage(MainCanvas.res, new int[] {
							R.drawable.bg_chip_stack_480_320,
							R.drawable.bg_chip_stack,
							R.drawable.bg_chip_stack });
		}
		// Builds the empty per-denomination stacks that every method indexing chips relies on.
		removeAll(true);
	}

	/**
	 * 把需要添加的筹码加入堆中,只有中心池才需要使用
	 * 
	 * @param values
	 *            总筹码值
	 */
	private void addInCenterChipStack(float values) {
		// 计算这个总筹码值中有多少个筹码,因为采用了数据规则分配筹码模式,不会有不能除尽的情况
		// 从大筹码开始向小的计算,这样不用特别去排序
		for (int i = 0; i < Chip.CHIP_VALUE.length; i++) {
			// 求出当前遍历中的筹码面值可以有多少个,如果有，则要装进筹码堆中
			int addChipSum = (int) (values / Chip.CHIP_VALUE[i]);
			// Greedy split: for example, with denominations 100, 10 and 1 in that order, 125 gives
			// one 100, then the remainder 25 gives two 10s, then five 1s; any remainder below the
			// smallest denomination gets no chip.
			for (int j = 0; j < addChipSum; j++) {
				// 加入相应值的筹码
				chips[i].push(new Chip(Chip.CHIP_VALUE[i]));
			}
			// 剩余的筹码值
			values = values % Chip.CHIP_VALUE[i];
		}
	}

	/**
	 * 重置改变自己的筹码集合
	 */
	private void resetPlayerChipStack() {
		// Clears the chips but keeps value, so the total survives while the display is rebuilt.
		removeAll(false);
		for (int i = 0; i < Chip.CHIP_VALUE.length; i++) {
			// Only one marker chip is pushed, of the first denomination not above the total; if
			// the total is below every denomination the stack shows no chip.
			if (this.value >= Chip.CHIP_VALUE[i]) {
				// 加入相应值的筹码
				chips[i].push(new Chip(Chip.CHIP_VALUE[i]));
				break;
			}
		}
	}

	/**
	 * 加入新筹码,注意是加入
	 * 
	 * @param values
	 *            总筹码值
	 */
	public void add(float values) {
		// The total grows in both cases; only how it is shown as chips differs.
		value += values;
		if (myPlayer == null) {
			addInCenterChipStack(values);
		} else {
			resetPlayerChipStack();
		}
		updatePos();
	}

	/**
	 * Recomputes stackSum, every chip's position and stackWidth, which paint uses to place the
	 * pot's total to the right of the chips.
	 */
	private void updatePos() {
		// 更新筹码集中的筹码的位置，从左向右,
		stackSum = 0;
		for (int i = 0; i < chips.length; i++) {
			// 筹码很少，一般用不到10堆，所以不用考虑效率
			if (chips[i].size() > 0) {
				stackSum++;
			}
		}

		// Columns are 20*DP_RATE wide, in the slots that tick keeps them in. With 3 non-empty
		// columns, the first starts at centerX-30. Each chip sits 2 px above the one below it.
		float tmpBeginX = centerX - stackSum * Chip.CHIP_WIDTH / 2;
		stackWidth = 0;
		for (int i = 0; i < chips.length; i++) {
			for (int j = 0; j < chips[i].size(); j++) {
				// Index j counts from the bottom of the Stack, so later-pushed chips are placed
				// higher.
				chips[i].get(j).setPos(tmpBeginX + 10, centerY - j * Chip.THICKNESS);
			}
			if (chips[i].size() > 0) {
				tmpBeginX += Chip.CHIP_WIDTH * CONST.DP_RATE;
				stackWidth += Chip.CHIP_WIDTH * CONST.DP_RATE;
			}
		}
	}

	/**
	 * Summed width of the non-empty columns, as computed by updatePos.
	 */
	private float stackWidth;

	public float getValue() {
		return value;
	}

	/**
	 * 为角色设定所有这些筹码的面值（没有筹码堆，只是一个数值）
	 * 
	 * @param value
	 *            筹码值
	 */
	public void setValue(float value) {
		// Changes only the number; the chip columns are not rebuilt, and paint draws nothing
		// unless it is above zero.
		this.value = value;
	}

	/**
	 * 加入一个新筹码,注意是加入
	 * 
	 * @param chip
	 *            add one chip to the stack
	 * @return whether the chip is been added or not
	 */
	public boolean add(Chip chip) {
		// 把筹码加入相应的堆中
		float value = chip.getValue();
		// Values are matched with exact float equality; a chip matching no denomination is not
		// stored and leaves the total unchanged.
		boolean isAdded = false;
		for (int i = 0; i < Chip.CHIP_VALUE.length; i++) {
			if (value == Chip.CHIP_VALUE[i]) {
				chips[i].push(chip);
				isAdded=true;
				this.value += value;
				break;
			}
		}
		// 更新筹码集中的筹码的位置，从左向右,
		stackSum = 0;
		// Only stackSum is refreshed here, not chip positions; tick later moves each stopped chip
		// to its slot.
		for (int i = 0; i < chips.length; i++) {
			// 筹码很少，一般用不到10堆，所以不用考虑效率
			if (chips[i].size() > 0) {
				stackSum++;
			}
		}
		
		if (!isAdded) {
			Log.e("BUG!", "无法加入筹码堆，没有这个大小的筹码！"+value);
		}
		return isAdded;
	}

	/**
	 * 从一个筹码堆中移动所有筹码到另一个筹码堆
	 * 
	 * @param targetChipStack
	 *            目标筹码堆
	 */
	public void moveTo(ChipStack targetChipStack) {
		if (myPlayer == null) {
			// 如果不是角色的筹码，就是普通的移动
			for (int i = 0; i < chips.length; i++) {
				// Popping hands the chip objects themselves to the target, top first, so each
				// keeps its current screen position until the target's tick animates it into
				// place.
				while (!chips[i].isEmpty()) {
					Chip tmpChip = chips[i].pop();
					targetChipStack.add(tmpChip);
				}
			}
			value = 0;
		} else {
			Log.e("potTogether", myPlayer.getDisplayName() + "的筹码"
					+ getValue() + "确实移动了");
			// Only the number is passed and the target builds its own chips from it; this stack's
			// marker chip stays but is not drawn once value is 0.
			targetChipStack.add(value);
			value = 0;
		}
	}

	/**
	 * 重置自身的筹码堆,会移去以前的筹码
	 * 
	 * @param value
	 *            筹码值
	 */
	public void resetValue(float value) {
		// Clearing first makes add start from zero instead of adding to the old total.
		removeAll(true);
		add(value);
	}

	/**
	 * 移去所有筹码,清空筹码集
	 */
	public void removeAll(boolean isCleanValue) {
		// stackSum is not reset here, so layout keeps the old count until add recounts it.
		chips = new Stack[Chip.CHIP_VALUE.length];
		// 移除这个筹码堆，包括其中的筹码也移除
		for (int i = 0; i < chips.length; i++) {
			chips[i] = new Stack<Chip>();
		}
		if (isCleanValue) {
			value = 0;
		}
	}

	/**
	 * 移动整堆筹码到指定点
	 * 
	 * @param x
	 *            目标中心点x
	 * @param y
	 *            目标中心点y
	 */
	public void moveTo(float x, float y) {
		// 更新筹码集中的筹码的位置，从左向右,
		float tmpBeginX = x - stackSum * Chip.CHIP_WIDTH / 2;
		// Moves chips toward a layout around (x, y) without changing centerX/centerY, so once they
		// stop, tick sends them back to their slots around the center.
		for (int i = 0; i < chips.length; i++) {
			for (int j = 0; j < chips[i].size(); j++) {
				chips[i].get(j).moveTo(tmpBeginX + 10, y - j * Chip.THICKNESS);
			}
			if (chips[i].size() > 0) {
				tmpBeginX += Chip.CHIP_WIDTH * CONST.DP_RATE;
			}
		}
		isMoving = true;
	}

	public void tick() {
		if (chips != null) {

			// Cleared first and set again by any chip still in motion, so it ends false only when
			// every chip has stopped.
			isMoving = false;
			float tmpBeginX = centerX - stackSum * Chip.CHIP_WIDTH / 2;

			for (int i = 0; i < chips.length; i++) {
				if (chips[i] != null) {
					for (int j = 0; j < chips[i].size(); j++) {
						Chip tmpChip = chips[i].get(j);
						if (tmpChip != null) {
							tmpChip.tick();
							if (tmpChip.isMoving) {
								isMoving = true;
							} else {
								// 停下的筹码若不在应在的位置，则移回去
								float correctX = tmpBeginX + 10;
								float correctY = centerY - j * Chip.THICKNESS;
								if (!tmpChip.atPos(correctX, correctY)) {
									tmpChip.moveTo(correctX, correctY);
								}
							}
						}
					}
					if (chips[i].size() > 0) {
						tmpBeginX += Chip.CHIP_WIDTH * CONST.DP_RATE;
					}
				}
			}
		}
	}

	public void paint(Graphics g) {
		if (chips != null) {
			// Nothing, not even the chips, is drawn while the total is zero or below.
			if (value > 0) {
				if (myPlayer != null) {
					imgBG.paint(g, (int) (centerX - 13 * CONST.DP_RATE),
							(int) (centerY - 8 * CONST.DP_RATE), 0);
				}

				for (int i = 0; i < chips.length; i++) {
					if (chips[i] != null) {
						for (int j = 0; j < chips[i].size(); j++) {
							chips[i].get(j).paint(g);
						}
					}
				}
				// Resets the clip to the whole canvas before the total is drawn.
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				// 画出所有者快标注的总筹码值
				String txt = (int) value + "";
				int txtSize = 12;
				float txtX;
				if (myPlayer != null) {
					// A player's total is right-aligned to 62*DP_RATE right of the center; the
					// pot's total starts 12 past the right edge of its chip columns.
					txtX = centerX + 62 * CONST.DP_RATE - g
							.getTextWidth(txt.toCharArray(), txtSize);
				} else {
					txtX = centerX + stackWidth / 2 + 12;
				}
				// Shifts the text up by half of txtSize*TXT_RATE to center it around centerY.
				Utils.paintParagraph(g, txt, txtSize, txtX, centerY - txtSize
						* CONST.TXT_RATE / 2, -1);
			}
		}
	}
}
