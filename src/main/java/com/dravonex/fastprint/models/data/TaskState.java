/*
 * String constants naming task states, from queue and payment through printing to refunded, failed
 * and reported. The private constructor keeps the class from being instantiated, so the constants
 * are used statically.
 */
package com.dravonex.fastprint.models.data;

public class TaskState {
    public static final String QUEUE = "queue";
    public static final String PAYING = "paying";
    public static final String PAID = "paid";
    public static final String PRINTING = "printing";
    public static final String PRINTED = "printed";
    public static final String REFUNDED = "refunded";
    public static final String FAILED = "failed";
    public static final String CREATED = "created";
    public static final String REPORTED = "reported";

    private TaskState() {
    }
}
