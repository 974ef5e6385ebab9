package com.dravonex.fastprint.models.data.common;

import com.dravonex.fastprint.models.data.user.User;

/**
 * Answer of sign-up, login, refreshToken and exchangeToken: the user with the session tokens and
 * the keys the app needs for uploads (AWS) and card payments (Omise).
 */
public class SignInResponse {
    private User user;
    private String accessToken;
    private String token;
    private String refreshToken;
    private String awsAccessKeyId;
    private String awsSecretAccessKey;
    private String omisePublicKey;

    public User getUser() {
        return user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public String getAwsSecretAccessKey() {
        return awsSecretAccessKey;
    }

    public String getOmisePublicKey() {
        return omisePublicKey;
    }
}
