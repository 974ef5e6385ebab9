package com.dravonex.fastprint;

import android.app.Application;

import com.dravonex.fastprint.framework.ioc.ServiceLocatorUtils;
import com.dravonex.fastprint.manager.PrintTokenGenerator;

/**
 * The app's start, named in the manifest: the session holder and the service registry are ready
 * before the first activity opens.
 */
public class FastPrintApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        DoubleA.getInstance().init(this);
        ServiceLocatorUtils.init(this);
        PrintTokenGenerator.Companion.getInstance().init(this);
    }
}
