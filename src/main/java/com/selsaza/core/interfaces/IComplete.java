package com.selsaza.core.interfaces;

/**
 * Called once with the outcome of a finished task.
 */
public interface IComplete<T> {

    void complete(T t);
}
