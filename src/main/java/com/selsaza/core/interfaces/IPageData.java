package com.selsaza.core.interfaces;

import java.util.List;

/**
 * One page of a paged list.
 */
public interface IPageData<T> {

    List<T> getListData();

    /**
     * True when the page numbered nextPage exists.
     */
    boolean hasNextPage(int nextPage);
}
