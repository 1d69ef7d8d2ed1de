// Part of the store server stand-in: the store services (the store tab's figures, store info edits, feedback, documents).
package com.selsaza.bluebox.server

import com.google.gson.JsonObject

internal fun StoreServer.storeServices() {
    // The store tab and its statistics, computed from the orders, refunds, earnings, withdrawals and clients of the
    // session's store; a staff member's order counts are of their own orders.
    service("Dealer.Index.CenterV2") { call ->
        val dealer = dealerOf(call)
        val staffId = call.session!!.staffId
        val orders = ofStore("orders", call).filter { staffId == null || it.str("staff_id") == staffId }
        val orderSns = orders.map { it.str("order_sn") }.toSet()
        fun count(status: String) = orders.count { it.str("order_status") == status }.toString()
        val today = now().take(10)
        val month = now().take(7)
        val earnings = ofStore("earnings", call)
        fun earned(since: String) = sum(earnings.filter { it.str("created_at").startsWith(since) }, "separate_money")
        // What can be withdrawn: settled earnings less the withdrawals that did not fail (status 4).
        val cash = sum(earnings.filter { it.str("settled_at").isNotEmpty() }, "separate_money") -
            sum(ofStore("withdrawals", call).filter { it.str("status") != "4" }, "amount")
        val paidThisMonth = orders.filter { it.str("created_at").startsWith(month) && it.str("order_status") in setOf("2", "4", "5") }
        val clients = ofStore("clients", call)
        Reply(mapOf("base_info" to mapOf(
            "dealers_logo" to forReply(dealer).str("dealers_logo"), "dealers_name" to dealer.str("dealers_name"),
            "wait_pay_num" to count("0"), "wait_shipping_num" to count("2"), "wait_receive_num" to count("4"),
            "return_num" to table("refunds").count { it.str("order_sn") in orderSns && it.str("re_statu_yo") in setOf("10", "20", "30") }.toString(),
            "cash_money" to cash.toPlainString(), "today_earnings" to earned(today).toPlainString(),
            "month_earnings" to earned(month).toPlainString(), "total_earnings" to earned("").toPlainString(),
            "totay_buy_num" to orders.count { it.str("created_at").startsWith(today) && it.str("order_status") != "1" }.toString(),
            "month_sales_num" to paidThisMonth.sumOf { order -> order.getAsJsonArray("goods_list").sumOf { it.asJsonObject.str("goods_number").toInt() } }.toString(),
            "today_regs" to clients.count { it.str("reg_time").startsWith(today) }.toString(), "total_regs" to clients.size.toString())))
    }

    // The boss edits the store's logo (an uploaded path), name and phone; not a staff member, nor a store whose
    // data is fixed (is_zhenlang "1").
    for ((service, field) in listOf("UpdateDealerLogo" to "dealers_logo", "UpdateDealerName" to "dealers_name", "UpdateDealerPhone" to "dealers_phone")) {
        service("Dealer.DealerInfo.$service") { call ->
            val dealer = dealerOf(call)
            if (call.session!!.staffId != null) throw ServiceError(403, "只有店主可以修改店铺信息")
            if (dealer.str("is_zhenlang") == "1") throw ServiceError(400, "该店铺信息不可修改")
            val value = call.text(field).trim()
            if (value.isEmpty()) throw ServiceError(400, "请填写$field")
            if (field == "dealers_logo" && !uploads.containsKey(value)) throw ServiceError(400, "请先上传图片")
            dealer.addProperty(field, value)
            Reply(msg = "修改成功")
        }
    }

    service("Dealer.Dealer.SaveSuggest") { call ->
        val content = call.text("content").trim()
        if (content.isEmpty()) throw ServiceError(400, "请输入反馈信息")
        insert("suggestions", JsonObject().apply {
            addProperty("dealers_id", call.session!!.dealersId)
            addProperty("staff_id", call.session.staffId.orEmpty())
            addProperty("content", content)
            addProperty("created_at", now())
        })
        Reply(msg = "感谢您的反馈")
    }

    // Documents of the documents table by their code; about us has its own service.
    service("Common.Protocol.GetProtocol", needsLogin = false) { call -> document(call.text("code")) }
    service("Common.Article.ArticleInfo", needsLogin = false) { call -> document(call.text("code")) }
    service("Common.Common.AboutUs", needsLogin = false) { document("about_us") }
}

private fun StoreServer.document(code: String): Reply {
    val document = table("documents").firstOrNull { it.str("code") == code } ?: throw ServiceError(404, "文档不存在")
    return Reply(mapOf("info" to mapOf("article_id" to document.get("article_id"), "content" to document.str("content"))))
}
