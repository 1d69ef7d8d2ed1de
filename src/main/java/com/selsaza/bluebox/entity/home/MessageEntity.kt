/*
 * Models a page of messages, with each entry an Item passed through the BasePageEntity base.
 */
package com.selsaza.bluebox.entity.home

import com.selsaza.bluebox.entity.BasePageEntity

class MessageEntity : BasePageEntity<MessageEntity.Item>() {
    /**
     * is_check is the only var field, so an Item's check flag can change after creation.
     */
    class Item(
        val content: String,
        val created_at: String,
        val title: String,
        val created_at_str: String,
        var is_check: String,
        val msg_id: String,
        val record_id: String,
        val to_home: String,
        val user_id: String,
        val user_type: String
    )
}
