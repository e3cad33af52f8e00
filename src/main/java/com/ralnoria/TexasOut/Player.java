/*
 * Holds one seated poker player's state and draws it at the table. Server JSON fills it through
 * updateInfo. adjustPosition turns the server seat into a screen slot, measured relative to the
 * local player, who is pinned to slot 0. The action* and post* methods take the amount from stack,
 * feed the player's ChipStack, play sounds and queue a text animation. tick then starts the queued
 * animations one per frame. paintInfo draws the info panel, avatar, cards, countdown bar, name,
 * blind label, stack and chips. It reads singletons from User and StateBattle, and shares lazily
 * loaded images across all players.
 */
package com.ralnoria.TexasOut;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.Log;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The local player is the instance stored via User.setPlayerMe. Many methods compare against it by
 * reference to decide whether to drive the action UI, show face-up cards or clear the board.
 */
public class Player {
	public static final int STATUS_NORMAL = 1;//正常状态
	public static final int STATUS_STAND_UP = 2;//站起
	public static final int STATUS_JOINING = 3;//正在入座
	public static final int STATUS_LEAVE = 4;//离开

	private static final int BLIND_NONE = 0;//无盲注
	private static final int BLIND_SMALL = 1;//小盲注
	private static final int BLIND_LARGE = 2;//大盲注

	// 倒计时
	private static final int STATE_PLAY_NONE = 0;
	/**
	 * While statePlay is ACTING, paintInfo draws the shrinking time bar from actingTimeStart and
	 * actingTimeOut.
	 */
	private static final int STATE_PLAY_ACTING = 1;

	/**
	 * Static images are created on first paint and then shared by every Player.
	 */
	public static ImageManager imgInfoBack;
	private static ImageManager imgBanker;
	private static ImageManager imgTimeBar;
	private static ImageManager imgAvatarDefault;
	private static ImageManager imgCardHide;
	
	/**
	 * Filled by the action methods and drained one entry per tick; each polled entry replaces
	 * currentAction.
	 */
	private Queue<ActionAnim> queueAction;
	private ActionAnim currentAction;
	private ChipStack chipStack;
	
	private Vector<Card> cards;
	public boolean isFoldAlready;
	private boolean isShow;
	private boolean isBanker;

	private int blind;
	private int statePlay;
	private String userName;//唯一标识
	private String displayName;
	private int seatID;
	/**
	 * Screen slot index into the StateBattle position tables; slot 0 is the bottom spot, drawn
	 * only for the local player.
	 */
	public int seatIDInScreen;
	public int status;

	// 倒计时
	private String timeStampGetInfo;
	private long actingTimeStart;
	private long actingTimeOut;
	private int actingValue;
	private int actingValueMax;
	private int actingValueMin;
	private int actingValuePotLimit;
	private boolean actingCanRaise;
	private boolean actingIsAllIn;
	public int avatarID;
	private ImageManager imgAvatar;
	/**
	 * Top-left of the info panel. While both stay 0 (no local player known yet), paintInfo draws
	 * nothing.
	 */
	public float infoLeftX;
	public float infoTopY;
	
	
	public int stack;

	/**
	 * updateInfo runs before the queue is created; it never touches queueAction, so this order
	 * works.
	 */
	public Player(JSONObject objPlayer) {
		updateInfo(objPlayer);
		
		queueAction = new LinkedList<ActionAnim>();
		this.isFoldAlready = false;
		
		this.statePlay = STATE_PLAY_NONE;
	}

	/**
	 * Fields are copied only when their key is present, so partial updates keep earlier values. A
	 * parse error stops the remaining fields, since they share one try, but the local-player and
	 * position steps below still run.
	 */
	public void updateInfo(JSONObject objPlayer) {
		try {
			if (objPlayer.has("position")) 				seatID 			= Integer.parseInt(objPlayer.getString("position"));
			if (objPlayer.has("timestamp")) 			timeStampGetInfo= objPlayer.getString("timestamp");
			if (objPlayer.has("userAvatarId")) 			avatarID 		= Integer.parseInt(objPlayer.getString("userAvatarId"));

			Log.e("avatar", ""+avatarID);
			// Only avatar IDs 15 to 54 load an image; any other ID leaves imgAvatar as it was, and
			// paintInfo falls back to the default head.
			if (avatarID>=15 && avatarID<=54)			setImgAvatar(avatarID);

			if (objPlayer.has("userDisplayName")) 		displayName 	= objPlayer.getString("userDisplayName");
			if (objPlayer.has("userName"))				userName 		= objPlayer.getString("userName");
			if (objPlayer.has("userStack")) 			stack 			= Integer.parseInt(objPlayer.getString("userStack"));

			if (objPlayer.has("userStatus")) 			setStatus(Integer.parseInt(objPlayer.getString("userStatus")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		/** 调整本机自动出现在屏幕下方 */
		if (User.instance().getUserName().equals(userName)) {
			User.instance().setPlayerMe(this);
			// The local player's avatar comes from the User profile, overriding any userAvatarId
			// sent by the server.
			avatarID = Integer.parseInt(User.instance().getAvatar());
			if (avatarID>=15 && avatarID<=54) setImgAvatar(avatarID);
			
			seatIDInScreen=0;
		}
		/** 对本座位进行 偏移调整 */
		adjustPosition();
	}
	
	/** 对本座位进行 偏移调整 */
	public void adjustPosition(){
		Player playerMe = User.instance().getPlayerMe();
		if(playerMe!=null){
			int playerMeOffset = playerMe.seatIDInScreen - playerMe.seatID;
			this.seatIDInScreen = this.seatID + playerMeOffset;
			
			int totoalSeats = User.instance().getMyRoom().getSeats();
			if(this.seatIDInScreen>=totoalSeats){
				this.seatIDInScreen -= totoalSeats;
			}else if(this.seatIDInScreen<0){
				this.seatIDInScreen += totoalSeats;
			}
			
			// Panel corner is the table point minus 51 dp on each axis.
			infoLeftX = StateBattle.POS_PLAYER_INFO[StateBattle.instance().seatsNumType][seatIDInScreen][0] * CONST.DP_RATE - 51 * CONST.DP_RATE;
			infoTopY = StateBattle.POS_PLAYER_INFO[StateBattle.instance().seatsNumType][seatIDInScreen][1] * CONST.DP_RATE - 51 * CONST.DP_RATE;
		}
		// Runs even without a local player, using the current seatIDInScreen for the chip
		// position.
		chipStack = new ChipStack(this, 
					StateBattle.POS_PLAYER_INFO[StateBattle.instance().seatsNumType][seatIDInScreen][0] * CONST.DP_RATE + StateBattle.POS_PLAYER_CHIPSTACK_OFFSET[StateBattle.instance().seatsNumType][seatIDInScreen][0] * CONST.DP_RATE,
					StateBattle.POS_PLAYER_INFO[StateBattle.instance().seatsNumType][seatIDInScreen][1] * CONST.DP_RATE + StateBattle.POS_PLAYER_CHIPSTACK_OFFSET[StateBattle.instance().seatsNumType][seatIDInScreen][1] * CONST.DP_RATE);
	}

	/**
	 * Fills in a name, blinds, random stack and banker flag from seatID alone, without server
	 * data.
	 */
	public void setDebugInfo() {
		displayName = "玩家" + seatID;

		if (seatID == 0) {
			blind = BLIND_SMALL;
		} else if (seatID == 1) {
			blind = BLIND_LARGE;
		}
		
		stack = Utils.createRdm(1, 100000);
		if (seatID == 3) {
			isBanker = true;
		}
	}

	/**
	 * Hides the current text animation but leaves the queue untouched.
	 */
	public void clearAction() {
		if(currentAction!=null){
			currentAction.stop();
		}
	}

	/**
	 * Loads the avatar resource named from the ID; any failure sets imgAvatar to null so paint
	 * uses the default head.
	 */
	public void setImgAvatar(int iAvatarID) {
		try {
			imgAvatar = ImageManager.createImage(MainCanvas.res
					,MainCanvas.instance().context
					, "head_"+iAvatarID
					);
		} catch (Exception e) {
			imgAvatar = null;
			e.printStackTrace();
			Log.e("avatar", "missed:"+iAvatarID);
		}
	}
	
	/**
	 * Every block resets the clip to the full canvas first, because the countdown bar below
	 * narrows it.
	 */
	public void paintInfo(Graphics g) {
		boolean isPaintInfo = true;

		if(infoLeftX==0 && infoTopY==0){
			isPaintInfo = false;
		}
		if(this!=User.instance().getPlayerMe()){
			if(seatIDInScreen==0){
				isPaintInfo = false;
			}
		}
		
		if (isPaintInfo) {

			if(imgInfoBack==null){
				imgInfoBack=ImageManager.createImage(MainCanvas.res,new int[] 
							{R.drawable.bg_player_480_320,R.drawable.bg_player,R.drawable.bg_player});
			}
			g.drawImage(imgInfoBack, infoLeftX, infoTopY);
			
			float infoWidth = imgInfoBack.getWidth();
			
			/** 默认头像 */
			if(imgAvatarDefault==null){
				imgAvatarDefault=ImageManager.createImage(MainCanvas.res,R.drawable.head_0);
			}			
			// Retries a missing avatar on each paint while the ID is in the accepted range.
			if(imgAvatar==null && avatarID>=15 && avatarID<=54){
				setImgAvatar(avatarID);
			}
			/** 头像，加载失败时使用默认头像 */
			try {
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				// If imgAvatar is null, getBitmap throws; the catch below then draws the default
				// head into the same square. An 88x88 source area is scaled to 62 dp, placed 18 dp
				// below the panel top.
				g.canvas.drawBitmap(imgAvatar.getBitmap()
						, new Rect(0,0,88,88) 
						, new RectF(infoLeftX, infoTopY+18*CONST.DP_RATE, infoLeftX + 62 * CONST.DP_RATE, infoTopY+18*CONST.DP_RATE+62*CONST.DP_RATE) 
						, g.paint);
			} catch (Exception e) {
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				g.canvas.drawBitmap(imgAvatarDefault.getBitmap()
						, new Rect(0,0,88,88) 
						, new RectF(infoLeftX, infoTopY+18*CONST.DP_RATE, infoLeftX + 62 * CONST.DP_RATE, infoTopY+18*CONST.DP_RATE+62*CONST.DP_RATE) 
						, g.paint);
			}
			
			/** 牌面 */
			if(imgCardHide==null){
				imgCardHide=ImageManager.createImage(MainCanvas.res,new int[] 
				            {R.drawable.card_player_hide_480_320,R.drawable.card_player_hide,R.drawable.card_player_hide});
			}
			// Other players who have not folded show a face-down card back; the local player's own
			// cards are drawn face up instead.
			if (isFoldAlready == false && this != User.instance().getPlayerMe()) {
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				g.drawImage(imgCardHide, infoLeftX + 56 * CONST.DP_RATE, infoTopY + 35 * CONST.DP_RATE);
			}
			if (cards != null && (isShow || this == User.instance().getPlayerMe())) {
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				float cardLeftX;
				float cardTopY;
				Card tmpCard;
				for (int i = 0; i < cards.size(); i++) {
					tmpCard=cards.elementAt(i);
					// Each following card shifts right by 28 raw pixels, not scaled by DP_RATE.
					cardLeftX = infoLeftX + StateBattle.POS_PLAYER_CARDS[StateBattle.instance().seatsNumType][seatIDInScreen][0] * CONST.DP_RATE + i * 28;
					cardTopY =infoTopY + StateBattle.POS_PLAYER_CARDS[StateBattle.instance().seatsNumType][seatIDInScreen][1] * CONST.DP_RATE;
					tmpCard.setPos((int)cardLeftX, (int)cardTopY);
					tmpCard.paint(g);
				}
			}
			
			/** 倒计时 */
			if(statePlay==STATE_PLAY_ACTING){
				if(imgTimeBar==null){
					imgTimeBar =  ImageManager.createImage(MainCanvas.res,new int[] 
					           {R.drawable.time_bar_480_320,R.drawable.time_bar,R.drawable.time_bar});
				}

				// Bar width falls linearly from 96 dp to 0 as time runs out. Example: timeout
				// 10000 ms, 2500 ms elapsed, DP_RATE 1.5, so 96*7500*1.5/10000 = 108 px of the bar
				// stay visible.
				float timeTextWidth = 96L*(actingTimeOut-(System.currentTimeMillis() - actingTimeStart))*CONST.DP_RATE / actingTimeOut;
				// The clip crops the time bar image to the remaining width instead of scaling it.
				g.setClip(infoLeftX+2, infoTopY+2, timeTextWidth, 16);
				g.drawImage(imgTimeBar, infoLeftX+2, infoTopY+2);
			}
			
			/** 名字 */
			int nameSize = 10;
			if(displayName!=null){
				float txtWidth = g.getTextWidth(displayName.toCharArray(),nameSize);
				Utils.paintParagraph(g, displayName, nameSize, infoLeftX + infoWidth/2 - txtWidth/2, infoTopY, 0xFFFFFF);
			}
			
			/** 盲注* */
			if(blind!=BLIND_NONE){
				String txtBlind = "大盲注";
				switch (blind) {
				case BLIND_SMALL:
					txtBlind = "小盲注";
					break;
				default:
					break;
				}
				
				float txtBlindWidth = g.getTextWidth(txtBlind.toCharArray(),nameSize);
				// Right-aligned 4 px inside the panel's right edge, 18 dp below the top.
				Utils.paintParagraph(g, txtBlind, 10, infoLeftX + infoWidth - 4 - txtBlindWidth
						, infoTopY + 18*CONST.DP_RATE, 0xFFFFFF);
			}
			
			float stackY = infoTopY + 82*CONST.DP_RATE;
			int stackSize = 10;
			
			/** 余额 */
			String stackString = stack+"";
			float stackWidth = g.getTextWidth(stackString.toCharArray(), nameSize);
			Utils.paintParagraph(g, stackString, stackSize, infoLeftX + infoWidth/2 - stackWidth/2, stackY, 0xFFFFFF);
			
			/** 动作 */
			if(currentAction!=null){
				currentAction.paint(g, infoLeftX, infoTopY);
			}

			if(chipStack!=null){
				chipStack.paint(g);
			}
		} 
	}

	/**
	 * 仅当我是庄家时绘制
	 * @param g
	 */
	public void paintBankerSymbol(Graphics g) {
		if(isBanker){
			if(imgBanker==null){
				imgBanker = ImageManager.createImage(MainCanvas.res,new int[] 
				       {R.drawable.banker_symbol_480_320,R.drawable.banker_symbol,R.drawable.banker_symbol});
			}
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			g.drawImage(imgBanker
					, infoLeftX - imgBanker.getWidth()/3
					, infoTopY - imgBanker.getHeight()/3);
		}
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * Text label that tick starts and that is hidden by stop() or replaced by the next queued
	 * action.
	 */
	private class ActionAnim {
		private static final int TYPE_FOLD = 0;
		private static final int TYPE_CHECK = 1;
		private static final int TYPE_CALL = 2;
		private static final int TYPE_RAISE = 3;
		private static final int TYPE_BETTING_DONE = 4;
		private static final int TYPE_ALL_IN = 5;
		private static final int TYPE_BET = 7;//下注
		private static final int TYPE_POST_SMALL = 8;
		private static final int TYPE_POST_BIG = 9;
		private static final int TYPE_MUCK = 10;//亮牌
		
		public static final int STATE_IDLE = 0;
		public static final int STATE_PLAYING = 1;
		public static final int STATE_DONE = 2;

		private static final long TXT_SHOW_TIME = 2000l;
		
		private String txt;
		private int type;
		
		public int state;
		
		public ActionAnim(int type){
			this.type = type;
			
			switch (type) {
			case TYPE_FOLD:
				txt = "弃牌";
				break;
			case TYPE_CHECK:
				txt = "看牌";
				break;
			case TYPE_CALL:
				txt = "跟注";
				break;
			case TYPE_RAISE:
				txt = "加注";
				break;
			case TYPE_BETTING_DONE:
				txt = "池底";
				break;
			case TYPE_ALL_IN:
				txt = "全下";
				break;
			case TYPE_BET:
				txt = "下注";
				break;
			case TYPE_POST_SMALL:
				txt = "小盲注";
				break;
			case TYPE_POST_BIG:
				txt = "大盲注";
				break;
			case TYPE_MUCK:
				txt = "亮牌";
				break;
			default:
				break;
			}
		}
		public void start(){
			this.state = STATE_PLAYING;
		}
		public void stop(){
			this.state = STATE_DONE;
		}
		/**
		 * Right-aligns the label so it ends 99 dp from the panel's left edge, 20 dp below its top.
		 */
		public void paint(Graphics g, float infoLeftX, float infoTopY){
			if(state == STATE_PLAYING){
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				int fontSize = 12;
				float leftX = infoLeftX + 99 * CONST.DP_RATE - g.getTextWidth(txt.toCharArray(),fontSize);
				Utils.paintParagraph(g, txt, fontSize, leftX, infoTopY + 20 * CONST.DP_RATE, 0xFFFFFFFF);
			}
		}
		public void tick(){
			
		}
	}
	
	// 动作快捷显示
	public void actionFold(){
		if(User.instance().isSound){
			StateBattle.instance().sfx_fold.play();
		}
		isFoldAlready = true;
		queueAction.add(new ActionAnim(ActionAnim.TYPE_FOLD));
		
		/** 默认弃牌后 清空牌面显示*/
		if(this==User.instance().getPlayerMe()){
			if(!User.instance().isWatchAfterFold){
				StateBattle.instance().cardsCenter = null;
				StateBattle.instance().cardsCenter = new Vector<Card>(5);
				StateBattle.instance().theHighestGroup = null;
			}
		}
		
	}
	/**
	 * iValue is not read; a check moves no chips.
	 */
	public void actionCheck(int iValue){
		Log.e("Error", "check");
		if(StateBattle.instance().sfx_check!=null){
			if(User.instance().isSound){
				StateBattle.instance().sfx_check.play();
			}
			Log.e("Error", "check sound");
		}
		queueAction.add(new ActionAnim(ActionAnim.TYPE_CHECK));
	}
	
	public void actionMuck(JSONObject obj){
		/** 声音 */
		if(StateBattle.instance().sfx_muck!=null){
			if(User.instance().isSound){
				StateBattle.instance().sfx_muck.play();
			}
		}
	}
	
	public void bettingDone(int bettingID){
	}
	
	/** 放置大盲 */
	public void postBig(int iValue) {
		if(User.instance().isSound){
			StateBattle.instance().sfx_blind.play();
		}
		addChip(iValue);
		stack -= iValue;
		queueAction.add(new ActionAnim(ActionAnim.TYPE_POST_BIG));
	}
	
	/** 放置小盲 */
	public void postSmall(int iValue) {
		if(User.instance().isSound){
			StateBattle.instance().sfx_blind.play();
		}
		addChip(iValue);

		stack -= iValue;
		queueAction.add(new ActionAnim(ActionAnim.TYPE_POST_SMALL));
	}
	
	/**
	 * The server amount wins. A central pot value that differs is reset to it before all of it
	 * moves to this player's chip stack. Because this compares floats, any tiny difference
	 * triggers the reset.
	 */
	public void potGive(float value) {
		if(value != StateBattle.instance().chipsCenter.getValue()){//检查数值
			Log.e("StateBattle", "中央区筹码堆数值错误！已从服务器更正："+ StateBattle.instance().chipsCenter.getValue() +"->"+value);
			StateBattle.instance().chipsCenter.resetValue(value);
		}
		StateBattle.instance().chipsCenter.moveTo(chipStack);
		Log.e("StateBattle", "奖励筹码开始移动");
	}

	/**
	 * Callers can poll this to wait until chips finish animating.
	 */
	public boolean isChipStackMoving(){
		return chipStack.isMoving;
	}

	public void actionCall(int iValue){
		if(User.instance().isSound){
			StateBattle.instance().sfx_bet.play();
		}
		stack -= iValue;
		addChip(iValue);
		
		queueAction.add(new ActionAnim(ActionAnim.TYPE_CALL));
	}

	public void setAllCardNotGroup() {
		if(cards!=null){
			for(Card tmpCard:cards){
				tmpCard.isShow = true;
				tmpCard.isShowGroup = false;
			}
		}
		
	}
	/**
	 * Returns null until there are at least 2 hole cards and 3 community cards. Otherwise it
	 * passes the hole cards followed by the board, 5 to 7 cards, to CardGroup.getGardGroup5.
	 */
	public CardGroup getMyCardGroup() {
		CardGroup cardGroup = null;
		if(cards!=null && cards.size()>=2 && StateBattle.instance().cardsCenter.size()>=3){
			Vector<Card> tmpAllCards = new Vector<Card>();//手牌与公共牌
			tmpAllCards.addAll(cards);
			tmpAllCards.addAll(StateBattle.instance().cardsCenter);

			Log.e("Error", displayName+"["+ seatIDInScreen +"]"+"["+ seatID +"]"+"检查牌型");
			cardGroup = CardGroup.getGardGroup5(tmpAllCards);
		}
		return cardGroup;
	}
	
	/** 亮牌 */
	public void actionShow(){
		isShow = true;
	}
	 
	/** 设置庄家 */
	public void setDealer(){
		if(StateBattle.instance().players!=null){
			for(int i=0;i<StateBattle.instance().players.length;i++){
				if(StateBattle.instance().players[i]!=null){
					StateBattle.instance().players[i].isBanker = false;
				}
			}
		}
		isBanker = true;
	}
	
	private void betTo(int iValue){
		stack -= iValue;
		addChip(iValue);
	}
	
	/**
	 * Only the chip stack changes here; callers take the amount off stack themselves.
	 */
	private void addChip(float fValue){
		this.chipStack.add(fValue);
		
		if(this==User.instance().getPlayerMe()){
			Log.w("Chip", "期望:+"+fValue+"|"+StateBattle.instance().chipsCenter.getValue());
		}else{
			Log.w("Chip", "+"+fValue+"|"+StateBattle.instance().chipsCenter.getValue());
		}
	}

	public void actionRaise(int iValue){
		if(User.instance().isSound){
			StateBattle.instance().sfx_bet.play();
		}
		betTo(iValue);
		queueAction.add(new ActionAnim(ActionAnim.TYPE_RAISE));
	}
	
	public void actionBet(int iValue){
		if(User.instance().isSound){
			StateBattle.instance().sfx_bet.play();
		}
		betTo(iValue);
		queueAction.add(new ActionAnim(ActionAnim.TYPE_BET));
	}

	
	/**
	 * Sends every other player's bet chips into this player's stack; players whose chipStack is
	 * null are skipped.
	 */
	public void potReturnUncalled(int iValue) {
		if(User.instance().isSound){
			StateBattle.instance().sfx_chips.play();
		}
		
		/** 筹码 */
		for(Player tmpPlayer : StateBattle.instance().players){
			if(tmpPlayer!=null && tmpPlayer!=this){
				if(tmpPlayer.chipStack!=null){
					tmpPlayer.chipStack.moveTo(chipStack);
				}
				
			}
		}
	}
	
	public void actionAllIn(int iValue){
		if(User.instance().isSound){
			StateBattle.instance().sfx_bet.play();
		}
		betTo(iValue);
		queueAction.add(new ActionAnim(ActionAnim.TYPE_ALL_IN));
	}
	
	public void statusChange(int statusTo){
		this.status = statusTo;
		judgeIsStandUp();
	}
	
	/** 是否”站起“ */
	public void judgeIsStandUp(){
		if(this==User.instance().getPlayerMe()){
			if(this.status == STATUS_STAND_UP){
				StateBattle.instance().isPlayerStandUp = true;
			}else{
				StateBattle.instance().isPlayerStandUp = false;
				StateBattle.instance().isConnecting = false;
			}
		}
	}
	
	/**
	 * Resets per-hand state, so the next hand starts with hidden, unfolded cards.
	 */
	public void removeAllCards(){
		cards = null;
		isShow = false;
		isFoldAlready = false;
	}
	
	/**
	 * A fresh two-card vector starts when there are no cards or two already; a third card
	 * therefore begins a new hand with one card.
	 */
	public void addCard(int serverID) {
		if (cards == null) {
			cards = new Vector<Card>(2);
		} else if (cards.size() >= 2) {
			cards = new Vector<Card>(2);
		}

		Card aNewCard = new Card(0, this
				, serverID
				, true
				, Card.SIZE_LARGE);
		cards.add(aNewCard);
		
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		judgeIsStandUp();
	}

	public float getBetValue() {
		return this.chipStack.getValue();
	}

	/**
	 * The timeout arrives in seconds and is stored in ms. A parse error keeps the earlier acting
	 * values, but acting state and the UI steps below still proceed. Only the local player gets
	 * sound, vibration, the action UI or auto-actions.
	 */
	public void startActing(JSONObject objAction) {
		this.statePlay = STATE_PLAY_ACTING;
		actingTimeStart = System.currentTimeMillis();
		try {
			actingTimeOut = 1000 * Integer.parseInt(objAction.getString("timeout"));
			if(Integer.parseInt(objAction.getString("canRaise")) == 1){
				actingCanRaise = true;
			}else{
				actingCanRaise = false;
			}

			if(Integer.parseInt(objAction.getString("isAllIn")) == 1){
				actingIsAllIn = true;
			}else{
				actingIsAllIn = false;
			}

			actingValue = Integer.parseInt(objAction.getString("value"));
			actingValueMax = Integer.parseInt(objAction.getString("valueMax"));
			actingValueMin = Integer.parseInt(objAction.getString("valueMin"));
			actingValuePotLimit = Integer.parseInt(objAction.getString("valuePotLimit"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/** 如果是我，则打开行动界面UI*/
		if(this==User.instance().getPlayerMe()){
			//如果选择“跳过后续牌”则弃牌
			if(StateBattle.instance().isFoldedOut){
				AGNetwork.instance().gameAction(StateBattle.instance()
						, "actionFold"
						, 0 
						, User.instance().getSessionIDGame());
			}else{
				//非自动操作开始时：
				//	声音 和 震动
				if(User.instance().isSound){
					StateBattle.instance().sfx_alert_0.play();
				}
				if(User.instance().isViberate){
					Vibrator vibrator = (Vibrator) gameMIDlet.instance().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500L);
				}
				//	开始动画
				StateBattle.instance().playerStartActing(
						 actingValue 
						,actingValueMin
						,actingValueMax > actingValuePotLimit ? actingValuePotLimit : actingValueMax
						);
				//如果上次设置了“自动跟注”
				if(StateBattle.instance().btNonPlayerAlwaysFollow.isPressedDown()){
					if(actingValue==0){
						actionCheck(actingValue);
					}else{
						actionCall(actingValue);
					}
					AGNetwork.instance().gameAction(StateBattle.instance()
							, "actionCheckCall"
							, actingValue 
							, User.instance().getSessionIDGame());
					StateBattle.instance().btNonPlayerAlwaysFollow.setPressNormal();
				}
				//如果上次设置了“自动看牌或弃牌”
				else if(StateBattle.instance().btNonPlayerCheckOrFold.isPressedDown()){
					// Check-or-fold folds when anything is owed, else checks for 0; the button is
					// then released.
					if(actingValue>0){
						actionFold();
						AGNetwork.instance().gameAction(StateBattle.instance()
								, "actionFold"
								, 0 
								, User.instance().getSessionIDGame());
					}else {
						actionCheck(0);
						AGNetwork.instance().gameAction(StateBattle.instance()
								, "actionCheckCall"
								, 0 
								, User.instance().getSessionIDGame());
					}
					StateBattle.instance().btNonPlayerCheckOrFold.setPressNormal();
				}
			}
		}
	}
	
	/**
	 * Ends the countdown bar; the action UI is closed only for the local player.
	 */
	public void stopActing() {
		this.statePlay = STATE_PLAY_NONE;
		if(this==User.instance().getPlayerMe()){
			StateBattle.instance().playerStopActing();
		}
	}

	/** 筹码 移动 一次性 将自己身上的筹码 全部移走*/
	public void potTogether(ChipStack chipsPot) {
		Log.e("potTogether", displayName+"的筹码"+ chipStack.getValue()+"移动了");
		chipStack.moveTo(chipsPot);
		
		/** 动作取消 */
		if(currentAction!=null){
			currentAction.stop();
		}
	}
	
	/**
	 * Called each frame. Starts at most one queued animation per tick, so bursts of actions show
	 * in order, one frame apart.
	 */
	public void tick(){
		if(chipStack!=null){
			chipStack.tick();
		}
		
		if(!queueAction.isEmpty()){
			currentAction = queueAction.poll();
			currentAction.start();
		}
	}
}
