package com.dravonex.fastprint.models.messaging;

/**
 * Place of a print job in its printer's queue: position is the number of jobs ahead of it and total
 * the number of jobs waiting.
 */
public class Queue {
    private int position;
    private int total;

    public int getPosition() {
        return position;
    }

    public int getTotal() {
        return total;
    }
}
