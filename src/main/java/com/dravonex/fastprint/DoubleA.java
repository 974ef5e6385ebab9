/*
 * App-wide session holder that sits in front of the user and app preference stores and keeps the
 * last known location in memory. init must run with a Context before any method that touches the
 * preferences. login and setUser fill the stores, and getUser reads the user back with the saved
 * default address merged in. clear undoes a session: it drops push topic subscriptions, wipes user
 * preferences and resets the TrueMoney and print token singletons. setLocation broadcasts a
 * LocationUpdateEvent on the shared Bus so listeners can call getLocation again.
 */
package com.dravonex.fastprint;

import android.content.Context;
import android.location.Location;

import com.dravonex.fastprint.framework.event.LocationUpdateEvent;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.preference.AppPreference;
import com.dravonex.fastprint.framework.preference.UserPreference;
import com.dravonex.fastprint.manager.PrintTokenGenerator;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.dravonex.fastprint.models.data.user.User;
import com.dravonex.fastprint.models.trueMoney.TrueMoney;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Bus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DoubleA
{
    private static DoubleA instance;
    private UserPreference userPreference;
    private AppPreference appPreference;
    private Location location;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static DoubleA getInstance()
    {
        if (instance == null)
        {
            instance = new DoubleA();
        }

        return instance;
    }

    /**
     * Both preference stores stay null until this runs, so the getters and setters that use them
     * throw before then.
     */
    public void init(Context context)
    {
        userPreference = new UserPreference(context);
        appPreference = new AppPreference(context);
    }

    /**
     * Copies every token and key from the sign-in response into the user preference store,
     * overwriting any earlier session values.
     */
    public void login(SignInResponse response)
    {
        userPreference.setAccessToken(response.getAccessToken());
        userPreference.setToken(response.getToken());
        userPreference.setRefreshToken(response.getRefreshToken());
        userPreference.setS3Key(response.getAwsAccessKeyId());
        userPreference.setS3Secret(response.getAwsSecretAccessKey());
        userPreference.setOmisePublic(response.getOmisePublicKey());
    }

    public AppPreference getAppPreference()
    {
        return appPreference;
    }

    public String getToken()
    {
        return userPreference.getToken();
    }

    public String getAccessToken()
    {
        return userPreference.getAccessToken();
    }

    public String getRefreshToken()
    {
        return userPreference.getRefreshToken();
    }

    public String getDropboxToken()
    {
        return userPreference.getDropboxToken();
    }

    public void setDropboxToken(String dropboxToken)
    {
        userPreference.setDropboxToken(dropboxToken);
    }

    /**
     * For a non-null user, subscribes to a per-user topic built from the id plus two shared
     * topics, and saves a non-empty address as the default address. The user itself is always
     * stored, so passing null stores null without touching subscriptions.
     */
    public void setUser(User user)
    {
        if (user != null)
        {
            // Subscribe topic
            FirebaseMessaging.getInstance().subscribeToTopic("fastprint_" + user.getId());

            // All app
            FirebaseMessaging.getInstance().subscribeToTopic("fastprint_all");

            // Android
            FirebaseMessaging.getInstance().subscribeToTopic("fastprint_android");

            if ((user.getAddress() != null) && !user.getAddress().isEmpty())
            {
                userPreference.setDefaultAddress(user.getAddress());
            }
        }

        userPreference.setUser(user);
    }

    /**
     * The null checks on userPreference let this run before init and return null then. A stored
     * default address replaces the address on the returned user, so a saved address wins over the
     * one stored with the user.
     */
    public User getUser()
    {
        User user = userPreference != null ? userPreference.getUser() : null;
        
        // If user is not null
        if (user != null)
        {
            // Need address
            if (userPreference != null)
            {
                String address = userPreference.getDefaultAddress();

                if (address != null)
                {
                    user.setAddress(address);
                }
            }
        }
        
        return user;
    }

    public String getGoogleDriveAccount()
    {
        return userPreference.getGoogleDriveAccount();
    }

    public void setGoogleDriveAccount(String account)
    {
        userPreference.setGoogleDriveAccount(account);
    }

    /**
     * When no location has been set, builds a new network-provider Location with fixed coordinates
     * on each call; the fallback is never kept in the field.
     */
    public Location getLocation()
    {
        Location location = this.location;

        if (location == null)
        {
            // Default location
            location = new Location("network");
            location.setLatitude(13.751935);
            location.setLongitude(100.5005765);
        }

        return location;
    }

    /**
     * Stores the location first so listeners reacting to the posted event already see the new
     * value through getLocation.
     */
    public void setLocation(Location location)
    {
        this.location = location;
        ServiceLocator.getInstance().getService(Bus.class).post(new LocationUpdateEvent());
    }

    public String getS3Key()
    {
        return userPreference.getS3Key();
    }

    public String getS3Secret()
    {
        return userPreference.getS3Secret();
    }

    /**
     * Compares today's date, formatted as yyyy-MM-dd with US locale digits, to the stored last
     * display date. Returns true when they differ; with isDisplay true it also records today, so
     * later calls that day return false. With isDisplay false it only checks and records nothing.
     */
    public boolean isShouldDisplayAnnouncement(boolean isDisplay)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = dateFormat.format(new Date());
        String lastDate = appPreference.getLastAnnouncementDisplay();

        if (!date.equals(lastDate))
        {
            if (isDisplay)
            {
                appPreference.setLastAnnouncementDisplay(date);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    public String getLocale()
    {
        return appPreference.getLocale();
    }

    public void setLocale(String locale)
    {
        appPreference.setLocale(locale);
    }

    /**
     * The user is read before userPreference.clear because its id is needed to unsubscribe from
     * the per-user topic.
     */
    public void clear()
    {
        User user = getUser();

        if (user != null)
        {
            // Unsubscribe topic
            FirebaseMessaging.getInstance().unsubscribeFromTopic("fastprint_" + user.getId());

            // All app
            FirebaseMessaging.getInstance().unsubscribeFromTopic("fastprint_all");

            // Android
            FirebaseMessaging.getInstance().unsubscribeFromTopic("fastprint_android");
        }

        userPreference.clear();
        // TrueMoney state and the kept print token are reset along with the user session.
        TrueMoney.Companion.getInstance().clear();
        PrintTokenGenerator.Companion.getInstance().clear();
    }
}
