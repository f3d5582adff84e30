package com.quaneren.phonelocation.net.net;

import java.util.List;

/**
 * One page of a list and the number of pages the whole list has.
 */
public class PagedList<T> {

    private List<T> content;
    private int totalPages;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
