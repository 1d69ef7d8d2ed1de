/*
 * Declares a question payload as BaseInfoEntity typed by Info, holding article_id and content.
 */
package com.selsaza.bluebox.entity.common

import com.selsaza.bluebox.entity.BaseInfoEntity

/**
 * 问题
 * */
class QuestionEntity: BaseInfoEntity<QuestionEntity.Info>() {
    data class Info(
        val article_id: Int,
        val content: String
    )
}
