/*
 * Two request verbs; toString looks up each constant's text in methodNames by ordinal.
 */
package com.teldezo.http;

public enum HttpMethod {
    GET, POST;

    @Override
    public String toString() {
        return methodNames[this.ordinal()];
    }

    /**
     * Entries are indexed by ordinal, so they must stay in the same order as the constants.
     */
    private static final String[] methodNames = new String[] {
        "GET",
        "POST"
    };
}
