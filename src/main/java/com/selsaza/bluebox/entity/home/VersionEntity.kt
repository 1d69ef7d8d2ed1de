/*
 * Models one version record, carried as Info through the BaseInfoEntity base.
 */
package com.selsaza.bluebox.entity.home

import com.selsaza.bluebox.entity.BaseInfoEntity

class VersionEntity : BaseInfoEntity<VersionEntity.Info>() {
    /**
     * Every field is a non-null String except position, a nullable Int, so readers of position
     * must handle null.
     */
    class Info(
        val v_id: String,
        val app_name: String,
        val version: String,
        val update_text: String,
        val http_url: String,
        val is_forced_updating: String,
        val position: Int?,
        val app_type: String,
        val updated_at: String,
        val created_at: String,
        val is_delete: String,
        val address_version: String
    )
}
