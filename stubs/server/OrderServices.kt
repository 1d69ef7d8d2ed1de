// Part of the store server stand-in: cart, checkout, orders, payments, refunds, addresses and logistics companies.
package com.selsaza.bluebox.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal

private val MOBILE = Regex("1[3-9]\\d{9}")

/** order_status → its text; a transfer awaiting checking keeps "0" with its own text. */
private val ORDER_STATUS = mapOf("0" to "待付款", "1" to "已取消", "2" to "待发货", "4" to "待收货", "5" to "已完成")

/** re_statu_yo → its text: the platform checks (10), approves a return (20) or refund (40), or refuses (50). */
private val REFUND_STATUS = mapOf("10" to "待审核", "20" to "待寄回商品", "30" to "商品寄回中", "40" to "退款成功", "50" to "已拒绝")

private val REASONS = listOf("爆罐/泄露", "变形/破损", "错发", "漏发", "其他")

private val IMAGE_TITLES = mapOf("1" to "面单照", "2" to "包装箱照片", "3" to "包装开箱照", "4" to "装箱清单", "5" to "所有商品合照",
    "6" to "产品条码、批次号和效期处照片", "8" to "其他照片", "10" to "退款凭证")

private fun JsonObject.num(key: String): Double = str(key).toDoubleOrNull() ?: 0.0

private fun JsonObject.int(key: String): Int = str(key).toIntOrNull() ?: 0


internal fun StoreServer.orderServices() {
    cartServices()
    checkoutServices()
    listServices()
    payServices()
    refundServices()
    addressServices()
}

// ---- cart ----

private fun StoreServer.cartOf(call: ServiceCall): List<JsonObject> = table("cart").filter {
    it.str("dealers_id") == call.session!!.dealersId && it.str("staff_id") == call.session.staffId.orEmpty()
}

private fun StoreServer.goodsOf(gsId: String): JsonObject =
    table("goods").firstOrNull { it.str("gs_id") == gsId } ?: throw ServiceError(400, "商品不存在")

/** The quantity rules of an item: at least min_num, at most max_num (0: no limit), min_num plus whole steps, in stock. */
internal fun checkQuantity(goods: JsonObject, num: Int) {
    val min = goods.int("min_num")
    val max = goods.int("max_num")
    val step = goods.int("num_step").coerceAtLeast(1)
    if (num <= 0) throw ServiceError(400, "请输入正确购买数量")
    if (num < min) throw ServiceError(400, "最少购买$min")
    if (max != 0 && num > max) throw ServiceError(400, "超过最大购买数量")
    if (num != min && (num - min) % step != 0) throw ServiceError(400, "请输入正确购买数量")
    if (num > goods.int("stock")) throw ServiceError(400, "商品库存不足")
}

private fun attrOf(goods: JsonObject): String = goods.str("goods_spec_name").ifEmpty { "效期至${goods.str("validity_date")}" }

/** The totals of the selected cart lines, as TotalFee. */
private fun StoreServer.cartTotal(lines: List<JsonObject>): JsonObject {
    val selected = lines.filter { it.str("is_select") == "1" }
    val amount = selected.sumOf { goodsOf(it.str("gs_id")).num("dealer_price") * it.int("num") }
    return totalFee(amount, selected.sumOf { it.int("num") }, 0.0)
}

private fun totalFee(goodsAmount: Double, num: Int, tax: Double): JsonObject = jsonOf(
    "goods_amount" to money(goodsAmount), "shipping_fee" to money(0.0), "num" to num, "order_amount" to money(goodsAmount + tax),
    "totalTaxFee" to money(tax), "added_value_tax" to money(0.0), "excise_tax" to money(0.0), "tariff_tax" to money(0.0),
    "discount" to money(0.0), "bonus_money" to money(0.0), "integral" to "0", "integral_money" to money(0.0),
    "promotion_money" to money(0.0), "surplus" to money(0.0), "separate_money" to money(0.0), "order_sale_num" to num,
    "canShip" to 1, "canShipMsg" to "").apply { add("discount_info", JsonArray()) }

private fun StoreServer.ownLine(call: ServiceCall, id: String): JsonObject =
    cartOf(call).firstOrNull { it.str("id") == id } ?: throw ServiceError(400, "购物车中没有该商品")

private fun StoreServer.cartServices() {
    // Three levels as CarsEntity: supplier group, brand, goods line; prices and limits read from the goods table.
    service("Dealer.CartOrder.GetList") { call ->
        val lines = cartOf(call)
        val groups = lines.groupBy { goodsOf(it.str("gs_id")).str("cp_id").ifEmpty { "1" } }.map { (cpId, groupLines) ->
            val brands = groupLines.groupBy { goodsOf(it.str("gs_id")).str("brand_id") }.map { (brandId, brandLines) ->
                val first = goodsOf(brandLines[0].str("gs_id"))
                mapOf("brand_id" to brandId, "brand_name" to first.str("brand_name"), "brand_logo" to first.get("brand_logo"),
                    "goods_list" to brandLines.map { line ->
                        val goods = goodsOf(line.str("gs_id"))
                        forReply(jsonOf("id" to line.str("id"), "goods_id" to goods.str("goods_id"), "gs_id" to goods.str("gs_id"),
                            "brand_id" to brandId, "cp_id" to cpId, "goods_name" to goods.str("goods_name"),
                            "goods_img" to goods.str("goods_img"), "goods_attr" to attrOf(goods), "price" to goods.str("dealer_price"),
                            "goods_number" to goods.int("stock"), "is_select" to line.str("is_select"), "num" to line.int("num"),
                            "min_num" to goods.int("min_num"), "max_num" to goods.int("max_num"), "num_step" to goods.int("num_step")))
                    })
            }
            mapOf("cp_id" to cpId, "cp_name" to goodsOf(groupLines[0].str("gs_id")).str("cp_name").ifEmpty { "平台自营" }, "brand_list" to brands)
        }
        Reply(mapOf("goods_count" to lines.sumOf { it.int("num") }, "list" to groups, "totalFee" to cartTotal(lines)))
    }

    service("Dealer.CartOrder.GetCartNum") { call -> Reply(mapOf("num" to cartOf(call).size)) }

    // A goods already in the cart gets the quantity added to its line; the rules apply to the line's new total.
    service("Dealer.CartOrder.AddCart") { call ->
        val goods = table("goods").firstOrNull { it.str("goods_id") == call.text("goods_id") } ?: throw ServiceError(400, "商品不存在")
        val num = call.text("num").toIntOrNull() ?: throw ServiceError(400, "请输入正确购买数量")
        val line = cartOf(call).firstOrNull { it.str("gs_id") == goods.str("gs_id") }
        checkQuantity(goods, num + (line?.int("num") ?: 0))
        if (line != null) line.addProperty("num", line.int("num") + num)
        else insert("cart", jsonOf("id" to nextId("cart", "id").toString(), "dealers_id" to call.session!!.dealersId,
            "staff_id" to call.session.staffId.orEmpty(), "gs_id" to goods.str("gs_id"), "num" to num, "is_select" to "1", "created_at" to now()))
        Reply(msg = "加入购物车成功")
    }

    service("Dealer.CartOrder.ChangeNum") { call ->
        val line = ownLine(call, call.text("cart_id"))
        val num = call.text("num").toIntOrNull() ?: throw ServiceError(400, "请输入正确购买数量")
        checkQuantity(goodsOf(line.str("gs_id")), num)
        line.addProperty("num", num)
        Reply(msg = "修改成功")
    }

    // cart_id may list several lines ("12,15"): a brand's lines at once.
    service("Dealer.CartOrder.ChangeSelect") { call ->
        val select = call.text("is_select")
        if (select != "0" && select != "1") throw ServiceError(400, "参数错误")
        call.text("cart_id").split(",").map { ownLine(call, it.trim()) }.forEach { it.addProperty("is_select", select) }
        Reply(mapOf("totalFee" to cartTotal(cartOf(call))))
    }

    service("Dealer.CartOrder.DelCart") { call ->
        val ids = call.text("cart_id").split(",").map { ownLine(call, it.trim()) }
        db.getAsJsonArray("cart").removeAll { it in ids }
        Reply(mapOf("totalFee" to cartTotal(cartOf(call))), "删除成功")
    }

    service("Dealer.CartOrder.ClearCart") { call ->
        val lines = cartOf(call)
        db.getAsJsonArray("cart")?.removeAll { it in lines }
        Reply(msg = "购物车已清空")
    }
}

/** One more than the largest [key] of [table] (ids in this part's range 1–999 and beyond). */

// ---- checkout ----

/** The lines to order: the selected cart lines (type 2), or one goods_id and num (buy now). */
private fun StoreServer.checkoutLines(call: ServiceCall): List<Pair<JsonObject, Int>> =
    if (call.text("type") == "2") {
        cartOf(call).filter { it.str("is_select") == "1" }.map { goodsOf(it.str("gs_id")) to it.int("num") }
            .ifEmpty { throw ServiceError(400, "请选择商品") }
    } else {
        val goods = table("goods").firstOrNull { it.str("goods_id") == call.text("goods_id") } ?: throw ServiceError(400, "商品不存在")
        listOf(goods to (call.text("num").toIntOrNull() ?: 0))
    }.onEach { (goods, num) -> checkQuantity(goods, num) }

/** The store's delivery address with its region names, or null. */
private fun StoreServer.addressOf(dealersId: String): JsonObject? = table("addresses")
    .firstOrNull { it.str("dealers_id") == dealersId && it.str("is_delete") != "1" }
    ?.let { row -> row.deepCopy().apply {
        for (level in listOf("province", "city", "district")) addProperty("${level}_name", regionName(row.str(level)))
        addProperty("can_modify", "1")
    } }

private fun StoreServer.regionName(id: String): String = table("regions").firstOrNull { it.str("region_id") == id }?.str("region_name").orEmpty()

/** The wallet's rows of the brands of [lines], each with the part of its balance they may use: no more than that brand's goods amount. */
private fun StoreServer.rebateShares(call: ServiceCall, lines: List<Pair<JsonObject, Int>>): List<Pair<JsonObject, BigDecimal>> {
    val amounts = lines.groupBy { it.first.str("brand_id") }
        .mapValues { (_, brandLines) -> brandLines.sumOf { (goods, num) -> BigDecimal(goods.str("dealer_price")) * BigDecimal(num) } }
    return rebateWallet(call).mapNotNull { brand -> amounts[brand.str("brand_id")]?.let { brand to BigDecimal(brand.str("amount")).min(it) } }
}

private fun StoreServer.rebateInfo(call: ServiceCall, lines: List<Pair<JsonObject, Int>>, total: JsonObject): JsonObject {
    val shares = rebateShares(call, lines)
    val usable = shares.sumOf { it.second }
    return jsonOf("has_rebate" to if (usable.signum() > 0) "1" else "0", "amount" to money(sum(shares.map { it.first }, "amount")),
        "can_use_amount" to money(usable), "frozen_amount" to money(sum(shares.map { it.first }, "frozen_amount")),
        "order_amount_after" to money(BigDecimal(total.str("order_amount")) - usable))
}

private fun StoreServer.bankInfo(): JsonObject? = table("remit_accounts").firstOrNull()

private fun paymentList(): JsonObject = jsonOf("offline_remit" to true, "yl_alipay_app" to true, "yl_uac_app" to true, "yl_wx_app" to true)

/** A new unpaid order of [lines] for the session's store; [price] is the customer's unit price of a share order. */
private fun StoreServer.placeOrder(call: ServiceCall, lines: List<Pair<JsonObject, Int>>, price: Double? = null): JsonObject {
    val address = addressOf(call.session!!.dealersId) ?: throw ServiceError(400, "请选择收货地址")
    val id = nextId("orders", "order_id").toString()
    val goodsList = JsonArray()
    var amount = 0.0
    var earnings = 0.0
    lines.forEachIndexed { index, (goods, num) ->
        val unit = price ?: goods.num("dealer_price")
        amount += unit * num
        earnings += (unit - goods.num("dealer_price")) * num
        goodsList.add(jsonOf("rec_id" to "${id}0${index + 1}", "goods_id" to goods.str("goods_id"), "gs_id" to goods.str("gs_id"),
            "brand_id" to goods.str("brand_id"), "goods_name" to goods.str("goods_name"), "goods_img" to goods.str("goods_img"),
            "goods_price" to money(unit), "goods_number" to num.toString(), "goods_attr" to attrOf(goods),
            "validity_date" to goods.str("validity_date"), "goods_sn" to goods.str("goods_sn"), "goods_code" to goods.str("goods_sn")))
    }
    val first = lines[0].first
    val tax = if (price != null) shareTax(first, amount) else 0.0
    val created = now()
    val staff = table("staff").firstOrNull { it.str("staff_id") == call.session.staffId }
    val order = jsonOf("order_id" to id, "order_sn" to "SO" + created.filter { it.isDigit() }.take(8) + id.padStart(4, '0'),
        "dealers_id" to call.session.dealersId, "staff_id" to call.session.staffId.orEmpty(), "staff_name" to staff?.str("staff_name"),
        "client_id" to "", "created_at" to created, "order_status" to "0", "pay_status" to "0", "offline_apply" to "0",
        "goods_amount" to money(amount), "shipping_fee" to money(0.0), "tax_amount" to money(tax), "order_amount" to money(amount + tax),
        "money_paid" to money(0.0), "rebate_amount" to money(0.0), "separate_money" to money(earnings),
        "is_self_buying" to if (price == null) "1" else "0", "trade_mode" to first.str("trade_mode"), "is_chain_goods" to first.str("is_chain_goods"),
        "consignee" to address.str("consignee"), "mobile" to address.str("tel"),
        "province_name" to address.str("province_name"), "city_name" to address.str("city_name"), "district_name" to address.str("district_name"),
        "address" to listOf("province_name", "city_name", "district_name", "address").joinToString(" ") { address.str(it) })
    order.add("goods_list", goodsList)
    order.add("log", JsonArray())
    logAction(order, "订单已提交")
    return insert("orders", order)
}

/** Cross-border goods (trade_mode 1) pay 9.1% tax on the customer's price. */
private fun shareTax(goods: JsonObject, amount: Double): Double = if (goods.str("trade_mode") == "1") Math.round(amount * 9.1) / 100.0 else 0.0

private fun StoreServer.logAction(order: JsonObject, note: String) = order.getAsJsonArray("log").add(
    jsonOf("action_note" to note, "created_at_str" to now(), "action_status" to "1", "action_no" to "", "from_yo" to "", "msg" to ""))

/** The share-to-buy quote: the unit price (given, or the guide price) must lie between the dealer and guide prices. */
private fun StoreServer.shareQuote(call: ServiceCall): Pair<JsonObject, JsonObject> {
    val goods = table("goods").firstOrNull { it.str("goods_id") == call.text("goods_id") } ?: throw ServiceError(400, "商品不存在")
    val num = call.text("num").toIntOrNull() ?: 0
    checkQuantity(goods, num)
    val min = goods.num("dealer_price")
    val max = goods.num("guide_price")
    val price = if (call.text("price").isEmpty()) max else call.text("price").toDoubleOrNull() ?: throw ServiceError(400, "请输入正确的金额")
    if (price < min || price > max) throw ServiceError(400, "价格须在${money(min)}-${money(max)}之间")
    val tax = shareTax(goods, price * num)
    return goods to forReply(jsonOf("goods_id" to goods.str("goods_id"), "goods_name" to goods.str("goods_name"),
        "goods_img" to goods.str("goods_img"), "goods_attr" to attrOf(goods), "num" to num, "sale_price" to money(price),
        "goods_price" to money(price * num), "min_price" to money(min), "max_price" to money(max), "user_price" to money(price),
        "tax" to money(tax), "shipping_fee" to money(0.0), "order_amount" to money(price * num + tax),
        "separate_money" to money((price - min) * num), "is_change_price" to "1"))
}

private fun StoreServer.checkoutServices() {
    service("Dealer.Cart.BuyingCheckOut") { call ->
        val lines = checkoutLines(call)
        val goodsList = lines.map { (goods, num) ->
            forReply(jsonOf("goods_id" to goods.str("goods_id"), "gs_id" to goods.str("gs_id"), "goods_name" to goods.str("goods_name"),
                "goods_img" to goods.str("goods_img"), "goods_attr" to attrOf(goods), "num" to num, "dealer_price" to goods.str("dealer_price")))
        }
        val total = totalFee(lines.sumOf { (goods, num) -> goods.num("dealer_price") * num }, lines.sumOf { it.second }, 0.0)
        Reply(mapOf("data" to mapOf("addressInfo" to addressOf(call.session!!.dealersId), "carGoodsList" to goodsList, "totalFee" to total),
            "rebate_info" to rebateInfo(call, lines, total)))
    }

    // Places the order; the ordered cart lines leave the cart. A rebate_amount is paid from the brands' rebate, brand by
    // brand, each use written to the rebate log; the order then asks for the rest.
    service("Dealer.Cart.BuyingDone") { call ->
        val lines = checkoutLines(call)
        val shares = rebateShares(call, lines)
        val rebate = call.text("rebate_amount").takeIf { it.isNotEmpty() }?.let { it.toBigDecimalOrNull() ?: throw ServiceError(400, "返利金额不正确") }
        if (rebate != null && rebate > shares.sumOf { it.second }) throw ServiceError(400, "返利金额超过可用返利")
        val order = placeOrder(call, lines)
        if (rebate != null) {
            order.addProperty("rebate_amount", money(rebate))
            order.addProperty("order_amount", money(BigDecimal(order.str("order_amount")) - rebate))
            var left = rebate
            for ((brand, share) in shares) {
                val used = share.min(left)
                if (used.signum() <= 0) continue
                val id = nextId("rebate_logs", "log_id").toString()
                insert("rebate_logs", jsonOf("log_id" to id, "rebate_id" to id, "dealers_id" to order.str("dealers_id"), "brand_id" to brand.str("brand_id"),
                    "brand_name" to brand.str("brand_name"), "change_type" to "2", "amount" to money(used), "created_at" to order.str("created_at"),
                    "action_uname" to order.str("staff_name").ifEmpty { dealerOf(call).str("link_man") }, "end_time" to "",
                    "order_sn" to order.str("order_sn"), "order_id" to order.str("order_id"), "status_str" to "已生效", "remark" to ""))
                left -= used
            }
        }
        if (call.text("type") == "2") {
            val ordered = cartOf(call).filter { it.str("is_select") == "1" }
            db.getAsJsonArray("cart").removeAll { it in ordered }
        }
        Reply(mapOf("order_sn" to order.str("order_sn"), "order_id" to order.str("order_id"), "payment_list" to paymentList(),
            "chain_bank_info" to bankInfo(), "is_chain_special_area" to "0"), "订单创建成功")
    }

    service("Dealer.Cart.CheckOutV3") { call -> Reply(mapOf("data" to shareQuote(call).second)) }

    // A share order: unpaid, at the customer's price, paid through the shared link (order_code is its order_sn).
    service("Dealer.Cart.DoneV3") { call ->
        val (goods, quote) = shareQuote(call)
        val order = placeOrder(call, listOf(goods to quote.int("num")), quote.num("sale_price"))
        Reply(mapOf("order_code" to order.str("order_sn")), "订单已生成")
    }
}

// ---- orders ----

/** The orders the session may see, newest first: all of its store's for the boss, a staff member's own. */
private fun StoreServer.ordersOf(call: ServiceCall): List<JsonObject> = table("orders").filter {
    it.str("dealers_id") == call.session!!.dealersId && (call.session.staffId == null || it.str("staff_id") == call.session.staffId)
}.sortedWith(compareByDescending<JsonObject> { it.str("created_at") }.thenByDescending { it.int("order_id") })

private fun StoreServer.orderOf(call: ServiceCall, key: String, value: String): JsonObject =
    ordersOf(call).firstOrNull { it.str(key) == value } ?: throw ServiceError(400, "订单不存在")

private fun StoreServer.refundsOf(order: JsonObject): List<JsonObject> =
    table("refunds").filter { it.str("order_sn") == order.str("order_sn") }.sortedByDescending { it.int("reorder_id") }

/** What is left to refund: paid less the refunds asked or made (refused ones aside). */
private fun StoreServer.refundable(order: JsonObject): Double =
    order.num("money_paid") - refundsOf(order).filter { it.str("re_statu_yo") != "50" }.sumOf { it.num("return_money") }

private fun StoreServer.orderReply(order: JsonObject): JsonObject {
    val status = order.str("order_status")
    val latest = refundsOf(order).firstOrNull()
    val open = latest != null && latest.str("re_statu_yo") in setOf("10", "20", "30")
    return forReply(order).apply {
        remove("log")
        addProperty("order_status_str", if (status == "0" && order.str("offline_apply") == "1") "线下打款审核中" else ORDER_STATUS[status])
        addProperty("can_pay", if (status == "0" && order.str("offline_apply") != "1") "1" else "0")
        addProperty("can_apply_return", if (status in setOf("2", "4", "5") && !open && refundable(order) > 0.001) "1" else "0")
        addProperty("have_return", if (latest != null) "1" else "0")
        addProperty("total_amount", order.str("order_amount"))
        addProperty("created_at_str", order.str("created_at"))
        addProperty("created_str", order.str("created_at"))
        add("return_info", latest?.let { jsonOf("reorder_id" to it.str("reorder_id"), "reorder_sn" to it.str("reorder_sn"),
            "re_statu_yo" to it.str("re_statu_yo"), "created_at" to it.str("created_at"), "re_statu_yo_str" to "售后" + REFUND_STATUS[it.str("re_statu_yo")]) })
    }
}

private fun StoreServer.listServices() {
    // order_status -1 lists all; keywords (the search screen) matches the order number or a goods name.
    service("Dealer.Order.OrderList") { call ->
        val status = call.text("order_status").ifEmpty { "-1" }
        val keywords = call.text("keywords").trim()
        val rows = ordersOf(call).filter { order ->
            (status == "-1" || order.str("order_status") == status) && (keywords.isEmpty() || order.str("order_sn").contains(keywords) ||
                order.getAsJsonArray("goods_list").any { it.asJsonObject.str("goods_name").contains(keywords) })
        }
        Reply(page(call, rows.map { orderReply(it) }))
    }

    service("Dealer.Order.OrderInfo") { call ->
        val order = orderOf(call, "order_id", call.text("order_id"))
        val info = orderReply(order)
        val shipping = if (order.str("tracking_no").isEmpty()) JsonArray() else JsonArray().apply {
            add(jsonOf("shipping_name" to order.str("shipping_name"), "tracking_no" to order.str("tracking_no")))
        }
        Reply(mapOf("info" to info, "goods_list" to info.get("goods_list"), "order_status_log" to order.get("log"),
            "shipping_info" to shipping, "shipping_log" to (order.get("shipping_log") ?: JsonArray()), "return_info" to info.get("return_info"),
            "payment_list" to paymentList(), "chain_bank_info" to bankInfo(), "is_chain_special_area" to "0"))
    }

    service("Dealer.Order.Cancel") { call ->
        val order = orderOf(call, "order_id", call.text("order_id"))
        if (order.str("order_status") != "0") throw ServiceError(400, "该订单不能取消")
        order.addProperty("order_status", "1")
        logAction(order, "订单已取消")
        Reply(msg = "订单已取消")
    }
}

// ---- payments ----

private fun StoreServer.unpaidOrder(call: ServiceCall): JsonObject {
    val order = orderOf(call, "order_sn", call.text("order_sn"))
    if (order.str("order_status") != "0") throw ServiceError(400, "该订单不是待付款订单")
    if (order.str("offline_apply") == "1") throw ServiceError(400, "该订单已申请线下打款，请等待审核")
    return order
}

private fun StoreServer.payServices() {
    // A payment record per attempt; pay_data is what the payment SDK is handed (tn for UnionPay). Paid only when
    // the payment service says so, which the payment stand-ins never do.
    service("Dealer.Cart.GetPayParam") { call ->
        val method = call.text("payment_method")
        if (method !in setOf("aliPayApp", "weChatApp", "uac")) throw ServiceError(400, "不支持的支付方式")
        val order = unpaidOrder(call)
        val payment = insert("payments", jsonOf("pay_id" to nextId("payments", "pay_id").toString(), "order_sn" to order.str("order_sn"),
            "payment_method" to method, "amount" to order.str("order_amount"), "status" to "0", "created_at" to now()))
        val tn = "TN" + order.str("order_sn") + payment.str("pay_id")
        Reply(mapOf("order_sn" to order.str("order_sn"), "pay_data" to jsonOf("tn" to tn, "amount" to order.str("order_amount")).toString()))
    }

    service("Dealer.Order.OrderStatus") { call ->
        val order = orderOf(call, "order_sn", call.text("order_sn"))
        Reply(mapOf("info" to mapOf("pay_status" to order.str("pay_status"))))
    }

    // The transfer is then checked by the platform: the order waits, unpaid, and can't be paid online meanwhile.
    service("Dealer.Cart.OfflinePayApply") { call ->
        val order = unpaidOrder(call)
        insert("payments", jsonOf("pay_id" to nextId("payments", "pay_id").toString(), "order_sn" to order.str("order_sn"),
            "payment_method" to "offline", "amount" to order.str("order_amount"), "status" to "0", "created_at" to now()))
        order.addProperty("offline_apply", "1")
        logAction(order, "已申请线下打款，等待审核")
        Reply(msg = "线下打款申请已提交，请等待审核")
    }
}

// ---- refunds ----

private fun StoreServer.refundOf(call: ServiceCall, reorderSn: String): Pair<JsonObject, JsonObject> {
    val refund = table("refunds").firstOrNull { it.str("reorder_sn") == reorderSn } ?: throw ServiceError(400, "售后单不存在")
    val order = ordersOf(call).firstOrNull { it.str("order_sn") == refund.str("order_sn") } ?: throw ServiceError(400, "售后单不存在")
    return refund to order
}

/** How many of order line [recId] earlier refunds (refused ones aside) took back. */
private fun StoreServer.refunded(order: JsonObject, recId: String): Int = refundsOf(order).filter { it.str("re_statu_yo") != "50" }
    .sumOf { refund -> refund.getAsJsonArray("goods_list").map { it.asJsonObject }.filter { it.str("rec_id") == recId }.sumOf { it.int("re_apply_num") } }

private fun StoreServer.imageUrl(path: String): String = if (path.startsWith("img/")) baseUrl + path else path

private fun StoreServer.refundRow(refund: JsonObject, order: JsonObject): JsonObject {
    val lines = refund.getAsJsonArray("goods_list").map { it.asJsonObject }
    val goods = order.getAsJsonArray("goods_list").map { it.asJsonObject }.filter { line -> lines.any { it.str("rec_id") == line.str("rec_id") } }
    return forReply(order).apply {
        remove("log")
        for (key in listOf("reorder_sn", "up_shipping_no_status")) addProperty(key, refund.str(key))
        addProperty("re_type_str", if (refund.str("re_type") == "1") "退款退货" else "仅退款")
        addProperty("re_statu_str", REFUND_STATUS[refund.str("re_statu_yo")])
        addProperty("total_amount", refund.str("return_money"))
        add("goods_list", JsonArray().apply { goods.forEach { line ->
            add(forReply(line).apply { addProperty("goods_number", lines.first { it.str("rec_id") == line.str("rec_id") }.str("re_apply_num")) })
        } })
    }
}

private fun StoreServer.refundServices() {
    service("Addons.Order.Common.Logistics.CompanyList") { Reply(mapOf("list" to table("logistics_companies"))) }

    // What may still be refunded: re_type_show "0" refund only (not shipped yet), "2" refund or return.
    service("Addons.Order.Dealer.OrderReturn.SearchReturnOrder") { call ->
        val order = orderOf(call, "order_sn", call.text("order_sn"))
        if (orderReply(order).str("can_apply_return") != "1") throw ServiceError(400, "该订单不能申请售后")
        val goods = order.getAsJsonArray("goods_list").map { it.asJsonObject }.map { line ->
            forReply(line).apply { addProperty("re_goods_num", refunded(order, line.str("rec_id"))); addProperty("market_price", line.str("goods_price")); addProperty("tax_amount", "0.00") }
        }
        Reply(mapOf("info" to mapOf("order_id" to order.str("order_id"), "order_sn" to order.str("order_sn"), "created_at_str" to order.str("created_at"),
            "order_status" to order.str("order_status"), "order_status_str" to ORDER_STATUS[order.str("order_status")], "pay_name" to "在线支付",
            "order_amount" to money(refundable(order)), "re_type_show" to if (order.str("order_status") == "2") "0" else "2", "goods_list" to goods)))
    }

    // The amount may not pass what was paid less earlier refunds; photos must be files uploaded through FileUp.
    service("Addons.Order.Dealer.OrderReturn.Apply") { call ->
        val order = orderOf(call, "order_sn", call.text("order_sn"))
        if (orderReply(order).str("can_apply_return") != "1") throw ServiceError(400, "该订单不能申请售后")
        val reType = call.text("re_type")
        if (reType != "0" && reType != "1") throw ServiceError(400, "参数错误")
        if (reType == "1" && order.str("order_status") == "2") throw ServiceError(400, "订单未发货，只能申请仅退款")
        val reason = call.text("return_reason").toIntOrNull()?.takeIf { it in 1..REASONS.size } ?: throw ServiceError(400, "请选择退货原因")
        val amount = call.text("return_money").toDoubleOrNull() ?: throw ServiceError(400, "请输入正确的退款金额")
        val left = refundable(order)
        if (amount <= 0) throw ServiceError(400, "请输入正确的退款金额")
        if (amount > left + 0.001) throw ServiceError(400, "退款金额不能超过可退金额¥${money(left)}")
        val lines = JsonParser().parse(call.text("goods_list").ifEmpty { "[]" }).asJsonArray.map { it.asJsonObject }
        if (lines.isEmpty()) throw ServiceError(400, "请选择退款商品")
        for (line in lines) {
            val ordered = order.getAsJsonArray("goods_list").map { it.asJsonObject }.firstOrNull { it.str("rec_id") == line.str("rec_id") }
                ?: throw ServiceError(400, "订单中没有该商品")
            val num = line.int("re_apply_num")
            if (num < 1 || num > ordered.int("goods_number") - refunded(order, line.str("rec_id"))) throw ServiceError(400, "退款数量超出可退数量")
        }
        val images = JsonParser().parse(call.text("img_list").ifEmpty { "{}" }).asJsonObject
        val paths = images.entrySet().flatMap { (_, value) -> value.asString.split(",").filter { it.isNotBlank() } }
        if (paths.any { it !in uploads }) throw ServiceError(400, "图片未上传")
        if (reType == "1" && paths.isEmpty()) throw ServiceError(400, "请上传凭证照片")
        val id = nextId("refunds", "reorder_id").toString()
        insert("refunds", jsonOf("reorder_id" to id, "reorder_sn" to "RE" + order.str("order_sn").drop(2) + id.padStart(3, '0'),
            "order_sn" to order.str("order_sn"), "re_type" to reType, "express_status" to call.text("express_status"),
            "return_way" to call.text("return_way"), "return_reason" to reason.toString(), "return_desc" to call.text("return_desc"),
            "return_money" to money(amount), "return_amount" to money(amount), "re_statu_yo" to "10", "up_shipping_no_status" to "",
            "return_address" to "", "created_at" to now(), "img_list" to images, "goods_list" to JsonArray().apply { lines.forEach { add(it) } }))
        Reply(msg = "售后申请已提交，请等待审核")
    }

    service("Addons.Order.Dealer.OrderReturn.Index") { call ->
        val orders = ordersOf(call).associateBy { it.str("order_sn") }
        val rows = table("refunds").sortedByDescending { it.int("reorder_id") }.mapNotNull { refund ->
            orders[refund.str("order_sn")]?.let { refundRow(refund, it) }
        }
        Reply(page(call, rows))
    }

    service("Addons.Order.Dealer.OrderReturn.Info") { call ->
        val (refund, order) = refundOf(call, call.text("reorder_sn"))
        val status = refund.str("re_statu_yo")
        val returns = refund.str("re_type") == "1"
        val row = refundRow(refund, order)
        val steps = (if (returns) listOf("提交申请" to "10", "平台审核" to "20", "寄回商品" to "30", "退款完成" to "40")
            else listOf("提交申请" to "10", "平台审核" to "40", "退款完成" to "40"))
        val statusList = steps.mapIndexed { index, (title, reached) ->
            val state = if (status == "50") (if (index == 0) "1" else if (index == 1) "2" else "0") else if (status.toInt() >= reached.toInt()) "1" else "0"
            mapOf("title" to title, "state" to state, "status" to reached, "pre" to "", "next" to "")
        }
        val images = refund.getAsJsonObject("img_list").entrySet().map { (key, value) ->
            mapOf("type" to key, "title" to IMAGE_TITLES[key].orEmpty(), "imgs" to value.asString.split(",").filter { it.isNotBlank() }.map { imageUrl(it) })
        }
        val goods = row.getAsJsonArray("goods_list").map { it.asJsonObject.apply { addProperty("sale_num", str("goods_number")); addProperty("reg_id", str("rec_id")) } }
        val info = mapOf("reorder_id" to refund.str("reorder_id"), "reorder_sn" to refund.str("reorder_sn"), "order_sn" to order.str("order_sn"),
            "re_type" to refund.str("re_type"), "re_type_str" to row.str("re_type_str"), "re_statu_yo" to status,
            "re_statu_yo_str" to REFUND_STATUS[status], "re_status_alias" to REFUND_STATUS[status],
            "reason_text" to REASONS[refund.int("return_reason") - 1], "created_at_str" to refund.str("created_at"),
            "user_amount" to refund.str("return_money"), "return_amount" to refund.str("return_amount"),
            "return_total_amount" to refund.str("return_amount"), "express_status" to refund.str("express_status"),
            "is_return_goods" to refund.str("re_type"), "up_shipping_no_status" to refund.str("up_shipping_no_status"),
            "return_address" to refund.str("return_address"), "order_amount" to order.str("order_amount"),
            "order_status" to order.str("order_status"), "order_status_str" to ORDER_STATUS[order.str("order_status")], "pay_name" to "在线支付")
        val logistics = mapOf("shiping_name" to refund.str("company_name"), "invoice_no" to refund.str("tracking_no"),
            "return_shippingfee" to refund.str("shipping_fee"), "reshipping_time" to refund.str("reshipping_time"), "is_reshipingfee" to "0",
            "reshipping_imgs" to refund.str("reshipping_img").split(",").filter { it.isNotBlank() }.map { imageUrl(it) })
        Reply(mapOf("info" to info, "goods_list" to goods, "img_list" to images, "logistics_info" to logistics, "re_status_list" to statusList,
            "service" to mapOf("reception_remark" to refund.str("reception_remark"))))
    }

    // Only a return the platform approved (20) and not yet shipped back takes the shipment; it then moves to 30.
    service("Addons.Order.Dealer.OrderReturn.UpReshippingInfo") { call ->
        val (refund, _) = refundOf(call, call.text("reorder_sn"))
        if (refund.str("re_statu_yo") != "20" || refund.str("up_shipping_no_status") != "0") throw ServiceError(400, "该售后单无需寄回商品")
        val company = table("logistics_companies").firstOrNull { it.str("code") == call.text("company_code") } ?: throw ServiceError(400, "请选择物流公司")
        if (call.text("tracking_no").isBlank()) throw ServiceError(400, "请填写物流单号")
        val fee = call.text("shipping_fee").toDoubleOrNull()?.takeIf { it >= 0 } ?: throw ServiceError(400, "请填写正确的快递费用")
        val images = call.text("img").split(",").filter { it.isNotBlank() }
        if (images.isEmpty() || images.any { it !in uploads }) throw ServiceError(400, "请上传快递面单照")
        for ((key, value) in listOf("company_name" to company.str("name"), "company_code" to company.str("code"), "tracking_no" to call.text("tracking_no").trim(),
            "shipping_fee" to money(fee), "reshipping_img" to images.joinToString(","), "reshipping_time" to now(), "re_statu_yo" to "30", "up_shipping_no_status" to "1")) {
            refund.addProperty(key, value)
        }
        Reply(msg = "物流信息已提交")
    }
}

// ---- address ----

private fun StoreServer.addressServices() {
    service("Dealer.DealersAddress.Index") { call -> Reply(mapOf("list" to listOfNotNull(addressOf(call.session!!.dealersId)))) }

    // One address a store: made on the first save, changed after; the district must lie in the city, the city in the province.
    service("Dealer.DealersAddress.SaveAddress") { call ->
        val dealersId = call.session!!.dealersId
        if (call.text("consignee").isBlank()) throw ServiceError(400, "请输入姓名")
        if (!MOBILE.matches(call.text("tel"))) throw ServiceError(400, "请输入正确的手机号")
        if (call.text("address").isBlank()) throw ServiceError(400, "请输入收货地址")
        val region = { id: String -> table("regions").firstOrNull { it.str("region_id") == id } }
        val district = region(call.text("district"))
        val city = region(call.text("city"))
        if (district == null || city == null || district.str("parent_id") != city.str("region_id") || city.str("parent_id") != call.text("province")) {
            throw ServiceError(400, "请选择所在地区")
        }
        val row = table("addresses").firstOrNull { it.str("dealers_id") == dealersId && it.str("is_delete") != "1" }
        if (row != null && call.text("address_id").isNotEmpty() && row.str("address_id") != call.text("address_id")) throw ServiceError(400, "地址不存在")
        val address = row ?: insert("addresses", jsonOf("address_id" to nextId("addresses", "address_id").toString(), "dealers_id" to dealersId,
            "country" to "1", "is_defaul" to "1", "is_delete" to "0"))
        for (key in listOf("consignee", "tel", "province", "city", "district", "address", "zipcode")) address.addProperty(key, call.text(key).trim())
        Reply(msg = "保存成功")
    }
}
