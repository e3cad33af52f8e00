/*
 * Shows a popup window without a title bar, with one OK button. Like ActivityWarning, it reports
 * pause and resume to MobclickAgent and maps the volume keys to the music stream. onCreate reads
 * the "id" extra that onClick uses to decide whether OK closes the window.
 */
package com.ralnoria.TexasOut;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mobclick.android.MobclickAgent;

public class ActivityWindowPopup extends Activity implements View.OnClickListener{
	
	public final static int ID_REGISTER = 1;
	
	private int id;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, because Android only accepts
        // window feature requests before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.window_item_use);
 
        Bundle bData = this.getIntent().getExtras(); 
        
        id = bData.getInt("id");
        
        Button bt = (Button)this.findViewById(R.id.bt_warning_ok);
        bt.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		Log.w("actWarning","clicked");
		switch (v.getId()){
		case R.id.bt_warning_ok:
			Log.w("actWarning","clicked bt_ok");
			// Only ids other than ID_REGISTER finish the activity; ID_REGISTER leaves it open.
			switch(id){
			case ID_REGISTER:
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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Both volume branches consume the key by leaving result true.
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
