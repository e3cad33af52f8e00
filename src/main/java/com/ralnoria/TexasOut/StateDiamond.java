package com.ralnoria.TexasOut;

import android.util.Base64;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ralnoria.TexasOut.alipay.PartnerConfig;
import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
import com.ralnoria.TexasOut.network.AGNetworkProc;
import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Diamond top-up screen, driven by state. In STATE_NORMAL the native RMB frame picks the amount
 * and the canvas offers the two ways to pay; STATE_CARD_INPUT shows the card frame instead. The
 * other states hide the frames and draw a canvas dialog. The Alipay result comes back through
 * gameMIDlet.mHandler, which calls initStateSuccess, initStateFail or initStateConfirm.
 */
public class StateDiamond extends AGState implements AGNetworkDelegate, RadioGroup.OnCheckedChangeListener {
	
	private static StateDiamond instance;
	
	private AGButton bt_card;
	private AGButton bt_alipay;
	private AGButton bt_ok;
	private AGButton bt_cancel;
	
	int state;
	static final int STATE_NORMAL = 0;
	static final int STATE_CARD_INPUT = 1;
	static final int STATE_CONFIRM = 2;
	static final int STATE_CONNECTING = 3;
	static final int STATE_SUCCESS = 4;
	static final int STATE_FAIL = 5;
	
	private static final int PAY_CARD = 0;
	private static final int PAY_ALIPAY = 1;
	private int payWay;
	
	private Vector<RMB_Good> goods;
	
	/**
	 * The amount in yuan checked in RG_RMB, and the good of the payment list with that value.
	 */
	private int rmb;
	private RMB_Good currentGood;
	
	private String cardNo;
	private String cardPassword;
	private String outTradeNo;
	private String txtFail;
	
	public static StateDiamond instance()
	{
		if (instance == null)
			instance = new StateDiamond();
		return instance;
	}

	@Override
	public void clear()
	{

	}

	@Override
	public void init(Map<Object, Object> paras)
	{
		// The state waits for the payment list (function 24) before the ways to pay are offered.
		state = STATE_CONNECTING;
		goods = null;
		currentGood = null;
		rmb = 10;
		AGNetwork.instance().getPaymentList(this, User.instance().getSessionIDWeb());
		
		// card
		bt_card = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320, R.drawable.bt_item_use, R.drawable.bt_item_use}));
		bt_card.setText("充值卡", 20, -1);
		
		// alipay
		bt_alipay = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320, R.drawable.bt_item_use, R.drawable.bt_item_use}));
		bt_alipay.setText("支付宝", 20, -1);
		
		// confirm
		bt_ok = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320, R.drawable.bt_item_use, R.drawable.bt_item_use}));
		bt_ok.setText("确定", 20, -1);
		
		// cancel
		bt_cancel = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320, R.drawable.bt_item_use, R.drawable.bt_item_use}));
		bt_cancel.setText("取消", 20, -1);
	}

	@Override
	public void start()
	{
		// The radio group belongs to the UI thread; start() runs on the canvas loop.
		gameMIDlet.instance().runOnUiThread(new Runnable() {
			public void run()
			{
				RadioGroup rgRMB = (RadioGroup)gameMIDlet.instance().findViewById(R.id.RG_RMB);
				rgRMB.setOnCheckedChangeListener(StateDiamond.this);
				rgRMB.check(R.id.bt_rmb_10);
			}
		});
		
		gameMIDlet.instance().showRMBMainFrame();
	}

	@Override
	public void tick()
	{
		
	}

	@Override
	public void paint(Graphics g)
	{
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.drawImage(MainCanvas.instance().imgBGMain, 0, 0);
		StateMenu.instance().paintBasic(g);
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		// Right-aligns the back button with a 5 px margin.
		int xBt = CONST.CANVAS_WIDTH - 5 - MainCanvas.instance().btBack.getImg().getWidth();
		MainCanvas.instance().btBack.paint(g, xBt, 5);
		
		// The two ways to pay sit side by side under the RMB frame.
		float btY = CONST.CANVAS_HEIGHT - 20 * CONST.DP_RATE - bt_ok.getImg().getHeight() / 2;
		float btLeftX = CONST.CANVAS_WIDTH / 2 - 10 * CONST.DP_RATE - bt_ok.getImg().getWidth();
		float btRightX = CONST.CANVAS_WIDTH / 2 + 10 * CONST.DP_RATE;
		String txt;
		int fontSize = 20;
		int txtX;
		switch (state)
		{
		// the good of the checked amount, and the ways to pay for it
		case STATE_NORMAL:
			if (currentGood != null)
				txt = (int)currentGood.value + "元可购买" + currentGood.diamond + "钻石";
			else
				txt = "暂无" + rmb + "元的充值";
			txtX = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txt.toCharArray(), fontSize) / 2;
			Utils.paintParagraph(g, txt, fontSize, txtX, btY - 70 * CONST.DP_RATE, -1);
			if (currentGood != null)
			{
				txtX = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(currentGood.itemInfo.toCharArray(), fontSize) / 2;
				Utils.paintParagraph(g, currentGood.itemInfo, fontSize, txtX, btY - 40 * CONST.DP_RATE, -1);
			}
			bt_card.paint(g, btLeftX, btY);
			bt_alipay.paint(g, btRightX, btY);
			break;
			
		// the window around the native card frame, its two fields labelled on the left
		case STATE_CARD_INPUT:
			MainCanvas.instance().paintWindow(g, "充值卡支付", new AGButton[]{this.bt_ok, this.bt_cancel});
			float labelY = CONST.CANVAS_HEIGHT / 2 - 30 * CONST.DP_RATE - fontSize * CONST.TXT_RATE / 2;
			txt = "卡号";
			txtX = (int)(CONST.CANVAS_WIDTH / 2 - 120 * CONST.DP_RATE) - g.getTextWidth(txt.toCharArray(), fontSize);
			Utils.paintParagraph(g, txt, fontSize, txtX, labelY, -1);
			txt = "密码";
			Utils.paintParagraph(g, txt, fontSize, txtX, labelY + 60 * CONST.DP_RATE, -1);
			break;
			
		// confirm the payment
		case STATE_CONFIRM:
			MainCanvas.instance().paintWindow(g, "购买钻石", new AGButton[]{this.bt_ok, this.bt_cancel});
			txt = "用" + (payWay == PAY_CARD ? "充值卡" : "支付宝") + "支付" + (int)currentGood.value + "元购买" + currentGood.diamond + "钻石么?";
			txtX = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txt.toCharArray(), fontSize) / 2;
			Utils.paintParagraph(g, txt, fontSize, txtX, CONST.CANVAS_HEIGHT / 2, -1);
			break;
			
		// waiting for the server or for Alipay's answer
		case STATE_CONNECTING:
			MainCanvas.instance().paintNotify(g, "正在连接...");
			break;
			
		// paid
		case STATE_SUCCESS:
			MainCanvas.instance().paintWindow(g, "购买钻石", new AGButton[]{this.bt_ok});
			txt = "充值成功！您获得了" + currentGood.diamond + "钻石！";
			txtX = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txt.toCharArray(), fontSize) / 2;
			Utils.paintParagraph(g, txt, fontSize, txtX, CONST.CANVAS_HEIGHT / 2, -1);
			break;
			
		// not paid: the server's err_msg, or Alipay's answer
		case STATE_FAIL:
			MainCanvas.instance().paintWindow(g, "充值失败", new AGButton[]{this.bt_ok});
			txtX = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txtFail.toCharArray(), fontSize) / 2;
			Utils.paintParagraph(g, txtFail, fontSize, txtX, CONST.CANVAS_HEIGHT / 2, -1);
			break;
		}
	}

	@Override
	public boolean onTouchEventDown(MotionEvent event)
	{
		switch (state)
		{
		case STATE_NORMAL:
			MainCanvas.instance().btBack.onTouchEventDown(event);
			this.bt_card.onTouchEventDown(event);
			this.bt_alipay.onTouchEventDown(event);
			break;
			
		case STATE_CARD_INPUT:
		case STATE_CONFIRM:
			this.bt_ok.onTouchEventDown(event);
			this.bt_cancel.onTouchEventDown(event);
			break;
			
		case STATE_SUCCESS:
		case STATE_FAIL:
			this.bt_ok.onTouchEventDown(event);
			break;
		}
		
		return super.onTouchEventDown(event);
	}

	@Override
	public boolean onTouchEventUp(MotionEvent event)
	{
		switch (state)
		{
		case STATE_NORMAL:
			this.bt_card.onTouchEventUp(event);
			this.bt_alipay.onTouchEventUp(event);
			// An amount without a good in the payment list cannot be paid.
			if (this.bt_card.isPressedUp() && currentGood != null)
			{
				payWay = PAY_CARD;
				state = STATE_CARD_INPUT;
				gameMIDlet.instance().hideRMBMainFrame();
				gameMIDlet.instance().showTwoInputFrame();
			}
			else if (this.bt_alipay.isPressedUp() && currentGood != null)
			{
				payWay = PAY_ALIPAY;
				initStateConfirm();
			}
			break;
			
		case STATE_CARD_INPUT:
			this.bt_ok.onTouchEventUp(event);
			this.bt_cancel.onTouchEventUp(event);
			if (this.bt_cancel.isPressedUp())
			{
				initStateNormal();
			}
			else if (this.bt_ok.isPressedUp())
			{
				cardNo = ((EditText)gameMIDlet.instance().findViewById(R.id.et_input_2_1)).getText().toString();
				cardPassword = ((EditText)gameMIDlet.instance().findViewById(R.id.et_input_2_2)).getText().toString();
				initStateConfirm();
			}
			break;
			
		case STATE_CONFIRM:
			this.bt_ok.onTouchEventUp(event);
			this.bt_cancel.onTouchEventUp(event);
			if (this.bt_cancel.isPressedUp())
			{
				initStateNormal();
			}
			else if (this.bt_ok.isPressedUp())
			{
				// callBack() or, for Alipay, gameMIDlet.mHandler ends the connecting state.
				state = STATE_CONNECTING;
				if (payWay == PAY_CARD)
					AGNetwork.instance().getCardPay(this, cardNo, cardPassword, currentGood.ID, currentGood.type, User.instance().getSessionIDWeb());
				else
					AGNetwork.instance().getSecureOrder(this, currentGood.ID, User.instance().getSessionIDWeb());
			}
			break;
			
		// Both result dialogs have only OK, which returns to the RMB frame.
		case STATE_SUCCESS:
		case STATE_FAIL:
			this.bt_ok.onTouchEventUp(event);
			if (this.bt_ok.isPressedUp())
			{
				initStateNormal();
			}
			break;
		}
		
		return super.onTouchEventUp(event);
	}

	@Override
	public boolean onKeyDownBack()
	{
		// Hide the native frames before leaving so they do not stay over the menu.
		hideFrames();
		MainCanvas.instance().nextState(StateMenu.instance(), null);
		
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		MainCanvas.instance().btBack.onTouchEventUp(e);
		if (MainCanvas.instance().btBack.isPressedUp())
		{
			hideFrames();
			MainCanvas.instance().nextState(StateMenu.instance(), null);
		}
		
		return super.onSingleTapUp(e);
	}

	private void hideFrames()
	{
		gameMIDlet.instance().hideRMBMainFrame();
		gameMIDlet.instance().hideTwoInputFrame();
	}
	
	private void initStateNormal()
	{
		state = STATE_NORMAL;
		gameMIDlet.instance().hideTwoInputFrame();
		gameMIDlet.instance().showRMBMainFrame();
	}
	
	/**
	 * Asks to confirm the payment of currentGood the chosen way. gameMIDlet.mHandler comes back
	 * here when Alipay's answer cannot be read, so the user may pay again or cancel.
	 */
	public void initStateConfirm()
	{
		state = STATE_CONFIRM;
		hideFrames();
	}
	
	/**
	 * Paid. The account is asked again so the header shows the new diamonds.
	 */
	public void initStateSuccess()
	{
		state = STATE_SUCCESS;
		hideFrames();
		AGNetwork.instance().getUserAccount(this, User.instance().getSessionIDWeb());
	}
	
	/**
	 * Alipay answered that the order was not paid.
	 */
	public void initStateFail()
	{
		txtFail = "支付宝支付未完成";
		state = STATE_FAIL;
		hideFrames();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		case R.id.bt_rmb_10:
			rmb = 10;
			break;
		case R.id.bt_rmb_20:
			rmb = 20;
			break;
		case R.id.bt_rmb_50:
			rmb = 50;
			break;
		case R.id.bt_rmb_100:
			rmb = 100;
			break;
		case R.id.bt_rmb_500:
			rmb = 500;
			break;
		}
		currentGood = getGood(rmb);
	}
	
	/**
	 * The first good of the payment list whose value is rmb yuan, or null.
	 */
	private RMB_Good getGood(int rmb)
	{
		if (goods == null)
			return null;
		for (int i = 0; i < goods.size(); i++)
		{
			if ((int)goods.elementAt(i).value == rmb)
				return goods.elementAt(i);
		}
		return null;
	}

	@Override
	public void callBack(int functionID, JSONObject jsonObject)
	{
		try
		{
			String op = jsonObject.getString("op");
			// Either "0" or "false" counts as failure. A payment that fails shows the server's
			// err_msg in the fail dialog; other requests show it in a warning activity.
			if (op.equals("0") || op.equals("false"))
			{
				switch (functionID)
				{
				// secure order, card pay
				case 25:
				case 29:
					txtFail = jsonObject.getString("err_msg");
					state = STATE_FAIL;
					break;
					
				default:
					gameMIDlet.instance().warningDialog(jsonObject.getString("err_msg"));
					// Without a payment list nothing can be paid, but the screen is left usable.
					if (functionID == 24)
						state = STATE_NORMAL;
					break;
				}
				return;
			}
			
			switch (functionID)
			{
			// account
			case 3:
				AGNetworkProc.instance().procAccount(jsonObject);
				break;
				
			// payment list
			case 24:
				JSONArray jsonArray = jsonObject.getJSONArray("payment_list");
				Vector<RMB_Good> tmpGoods = new Vector<RMB_Good>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					tmpGoods.add(new RMB_Good(jsonArray.getJSONObject(i)));
				}
				goods = tmpGoods;
				currentGood = getGood(rmb);
				state = STATE_NORMAL;
				break;
				
			// the order of an Alipay payment: signed and handed to Alipay by gameMIDlet
			case 25:
				outTradeNo = jsonObject.getString("out_trade_no");
				gameMIDlet.instance().payAlipay();
				break;
				
			// card pay
			case 29:
				initStateSuccess();
				break;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The Alipay order of currentGood, fields as the Alipay client reads them.
	 */
	public String getOrderInfo()
	{
		String strOrderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + PartnerConfig.SELLER + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + outTradeNo + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + currentGood.diamond + "钻石" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + currentGood.itemInfo + "\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + currentGood.value + "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + URLEncoder.encode(AGNetwork.ALIPAY_NOTIFY_URL) + "\"";
		return strOrderInfo;
	}
	
	public String getSignType()
	{
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * Signs content with SHA1withRSA and the merchant's private key, Base64 encoded. A key that
	 * cannot be read, or a sign type other than RSA, gives no signature: the empty string.
	 */
	public String sign(String signType, String content)
	{
		if (!signType.contains("RSA"))
			return "";
		try
		{
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(PartnerConfig.RSA_PRIVATE, Base64.DEFAULT));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);
			
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
