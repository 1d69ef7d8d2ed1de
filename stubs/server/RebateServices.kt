// Part of the store server stand-in: rebate activities (joins, progress from the store's paid orders, checkouts)
// and marketing materials (by brand, goods or search; likes and the click, download and share counters).
package com.selsaza.bluebox.server

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** Order states counted as sold for a rebate: paid and waiting to ship, shipped, done (not unpaid "0" or cancelled "1"). */
private val PAID = setOf("2", "4", "5")

internal fun StoreServer.rebateServices() {
    // Tabs of 我的活动 (is_join 0 open to join, 1 joined and running, 2 joined and over), of 返利中心 (fanli_status)
    // and of the home page (neither: every running activity).
    service("Dealer.ActFanli.ActFanliList") { call ->
        val rows = table("fanli_acts").filter { act ->
            (call.text("status").isEmpty() || act.str("status") == call.text("status")) &&
                (call.text("act_status").isEmpty() || act.str("act_status") == call.text("act_status"))
        }.map { activity(call, it) }.filter { row ->
            val over = row.str("time_remaining").isEmpty()
            when (call.text("is_join")) {
                "0" -> row.str("is_join") == "0" && !over
                "1" -> row.str("is_join") == "1" && !over
                "2" -> row.str("is_join") == "1" && over
                else -> call.text("fanli_status").let { it.isEmpty() && !over || it.isNotEmpty() && row.str("is_join") == "1" && row.str("fanli_status") == it }
            }
        }
        Reply(page(call, rows) + ("new_count" to rows.count { it.str("is_join") == "0" }.toString()))
    }

    service("Dealer.ActFanli.ActFanliInfo") { call -> Reply(mapOf("info" to activity(call, act(call.text("id"))))) }

    service("Dealer.ActFanli.ActFanliJoin") { call ->
        val info = activity(call, act(call.text("id")))
        if (info.str("is_join") == "1") throw ServiceError(400, "您已参加该活动")
        if (info.str("act_status") != "1" || info.str("time_remaining").isEmpty()) throw ServiceError(400, "活动已结束")
        if (info.str("start_time") > now()) throw ServiceError(400, "活动未开始")
        val id = nextId("fanli_joins", "fanli_dealers_id", start = 4000)
        insert("fanli_joins", JsonObject().apply {
            addProperty("fanli_dealers_id", id.toString())
            addProperty("act_id", info.str("act_id"))
            addProperty("dealers_id", call.session!!.dealersId)
            addProperty("created_at", now())
        })
        Reply(msg = "参加成功")
    }

    service("Dealer.ActFanli.ActFanliGoodsList") { call ->
        val goodsIds = act(call.text("act_id")).getAsJsonArray("goods_ids").map { it.asString }
        Reply(page(call, table("goods").filter { it.str("goods_id") in goodsIds }.map { goodsRow(it) }))
    }

    // The store's settled rebates (总明细), newest first, and their sum.
    service("Dealer.ActFanli.CheckoutList") { call ->
        val joins = table("fanli_joins").filter { it.str("dealers_id") == call.session!!.dealersId }
        val rows = table("fanli_checkouts").mapNotNull { checkout ->
            val join = joins.firstOrNull { it.str("fanli_dealers_id") == checkout.str("fanli_dealers_id") } ?: return@mapNotNull null
            val act = act(join.str("act_id"))
            forReply(checkout).apply {
                addProperty("act_id", act.str("act_id"))
                addProperty("log_id", checkout.str("checkout_id"))
                for (key in listOf("title", "rule_type", "rule_type_str", "start_time", "end_time")) add(key, act.get(key))
                add("rule_config", act.get("rule_config"))
                addProperty("start_time_str", act.str("start_time").take(10))
                addProperty("end_time_str", act.str("end_time").take(10))
                addProperty("start_month_str", act.str("start_time").take(7))
                addProperty("change_time_str", checkout.str("created_at").take(10))
                addProperty("fanli_status", 1)
                addProperty("fanli_status_str", "已返利")
            }
        }.sortedByDescending { it.str("created_at") }
        Reply(page(call, rows) + ("fanli_total_money" to money(rows.sumOf { it.str("user_money").toDouble() })))
    }

    // The brands of the goods on sale: one materials tab each.
    service("Dealer.Recommend.Index") {
        val brands = table("goods").filter { it.str("status") == "1" }.distinctBy { it.str("brand_id") }.map { goods ->
            forReply(JsonObject().apply {
                for (key in listOf("brand_id", "brand_name", "brand_logo")) addProperty(key, goods.str(key))
                addProperty("is_recomm", "1")
            })
        }
        Reply(mapOf("brand_list" to brands, "list" to brands, "page" to 1, "pagecount" to 1, "recordcount" to brands.size))
    }

    // Materials of a brand (brand_id), of a goods item (goods_id) or whose goods name, title or keywords hold goods_name.
    service("Dealer.GoodsMaterial.GoodsMaterialList") { call ->
        val words = call.text("goods_name").trim()
        val rows = table("materials").filter { it.str("statu") == "1" }.map { material(call, it) }.filter { row ->
            (call.text("brand_id").isEmpty() || row.str("brand_id") == call.text("brand_id")) &&
                (call.text("goods_id").isEmpty() || row.str("goods_id") == call.text("goods_id")) &&
                (words.isEmpty() || listOf(row.str("goods_name"), row.str("title"), row.get("keywords").toString()).any { it.contains(words) })
        }.sortedByDescending { it.str("created_at") }
        Reply(page(call, rows))
    }

    service("Dealer.GoodsMaterial.GoodsMaterialInfo") { call -> Reply(mapOf("info" to material(call, materialRow(call.text("id"))))) }

    for ((name, counter) in listOf("AddClickNum" to "click_num", "AddDownNum" to "down_num", "AddShareNum" to "share_num")) {
        service("Dealer.GoodsMaterial.$name") { call ->
            val row = materialRow(call.text("id"))
            row.addProperty(counter, row.get(counter).asInt + 1)
            Reply(mapOf(counter to row.get(counter).asInt))
        }
    }

    // is_point "1" likes the material for the one who is logged in (the boss or a staff member), "0" takes it back.
    service("Dealer.GoodsMaterial.TogglePoint") { call ->
        val id = materialRow(call.text("id")).str("id")
        val mine = table("material_points").firstOrNull { it.str("id") == id && it.str("user") == user(call) }
        when (call.text("is_point")) {
            "1" -> if (mine == null) insert("material_points", JsonObject().apply { addProperty("id", id); addProperty("user", user(call)) })
            "0" -> mine?.let { db.getAsJsonArray("material_points").remove(it) }
            else -> throw ServiceError(400, "参数错误")
        }
        Reply(msg = if (call.text("is_point") == "1") "点赞成功" else "已取消点赞")
    }
}

private fun StoreServer.act(id: String): JsonObject =
    table("fanli_acts").firstOrNull { it.str("act_id") == id && id.isNotEmpty() } ?: throw ServiceError(400, "活动不存在")

private fun StoreServer.materialRow(id: String): JsonObject =
    table("materials").firstOrNull { it.str("id") == id && it.str("statu") == "1" } ?: throw ServiceError(400, "素材不存在")


/** Who a like belongs to: the store, and the staff member when one is logged in. */
private fun user(call: ServiceCall) = call.session!!.dealersId + "/" + call.session.staffId.orEmpty()

/**
 * An activity as the store of [call] sees it: joined or not, the pieces of its goods the store bought in paid orders
 * while it ran, the rebate they reach by the rules (rule_type 1: the level's fanli; 2: fanli a piece from that level
 * on), the rebate paid out by checkouts, and the hours left.
 */
private fun StoreServer.activity(call: ServiceCall, act: JsonObject): JsonObject {
    val join = table("fanli_joins").firstOrNull { it.str("act_id") == act.str("act_id") && it.str("dealers_id") == call.session!!.dealersId }
    val goodsIds = act.getAsJsonArray("goods_ids").map { it.asString }
    val sold = table("orders").filter {
        join != null && it.str("dealers_id") == join.str("dealers_id") && it.str("order_status") in PAID &&
            it.str("created_at") >= act.str("start_time") && it.str("created_at") <= act.str("end_time")
    }.flatMap { it.getAsJsonArray("goods_list").map { goods -> goods.asJsonObject } }
        .filter { it.str("goods_id") in goodsIds }.sumOf { it.str("goods_number").toInt() }
    val rules = act.getAsJsonArray("rule_config").map { it.asJsonObject }
    fun reach(rule: JsonObject?, pieces: Int) = when {
        rule == null -> 0.0
        act.str("rule_type") == "2" -> pieces * rule.str("fanli").toDouble()
        else -> rule.str("fanli").toDouble()
    }
    val reached = reach(rules.lastOrNull { it.str("leav").toInt() <= sold }, sold)
    val paid = table("fanli_checkouts").filter { join != null && it.str("fanli_dealers_id") == join.str("fanli_dealers_id") }
        .sumOf { it.str("user_money").toDouble() }
    val now = now()
    val running = act.str("act_status") == "1" && now <= act.str("end_time")
    val hours = if (running) ((java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(act.str("end_time")).time - System.currentTimeMillis()) / 3_600_000).toString() else ""
    val fanli = when {
        join == null -> ""
        paid > 0 -> "1"
        !running && reached == 0.0 -> "2"
        else -> "0"
    }
    return forReply(act).apply {
        addProperty("id", act.str("act_id"))
        addProperty("is_join", if (join == null) "0" else "1")
        addProperty("act_status_str", if (running) "进行中" else "已结束")
        addProperty("button_str", if (join == null) "立即参与" else "查看详情")
        addProperty("start_at_str", act.str("start_time").take(10))
        addProperty("end_at_str", act.str("end_time").take(10))
        addProperty("start_time_str", act.str("start_time").take(10))
        addProperty("end_time_str", act.str("end_time").take(10))
        addProperty("time_remaining", hours)
        addProperty("sale_num", sold)
        addProperty("sale_num_get", sold.toString())
        addProperty("separate_money", money(reached))
        addProperty("separate_money_get", money(reached))
        addProperty("separate_money_real", money(paid))
        addProperty("separate_money_goal", money(reach(rules.lastOrNull(), rules.lastOrNull()?.str("leav")?.toInt() ?: 0)))
        addProperty("fanli_status", fanli)
        addProperty("fanli_status_str", mapOf("0" to "待返利", "1" to "已返利", "2" to "未达标")[fanli].orEmpty())
    }
}

/** A goods row as goods lists show it (RecommendEntity.Goods): prices at the guide price; no tax on these goods. */
private fun StoreServer.goodsRow(goods: JsonObject): JsonObject = forReply(goods).apply {
    val price = goods.str("guide_price")
    for (key in listOf("totalMoneyMin", "totalMoneyMax", "totalMoneyOnlyMin", "totalMoneyOnlyMax", "totalMoneyStr", "min_per_money")) addProperty(key, price)
    addProperty("totalTaxFeeMax", price)
}

/** A material with its goods' name, picture and retail price with its tax (tax_rate), its like count and whether the caller liked it. */
private fun StoreServer.material(call: ServiceCall, row: JsonObject): JsonObject {
    val goods = table("goods").firstOrNull { it.str("goods_id") == row.str("goods_id") } ?: JsonObject()
    val points = table("material_points").filter { it.str("id") == row.str("id") }
    val shown = forReply(goods)
    return forReply(row).apply {
        for (key in listOf("goods_name", "goods_img", "goods_type", "goods_spec_name", "guide_price", "earnings", "brand_id")) {
            add(key, shown.get(key) ?: JsonPrimitive(""))
        }
        addProperty("dealers_price", goods.str("dealer_price"))
        val price = goods.str("guide_price").ifEmpty { "0" }.toDouble()
        val tax = price * goods.str("tax_rate").ifEmpty { "0" }.toDouble()
        addProperty("totalMoneyStr", money(price + tax))
        addProperty("totalTaxFeeStr", money(tax))
        addProperty("created_at_str", row.str("created_at").take(10))
        addProperty("top_num", points.size)
        addProperty("is_point", if (points.any { it.str("user") == user(call) }) "1" else "0")
    }
}
