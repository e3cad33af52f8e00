/*
 * Runs the screen that trades diamonds for gold beans at 100 per diamond, combining Android
 * widgets in a frame that gameMIDlet shows and hides with a dialog painted on the game canvas.
 * start() wires the exchange button and the amount field's watcher; init() finds the preset radio
 * buttons, seeds the amount with the user's diamonds and builds the dialog buttons. Pressing
 * exchange moves to a confirm or illegal state and hides the frame so the dialog shows; confirming
 * sends the request and a successful callBack() moves to success. The state field picks both what
 * paint() draws and which buttons get touches.
 */
package com.ralnoria.TexasOut;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.util.Map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One shared instance receives network replies, widget clicks and text edits itself, so all of
 * them update the same state and diamond fields.
 */
public class StateGold extends AGState implements AGNetworkDelegate, View.OnClickListener, TextWatcher {
	
	private static StateGold instance;
	
	private RadioButton btCustom;
	private RadioButton bt100;
	private RadioButton bt200;
	private RadioButton bt500;
	private RadioButton bt1000;
	private EditText txtCustom;
	
	private RadioButton testRadio;
	
	private AGButton bt_ok;
	private AGButton bt_cancel;
	
	/**
	 * Selects which dialog paint() draws and how touches are routed; it goes back to STATE_NORMAL
	 * when the player cancels or dismisses a result.
	 */
	private int state;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_CONFIRM = 1;
	private static final int STATE_SUCCESS = 2;
	private static final int STATE_FAIL = 3;
	private static final int STATE_ILLEGAL = 4;
	
	/**
	 * Gold beans per diamond; every preview and dialog figure is diamond * RATE, so 5 diamonds
	 * show as 500.
	 */
	private static final int RATE = 100;
	
	/**
	 * The chosen diamond amount; it drives the gold preview, the confirm text and the amount sent
	 * in the exchange request.
	 */
	private int diamond;
	
	/**
	 * Created lazily on the first call and then reused; init() resets its state on each visit.
	 */
	public static StateGold instance()
	{
		if (instance == null)
			instance = new StateGold();
		return instance;
	}

	@Override
	public void clear()
	{

	}

	@Override
	public void init(Map<Object, Object> paras)
	{
		// The reply to this request comes back through callBack() with this state as delegate.
		AGNetwork.instance().getUserMedal(this, User.instance().getSessionIDWeb(), User.instance().getTimeMedalUpdated());
		
		testRadio = new RadioButton(MainCanvas.instance().context);
		
		// custom
		btCustom = (RadioButton)gameMIDlet.instance().findViewById(R.id.bt_gold_custom);
		btCustom.setOnClickListener(this);
		
		// 100
		bt100 = (RadioButton)gameMIDlet.instance().findViewById(R.id.bt_gold_100);
		bt100.setOnClickListener(this);
		
		// 200
		bt200 = (RadioButton)gameMIDlet.instance().findViewById(R.id.bt_gold_200);
		bt200.setOnClickListener(this);
		
		// 500
		bt500 = (RadioButton)gameMIDlet.instance().findViewById(R.id.bt_gold_500);
		bt500.setOnClickListener(this);
		
		// 1000
		bt1000 = (RadioButton)gameMIDlet.instance().findViewById(R.id.bt_gold_1000);
		bt1000.setOnClickListener(this);
		
		((EditText)gameMIDlet.instance().findViewById(R.id.input_gold_custom)).setText(""+(int)User.instance().getDiamond());
		diamond = (int)User.instance().getDiamond();
		
		// The preview starts from the user's full diamond count, e.g. 37 diamonds shows 3700 gold.
		TextView txtGold = (TextView)gameMIDlet.instance().findViewById(R.id.txt_gold_exchange);
		txtGold.setText(""+(diamond*RATE));
		
		btCustom.setChecked(true);
		
		// confirm
		bt_ok = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320, R.drawable.bt_item_use, R.drawable.bt_item_use}));
		bt_ok.setText("确定", 20, -1);
		
		// cancel
		bt_cancel = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320, R.drawable.bt_item_use, R.drawable.bt_item_use}));
		bt_cancel.setText("取消", 20, -1);
		
		// Starts with no dialog, so only the back button takes touches.
		state = STATE_NORMAL;
	}
	
	/**
	 * Called from onClick only after validation, so when custom is checked its text is non-empty
	 * and not zero.
	 */
	private void initStateConfirm()
	{
		state = STATE_CONFIRM;
		// The custom choice is checked first. If no radio button is checked, diamond keeps its
		// last value from init(), afterTextChanged() or a preset's click.
		if (btCustom.isChecked())
			diamond = Integer.parseInt(txtCustom.getText().toString());
		else if (bt100.isChecked())
			diamond = 100;
		else if (bt200.isChecked())
			diamond = 200;
		else if (bt500.isChecked())
			diamond = 500;
		else if (bt1000.isChecked())
			diamond = 1000;
		// Hides the widget frame so the confirm dialog painted on the canvas is not covered.
		gameMIDlet.instance().hideGoldFrame();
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
		// Right-aligns the back button with a 5-pixel margin: a 480-wide canvas and a 60-pixel
		// image give x = 415.
		int xBt = CONST.CANVAS_WIDTH - 5 - MainCanvas.instance().btBack.getImg().getWidth();
		MainCanvas.instance().btBack.paint(g, xBt, 5);
		switch (state)
		{
		case STATE_NORMAL:
			break;
		
		// confirm buy gold
		case STATE_CONFIRM:
			MainCanvas.instance().paintWindow(g, "兑换金豆", new AGButton[]{this.bt_ok, this.bt_cancel});
			// With diamond 12 the line offers 12 diamonds for 1200 gold beans.
			String txt = "您要以" + diamond +"钻石兑换" + (diamond * RATE) + "金豆么?";
			int fontSize = 20;
			// Centres the line: text 200 wide on a 480 canvas starts at x = 140.
			int txtX = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txt.toCharArray(), fontSize) / 2;
			Utils.paintParagraph(g, txt, fontSize, txtX, CONST.CANVAS_HEIGHT / 2, -1);
			break;

		// buy gold ok
		case STATE_SUCCESS:
			MainCanvas.instance().paintWindow(g, "兑换金豆", new AGButton[]{this.bt_ok});
			txt = "兑换成功！您获得了" + (diamond * RATE) + "金豆！";
			fontSize = 20;
			txtX = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txt.toCharArray(), fontSize) / 2;
			Utils.paintParagraph(g, txt, fontSize, txtX, CONST.CANVAS_HEIGHT / 2, -1);
			break;
			
		// empty or zero diamond amount
		case STATE_ILLEGAL:
			MainCanvas.instance().paintWindow(g, "兑换金豆", new AGButton[]{this.bt_ok});
			txt = "请选择您要兑换成金豆的钻石数量";
			fontSize = 20;
			txtX = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txt.toCharArray(), fontSize) / 2;
			Utils.paintParagraph(g, txt, fontSize, txtX, CONST.CANVAS_HEIGHT / 2, -1);
			break;
		}
	}

	@Override
	public boolean onTouchEventDown(MotionEvent event)
	{
		// Down events reach only the buttons of the current state; the illegal and success states
		// forward none here.
		switch (state)
		{
		case STATE_NORMAL:
			MainCanvas.instance().btBack.onTouchEventDown(event);
			break;
			
		case STATE_CONFIRM:
			this.bt_ok.onTouchEventDown(event);
			this.bt_cancel.onTouchEventDown(event);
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
			MainCanvas.instance().btBack.onTouchEventUp(event);
			break;
			
		case STATE_CONFIRM:
			this.bt_ok.onTouchEventUp(event);
			this.bt_cancel.onTouchEventUp(event);
			// Cancel is checked first and returns to the choices without sending anything.
			if (this.bt_cancel.isPressedUp())
			{
				state = STATE_NORMAL;
				gameMIDlet.instance().showGoldFrame();
			}
			else if (this.bt_ok.isPressedUp())
			{
				// State stays confirm while the request is out; a successful reply sets success,
				// while a failed one opens the warning activity and leaves the confirm dialog up.
				AGNetwork.instance().getGoldExchange(this, diamond, User.instance().getSessionIDWeb());
			}
			break;
			
		case STATE_ILLEGAL:
		case STATE_SUCCESS:
			this.bt_ok.onTouchEventUp(event);
			if (this.bt_ok.isPressedUp())
			{
				state = STATE_NORMAL;
				gameMIDlet.instance().showGoldFrame();
			}
			break;
		}
		
		return super.onTouchEventUp(event);
	}

	@Override
	public boolean onKeyDownBack()
	{
		// Hides the widget frame before switching to the menu, the same order onSingleTapUp uses.
		gameMIDlet.instance().hideGoldFrame();
		MainCanvas.instance().nextState(StateMenu.instance(), null);
		
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// A tap on the back button leaves for the menu in any state, even with a dialog open.
		MainCanvas.instance().btBack.onTouchEventUp(e);
		if (MainCanvas.instance().btBack.isPressedUp())
		{
			gameMIDlet.instance().hideGoldFrame();
			MainCanvas.instance().nextState(StateMenu.instance(), null);
		}
		
		return super.onSingleTapUp(e);
	}

	public void pointerProc(int x, int y)
	{
		
	}

	@Override
	public void start()
	{
		// Also sets txtCustom, which onClick, initStateConfirm and the custom choice read.
		Button buttonExchange = (Button)gameMIDlet.instance().findViewById(R.id.bt_gold_exchange);
		buttonExchange.setOnClickListener(this);
		
		txtCustom = (EditText)gameMIDlet.instance().findViewById(R.id.input_gold_custom);
		txtCustom.addTextChangedListener(this);
		
		gameMIDlet.instance().showGoldFrame();
	}

	/**
	 * Nothing changes per tick; state moves only on touches, clicks and network replies.
	 */
	@Override
	public void tick()
	{
		
	}

	@Override
	public void callBack(int functionID, JSONObject jsonObject)
	{
		try
		{
			String op = jsonObject.getString("op");
			// An op of "0" or "false" marks failure for any function ID; err_msg is shown in
			// ActivityWarning and state is left unchanged.
			if (op.equals("0") || op.equals("false"))
			{
				Intent i = new Intent(gameMIDlet.instance(), ActivityWarning.class);
				Bundle bundle = new Bundle();
				bundle.putCharSequence("msg", jsonObject.getString("err_msg"));
				i.putExtras(bundle);
				gameMIDlet.instance().startActivity(i);
				return;
			}
			
			switch (functionID)
			{
			// gold exchange
			case AGNetwork.FUNCTION_GET_GOLD_EXCHANGE:
				this.state = STATE_SUCCESS;
				break;
			}
		}
		catch (JSONException e)
		{
			// A reply missing op or err_msg lands here and leaves state unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_gold_exchange:
			// Only the custom choice can be rejected, when its text is empty or 0; a checked
			// preset always passes.
			boolean isExchangable = true;
			if (btCustom.isChecked() && txtCustom.getText().toString().length() == 0)
			{
				isExchangable = false;
			}
			else if (btCustom.isChecked() && Integer.parseInt(txtCustom.getText().toString()) == 0)
			{
				isExchangable = false;
			}
			if (isExchangable)
			{
				this.initStateConfirm();
			}
			else
			{
				this.initStateIllegal();
			}
			break;
		// a preset shows its gold in the preview, as the confirm window will, and the custom
		// choice the custom amount's
		case R.id.bt_gold_custom:
			afterTextChanged(txtCustom.getText());
			break;
		case R.id.bt_gold_100:
		case R.id.bt_gold_200:
		case R.id.bt_gold_500:
		case R.id.bt_gold_1000:
			// Maps the clicked preset to its amount, e.g. bt500 gives 500 diamonds and a 50000
			// gold preview.
			diamond = v == bt100 ? 100 : v == bt200 ? 200 : v == bt500 ? 500 : 1000;
			((TextView)gameMIDlet.instance().findViewById(R.id.txt_gold_exchange)).setText("" + (diamond*RATE));
			break;
		}
	}

	/**
	 * Shows the painted illegal-amount notice instead of the confirm dialog, hiding the frame the
	 * same way.
	 */
	private void initStateIllegal()
	{
		state = STATE_ILLEGAL;
		gameMIDlet.instance().hideGoldFrame();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		TextView txtGold = (TextView)gameMIDlet.instance().findViewById(R.id.txt_gold_exchange);
		// Empty text leaves diamond and the preview at their last values.
		if (s.toString().length() > 0)
		{
			// Typing 12 sets diamond to 12, previews 1200 gold and selects the custom choice,
			// switching away from any preset.
			diamond = Integer.parseInt(s.toString());
			txtGold.setText("" + (diamond*RATE));
			btCustom.setChecked(true);
		}
	}

	/**
	 * Only afterTextChanged reacts to edits; TextWatcher requires these two callbacks as well.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
