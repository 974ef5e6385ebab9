package com.dravonex.fastprint.printer.bus;

/**
 * Posted on MainBus to start (true) or stop (false) the promotion banner's auto-scroll loop.
 */
public class PromoLoopEnable {
    private final boolean enable;

    public PromoLoopEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
