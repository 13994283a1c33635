/*
 * Renders Android views into bitmaps and hands each one to native code as a textured sprite, with
 * a position, an id and a z-index. The converters share one static rect, canvas, bitmap and sprite
 * counter, so calls must not overlap. convertViewGroup walks the children and numbers the sprites
 * from maxSpriteNum, and clearTexBitmap is native.
 */
package com.evrotia.rge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ViewSpriteConverter {

	private final static String TAG = "holographlib";

	private static Rect sRect = new Rect();

	private static Canvas sCanvas = new Canvas();
	
	private static Bitmap sBitmap = null;
	
	/**
	 * Next sprite id. It is reset to 1 by convertViewGroup when reset is true.
	 */
	private static int maxSpriteNum = 1;

	private static native void texBitmap(Bitmap bitmap, float xPos, float yPos,
			int id, int zIndex);

	public static native void clearTexBitmap();
	
	public static void releaseBuffer()
	{
		if(sBitmap != null)
		{
			sBitmap.recycle();
			sBitmap = null;
		}
	}
	
	/**
	 * 需要注意的是View必须已经被layout或者measure
	 * @param view
	 * @param anchor
	 * @param id
	 * @param zIndex
	 */
	public static void convertView(View view, View anchor, int xPos, int yPos, int id,
			int zIndex) {
		// A visible anchor overrides the given origin with its own on-screen top-left corner.
		if (anchor != null && anchor.getGlobalVisibleRect(sRect)) {
			xPos = sRect.left;
			yPos = sRect.top;
		}

		if (view.getGlobalVisibleRect(sRect)) {
			int left = sRect.left;
			int top = sRect.top;
			
			int vw = view.getWidth();
			int vh = view.getHeight();
			
//			 获得View控件在父空间位置
			int vl = view.getLeft();
			int vt = view.getTop();
			
			// createBitmap throws if the view has not been measured to a nonzero size.
			sBitmap = Bitmap.createBitmap(vw, vh,
					Bitmap.Config.ARGB_8888);
			
			sCanvas.setBitmap(sBitmap);
			int saveCount = sCanvas.save();

			int scrollx = view.getScrollX();
			int scrolly = view.getScrollY();
			// Shifting by the negative scroll puts the scrolled-in content at the bitmap origin.
			sCanvas.translate(-scrollx, -scrolly);

			view.draw(sCanvas);
			sCanvas.restoreToCount(saveCount);

			// The position is made relative to the origin. For example, a view at 120,300 with the
			// origin at 100,200 gives 20,100. When the left edges match, the view's position in
			// its parent is used instead.
			if(left - xPos != 0)
				texBitmap(sBitmap, left - xPos, top - yPos, id, zIndex);
			else
				texBitmap(sBitmap, vl, vt, id, zIndex);
			// The bitmap is recycled right after the native call returns, so texBitmap must use it
			// before returning.
			sBitmap.recycle();
		}
		else
		{
			Log.w(TAG, "This view maybe not layouted ! : " + view);
		}
	}
	
	public static void convertView(View view, View anchor, int xPos, int yPos, int id,
			int zIndex, int width) {
		if (anchor != null && anchor.getGlobalVisibleRect(sRect)) {
			xPos = sRect.left;
			yPos = sRect.top;
		}

		if (view.getGlobalVisibleRect(sRect)) {
			int left = sRect.left;
			int top = sRect.top;
			
			int vh = view.getHeight();
			
//			 获得View控件在父空间位置
			int vl = view.getLeft();
			int vt = view.getTop();
			
			// Same as the other overload, but the bitmap width comes from the caller instead of
			// the view.
			sBitmap = Bitmap.createBitmap(width, vh,
					Bitmap.Config.ARGB_8888);
			sCanvas.setBitmap(sBitmap);
			int saveCount = sCanvas.save();

			int scrollx = view.getScrollX();
			int scrolly = view.getScrollY();
			sCanvas.translate(-scrollx, -scrolly);

			view.draw(sCanvas);
			sCanvas.restoreToCount(saveCount);
			
			if(left - xPos != 0)
				texBitmap(sBitmap, left - xPos, top - yPos, id, zIndex);
			else
				texBitmap(sBitmap, vl, vt, id, zIndex);
					
			sBitmap.recycle();
		}
		else
		{
			Log.w(TAG, "This view maybe not layouted ! : " + view);
		}
	}

	public static void convertViewGroup(ViewGroup viewGroup, View anchor,
			int invScreenX, int invScreenY, boolean recursive, boolean reset, int beginIndex) {
		if(reset)
		{
			// Without reset, ids carry on from the previous call, so one scene can be built from
			// several groups.
			maxSpriteNum = 1;
		}
		if (anchor != null && anchor.getGlobalVisibleRect(sRect)) {
			invScreenX = sRect.left;
			invScreenY = sRect.top;
		}
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (recursive && child instanceof ViewGroup) {
				// Nested groups get the origin already resolved, a null anchor and no reset, so
				// numbering continues across the whole tree. They are walked whatever their own
				// visibility.
				convertViewGroup((ViewGroup) child, null, invScreenX, invScreenY,
						recursive, false, beginIndex);
			} else if(child.getVisibility() == View.VISIBLE){
				// Each visible leaf gets the next id, and all of them share beginIndex as their
				// z-index. For example, after a reset, visible, gone and visible children get ids
				// 1 and 2.
				convertView(child, null, invScreenX, invScreenY, maxSpriteNum++,
						beginIndex);
			}
		}
	}
}
