/*
 * Describes an upload result as a BaseEntity carrying one FileInfo with two URL strings.
 */
package com.selsaza.bluebox.entity.common

import com.selsaza.bluebox.entity.BaseEntity

/**
 * File上传entity
 * */
data class UploadEntity(val fileInfo: FileInfo) : BaseEntity() {
    data class FileInfo(
        val show_url: String,
        val url: String
    )
}
