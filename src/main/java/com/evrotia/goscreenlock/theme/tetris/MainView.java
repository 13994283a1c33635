/*
 * Hosts the lock-screen theme as an OpenGL surface and hands nearly everything to the RGE engine.
 * configure gives RGE the asset manager and APK path, calls RGE.onCreate, then installs
 * TetrisRenderer, whose GL-thread callbacks do the drawing. Touches are scaled to 0..1 using the
 * size from onSizeChanged, accelerometer events go through ShakeSensorListener, and time
 * broadcasts reach updateTime through TimeTickReceiver. onStart and onMonitor take Bundles of
 * call, SMS and battery data. The receiver and sensor listener are only created in configure;
 * onResume registers them and onPause releases them.
 */
package com.evrotia.goscreenlock.theme.tetris;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import com.evrotia.rge.JavaService;
import com.evrotia.rge.PngManager;
import com.evrotia.rge.RGE;

import java.util.Calendar;
import java.util.Date;

public class MainView extends GLSurfaceView implements RGE.UnlockListener
{
	private static String TAG = "Test";
	private Context context;
	/**
	 * Builds a view with a caller-chosen surface format; unlike the attribute constructor it does
	 * not call RGE.setUnlockListener.
	 */
	public MainView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        this.context = context;
        configure(translucent, depth, stencil);
    }
	/**
	 * Used when inflated from a layout: opaque surface, 16-bit depth buffer, no stencil, and this
	 * view stays RGE's unlock listener until onDestroy clears it.
	 */
	public MainView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		this.context = context;
		configure(false, 16, 0);
		RGE.setUnlockListener(this);
	}

	 @Override
	 public void surfaceCreated(SurfaceHolder holder) {
	  Surface surface = holder.getSurface();
	      // Fails at once when the holder's surface is not valid, before GLSurfaceView tries to
	      // build an EGL window surface on it.
	      if (!surface.isValid()) 
	    	  throw new RuntimeException("Unable to CreateWindowSurface");
	      super.surfaceCreated(holder);
	 }
	 
	    @Override
	    protected void onLayout(boolean changed, int l, int t, int width, int height) 
	    {
	    }
	    
	    private void configure(boolean translucent, int depth, int stencil)
	    {
	    	ViewConfiguration.get(context).getScaledTouchSlop();
	    	
	    	AssetManager assetManager = context.getAssets();
	    	PngManager.setAssetManager(assetManager);
	    	JavaService.setContext(context);
	    	
	    	PackageManager manager =context.getPackageManager();
	    	ApplicationInfo info =null;
	    	// RGE needs the installed APK path, read from this package's own ApplicationInfo, so a
	    	// failed lookup aborts construction.
	    	try {
				info = manager.getApplicationInfo("com.evrotia.goscreenlock.theme.tetris", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
	    	
	    	RGE.setApkPath(info.sourceDir);
	    	RGE.setAssetManager(assetManager);
	    	
	    	// Only the translucent case picks an RGBA 8888 config and uses the given depth and
	    	// stencil; otherwise GLSurfaceView's default chooser applies and those arguments are
	    	// ignored.
	    	if (translucent) {
	            this.setEGLConfigChooser(8, 8, 8, 8,depth, stencil);
	            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	        }
	    
	    	// RGE.onCreate runs before setRenderer starts the GL thread that calls into RGE
	    	// through TetrisRenderer.
	    	RGE.onCreate();
	    	Log.d(TAG,"new Renderer");
	    	setRenderer(new TetrisRenderer());
	    	
	    	sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE); 
	    	accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
	    	sensorListener = new ShakeSensorListener(this);
	    	
	    	// Bound to the constructing thread's looper; TimeTickReceiver posts TimeUpdateTask
	    	// through it, so updateTime runs on that thread.
	    	handler = new Handler();
	        //注册时间变化的广播
	    	timeReceiver = new TimeTickReceiver(this);
	        timeFilter = new IntentFilter();
	        timeFilter.addAction(Intent.ACTION_TIME_TICK);
	        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
	        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

	        RGE.setLaunchNormally(false);
	    }
	    
	    
	    /** 用来重新设置时间
	     */
	    final void 
	    updateTime()
	    {
	    	// time packs the hour and minute as h*100+minute. Any timeFormat other than 1,
	    	// including the unset -1, counts as 12-hour, and then hours above 12 are reduced
	    	// modulo 12 with isAM false: 15:07 gives 307 with isAM false, while 24-hour mode sends
	    	// 1507.
	    	final String date =  DateFormat.format(dateFormat, new Date()).toString();
	    	final Calendar calendar = Calendar.getInstance();

	    	int h = calendar.get(Calendar.HOUR_OF_DAY);
	    	int day = calendar.get(Calendar.DAY_OF_WEEK);
	    	boolean isAM = true;
	    	//设置12小时制时间
	    	if(timeFormat != 1 && h > 12)
	    	{
	    		h %= 12;
	    		isAM = false;
	    	}
	    	
	    	int time = h*100 +  calendar.get(Calendar.MINUTE);
	    	RGE.updateTime(showDate, date, time, this.timeFormat, isAM ,day);
	    }
	// Touch event handler. 转发touch事件到引擎
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so multi-touch actions arrive as their base code.
		// Coordinates are multiplied by the reciprocal sizes: x 240 on a 480-wide view is sent as
		// 0.5. Returning true keeps the rest of the gesture coming to this view.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX();
		float y = event.getY();
		RGE.onTouch(action, x*scaleX, y*scaleY);
		return true;
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {

        super.onSizeChanged(w, h, oldw, oldh);
        scaleX = 1.0f/w;
        scaleY = 1.0f/h; 
    }
	
	
	
	private BroadcastReceiver timeReceiver;
	private IntentFilter timeFilter;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private SensorEventListener sensorListener;
	private float scaleX,scaleY;
	/**
	 * Change in X or Y between consecutive accelerometer readings above which ShakeSensorListener
	 * forwards a tilt to RGE.
	 */
	static float SHAKE_THRESHOLD = 0.2f;
	Handler handler;

	private int callCount;
	private int smsCount;
	
	/**
	 * Written only by ShakeSensorListener: the previous reading for tilt checks, plus a reference
	 * reading and its time in milliseconds for shake speed; lastShakeTime 0 means no reading yet.
	 */
	float lastAccelX = 0f,lastAccelY= 0f;

	float shakeRefX = 0f,shakeRefY = 0f;
	float accelX, accelY,accelZ,shakeRefZ = 0f;
	long lastShakeTime = 0;
	
	static {
		String[] timeFormats = {"hh:mm","kk:mm"};
	}
	/**
	 * 0 is 12-hour and 1 is 24-hour, taken from the system setting.
	 */
	private int timeFormat = -1;//-1: 未配置, onStart时采用系统设置
	private String dateFormat = "yyyy-MM-dd";
	private boolean showDate = true;
	/**
	 * Passed to updateBG: 0 shows the bundled bg drawable, any other value clears the background.
	 */
	private int lockBackground = 0;//默认显示本地背景
	public static boolean isQuake = true;

	private int batteryLevel = 0;
	private int batteryState = 0;
	
	
    
    /**
     * Concatenates count copies of str, so 3 spaces come from (" ", 3). A count of 0 gives an
     * empty string, and a negative count still returns one copy because r starts as str.
     */
    private static String
	repeatString(String str,int count)
	{
		if(count == 0)
		{
			return "";
		}
		String r = str;
		for(int i = count -1;i > 0;i--)
		{
			r += str;
		}
		return r;
	}

    
    public void
    onStart(Bundle bundle)
    {
    	// A null Bundle leaves all fields and RGE untouched.
    	if(bundle != null)
    	{
    		isQuake = bundle.getBoolean("isquake");
        	int call = bundle.getInt("call",0);
        	int sms = bundle.getInt("sms",0);
        	// Missing battery values read as 0; onResume treats a batteryState above 0 as
        	// charging.
        	batteryState = bundle.getInt("batterystate");
        	batteryLevel = bundle.getInt("batterylevel");

        	
        	showDate  = bundle.getBoolean("isdisplaydate",false);
        	dateFormat = bundle.getString("dateformat");
        	
        	lockBackground = bundle.getInt("lockbg");
        	Log.d("Test","mLockBG ="+lockBackground);
        	updateBG(lockBackground);
        	// Missing or "default" formats fall back to yyyy-MM-dd. A shorter format gets half its
        	// shortfall from 10 as leading spaces: "MM-dd" (5 characters) gets 2, while a
        	// 9-character format gets none because 1/2 is 0.
        	if(dateFormat == null || dateFormat.equals("default"))
        	{
        		dateFormat ="yyyy-MM-dd";
        	}
        	//日期格式不足10个字符时在前面填充
        	int nonSpaceLength = 10 -  dateFormat.length();
        	if( nonSpaceLength > 0)
        	{
        		dateFormat =repeatString(" ",nonSpaceLength/2)+dateFormat;
        	}
        	//从系统设置中获取时间 string =12或24
        	if(-1 == timeFormat)//只在初始化时配置一次
        	{
        		// TIME_12_24 can be null; null and any value other than "24" select 12-hour.
        		String systemTimeFormat = android.provider.Settings.System.getString(context.getContentResolver(),
                        android.provider.Settings.System.TIME_12_24);
        		boolean is24Hour = systemTimeFormat != null ? systemTimeFormat.equals("24") : false;
        		if(is24Hour)
        		{
        			this.timeFormat = 1;
        		}else
        		{
        			this.timeFormat = 0;
        		}
        	}
        	
        	//通知状态变化
        	callCount = call;
        	smsCount = sms;
        	// All four values go to RGE on every onStart, whether or not they changed.
        	RGE.updateInfo(RGE.INFO_TYPE_CALL_COUNT, call);
        	RGE.updateInfo(RGE.INFO_TYPE_SMS_COUNT, sms);
        	RGE.updateInfo(RGE.INFO_TYPE_BATTERY_STATE, batteryState);
        	RGE.updateInfo(RGE.INFO_TYPE_BATTERY_LEVEL, batteryLevel);
        	

    	}
	}
    public void
    onMonitor(Bundle bundle)
    {
    	if(bundle == null)
    		return;
    	// type selects which single value param replaces; getInt gives 0 when param is absent, and
    	// unknown types are ignored.
    	String type = bundle.getString("type");
    	int param = bundle.getInt("param");
    	if(type.equals("call"))
    	{
    		callCount = param;
            RGE.updateInfo(RGE.INFO_TYPE_CALL_COUNT, callCount);
    	}else if(type.equals("sms"))
    	{
    		// The SMS count is forwarded only when it changes, while calls and battery values are
    		// forwarded every time.
    		if(smsCount != param )
    		{
    			smsCount = param;
    			RGE.updateInfo(RGE.INFO_TYPE_SMS_COUNT, smsCount); 
    		}
    	}else if(type.equals("batterystate"))
    	{
    		Log.d("Test","param:"+param);
    		batteryState = param;
            RGE.updateInfo(RGE.INFO_TYPE_BATTERY_STATE, param);
    	}else if(type.equals("batterylevel"))
    	{
    		batteryLevel = param;
            RGE.updateInfo(RGE.INFO_TYPE_BATTERY_LEVEL, batteryLevel);
    	}
    }
    public void
    onStop()
    {
    	
    }
    @Override
    public void onResume()
    {
    	Log.d(TAG,"onResume");
    	context.registerReceiver(timeReceiver, timeFilter);
    	// Called right after registering the receiver so the time shown is current now and then
    	// follows each tick.
    	updateTime();
    	sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST); 
    	// queueEvent runs the render-mode switch on the GL thread.
    	queueEvent(new ResumeRenderTask(this));
    	
    	boolean isInCharging = batteryState > 0;
    	
    	Log.d("Test","isInCharging -"+ isInCharging+":"+batteryState);
		RGE.onResume(isInCharging);
    }
    
    @Override
    public void onPause()
    {
    	try
    	{
    		// unregisterReceiver throws when the receiver isn't registered, for example onPause
    		// without a prior onResume, so the exception is only logged.
    		context.unregisterReceiver(timeReceiver);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	sensorManager.unregisterListener(sensorListener, accelerometer);
    	queueEvent(new PauseRenderTask(this));
    	RGE.onPause();
    }
    
    public void 
    onDestroy()
    {
    	RGE.onDestroy();
    	RGE.setUnlockListener(null);
    }
	public void updateBG(int bgID) {
		if(bgID == 0)
		{
			this.setBackgroundResource(R.drawable.bg);
		}else
		{
			this.setBackgroundDrawable(null);
		}
	}
}
