// Part of the store server stand-in: services every part of the app uses (file upload, the region tree).
package com.selsaza.bluebox.server

internal fun StoreServer.commonServices() {
    // Keeps the file; url is the stored path the app sends back with its forms, show_url the URL it shows.
    // No session needed: a registration uploads its photos before the account exists.
    service("Common.Common.FileUp", needsLogin = false) { call ->
        val file = call.parts.firstOrNull { it.filename != null && it.bytes.isNotEmpty() } ?: throw ServiceError(400, "请选择文件")
        val extension = file.filename!!.substringAfterLast('.', "png").lowercase()
        val path = "img/up_${uploads.size + 1}.$extension"
        uploads[path] = file.bytes
        Reply(mapOf("fileInfo" to mapOf("url" to path, "show_url" to baseUrl + path)), "上传成功")
    }

    // The whole tree in one flat list: provinces (region_type 1), cities (2) and districts (3) with their parent_id;
    // with a parent_id part, only that region's children (the address screen asks level by level).
    service("Common.Common.GetRegion", needsLogin = false) { call ->
        Reply(mapOf("area_list" to table("regions").filter { call.text("parent_id").isEmpty() || it.str("parent_id") == call.text("parent_id") }))
    }
}
