/*
 * Runs the game as a single full-screen landscape activity. It sizes the drawing surface from the
 * display, picks channel settings from manifest metadata, and links game code to Android widgets
 * and to payment. Game code reaches it through the static instance() and calls show/hide methods
 * that post codes to handler, which changes widget visibility on the main thread. Lifecycle
 * callbacks stop and start music, release and reload shared canvas resources, and reapply the
 * screen sizes kept in CONST. A payment starts in payAlipay, and its result comes back to
 * mHandler, which moves StateDiamond to a success, fail or confirm state.
 */
package com.ralnoria.TexasOut;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralnoria.TexasOut.alipay.BaseHelper;
import com.ralnoria.TexasOut.alipay.MobileSecurePayer;
import com.ralnoria.TexasOut.alipay.ResultChecker;
import com.ralnoria.TexasOut.network.RefreshNetwork;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;
import com.mobclick.android.MobclickAgent;

import dalvik.system.VMRuntime;

import java.net.URLEncoder;

public class gameMIDlet extends Activity{
	
	/**
	 * Base for request codes, so RQF_PAY is 102 and RQF_INSTALL_CHECK is 103; mHandler acts only
	 * on RQF_PAY.
	 */
	public final static int BASE_ID = 101;

    public final static int RQF_PAY = BASE_ID + 1;

    public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
    
	/**
	 * Game view looked up from the layout in onCreate; the pause, resume and key methods
	 * dereference its currentState.
	 */
	MainCanvas mainCanvas;
	
    /**
     * Assigned at the start of onCreate; instance() returns null before that and the most recently
     * created activity after it.
     */
    private static gameMIDlet instance;
    public String txtVersion;
    public String log = "";
    /**
     * Reset to false in onCreate, onResume and onRestart.
     */
    public boolean isQuiting;
    /**
     * Holds one of the SCREEN_SIZE_ constants, chosen by setScreenSize.
     */
    public int screenSize;
    public static float density;
    public static final int SCREEN_SIZE_480_320 = 0;
    public static final int SCREEN_SIZE_480_800 = 1;
    public static final int SCREEN_SIZE_480_854 = 2;
    
    /**
     * Created in a field initializer while the framework constructs the activity on the main
     * thread, so it is bound to the main looper. The show/hide methods below post here, which lets
     * callers on other threads change widgets safely on that thread.
     */
    public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
            //Handle the message
        	Log.e("Alipay", "[msg]" + (String)msg.obj);
			handleFramesShowHide(msg);
		}
		
	};
	
	/**
	 * Reports registration validation progress. arg1 is the index of the first failing field,
	 * which shows errorMessage, and every field before it is marked OK. For arg1 = 2, label 2
	 * shows the error while labels 0 and 1 show a check mark. errorMessage is read when the
	 * message is handled, not when it is sent.
	 */
	final Handler registerHandler = new Handler() {
		public void handleMessage(Message msg) {
            //Handle the message
			setLabelError(msg.arg1, errorMessage);
			for (int i = 0; i < msg.arg1; ++i) {
				setLabelOK(i);
			}
		}
		
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);    	

		//友盟统计组件
		MobclickAgent.update(this);
		
		//初始化渠道信息
		initChannelInfo();
		
		//设置最小堆内存
		int CWJ_HEAP_SIZE = 13631488;
		// Raises the VM's minimum heap size early in onCreate, before the layout and canvas are
		// created.
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE); 
		  
		Log.e("Error", "gameMIDlet.onCreate");

        // Assigned before anything below, because setScreenSize and other code reach this activity
        // through instance().
        instance = this;        
        
		//去掉Activity上面的状态栏和标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		// 锁定横竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        isQuiting = false;
        
        // Computes the CONST canvas sizes before the layout is inflated.
        setScreenSize();
                
        setContentView(R.layout.surface_view_overlay);
        txtVersion = getVersionName(this);
        mainCanvas = (MainCanvas)findViewById(R.id.main_canvas);
        // Stretches the canvas view to the full display in pixels, while the surface buffer below
        // gets the CONST logical size. When the two differ, the system scales the drawn frame to
        // the view.
        setLayoutSize();
        gameMIDlet.instance().setScreenSize();
        MainCanvas.instance().sfh.setFixedSize(
    			CONST.CANVAS_WIDTH,
    			CONST.CANVAS_HEIGHT);
    	
		MobclickAgent.onError(this);
    }

    /**
     * Reads the UMENG_CHANNEL string from the application's manifest metadata and sets
     * CONST.channelStasticU1 and U2 for the matching channel name. A name that matches none of the
     * branches leaves both values untouched.
     */
    private void initChannelInfo() {
    	String channelName = "";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			channelName = ai.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.e("Error", "channel=" + channelName);
		
		if (channelName.equals("官方")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_OFFICIAL;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_OFFICIAL;
		} else if (channelName.equals("机锋市场")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_JIFENG;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_JIFENG;
		} else if (channelName.equals("安卓网")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_ANZHUO;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_ANZHUO;
		} else if (channelName.equals("应用汇")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_YINGYONGHUI;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_YINGYONGHUI;
		} else if (channelName.equals("艾米吧")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_AIMIBA;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_AIMIBA;
		} else if (channelName.equals("安智网")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_ANZHI;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_ANZHI;
		} else if (channelName.equals("木蚂蚁")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_MUMAYI;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_MUMAYI;
		} else if (channelName.equals("优亿市场")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_YOUYI;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_YOUYI;
		} else if (channelName.equals("N多市场")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_NDUO;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_NDUO;
		} else if (channelName.equals("当乐网")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_DANGLE;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_DANGLE;
		} else if (channelName.equals("能助手")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_NENGZHUSHOU;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_NENGZHUSHOU;
		} else if (channelName.equals("墨迹天气")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_MOJI;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_MOJI;
		} else if (channelName.equals("快吧")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_KUAIBA;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_KUAIBA;
		} else if (channelName.equals("安卓星空")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_XINGKONG;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_XINGKONG;
		} else if (channelName.equals("Google")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_GOOGLE;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_GOOGLE;
		} else if (channelName.equals("中小市场")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_SMALL;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_SMALL;
		} else if (channelName.equals("360平台")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_360;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_360;
		} else if (channelName.equals("移动")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_YIDONG;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_YIDONG;
		} else if (channelName.equals("联通")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_LIANTONG;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_LIANTONG;
		} else if (channelName.equals("电信")) {
			CONST.channelStasticU1 = CONST.CHANNEL_STASTIC_U1_DIANXIN;
			CONST.channelStasticU2 = CONST.CHANNEL_STASTIC_U2_DIANXIN;
		}

		// The store is hidden only for the last three channel names in the chain above; every
		// other name shows it.
		if (channelName.equals("移动")||channelName.equals("联通")||channelName.equals("电信")) {
			CONST.isHideStore = true;
		} else {
			CONST.isHideStore = false;
		}
	}
    
    /**
     * Sets the canvas view's layout size to the display's full pixel width and height; mainCanvas
     * must already have been found.
     */
    public void setLayoutSize(){   
    	//get screen size from android sdk    	
        ViewGroup.LayoutParams mP = mainCanvas.getLayoutParams();  
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mP.width = dm.widthPixels;
        mP.height = dm.heightPixels;
        mainCanvas.setLayoutParams(mP);
    	
    }
    
    /**
     * Sorts the display into one of three layouts. It writes the matching logical canvas size,
     * pixel size, density ratio, text scale and width offset into CONST, and passes the layout to
     * ImageManager and the text rate to Utils. Only the 480_320 case keeps the real display size
     * in CANVAS_WIDTH and CANVAS_HEIGHT; the other two overwrite them with 800x480 or 854x480.
     */
    public void setScreenSize(){
    	//get screen size from android sdk    	
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        gameMIDlet.density = dm.density;
        
        CONST.DP_RATE = 1.0f / dm.density;
        CONST.CANVAS_WIDTH = dm.widthPixels;
        CONST.CANVAS_HEIGHT = dm.heightPixels;
        CONST.CANVAS_WIDTH_PIXEL = dm.widthPixels;
        CONST.CANVAS_HEIGHT_PIXEL = dm.heightPixels;
        
        // The small layout applies only when density is exactly 1.0 and width is at most 500
        // pixels. A 480-wide screen then gets DP_RATE 0.66 and pixel size 728x480. A 480-wide
        // screen with density 1.5 fails this test and, being under 840, is classed as 480_800.
        if (CONST.DP_RATE == 1.0f 
        	&& CONST.CANVAS_WIDTH_PIXEL <= 500.0f){
        	//0.66: 480/728;
        	CONST.DP_RATE = 0.66f;
        	
    		screenSize = gameMIDlet.SCREEN_SIZE_480_320;
    		CONST.CANVAS_WIDTH_OFFSET = 36;
    	}else if (CONST.CANVAS_WIDTH_PIXEL > 840.0f){
    		//long screen
    		screenSize = gameMIDlet.SCREEN_SIZE_480_854;
    	}else{	
    		// Any width between the two tests, such as 600 or 800 pixels, uses the 800x480 layout.
    		screenSize = gameMIDlet.SCREEN_SIZE_480_800;
    	}
    	
        ImageManager.setScreenSize(screenSize);
        
    	switch(screenSize){
    	case gameMIDlet.SCREEN_SIZE_480_320:
    		CONST.CANVAS_WIDTH_PIXEL = 728;
    		CONST.CANVAS_HEIGHT_PIXEL = 480;
    		CONST.TXT_RATE = 1.0f;
    		break;
    	case gameMIDlet.SCREEN_SIZE_480_854:
    		CONST.CANVAS_WIDTH_PIXEL = 854;
    		CONST.CANVAS_HEIGHT_PIXEL = 480;
    		CONST.CANVAS_WIDTH = 854;
    		CONST.CANVAS_HEIGHT = 480;
    		CONST.DP_RATE = 1.0f;
    		CONST.TXT_RATE = 1.5f;
    		break;
        case gameMIDlet.SCREEN_SIZE_480_800:
        	CONST.CANVAS_WIDTH_PIXEL = 800;
        	CONST.CANVAS_HEIGHT_PIXEL = 480;
        	CONST.CANVAS_WIDTH = 800;
    		CONST.CANVAS_HEIGHT = 480;
        	CONST.DP_RATE = 1.0f;
        	CONST.TXT_RATE = 1.5f;
            break;
        }
    	
    	// The offset is the gap to the widest layout: 854 - 800 = 54, 854 - 728 = 126, and 0 for
    	// 854. It replaces the value set in the small-screen branch.
    	CONST.CANVAS_WIDTH_OFFSET = 854 - CONST.CANVAS_WIDTH_PIXEL;
    	
    	Utils.setTxtRate(CONST.TXT_RATE);
    }
    
    /**
     * Overlays a view on the current content at its wrap-content size.
     */
    public void addController (View view) {
    	addContentView(view, new ViewGroup.LayoutParams (
    			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static gameMIDlet instance() {
    	return instance;
    }
    
	/**
	 * Stops the current state's music whenever the activity leaves the foreground; onResume
	 * restarts it only when MainCanvas.isMusicOn is set.
	 */
	protected void onPause() {
		super.onPause();
		mainCanvas.currentState.stopMusic();
		MobclickAgent.onPause(this);
    }
	
	/**
	 * Reapplies full screen, landscape orientation and the CONST sizes as onCreate does, then
	 * resizes the surface to match.
	 */
	protected void onResume() {
		super.onResume();
		
    	//去掉Activity上面的状态栏
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		isQuiting = false;
		setScreenSize();
		
		if ( MainCanvas.isMusicOn){
			mainCanvas.currentState.startMusic();
		}
		
    	MainCanvas.instance().sfh.setFixedSize(
    			CONST.CANVAS_WIDTH,
    			CONST.CANVAS_HEIGHT);
    	MobclickAgent.onResume(this);
    }
	 
	/**
	 * Recomputes sizes and reloads the shared canvas resources that onStop released, all before
	 * the restart continues through super.
	 */
	protected void onRestart() {
		Log.e("Error", "loadShareRes on onRestart");
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		isQuiting = false;
		setScreenSize();
		
    	MainCanvas.instance().sfh.setFixedSize(
    			CONST.CANVAS_WIDTH,
    			CONST.CANVAS_HEIGHT);
		MainCanvas.instance().loadShareRes();
		super.onRestart();
	}
	
	/**
	 * Releases shared canvas resources while the activity is not visible; onRestart reloads them.
	 */
	protected void onStop() {
		Log.e("Error", "clearShareRes on onStop");
		MainCanvas.instance().clearShareRes();
		super.onStop();
	}
	
	/**
	 * Register form labels, indexed 0 email, 1 nick name, 2 password and 3 repeated password; null
	 * until initRegisterLabels runs.
	 */
	TextView[] labelErrors;
	/**
	 * Per-field result parallel to labelErrors: true after setLabelOK, false after setLabelError.
	 */
	boolean[] isInputCorrect;
	/**
	 * Text that registerHandler shows for the failing field.
	 */
	String errorMessage;
	/**
	 * Looks the labels up by id, so it must run while the register layout is part of the content
	 * view. It hides all four labels and clears every flag.
	 */
	void initRegisterLabels() {
		labelErrors = new TextView[4];
		labelErrors[0] = (TextView)findViewById(R.id.reg_label_email_exist);
		labelErrors[1] = (TextView)findViewById(R.id.reg_label_nick_exist);
		labelErrors[2] = (TextView)findViewById(R.id.reg_label_password_simple);
		labelErrors[3] = (TextView)findViewById(R.id.reg_label_repassword_error);
		
		for (int i = 0; i < labelErrors.length; i++) {
			labelErrors[i].setVisibility(View.INVISIBLE);
		}
		isInputCorrect = new boolean[4];
		for (int i = 0; i < isInputCorrect.length; i++) {
			isInputCorrect[i] = false;
		}
	}
	/**
	 * Does nothing until initRegisterLabels has run; the index must be 0 to 3.
	 */
	void setLabelError(int i, String txt) {
		if (labelErrors == null || labelErrors[i] == null){
			return;
		}
		labelErrors[i].setText(txt);
		labelErrors[i].setTextColor(Color.MAGENTA);
		labelErrors[i].setTextSize(14.0f);
		labelErrors[i].setVisibility(View.VISIBLE);
		if (isInputCorrect != null)
			isInputCorrect[i] = false;
	}
	void setLabelOK(int i) {
		if (labelErrors == null || labelErrors[i] == null){
			return;
		}
		labelErrors[i].setText("√");
		labelErrors[i].setTextColor(Color.GREEN);
		labelErrors[i].setTextSize(18.0f);
		labelErrors[i].setVisibility(View.VISIBLE);
		if (isInputCorrect != null)
			isInputCorrect[i] = true;
	}
	
	/**  
     * handles the result of an AlixPay payment. 
     */  
	public Handler mHandler = new Handler() {  
	    // Only RQF_PAY results are parsed; any exception outside the inner block is caught and
	    // printed, and the message is otherwise dropped.
	    public void handleMessage(Message msg) {  
	        try {  
		        String strRet = (String) msg.obj;  
		        Log.e("Alipay", strRet);
		        switch (msg.what) {  

		            case RQF_PAY:  {  
		            	BaseHelper.log("Alipay", strRet);
		                try{  
		                    String memo 	= "memo=";
		                    
		                    // If "memo=" is absent, indexOf returns -1 and the start becomes 4. If
		                    // ";result=" is absent, the end is -1, so the substring below throws
		                    // and the state becomes confirm.
		                    int imemoStart 	= strRet.indexOf("memo=");  
		                    imemoStart += memo.length();
		                    int imemoEnd 	= strRet.indexOf(";result=");  
		                                    
		                    // throws on a malformed result string
		                    strRet.substring(imemoStart, imemoEnd);
		                    
		                    ResultChecker resultChecker = new ResultChecker(strRet);  
		                    // A checkSign value of 1 only logs and leaves StateDiamond unchanged;
		                    // any other value goes on to the isPayOk test.
		                    int retVal = resultChecker.checkSign();  
		                    if (retVal == 1) {
		                    	// sign check failed
		                    	Log.e("Alipay", "RESULT_CHECK_SIGN_FAILED");
		                    } else if (resultChecker.isPayOk()) {
		                    	//success
		                    	StateDiamond.instance().initStateSuccess();
		                    	Log.e("Alipay", "pay success");
		                    } else {
		                    	//failure
		                    	StateDiamond.instance().initStateFail();
		                    	Log.e("Alipay", "pay fail");
		                    }
		                } catch (Exception e) {  
		                	// Any parsing or checking error moves StateDiamond to its confirm
		                	// state instead of success or fail.
		                	e.printStackTrace();
		                	Log.e("Alipay", e.toString());
		                	StateDiamond.instance().initStateConfirm();
		                }  
		                break;  
		            }  
		            default:
			            break;
		        }                      
		
		        super.handleMessage(msg);  
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }  
	};   
	
	/**  
    * the definition of dialog close event   
    */  
   public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {  
       Activity mcontext;  
       public AlixOnCancelListener(Activity context) {  
           mcontext = context;  
       }  
   
       public void onCancel(DialogInterface dialog) {  
           
           // Treats cancelling the dialog as a Back press. onKeyDown's Back branch accepts the
           // null event and forwards it to the current game state.
           mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
       }  
   }  

	
	/**
	 * Builds a signed order from StateDiamond and hands it to MobileSecurePayer with mHandler and
	 * RQF_PAY, so the payment result arrives in mHandler's RQF_PAY case. Any exception here is
	 * swallowed, and this method itself sends no result message.
	 */
	public void payAlipay() {
		try{			
            // start pay for this orderInfo. 
			String orderInfo = StateDiamond.instance().getOrderInfo();
        	String strsign = StateDiamond.instance().sign(
        			StateDiamond.instance().getSignType(),
        			orderInfo);
        	
        	Log.e("Alipay", orderInfo);
        	Log.e("Alipay", strsign);
        	  
        	// The signature is URL-encoded and then quoted when appended, giving an order that
        	// ends in &sign="<encoded>"& followed by the sign type.
        	strsign = URLEncoder.encode(strsign);
        	    
        	orderInfo = orderInfo +     	
              	"&sign=" + 
              	"\"" + strsign + "\"&" + StateDiamond.instance().getSignType();  
  
        	Log.e("Alipay", orderInfo);
        	
          
            MobileSecurePayer msp = new MobileSecurePayer();  
               
            // A false return only skips the log line; nothing else reacts to it here.
            boolean bRet = msp.pay(orderInfo, mHandler, RQF_PAY, this);
            if (bRet)
            		Log.e("Alipay", "start pay");
            
		}catch (Exception e){}
	}

	//handle android ui 
	private void handleFramesShowHide(Message msg){
		// show gold frame	
		if (msg.arg1 == MSG_SHOW_FRAME_GOLD){
			((LinearLayout)instance().findViewById(
					R.id.layout_gold))
					.setVisibility(View.VISIBLE);
		}
		
		// hide gold frame	
		else if (msg.arg1 == MSG_HIDE_FRAME_GOLD){
			((LinearLayout)instance().findViewById(
					R.id.layout_gold))
					.setVisibility(View.GONE);
		}
		
		// show item give frame	
		else if (msg.arg1 == MSG_SHOW_FRAME_ITEM_GIVE){
			((LinearLayout)instance().findViewById(
					R.id.layout_item_give))
					.setVisibility(View.VISIBLE);
		}
		
		// hide item give frame	
		else if (msg.arg1 == MSG_HIDE_FRAME_ITEM_GIVE){
			((LinearLayout)instance().findViewById(
					R.id.layout_item_give))
					.setVisibility(View.GONE);
		}
		
		else if (msg.arg1 == MSG_SHOW_FRAME_RMB_MAIN){
			((LinearLayout)instance().findViewById(
					R.id.layout_rmb_main))
					.setVisibility(View.VISIBLE);
		}
		
		else if (msg.arg1 == MSG_HIDE_FRAME_RMB_MAIN){
			((LinearLayout)instance().findViewById(
					R.id.layout_rmb_main))
					.setVisibility(View.GONE);
		}
		
		else if (msg.arg1 == MSG_SHOW_FRAME_TWO_INPUT){
			((LinearLayout)instance().findViewById(
					R.id.layout_two_input))
					.setVisibility(View.VISIBLE);
		}
		
		else if (msg.arg1 == MSG_HIDE_FRAME_TWO_INPUT){
			((LinearLayout)instance().findViewById(
					R.id.layout_two_input))
					.setVisibility(View.GONE);
		}
		
		else if (msg.arg1 == MSG_SHOW_FRAME_ONE_INPUT){
			((LinearLayout)instance().findViewById(
					R.id.layout_one_input))
					.setVisibility(View.VISIBLE);
		}
		
		else if (msg.arg1 == MSG_HIDE_FRAME_ONE_INPUT){
			((LinearLayout)instance().findViewById(
					R.id.layout_one_input))
					.setVisibility(View.GONE);
		}
		
		else if (msg.arg1 == MSG_SHOW_FRAME_LOGIN){
			((FrameLayout)instance().findViewById(
					R.id.layout_login_in_game))
					.setVisibility(View.VISIBLE);
		}
		
		else if (msg.arg1 == MSG_HIDE_FRAME_LOGIN){
			((FrameLayout)instance().findViewById(
					R.id.layout_login_in_game))
					.setVisibility(View.GONE);
		}
		
		else if (msg.arg1 == MSG_SHOW_FRAME_REGISTER){
			((LinearLayout)instance().findViewById(
					R.id.layout_register))
					.setVisibility(View.VISIBLE);
		}
		
		else if (msg.arg1 == MSG_HIDE_FRAME_REGISTER){
			((LinearLayout)instance().findViewById(
					R.id.layout_register))
					.setVisibility(View.GONE);
		}
		
		else if (msg.arg1 == MSG_SHOW_FRAME_LOGINING){
			((TableLayout)instance().findViewById(
					R.id.notify_layout))
					.setVisibility(View.VISIBLE);
		}
		
		else if (msg.arg1 == MSG_HIDE_FRAME_LOGINING){
			((TableLayout)instance().findViewById(
					R.id.notify_layout))
					.setVisibility(View.GONE);
		}
		
		else if (msg.arg1 == MSG_SET_USER_NAME){
			((EditText)instance().findViewById(
					R.id.login_name))
					.setText(User.instance().getUserName());
		}
		
		else if (msg.arg1 == MSG_SET_PASSWORD){
			((EditText)instance().findViewById(
					R.id.password))
					.setText(User.instance().getPassword()	);
		}
	}
	
	/**
	 * Codes carried in msg.arg1 to handler. Each pair from 1 to 16 shows and hides one frame,
	 * while 17 and 18 copy User's stored name and password into the login fields. A code outside 1
	 * to 18 changes nothing.
	 */
	final static int MSG_SHOW_FRAME_GOLD = 1;
	final static int MSG_HIDE_FRAME_GOLD = 2;
	final static int MSG_SHOW_FRAME_ITEM_GIVE = 3;
	final static int MSG_HIDE_FRAME_ITEM_GIVE = 4;
	final static int MSG_SHOW_FRAME_RMB_MAIN = 5;
	final static int MSG_HIDE_FRAME_RMB_MAIN = 6;
	final static int MSG_SHOW_FRAME_TWO_INPUT = 7;
	final static int MSG_HIDE_FRAME_TWO_INPUT = 8;
	final static int MSG_SHOW_FRAME_ONE_INPUT = 9;
	final static int MSG_HIDE_FRAME_ONE_INPUT = 10;
	final static int MSG_SHOW_FRAME_LOGIN = 11;
	final static int MSG_HIDE_FRAME_LOGIN = 12;
	final static int MSG_SHOW_FRAME_REGISTER = 13;
	final static int MSG_HIDE_FRAME_REGISTER = 14;
	final static int MSG_SHOW_FRAME_LOGINING = 15;
	final static int MSG_HIDE_FRAME_LOGINING = 16;
	final static int MSG_SET_USER_NAME = 17;
	final static int MSG_SET_PASSWORD = 18;
	
	/**
	 * Each show/hide method posts its code through handler, so the widget change runs on the main
	 * thread in the order the calls were made.
	 */
	public void showOneInputFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SHOW_FRAME_ONE_INPUT;
        handler.sendMessage(msg);
	}
	
	public void hideOneInputFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_HIDE_FRAME_ONE_INPUT;
        handler.sendMessage(msg);
	}
	
	public void showTwoInputFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SHOW_FRAME_TWO_INPUT;
        handler.sendMessage(msg);
	}
	
	public void hideTwoInputFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_HIDE_FRAME_TWO_INPUT;
        handler.sendMessage(msg);
	}
	
	public void showItemGiveFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SHOW_FRAME_ITEM_GIVE;
        handler.sendMessage(msg);
	}
	
	public void hideItemGiveFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_HIDE_FRAME_ITEM_GIVE;
        handler.sendMessage(msg);
	}
	
	public void showGoldFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SHOW_FRAME_GOLD;
        handler.sendMessage(msg);
	}
	
	public void hideGoldFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_HIDE_FRAME_GOLD;
        handler.sendMessage(msg);
	}
	
	public void showRMBMainFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SHOW_FRAME_RMB_MAIN;
        handler.sendMessage(msg);
	}
	
	public void hideRMBMainFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_HIDE_FRAME_RMB_MAIN;
        handler.sendMessage(msg);
	}
	
	public void showLoginFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SHOW_FRAME_LOGIN;
        handler.sendMessage(msg);
	}
	
	public void hideLoginFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_HIDE_FRAME_LOGIN;
        handler.sendMessage(msg);
	}
	
	public void showRegisterFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SHOW_FRAME_REGISTER;
        handler.sendMessage(msg);
	}
	
	public void hideRegisterFrame(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_HIDE_FRAME_REGISTER;
        handler.sendMessage(msg);
	}
	
	public void showLoginingNotify(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SHOW_FRAME_LOGINING;
        handler.sendMessage(msg);
	}
	
	public void hideLoginingNotify(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_HIDE_FRAME_LOGINING;
        handler.sendMessage(msg);
	}
	
	/**
	 * User's name is read when the handler runs, not when this method posts the message.
	 */
	public void setLoginUsername(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SET_USER_NAME;
        handler.sendMessage(msg);
	}
	
	public void setLoginPassword(){
		Message msg = handler.obtainMessage();
		msg.arg1 = gameMIDlet.MSG_SET_PASSWORD;
        handler.sendMessage(msg);
	}	

	/**
	 * Removes any pending post of the network refresh runnable from mHandler, so it does not run
	 * after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		
		if (RefreshNetwork.instance().refreshThread != null) 
			mHandler.removeCallbacks(RefreshNetwork.instance()
					.refreshThread);
		
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//get imei
	public String getIMEI(){
		TelephonyManager telephonyManager = 
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		return telephonyManager.getDeviceId();
	}

	/**
	 * Shows txt in ActivityWarning, passed as the "msg" extra.
	 */
	public void warningDialog(String txt) {
		Intent i = new Intent( gameMIDlet.instance(), ActivityWarning.class );
		Bundle bundle = new Bundle();
        bundle.putCharSequence("msg", txt);
        i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * Back is forwarded to the current game state only on its first press or with a null event, as
	 * sent by AlixOnCancelListener. A held Back key with a repeat count above 0 falls through to
	 * the platform default. Volume keys adjust the music stream with the system volume bar shown
	 * and are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
	    if (((keyCode == android.view.KeyEvent.KEYCODE_BACK)) && (event == null || event.getRepeatCount() == 0)) {  
	        Log.w("gameMIDlet", "key back!");
	    	mainCanvas.currentState.onKeyDownBack();
	        ret = true;
	    }
	    else if ( keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP) {
	    	
	    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
	    	am.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
	                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	    	ret = true;
	    }
	    else if (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN) {
	    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
	    	am.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
	                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);  
	    	ret = true;
	    }
	    else {
	    	ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}

	/**
	 * Opens url in whichever app handles viewing it; startActivity throws if no app can.
	 */
	public void openWeb(String url) {
		
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}
	
	/**
	 * Reads the versionName of the package that owns gameMIDlet. It returns null when the package
	 * can't be found, so txtVersion can be null.
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			ComponentName comp = new ComponentName(context, gameMIDlet.class);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			return pinfo.versionName;
		}
		catch(android.content.pm.PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

}
