/*
 * Static bridge between Java and the native "tetris" library. Java code registers an asset manager
 * and an unlock listener, and then forwards lifecycle, GL surface, time, info, sensor and touch
 * events to the native side. Unlock requests come back through sendUnlock, which turns them into a
 * broadcast sent through the listener's context.
 */
package com.evrotia.rge;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

public class RGE {

    public interface UnlockListener
    {
        /**
         * 传递广播所用的Context
         * 
         * @return Context
         */
        public Context getContext();
    }

    static UnlockListener mListener;
    static {  
        System.loadLibrary("tetris");
    }
    
	static AssetManager mManager;
	
	public static void setAssetManager(AssetManager manager) {
		mManager = manager;
	}
	
	public static void setUnlockListener(UnlockListener listener)
    {
        mListener = listener;
    }

    public static void sendUnlock(String actionName, String packageName,
            String className)
    {
        // With no listener registered, unlock requests are silently dropped.
        if (null == mListener)
        {
            return;
        }
        Context context = mListener.getContext();
        Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
        // The "theme" extra tells the receiver which package sent the request.
        intent.putExtra("theme", context.getPackageName());
        // Type 2 means a package and class without an action, type 1 means an action is given, and
        // 0 covers everything else. For example, a null action with a package but a null class
        // gives type 0.
        if (null == actionName && null != packageName && null != className)
        {
            intent.putExtra("type", 2);
        }
        else if (null != actionName)
        {
            intent.putExtra("type", 1);
        }
        else
        {
            intent.putExtra("type", 0);
        }

        // All three values are always included, even when null, whatever the type.
        intent.putExtra("action", actionName);
        intent.putExtra("pkgname", packageName);
        intent.putExtra("classname", className);
        context.sendBroadcast(intent);
    }
	
	/*EGL 相关 */
	public static native void resize(int width, int height);
	public static native void initOpenGL();
	public static native void draw();

	public static native void onResume(boolean isInCharging);
	public static native void onPause();
	public static native void onStart(int curLB, String apkPath, Boolean isSound, Boolean isQuake, Boolean isEx);
	public static native void onDestroy();
	public static native void onCreate();
	public static native void setLaunchNormally(boolean launchNormally);
	
	/*时间相关 */
	public static int INFO_TYPE_CALL_COUNT = 0;
	/**
	 * These codes are public static but not final, so any caller can reassign them.
	 */
	public static int INFO_TYPE_SMS_COUNT = 1;
	public static int INFO_TYPE_BATTERY_STATE = 2;
	public static int INFO_TYPE_BATTERY_LEVEL = 3;
	
	public static int BATTERY_STATE_NORMAL = 0;
	public static int BATTERY_STATE_IN_CHARGE = 1;
	public static int BATTERY_STATE_LOW = 2;
	public static int BATTERY_STATE_FULL = 3;

	
	public static native void updateTime(boolean showDate,String date, int time, int timeFormat, boolean isAM, int dayOfWeek);
	public static native void updateInfo(int type, int param);

	/*传感器 */
	public static native void onSensorChanged(float x, float y);

	/*手势触控 */
	public static native void onLongPress();
	public static native void onScroll(float x, float y, float x2, float y2);
	public static native void onSingleTapUp(float x, float y);
	public static native void onTouch(int type, float x, float y);
	public static native void onShake(float force);
	
	/*APK 相关 */
	public static native void setApkPath(String path);
	

}
