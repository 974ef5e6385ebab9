package com.dravonex.fastprint.framework.event;

/**
 * Posted on the Bus when a print task has been paid, so lists showing tasks reload.
 */
public class PaymentSuccessEvent {
}
