package com.cynovio.android.filter;

/**
 * Generic predicate; accept returns true for items that are to be kept.
 */
public interface Filter<T> {

    /**
     * 지정된 item의 사용 여부를 반환
     *
     * @param item element instance
     * @return 해당 element 사용 여부
     */
    boolean accept(T item);

}
