/*
 * Declares an empty abstract class that has no fields, methods or constructors.
 */
package com.dravonex.fastprint.firebase;

public abstract class ApiModelPlaceholder {
}
