package com.dravonex.fastprint.framework.s3;

import com.amazonaws.auth.AWSCredentials;
import com.dravonex.fastprint.DoubleA;

/**
 * S3 credentials of the signed-in user, as given by the server at sign-in and stored by DoubleA.
 * They are read on every request, so a new sign-in takes effect without rebuilding the client.
 */
public class DoubleAAWSCredentials implements AWSCredentials {

    @Override
    public String getAWSAccessKeyId() {
        return DoubleA.getInstance().getS3Key();
    }

    @Override
    public String getAWSSecretKey() {
        return DoubleA.getInstance().getS3Secret();
    }
}
