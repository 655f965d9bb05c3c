package com.teldezo.quiz.callback;

/**
 * Interface cho các callback dạng Int
 */

public interface IntListener {
    /**
     * Receives a single int result. Each caller defines what the value means.
     */
    void onResult(int result);
}
