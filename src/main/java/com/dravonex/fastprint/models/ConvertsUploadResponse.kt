/*
 * Holds a nullable url and filename and is Java Serializable.
 */
package com.dravonex.fastprint.models

import java.io.Serializable

data class ConvertsUploadResponse(val url: String?, val filename: String?) : Serializable
