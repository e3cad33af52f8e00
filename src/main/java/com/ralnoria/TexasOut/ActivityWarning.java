/*
 * Shows a message passed in the launching intent with one OK button. On OK it either just closes,
 * or, for the register id, also returns the game to its login state. onCreate must run first
 * because it reads the "msg" and "id" extras that onClick later switches on. onPause and onResume
 * report to MobclickAgent, and onKeyDown turns the volume keys into music-stream volume changes.
 */
package com.ralnoria.TexasOut;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class ActivityWarning extends Activity implements View.OnClickListener{
	
	public final static int ID_REGISTER = 1;
	
	private int id;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning);
        
        TextView tv = (TextView) findViewById(R.id.warning_content);
        Bundle bData = this.getIntent().getExtras(); 
        tv.setText(bData.getCharSequence("msg"));
        // id stays 0 when the extras hold no "id" key, and 0 takes the default branch, which only
        // finishes.
        id = bData.getInt("id");
        
        Button bt = (Button)this.findViewById(R.id.bt_warning_ok);
        bt.setOnClickListener(this);
    }
	
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    
	@Override
	public void onClick(View v) {
		Log.w("actWarning","clicked");
		switch (v.getId()){
		case R.id.bt_warning_ok:
			Log.w("actWarning","clicked bt_ok");
			switch(id){
			case ID_REGISTER:
				Log.w("actWarning","clicked bt_ok register");
				// Order here: hide the register frame, mark the user logged out, switch the canvas
				// to the login state, then close this activity.
				gameMIDlet.instance().hideRegisterFrame();
				User.instance().isLogedIn = false;
				MainCanvas.instance().nextState(StateLogin.instance(), null);
				
				finish();
				break;
			default:
				finish();
				break;
			}
			break;
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Volume keys return true, so the key counts as handled; all other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
