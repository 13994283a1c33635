/*
 * Keeps one process-wide AssetManager in a static field, replaced on each setAssetManager call.
 */
package com.evrotia.rge;

import android.content.res.AssetManager;

public class PngManager {

	static AssetManager mManager;

	public static void setAssetManager(AssetManager manager) {
		mManager = manager;
	}
}
