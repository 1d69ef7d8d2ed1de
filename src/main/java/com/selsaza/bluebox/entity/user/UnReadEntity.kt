/*
 * Reply whose Info payload carries a single integer, un_check.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseInfoEntity

class UnReadEntity : BaseInfoEntity<UnReadEntity.Info>() {

    data class Info(val un_check: Int)
}
