/*
 * Describes a paged client list by typing BasePageEntity with X, one X per client.
 */
package com.selsaza.bluebox.entity.data

import com.selsaza.bluebox.entity.BasePageEntity

/**
 * 数据-客户列表
 * */
class ClientListEntity : BasePageEntity<ClientListEntity.X>() {
    /**
     * order_num and reg_time_str are strings, so they need parsing before use as numbers.
     */
    data class X(
        val nickname: String,
        val avatar: String,
        val order_num: String,
        val reg_time_str: String,
    )
}
