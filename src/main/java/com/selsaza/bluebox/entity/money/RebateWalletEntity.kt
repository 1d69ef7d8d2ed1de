/*
 * Holds an overall amount and a list of per-brand items, each carrying its own amount and frozen
 * amount.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BaseEntity

/**
 * @describe 分润钱包实体类
 */
class RebateWalletEntity(
    val amount: String,
    val list: List<Item>
): BaseEntity(){
    /**
     * Amounts are strings here, so callers must parse them before any arithmetic.
     */
    class Item(
        val brand_id: String,
        val brand_name: String,
        val amount: String,
        val frozen_amount: String
    )
}
