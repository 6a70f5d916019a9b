/*
 * Holds totals for a set of sales: count, revenue, profit, and payment-method totals.
 */
package com.bridelix.app.data.local.dao

data class RevenueMetrics(
    val totalSalesCount: Int,
    val totalRevenue: Double,
    val totalProfit: Double,
    val cashTotal: Double,
    val upiTotal: Double,
    val cardTotal: Double,
    val creditTotal: Double
)
