package com.dravonex.fastprint.framework.event;

/**
 * Posted on the Bus after DoubleA stores a new location; subscribers read it from DoubleA.
 */
public class LocationUpdateEvent {
}
