package com.evrotia.rge;

import android.content.Context;

public interface RGE$UnlockListener
{
    /**
     * 传递广播所用的Context
     * 
     * @return Context
     */
    public Context getContext();
}
