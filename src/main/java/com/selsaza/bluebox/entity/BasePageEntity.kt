/*
 * Paged response entity that exposes its list and decides whether another page follows.
 */
package com.selsaza.bluebox.entity

import com.selsaza.core.interfaces.IPageData
import com.selsaza.core.utils._Lists

abstract class BasePageEntity<T> : BaseEntity(), IPageData<T> {

    var recordcount: Int = 0
    var pagecount: Int = 0
    var page: Int = 0
    var list: List<T>? = null

    override fun getListData(): List<T> {
        return list ?: emptyList()
    }

    override fun hasNextPage(nextPage: Int): Boolean {
        // A null or empty list means there is no next page, whatever pagecount says.
        if (_Lists.isEmpty(list)) return false
        // For example, pagecount 3 gives true for nextPage 3 and false for nextPage 4.
        return pagecount >= nextPage
    }
}
