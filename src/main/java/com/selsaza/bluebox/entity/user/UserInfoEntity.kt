/*
 * Reply entity with no fields beyond the inherited token.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseEntity

class UserInfoEntity : BaseEntity()
