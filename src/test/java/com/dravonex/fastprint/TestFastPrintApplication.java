package com.dravonex.fastprint;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric uses this in place of FastPrintApplication: before the app starts, the host is made
 * to behave like a phone (Retrofit's main-thread callbacks, the default FirebaseApp that the
 * manifest's FirebaseInitProvider brings up on a device).
 */
public class TestFastPrintApplication extends FastPrintApplication
{
    @Override
    public void onCreate()
    {
        try
        {
            AppTestCase.androidPlatformForRetrofit();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
