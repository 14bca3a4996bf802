/*
 * Holds two values of independent types, set once in the constructor and read back through the two
 * getters.
 */
package com.galvano.platform.common.core;

public class JoyplePairResult<T, V> {
    private T mFirst;
    private V mSecond;

    public JoyplePairResult(T first, V second) {
        mFirst = first;
        mSecond = second;
    }

    public T GetFirst() {
        return mFirst;
    }

    public V GetSecond() {
        return mSecond;
    }

}
