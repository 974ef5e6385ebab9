/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login), whose getInstance() needs
 * an initialised Facebook SDK with an app id. Nobody signs in with Facebook in this app's code, so there is no
 * Facebook session to end: logOut() has nothing to clear. Only the members the app calls.
 */
package com.facebook.login;

public class LoginManager {

    private static volatile LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void logOut() {
    }
}
