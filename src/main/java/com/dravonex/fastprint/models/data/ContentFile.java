/*
 * Empty class with no fields or methods.
 */
package com.dravonex.fastprint.models.data;

public class ContentFile {
}
