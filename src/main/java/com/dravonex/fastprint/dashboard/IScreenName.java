package com.dravonex.fastprint.dashboard;

/**
 * A dashboard page that names itself for screen tracking when it becomes the visible tab.
 */
public interface IScreenName {
    String getScreen();
}
