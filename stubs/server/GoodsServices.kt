// Part of the store server stand-in: the goods services (home page, categories, goods lists and detail, variants,
// stock, reviews, distribution of controlled goods, messages, config). Tables of seed-goods.json: goods (one row a
// sellable item; variants share spu_id), categories, brands, ads, comments, messages, control_applies, config.
package com.selsaza.bluebox.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.RoundingMode

internal fun StoreServer.goodsServices() {
    service("Dealer.Index.IndexV2") { call ->
        val dealer = forReply(dealerOf(call))
        val info = listOf("account_type", "account_type_str", "dealers_id", "dealers_logo", "dealers_name").associateWith { dealer.str(it) }
        val ads = AD_CODES.associateWith { code -> table("ads").filter { it.str("code") == code }.map(::adForReply) }
        Reply(mapOf("dealer_info" to info, "ad_list" to ads, "category_list" to categories("0"), "brand_list" to table("brands").map(::forReply)))
    }

    service("Dealer.Category.GetList") { call ->
        val list = categories(call.text("parent_id"))
        Reply(if (call.text("is_page") == "0") mapOf("list" to list) else page(call, list))
    }

    // Goods on sale, filtered by category (with its sub-categories), brand, keywords and attribute values, then sorted.
    service("Dealer.Goods.GoodsList") { call ->
        var rows = table("goods").filter { it.str("status") == "1" }
        call.text("cat_id").takeIf { it.isNotEmpty() }?.let { cat -> rows = rows.filter { it.str("cat_id") in categoryTree(cat) } }
        call.text("brand_id").takeIf { it.isNotEmpty() }?.let { brand -> rows = rows.filter { it.str("brand_id") == brand } }
        call.text("keywords").trim().takeIf { it.isNotEmpty() }?.let { key ->
            rows = rows.filter { row -> listOf("goods_name", "brand_name", "goods_sn").any { row.str(it).contains(key, ignoreCase = true) } }
        }
        call.text("filter_attr").takeIf { it.isNotEmpty() }?.let { filter ->
            val wanted = JsonParser().parse(filter).asJsonArray.map { it.asJsonObject }
                .groupBy({ it.str("attr_id") }, { it.str("attr_values") })
            rows = rows.filter { row -> wanted.all { (id, values) -> row.getAsJsonObject("attrs")?.str(id) in values } }
        }
        val goods = rows.map { goodsForReply(call, it) }
        val key: ((JsonObject) -> BigDecimal)? = when (call.text("order_by")) {
            "" -> null
            "earnings" -> { g -> BigDecimal(g.str("earnings")) }
            "u_price" -> { g -> BigDecimal(g.str("min_per_money")) }
            "sale_num" -> { g -> BigDecimal(g.str("sale_num")) }
            else -> throw ServiceError(400, "未知的排序方式")
        }
        val sorted = key?.let { if (call.text("order_sort") == "asc") goods.sortedBy(it) else goods.sortedByDescending(it) } ?: goods
        Reply(page(call, sorted))
    }

    // The drawer's choices: the categories that hold goods (no children), each with its attributes, and the brands.
    service("Dealer.Goods.SearchFilterAttr") {
        val leaves = table("categories").filter { it.str("has_child") == "0" }.map { forReply(it).apply { addProperty("attr_error", "") } }
        Reply(mapOf("category_list" to leaves, "brand_list" to table("brands").map(::forReply)))
    }

    service("Dealer.Goods.GoodsInfo") { call ->
        val row = goodsRow(call.text("goods_id"))
        val albums = row.getAsJsonArray("albums").mapIndexed { i, path ->
            mapOf("id" to i + 1, "img_url" to path.asString, "img_url_str" to baseUrl + path.asString)
        }
        Reply(mapOf("info" to goodsForReply(call, row), "goods_albums" to albums))
    }

    // The variants of the item's product (same spu_id) with their prices and stock, for the spec dialog.
    service("Dealer.Goods.GetGoodsRelevant") { call ->
        val spu = goodsRow(call.text("goods_id")).str("spu_id")
        val list = table("goods").filter { it.str("spu_id") == spu && it.str("status") == "1" }.map { row ->
            goodsForReply(call, row).apply {
                addProperty("product_number", row.get("stock").asInt)
                addProperty("goods_attr_id", row.str("gs_id"))
                addProperty("attr_num", 1)
            }
        }
        Reply(mapOf("list" to list))
    }

    // Stock by goods_sn (several may be sent, comma-separated); an unknown goods_sn is left out.
    service("Common.Goods.GoodsStock") { call ->
        val sns = call.text("goods_sn").split(",").map { it.trim() }
        val stock = table("goods").filter { it.str("goods_sn") in sns }.associate { it.str("goods_sn") to it.str("stock") }
        Reply(mapOf("goodsStockList" to stock))
    }

    service("Dealer.Goods.CommentList") { call ->
        val goodsId = goodsRow(call.text("goods_id")).str("goods_id")
        val rows = comments(goodsId).sortedByDescending { it.str("created_at") }
            .map { forReply(it).apply { addProperty("created_at_str", it.str("created_at").take(10)) } }
        Reply(page(call, rows))
    }

    // Scores are the averages of the reviews (one decimal); the difference is to the average of the category's goods.
    service("Dealer.Goods.CommentPoints") { call ->
        val row = goodsRow(call.text("goods_id"))
        val rows = comments(row.str("goods_id"))
        val category = table("goods").filter { it.str("cat_id") == row.str("cat_id") }.flatMap { comments(it.str("goods_id")) }
        val total = overall(rows)
        val info = mapOf(
            "eva_total_points" to points(total), "eva_total_diff" to points(total - overall(category)),
            "eva_desc_points" to points(average(rows, "desc_points")), "eva_shipping_points" to points(average(rows, "shipping_points")),
            "eva_service_points" to points(average(rows, "service_points")),
            "all_count" to rows.size, "best_count" to rows.count { score(it) >= 4.0 },
            "medium_count" to rows.count { score(it) in 3.0..3.99 }, "negative_count" to rows.count { score(it) < 3.0 },
            "have_img_count" to rows.count { it.getAsJsonArray("imgs").size() > 0 })
        Reply(mapOf("info" to info))
    }

    // A controlled item is sold only by stores whose application was approved; one open application at a time.
    service("Dealer.Goods.ControlGoodsApply") { call ->
        val row = table("goods").firstOrNull { it.str("gs_id") == call.text("gs_id") } ?: throw ServiceError(400, "商品不存在")
        if (row.str("is_control_goods") != "1") throw ServiceError(400, "该商品无需申请分销")
        when (lastApply(call, row)?.str("status")) {
            "0" -> throw ServiceError(400, "申请审核中，请耐心等待")
            "1" -> throw ServiceError(400, "已获得分销资格")
        }
        val id = nextId("control_applies", "apply_id", start = 2000)
        insert("control_applies", JsonObject().apply {
            addProperty("apply_id", id.toString())
            addProperty("dealers_id", call.session!!.dealersId)
            addProperty("gs_id", row.str("gs_id"))
            addProperty("status", "0")
            addProperty("remark", "")
            addProperty("check", "0")
            addProperty("created_at", now())
        })
        Reply(msg = "申请已提交，请等待审核")
    }

    // The store has read the reason its application was refused: the remark is not shown again.
    service("Dealer.Goods.ControlMsgConfirm") { call ->
        val apply = table("control_applies").firstOrNull { it.str("apply_id") == call.text("apply_id") && it.str("dealers_id") == call.session!!.dealersId }
            ?: throw ServiceError(400, "申请不存在")
        apply.addProperty("check", "1")
        Reply(msg = "已确认")
    }

    // Messages of the user who logged in: the boss's (staff_id "") or the staff member's, newest first.
    service("Dealer.MsgUsers.MsgList") { call ->
        val rows = messages(call).sortedByDescending { it.str("created_at") }
            .map { forReply(it).apply { addProperty("created_at_str", it.str("created_at").take(16)) } }
        Reply(page(call, rows))
    }

    service("Dealer.MsgUsers.MsgCheck") { call ->
        val message = messages(call).firstOrNull { it.str("record_id") == call.text("record_id") } ?: throw ServiceError(400, "消息不存在")
        message.addProperty("is_check", "1")
        Reply(msg = "已读")
    }

    service("Dealer.MsgUsers.MsgStatistics") { call ->
        Reply(mapOf("info" to mapOf("un_check" to messages(call).count { it.str("is_check") != "1" })))
    }

    service("Common.Common.Cfglist", needsLogin = false) {
        Reply(mapOf("info" to table("config").first()))
    }
}

private val AD_CODES = listOf("top_b", "mid_b_three", "activity_top_b", "mid_b_l", "mid_b_r")

private fun StoreServer.goodsRow(id: String): JsonObject = table("goods").firstOrNull { it.str("goods_id") == id } ?: throw ServiceError(400, "商品不存在")

/** An ad with its picture as a URL; a link of type "3" (a web page) that is a path on this server becomes its URL. */
private fun StoreServer.adForReply(ad: JsonObject): JsonObject = forReply(ad).apply {
    if (str("type") == "3" && !str("ad_link").startsWith("http")) addProperty("ad_link", baseUrl + str("ad_link"))
}

/** The sub-categories of [parentId] ("0": the top ones) in their order, without the filter attributes. */
private fun StoreServer.categories(parentId: String): List<JsonObject> =
    table("categories").filter { it.str("parent_id") == parentId }.sortedBy { it.get("sort").asInt }
        .map { forReply(it).apply { remove("attr_list") } }

/** [catId] and the ids of all categories below it. */
private fun StoreServer.categoryTree(catId: String): Set<String> =
    setOf(catId) + table("categories").filter { it.str("parent_id") == catId }.flatMap { categoryTree(it.str("cat_id")) }

/** The store's latest distribution application for [row], if any. */
private fun StoreServer.lastApply(call: ServiceCall, row: JsonObject): JsonObject? =
    table("control_applies").lastOrNull { it.str("gs_id") == row.str("gs_id") && it.str("dealers_id") == call.session!!.dealersId }

private fun StoreServer.comments(goodsId: String) = table("comments").filter { it.str("goods_id") == goodsId }

private fun StoreServer.messages(call: ServiceCall) =
    table("messages").filter { it.str("dealers_id") == call.session!!.dealersId && it.str("staff_id") == (call.session.staffId ?: "") }

/**
 * A goods row as lists and the detail show it, with the prices worked out for the least quantity one may buy (min_num):
 * platform price (dealer_price) and suggested retail price (guide_price), each with its tax (tax_rate, for cross-border
 * goods), the price a unit, the number of reviews, and the store's distribution state for a controlled item
 * (control_status "-1" not applied, "0" in review, "1" approved, "2" refused, with its remark).
 */
private fun StoreServer.goodsForReply(call: ServiceCall, row: JsonObject): JsonObject = forReply(row).apply {
    val num = BigDecimal(row.get("min_num").asInt)
    fun money(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP)
    val onlyMin = money(BigDecimal(row.str("dealer_price")) * num)
    val onlyMax = money(BigDecimal(row.str("guide_price")) * num)
    val taxMin = tax(row, onlyMin)
    val taxMax = tax(row, onlyMax)
    val amounts = mapOf(
        "totalMoneyOnlyMin" to onlyMin, "totalMoneyOnlyMax" to onlyMax, "totalTaxFeeMin" to taxMin, "totalTaxFeeMax" to taxMax,
        "totalMoneyMin" to onlyMin + taxMin, "totalMoneyMax" to onlyMax + taxMax, "totalMoneyStr" to onlyMin + taxMin,
        "totalTaxFeeStr" to taxMin, "min_per_money" to money((onlyMin + taxMin).divide(num, 2, RoundingMode.HALF_UP)),
        "goods_price" to money(BigDecimal(row.str("dealer_price"))), "goods_tax" to tax(row, BigDecimal(row.str("dealer_price"))))
    amounts.forEach { (key, value) -> addProperty(key, value.toPlainString()) }
    addProperty("comment_count", comments(row.str("goods_id")).size.toString())
    if (row.str("is_control_goods") == "1") {
        val apply = lastApply(call, row)
        addProperty("control_status", apply?.str("status") ?: "-1")
        addProperty("control_remark", apply?.str("remark").orEmpty())
        addProperty("control_check", apply?.str("check").orEmpty())
        addProperty("control_apply_id", apply?.str("apply_id").orEmpty())
    }
}

/** The tax on [amount] of goods [row] by its tax_rate (cross-border goods), to the cent. */
internal fun tax(row: JsonObject, amount: BigDecimal): BigDecimal = (amount * BigDecimal(row.str("tax_rate").ifEmpty { "0" })).setScale(2, RoundingMode.HALF_UP)

private fun score(comment: JsonObject) = listOf("desc_points", "shipping_points", "service_points").map { comment.get(it).asDouble }.average()

private fun average(rows: List<JsonObject>, key: String) = if (rows.isEmpty()) 0.0 else rows.map { it.get(key).asDouble }.average()

private fun overall(rows: List<JsonObject>) = if (rows.isEmpty()) 0.0 else rows.map(::score).average()

private fun points(value: Double) = BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString()
