/*
 * Recycler adapter base whose constructors pass straight to the core adapter and which supplies
 * the app's shared empty-state layout.
 */
package com.selsaza.bluebox.base

import com.selsaza.bluebox.R
import com.selsaza.core.adapter._BaseRecyclerAdapter

abstract class BaseRecyclerAdapter<T> : _BaseRecyclerAdapter<T> {

    constructor() : super()

    constructor(list: List<T>?) : super(list)

    constructor(layoutId: Int) : super(layoutId)

    constructor(layoutId: Int, list: List<T>?) : super(layoutId, list)

    override fun getEmptyLayoutResource(): Int {
        return R.layout.layout_empty
    }

}
