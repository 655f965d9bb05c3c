/*
 * Callback interface with no result value; completion is signalled through onDone.
 */
package com.teldezo.quiz.callback;

public interface VoidListener {
    void onDone();
}
