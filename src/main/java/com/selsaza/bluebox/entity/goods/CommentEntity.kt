/*
 * Describes one comment as Info and passes it as the type argument to BasePageEntity.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BasePageEntity

class CommentEntity : BasePageEntity<CommentEntity.Info>() {

    data class Info(
        val id: String,
        val avatar: String,
        val user_name: String,
        val created_at_str: String,
        val content: String,
        val point_count: String
    )
}
