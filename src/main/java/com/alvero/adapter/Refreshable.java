/*
 * Declares a single no-argument refresh() hook for implementing classes to provide.
 */
package com.alvero.adapter;

public interface Refreshable {

    void refresh();
}
