/*
 * Carries a print job's progress: state, queue, pages printed out of the page count, the current
 * copy out of the copy count, the job name, and the current and next user names. Only username,
 * nextUserName and queue have setters, and the rest have at most a getter, which returns null or 0
 * until the field is assigned.
 */
package com.dravonex.fastprint.models.messaging;

public class PrintingStatus {
    private State state;
    private Queue queue;
    private int numberOfPrinted;
    private int numberOfPage;
    private String jobName;
    private String username;
    private String nextUserName;
    private int other;
    private int currentCopy;
    private int numberOfCopy;

    public State getState() {
        return state;
    }

    public String getJobName() {
        return jobName;
    }

    public int getNumberOfPrinted() {
        return numberOfPrinted;
    }

    public int getNumberOfCopy() {
        return numberOfCopy;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNextUserName() {
        return nextUserName;
    }

    public void setNextUserName(String nextUserName) {
        this.nextUserName = nextUserName;
    }

    public int getNumberOfPage() {
        return numberOfPage;
    }

    public int getCurrentCopy() {
        return currentCopy;
    }

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }
}
