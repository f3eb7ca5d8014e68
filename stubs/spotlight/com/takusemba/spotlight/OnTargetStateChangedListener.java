package com.takusemba.spotlight;

/**
 * Stand-in for Spotlight's OnTargetStateChangedListener: hears a target being shown and ended.
 */
public interface OnTargetStateChangedListener<T> {
    void onStarted(T target);

    void onEnded(T target);
}
