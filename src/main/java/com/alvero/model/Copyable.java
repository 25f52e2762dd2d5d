package com.alvero.model;

/**
 * An object that can make an independent copy of itself.
 */
public interface Copyable<T> {

	T copy();
}
