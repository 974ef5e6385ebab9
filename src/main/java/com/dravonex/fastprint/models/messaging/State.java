package com.dravonex.fastprint.models.messaging;

import com.google.gson.annotations.SerializedName;

/**
 * Where a print job stands on the printer, read from the "state" field of a PrintingStatus
 * message. The values are the job states the printing screen shows.
 */
public enum State {
    @SerializedName("queue")
    QUEUE,
    @SerializedName("downloading")
    DOWNLOADING,
    @SerializedName("downloaded")
    DOWNLOADED,
    @SerializedName("printing")
    PRINTING,
    @SerializedName("printed")
    PRINTED
}
