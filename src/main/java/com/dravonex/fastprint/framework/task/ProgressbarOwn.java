package com.dravonex.fastprint.framework.task;

/**
 * Something that can show and hide a progress indicator while a request runs.
 */
public interface ProgressbarOwn {
    void onShowProgress();

    void onHideProgress();
}
