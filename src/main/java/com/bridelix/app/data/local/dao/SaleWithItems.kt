package com.bridelix.app.data.local.dao

import androidx.room.Embedded
import androidx.room.Relation
import com.bridelix.app.data.local.entity.SaleEntity
import com.bridelix.app.data.local.entity.SaleItemEntity

/**
 * A bill joined with its [SaleItemEntity] lines.
 */
data class SaleWithItems(
    @Embedded val sale: SaleEntity,
    @Relation(
        parentColumn = "sale_id",
        entityColumn = "sale_id"
    )
    val items: List<SaleItemEntity>
)
