// Part of the store server stand-in: the employee services (staff, their per-goods mark-ups, their sales), the
// clients and the data analysis figures, all drawn from the staff, clients, markups, goods and orders tables.
package com.selsaza.bluebox.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar

/** Order statuses that count as a sale: paid and to ship (2), shipped (4), done (5); not unpaid (0) or cancelled (1). */
private val SOLD = setOf("2", "4", "5")

private val STAFF_TEL = Regex("1[3-9]\\d{9}")

internal fun StoreServer.employeeServices() {
    service("Dealer.DealerStaff.GetList") { call ->
        Reply(page(call, staffOf(bossOf(call)).sortedByDescending { it.str("created_at") }.map(::staffReply)))
    }

    service("Dealer.DealerStaff.StaffSaveV3") { call ->
        val dealersId = bossOf(call)
        if (call.text("type") != "1") throw ServiceError(400, "未知的操作类型")
        val name = call.text("staff_name").trim()
        val tel = call.text("staff_tel").trim()
        if (name.isEmpty()) throw ServiceError(400, "员工名称不能为空")
        if (!STAFF_TEL.matches(tel)) throw ServiceError(400, "员工账号须为手机号")
        if (staffOf(dealersId).any { it.str("staff_tel") == tel }) throw ServiceError(400, "该账号已存在")
        if (call.text("password").length < 6) throw ServiceError(400, "密码至少6位")
        val addPrice = markUp(call)
        val id = nextId("staff", "staff_id", start = 20000).toString()
        insert("staff", jsonOf("staff_id" to id, "dealers_id" to dealersId, "staff_name" to name, "staff_tel" to tel,
            "password" to call.text("password"), "default_pass" to call.text("password"), "staff_statu" to "1",
            "add_price" to addPrice, "staff_last_ip" to "", "staff_last_login_str" to "", "created_at" to now()))
        Reply(mapOf("content" to id), "员工创建成功")
    }

    service("Dealer.DealerStaff.GetInfo") { call ->
        val staff = findStaff(call)
        val ranking = salesRanking(staff.str("dealers_id")) { true }
        val top = ranking.indexOfFirst { it.str("staff_id") == staff.str("staff_id") }
        val info = staffReply(staff)
        for (key in listOf("order_count", "total_earning")) info.add(key, ranking[top].get(key))
        info.addProperty("top", (top + 1).toString())
        info.addProperty("user_count", table("clients").count { it.str("staff_id") == staff.str("staff_id") }.toString())
        Reply(mapOf("info" to info))
    }

    // A disabled staff member's open sessions end with it; StaffLogin refuses them until enabled again.
    service("Dealer.DealerStaff.ToggleStaffStatu") { call ->
        val staff = findStaff(call)
        val statu = call.text("staff_statu")
        if (statu != "0" && statu != "1") throw ServiceError(400, "未知的状态: $statu")
        staff.addProperty("staff_statu", statu)
        if (statu == "0") sessions.values.removeIf { it.staffId == staff.str("staff_id") }
        Reply(msg = if (statu == "1") "已启用" else "已停用")
    }

    // type 1: the staff member's mark-up for every goods without one of its own; type 2: the mark-up for one goods (gs_id).
    service("Dealer.DealerStaff.ChangePriceV2") { call ->
        val staff = findStaff(call)
        val addPrice = markUp(call)
        when (call.text("type")) {
            "1" -> {
                staff.addProperty("add_price", addPrice)
                Reply(JsonObject(), "修改成功")
            }
            "2" -> {
                val goods = table("goods").firstOrNull { it.str("gs_id") == call.text("gs_id") } ?: throw ServiceError(400, "商品不存在")
                val row = table("markups").firstOrNull { it.str("staff_id") == staff.str("staff_id") && it.str("gs_id") == goods.str("gs_id") }
                    ?: insert("markups", jsonOf("staff_id" to staff.str("staff_id"), "gs_id" to goods.str("gs_id")))
                row.addProperty("add_price", addPrice)
                Reply(mapOf("goods_info" to staffGoods(staff, goods)), "修改成功")
            }
            else -> throw ServiceError(400, "未知的操作类型")
        }
    }

    service("Dealer.Goods.GetStaffGoodsWithMinNum") { call ->
        val staff = findStaff(call)
        val name = call.text("goods_name").trim()
        Reply(page(call, table("goods").filter { it.str("goods_name").contains(name) }.map { staffGoods(staff, it) }))
    }

    // year and month (1-12) narrow the period; without a year it is all time.
    service("Dealer.DealerStaff.GetSalesList") { call ->
        val dealersId = bossOf(call)
        val year = call.text("year")
        val month = call.text("month")
        if (year.isNotEmpty() && !year.matches(Regex("\\d{4}")) || month.isNotEmpty() && (year.isEmpty() || month.toIntOrNull() !in 1..12)) {
            throw ServiceError(400, "请选择正确的年月")
        }
        val prefix = if (month.isEmpty()) year else "%s-%02d".format(year, month.toInt())
        Reply(page(call, salesRanking(dealersId) { it.str("created_at").startsWith(prefix) }))
    }

    // A staff member sees the clients that are theirs, the boss all of the store's.
    service("Dealer.DealerInfo.GetLi") { call ->
        val key = call.text("keywords").trim()
        val orders = sold(call)
        Reply(page(call, clientsOf(call).filter { it.str("nickname").contains(key) || it.str("tel").contains(key) }
            .sortedByDescending { it.str("reg_time") }
            .map { client ->
                forReply(jsonOf("user_id" to client.str("client_id"), "nickname" to client.str("nickname"), "avatar" to client.str("avatar"),
                    "order_num" to orders.count { it.str("client_id") == client.str("client_id") }.toString(),
                    "reg_time_str" to client.str("reg_time").take(10)))
            }))
    }

    service("Dealer.DetailsGoods.DataAnalysis") { call ->
        Reply(mapOf("info" to mapOf("buy_record_num" to buyRecords(call).size.toString(),
            "buy_rank_first" to buyRank(call).firstOrNull(), "buy_power_first" to buyPower(call).firstOrNull())))
    }
    service("Dealer.DetailsGoods.GetBuyRecord") { call -> Reply(page(call, buyRecords(call))) }
    service("Dealer.DetailsGoods.GetBuyRank") { call -> Reply(page(call, buyRank(call))) }
    service("Dealer.DetailsGoods.GetBuyPower") { call -> Reply(page(call, buyPower(call))) }

    // type 1: sales by year, all time; 2: sales by month of `year`; 3: earnings by month of `year` (the boss only).
    service("Dealer.DetailsGoods.DataAnalysisTrend") { call ->
        val type = call.text("type")
        val year = call.text("year")
        if (type !in setOf("1", "2", "3")) throw ServiceError(400, "未知的统计类型")
        if (type != "1" && !year.matches(Regex("\\d{4}"))) throw ServiceError(400, "请选择年份")
        if (type == "3" && call.session!!.staffId != null) throw ServiceError(400, "仅店主可查看收益")
        val orders = sold(call)
        val periods = if (type == "1") {
            val first = orders.minOfOrNull { it.str("created_at").take(4).toInt() } ?: thisYear()
            (first..maxOf(first, thisYear())).map { "$it" to "$it" }
        } else {
            (1..12).map { "%s-%02d".format(year, it) to "${it}月" }
        }
        val figure: (List<JsonObject>) -> BigDecimal = if (type == "3") { orders -> earnings(orders) } else ::amount
        val points = periods.map { (prefix, label) ->
            mapOf("created_date" to label, "total_num" to figure(orders.filter { it.str("created_at").startsWith(prefix) }).toDouble())
        }
        Reply(mapOf("info" to mapOf("total_num" to money(points.sumOf { BigDecimal(it["total_num"].toString()) }), "trend_total_data" to points)))
    }

    // type 1: today, 2: this month; time_type 1: orders, 2: sales, 3: clients who bought, 4: earnings.
    service("Dealer.Index.MoreDataAnalysis") { call ->
        val type = call.text("type")
        val period = mapOf("1" to "yyyy-MM-dd", "2" to "yyyy-MM")[type] ?: throw ServiceError(400, "未知的统计时段")
        val prefix = SimpleDateFormat(period).format(System.currentTimeMillis())
        val orders = sold(call).filter { it.str("created_at").startsWith(prefix) }
        val value = when (call.text("time_type")) {
            "1" -> orders.size.toString()
            "2" -> money(amount(orders))
            "3" -> orders.map { it.str("client_id") }.filter { it.isNotEmpty() }.distinct().size.toString()
            "4" -> money(earnings(orders))
            else -> throw ServiceError(400, "未知的统计项")
        }
        Reply(mapOf("info" to mapOf(if (type == "1") "today_num" to value else "month_num" to value)))
    }
}

/** The store of the session when the boss holds it; staff may not manage staff. */
private fun bossOf(call: ServiceCall): String {
    if (call.session!!.staffId != null) throw ServiceError(400, "仅店主可管理员工")
    return call.session.dealersId
}

private fun StoreServer.staffOf(dealersId: String): List<JsonObject> = table("staff").filter { it.str("dealers_id") == dealersId }

/** The staff member of the boss's store named by the `staff_id` part. */
private fun StoreServer.findStaff(call: ServiceCall): JsonObject =
    staffOf(bossOf(call)).firstOrNull { it.str("staff_id") == call.text("staff_id") } ?: throw ServiceError(400, "员工不存在")

private fun StoreServer.staffReply(staff: JsonObject): JsonObject = forReply(staff).apply {
    addProperty("last_ip", staff.str("staff_last_ip"))
    addProperty("last_login_str", staff.str("staff_last_login_str"))
    addProperty("created_at_str", staff.str("created_at").take(10))
}

/** The `add_price` part: a number of at least 0, as money text. */
private fun markUp(call: ServiceCall): String {
    val value = call.text("add_price").trim().toBigDecimalOrNull() ?: throw ServiceError(400, "输入正确的数字")
    if (value < BigDecimal.ZERO) throw ServiceError(400, "请输入正数")
    return money(value)
}

/**
 * A goods row as the staff member sells it, priced for its minimum quantity: the lowest price is the dealer price plus
 * the staff member's mark-up (the goods' own, else the staff member's), at most the guide (retail) price, the highest;
 * each with its tax, as the goods part works it out.
 */
private fun StoreServer.staffGoods(staff: JsonObject, goods: JsonObject): JsonObject {
    val addPrice = table("markups").firstOrNull { it.str("staff_id") == staff.str("staff_id") && it.str("gs_id") == goods.str("gs_id") }
        ?.str("add_price") ?: staff.str("add_price").ifEmpty { "0.00" }
    val num = BigDecimal(goods.str("min_num").toIntOrNull()?.coerceAtLeast(1) ?: 1)
    val guide = BigDecimal(goods.str("guide_price"))
    val min = (BigDecimal(goods.str("dealer_price")) + BigDecimal(addPrice)).min(guide) * num
    val max = guide * num
    val (taxMin, taxMax) = tax(goods, min) to tax(goods, max)
    return forReply(jsonOf("goods_id" to goods.str("goods_id"), "gs_id" to goods.str("gs_id"), "goods_sn" to goods.str("goods_sn"),
        "goods_name" to goods.str("goods_name"), "goods_img" to goods.str("goods_img"), "add_price" to addPrice,
        "totalMoneyMin" to money(min + taxMin), "totalMoneyMax" to money(max + taxMax), "totalMoneyOnlyMin" to money(min),
        "totalMoneyOnlyMax" to money(max), "totalTaxFeeMin" to money(taxMin), "totalTaxFeeMax" to money(taxMax)))
}

/** Each staff member of the store with their sales among the sold orders [inPeriod] keeps, the best seller first. */
private fun StoreServer.salesRanking(dealersId: String, inPeriod: (JsonObject) -> Boolean): List<JsonObject> {
    val orders = table("orders").filter { it.str("dealers_id") == dealersId && it.str("order_status") in SOLD && inPeriod(it) }
    return staffOf(dealersId).map { staff ->
        val own = orders.filter { it.str("staff_id") == staff.str("staff_id") }
        jsonOf("staff_id" to staff.str("staff_id"), "staff_name" to staff.str("staff_name"), "order_count" to own.size.toString(),
            "total_sales_num" to own.sumOf { order -> lines(order).sumOf { it.str("goods_number").toInt() } }.toString(),
            "total_sales_amount" to money(amount(own)), "total_earning" to money(earnings(own)))
    }.sortedByDescending { BigDecimal(it.str("total_sales_amount")) }
}

/** The sold orders the session sees: the store's, or a staff member's own. */
private fun StoreServer.sold(call: ServiceCall): List<JsonObject> = table("orders").filter {
    it.str("dealers_id") == call.session!!.dealersId && it.str("order_status") in SOLD &&
        (call.session.staffId == null || it.str("staff_id") == call.session.staffId)
}

private fun StoreServer.clientsOf(call: ServiceCall): List<JsonObject> = table("clients").filter {
    it.str("dealers_id") == call.session!!.dealersId && (call.session.staffId == null || it.str("staff_id") == call.session.staffId)
}

/** One row a goods line of the clients' sold orders, the newest first. */
private fun StoreServer.buyRecords(call: ServiceCall): List<JsonObject> {
    val clients = clientsOf(call).associateBy { it.str("client_id") }
    return sold(call).filter { it.str("client_id") in clients }.sortedByDescending { it.str("created_at") }.flatMap { order ->
        lines(order).map { line ->
            forReply(jsonOf("goods_id" to line.str("goods_id"), "goods_img" to line.str("goods_img"), "goods_name" to line.str("goods_name"),
                "goods_price" to line.str("goods_price"), "nickname" to clients.getValue(order.str("client_id")).str("nickname"),
                "created_at" to seconds(order.str("created_at")), "created_at_str" to order.str("created_at").take(16)))
        }
    }
}

/** The goods the clients bought, the most pieces first; market_price is the guide (retail) price. */
private fun StoreServer.buyRank(call: ServiceCall): List<JsonObject> {
    val clients = clientsOf(call).map { it.str("client_id") }.toSet()
    return sold(call).filter { it.str("client_id") in clients }.flatMap(::lines).groupBy { it.str("gs_id") }
        .map { (gsId, bought) ->
            val goods = table("goods").firstOrNull { it.str("gs_id") == gsId }
            forReply(jsonOf("goods_id" to bought[0].str("goods_id"), "goods_name" to bought[0].str("goods_name"), "goods_img" to bought[0].str("goods_img"),
                "market_price" to (goods?.str("guide_price") ?: bought[0].str("goods_price")),
                "goods_number_sum" to bought.sumOf { it.str("goods_number").toInt() }.toString()))
        }.sortedByDescending { it.str("goods_number_sum").toInt() }
}

/** The clients who bought, the most money spent first, with their last order's time. */
private fun StoreServer.buyPower(call: ServiceCall): List<JsonObject> {
    val orders = sold(call)
    return clientsOf(call).mapNotNull { client ->
        val own = orders.filter { it.str("client_id") == client.str("client_id") }
        val last = own.maxOfOrNull { it.str("created_at") } ?: return@mapNotNull null
        forReply(jsonOf("user_id" to client.str("client_id"), "nickname" to client.str("nickname"), "tel" to client.str("tel"),
            "avatar" to client.str("avatar"), "buy_power_sum" to money(amount(own)), "order_time" to seconds(last), "order_time_str" to last.take(16)))
    }.sortedByDescending { BigDecimal(it.str("buy_power_sum")) }
}

private fun lines(order: JsonObject): List<JsonObject> = order.getAsJsonArray("goods_list")?.map { it.asJsonObject }.orEmpty()

/** What the orders sold for: price times pieces of each goods line. */
private fun amount(orders: List<JsonObject>): BigDecimal =
    orders.flatMap(::lines).sumOf { BigDecimal(it.str("goods_price")) * BigDecimal(it.str("goods_number")) }

/** What the store earned on the orders: the goods' earnings per piece times pieces. */
private fun StoreServer.earnings(orders: List<JsonObject>): BigDecimal = orders.flatMap(::lines).sumOf { line ->
    val perPiece = table("goods").firstOrNull { it.str("gs_id") == line.str("gs_id") }?.str("earnings")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    perPiece * BigDecimal(line.str("goods_number"))
}


private fun seconds(time: String): Long = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).time / 1000

private fun thisYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

