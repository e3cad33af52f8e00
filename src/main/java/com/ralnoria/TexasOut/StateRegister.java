/*
 * Drives the account-registration screen: it waits for a statistics reply from the server, then
 * shows the form, validates its four fields and submits them. init starts the statistics request
 * and wires listeners; callBack turns that reply into the txtStatistic token sent with every later
 * registration call and reveals the form. Field checks run on focus loss and on edits to the
 * repeat password, either locally or through a server registration call. Server errors and local
 * failures both reach the form as a message on gameMIDlet's registerHandler whose arg1 is the
 * field index, with the text in gameMIDlet.errorMessage.
 */
package com.ralnoria.TexasOut;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.Graphics;

import java.util.Map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class StateRegister extends AGState implements View.OnClickListener,AGNetworkDelegate,View.OnFocusChangeListener,TextWatcher{
    /**
     * Lazily created single instance, so MainCanvas can switch back to the same state object
     * through instance().
     */
    private static StateRegister instance;
    
    /**
     * Three drawables passed together to MyButton.setbg for both the confirm and back buttons.
     */
    private Integer[] buttonStyleL = new Integer[]{R.drawable.bg_button_l,R.drawable.bg_button_l_d,R.drawable.bg_button_l_u};
    /**
     * Form fields by index: 0 email/user name, 1 nickname, 2 password, 3 repeated password; these
     * indexes match the arg1 values sent to registerHandler.
     */
    private EditText[] inputText;
	/**
	 * True from init until the statistics reply arrives; while set, paint overlays the connecting
	 * notice.
	 */
	private boolean isConnecting;
	/**
	 * Token from the statistics reply; it stays null until that reply, and is passed to every
	 * getUserReg call.
	 */
	private String txtStatistic;
    private StateRegister(){}
    public static StateRegister instance(){
        if(instance==null){
            instance=new StateRegister();
        }
        return instance;
    }
    @Override
    public void clear() {
    }

    @Override
    public void init(Map<Object, Object> mapInitParas) {
    	// The statistics request is sent before the form is wired; its reply in callBack hides the
    	// notice and shows the register frame.
    	AGNetwork.instance().statistic(this,CONST.channelStasticU1,CONST.channelStasticU2);
    	isConnecting=true;
    	inputText=new EditText[4];
    	inputText[0]=(EditText)gameMIDlet.instance().findViewById(R.id.reg_et_email);
    	inputText[1]=(EditText)gameMIDlet.instance().findViewById(R.id.reg_et_nick);
    	inputText[2]=(EditText)gameMIDlet.instance().findViewById(R.id.reg_et_password);
    	inputText[3]=(EditText)gameMIDlet.instance().findViewById(R.id.reg_et_repassword);

    	for(int i=0;i<inputText.length;i++){
    		inputText[i].setOnFocusChangeListener(this);
    	}
    	// Only the repeat field gets a text watcher, so mismatch checks run live on it and nowhere
    	// else.
    	inputText[3].addTextChangedListener(this);
    	gameMIDlet.instance().initRegisterLabels();
        MyButton style=new MyButton(MainCanvas.instance().context);
        
        Button button=(Button)gameMIDlet.instance().findViewById(R.id.button_register_confirm);
        button.setBackgroundDrawable(style.setbg(buttonStyleL));
        button.setOnClickListener(this);
        
        button=(Button)gameMIDlet.instance().findViewById(R.id.button_register_back);
        button.setBackgroundDrawable(style.setbg(buttonStyleL));
        button.setOnClickListener(this);
    }

    @Override
    public void paint(Graphics g) {
        // Clip to the whole canvas; the background is drawn only once its bitmap has loaded.
        g.setClip(0,0,CONST.CANVAS_WIDTH,CONST.CANVAS_HEIGHT);
        g.setColor(0xffffffff);
        if(MainCanvas.instance().imgBGLogin!=null && MainCanvas.instance().imgBGLogin.getBitmap()!=null){
            g.drawImage(MainCanvas.instance().imgBGLogin, 0, 0);
        }
        if(isConnecting){
        	 MainCanvas.instance().paintNotify(g, "服务器连接中……");
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void tick() {
    }
    @Override
    public void onClick(View v) {
    	String userName;
    	String nickName;
    	String rePassword;
        switch(v.getId()){
            case R.id.button_register_confirm:
            	Log.w("network","register");
            	userName=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_email)).getText().toString();
            	nickName=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_nick)).getText().toString();
            	rePassword=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_repassword)).getText().toString();
            	// The request sends the repeated password as the password. A zero return is only
            	// logged, with no retry and no message to the user.
            	if(AGNetwork.instance().getUserReg(this, userName, rePassword, nickName, "", "",txtStatistic)==0){
            		Log.w("network","busy");
            	}
                break;
            case R.id.button_register_back:
            	gameMIDlet.instance().hideRegisterFrame();
                MainCanvas.instance().nextState(StateLogin.instance(), null);
                break;
        }
    }
    @Override
    public boolean onKeyDownBack() {
    	gameMIDlet.instance().hideRegisterFrame();
        MainCanvas.instance().nextState(StateLogin.instance(), null);
		// Leaves the screen the same way as the back button, then defers to the base class for the
		// return value.
		return super.onKeyDownBack();
	}

	@Override
	public void callBack(int functionID, JSONObject jsonObject) {
		// A JSONException, such as a missing "op" or "err_msg", is printed and swallowed, leaving
		// the form unchanged.
		try {
			int op=jsonObject.getInt("op");
			// op 0 means failure. The server text is matched by substring in this order, and the
			// first match picks the short message and the field (0 user name, 1 nickname, 2
			// password). Unmatched text sends no message, but errorMessage keeps the raw server
			// text.
			if(op==0){
				gameMIDlet.instance().errorMessage=jsonObject.getString("err_msg");
				Log.w("reg",gameMIDlet.instance().errorMessage);
				Message msg=gameMIDlet.instance().registerHandler.obtainMessage();
				if(gameMIDlet.instance().errorMessage.contains("用户名只包含")){
					gameMIDlet.instance().errorMessage="非法字符";
					msg.arg1=0;
					gameMIDlet.instance().registerHandler.sendMessage(msg);
				}else if(gameMIDlet.instance().errorMessage.contains("用户名的长度")){
					gameMIDlet.instance().errorMessage="4-20字符";
					msg.arg1=0;
					gameMIDlet.instance().registerHandler.sendMessage(msg);
				}else if(gameMIDlet.instance().errorMessage.contains("用户名已存在")){
					gameMIDlet.instance().errorMessage="用户名已存在";
					msg.arg1=0;
					gameMIDlet.instance().registerHandler.sendMessage(msg);
				}
				else if(gameMIDlet.instance().errorMessage.contains("昵称不合法")){
					gameMIDlet.instance().errorMessage="昵称不合法";
					msg.arg1=1;
					gameMIDlet.instance().registerHandler.sendMessage(msg);
				}else if(gameMIDlet.instance().errorMessage.contains("昵称的长度")){
					gameMIDlet.instance().errorMessage="4-20字符";
					msg.arg1=1;
					gameMIDlet.instance().registerHandler.sendMessage(msg);
				}else if(gameMIDlet.instance().errorMessage.contains("昵称已存在")){
					gameMIDlet.instance().errorMessage="昵称已存在";
					msg.arg1=1;
					gameMIDlet.instance().registerHandler.sendMessage(msg);
				}else if(gameMIDlet.instance().errorMessage.contains("密码的长度")){
					// An empty password field gets a blank message, so an untouched field shows no
					// text.
					if(inputText[2].getText().length()>0){
						gameMIDlet.instance().errorMessage="6-20字符";
					}else{
						gameMIDlet.instance().errorMessage="";
					}
					msg.arg1=2;
					gameMIDlet.instance().registerHandler.sendMessage(msg);
				}
			}else{
				switch(functionID){
					case AGNetwork.FUNCTION_GET_REG:
	                	// Credentials are read back from the form at reply time, using the repeated
	                	// password field that the request sent, and saved before the success screen
	                	// opens.
	                	String userName=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_email)).getText().toString();
	                	String password=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_repassword)).getText().toString();
	                	User.instance().setUserName(userName);
	                	User.instance().setPassword(password);
	                	User.instance().saveSystemData(MainCanvas.instance().context);
						Intent i=new Intent(gameMIDlet.instance(),ActivityWarning.class);
						
						Bundle bundle=new Bundle();
						bundle.putCharSequence("msg", "注册成功!");
						bundle.putInt("id", 1);
						i.putExtras(bundle);
						gameMIDlet.instance().startActivity(i);
						break;
					case AGNetwork.FUNCTION_STATISTIC:
						// Clearing the flag here removes the connecting notice on the next paint.
						isConnecting=false;
						txtStatistic=jsonObject.getString("info");
						gameMIDlet.instance().showRegisterFrame();
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v instanceof EditText && !hasFocus){
			// Labels showing the tick stay visible, so fields already accepted keep their mark
			// while the rest are hidden.
			for(int i=0;i<gameMIDlet.instance().labelErrors.length;i++){
				if(!gameMIDlet.instance().labelErrors[i].getText().equals("√")){
					gameMIDlet.instance().labelErrors[i].setVisibility(View.INVISIBLE);
				}
			}
			String userName=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_email)).getText().toString();
	    	String nickName=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_nick)).getText().toString();
	    	String password=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_password)).getText().toString();
	    	String rePassword=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_repassword)).getText().toString();
	    	// Local checking needs the user name and nickname to be marked correct already and a
	    	// password typed; otherwise the full form goes to the server and replies come back
	    	// through callBack.
	    	boolean checkPasswordLocally=gameMIDlet.instance().isInputCorrect[0] && gameMIDlet.instance().isInputCorrect[1] && password.length()>0;
			if(!checkPasswordLocally){
				// let the server validate the fields entered so far
				if(AGNetwork.instance().getUserReg(this, userName, rePassword, nickName, "", "",txtStatistic)==0){
					Log.w("network","busy");
				}
			}else{
				Message msg=gameMIDlet.instance().registerHandler.obtainMessage();
				// Inclusive range 6 to 20: a 5-character password sends the error for field 2,
				// while 6 characters marks it OK.
				if(password.length()<6 || password.length()>20){
					gameMIDlet.instance().errorMessage="6-20字符";
					msg.arg1=2;
					gameMIDlet.instance().registerHandler.sendMessage(msg);
				}else{
					gameMIDlet.instance().setLabelOK(2);
				}
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		String password=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_password)).getText().toString();
    	String rePassword=((EditText)gameMIDlet.instance().findViewById(R.id.reg_et_repassword)).getText().toString();
    	// The message is obtained on every edit but is sent only on a mismatch.
    	Message msg=gameMIDlet.instance().registerHandler.obtainMessage();
    	// An empty repeat never reports a mismatch, nor gets the tick.
    	if(rePassword.length()>0 && !password.equals(rePassword)){
			gameMIDlet.instance().errorMessage="两次输入不同";
			msg.arg1=3;
			gameMIDlet.instance().registerHandler.sendMessage(msg);
		}else if(rePassword.length()>0 && inputText[0].getText().length()>0 && inputText[1].getText().length()>0){
			gameMIDlet.instance().setLabelOK(3);
		}
	}
}
