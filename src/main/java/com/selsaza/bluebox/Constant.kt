/*
 * Holds values shared across the app: a base host and mini-program type that are var and can be
 * reassigned at run time, fixed app ids, and string keys that screens use for extras, such as
 * EXTRA_DATA, which carries a goods id to GoodsDetailActivity.
 */
package com.selsaza.bluebox

object Constant {

    var BASE_HOST = "https://www.store.example/"


    var WX_MINI_PROGRAM_TYPE = 0

    const val WX_APPID = "YOUR_WX_APP_ID"
    const val WX_XCX_APPID = "YOUR_WX_MINI_PROGRAM_ID"
    const val EXTRA_DATA = "data"
    const val EXTRA_CODE = "JASJFSALFJSA"
    const val EXTRA_STRING_ID = "EXTRA-ID"

    // 在线客服链接
    const val SERVICE_LINK =
        "https://chat32.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&s=1"

    const val EXTRA_MODE = "ASDA"
    const val EXTRA_INDEX = "FDSAF"
}
