package com.bridelix.app.data.local.entity

/**
 * Units a product is sold or stocked in: a box of strips, a strip (tab) of tablets, or one tablet.
 */
enum class PackagingUnit(val label: String) {
    BOX("Box"),
    TAB("Strip"),
    TABLET("Tablet")
}

/**
 * How a bill or an expense was paid; RevenueMetrics splits takings by these.
 */
enum class PaymentMethod {
    CASH,
    UPI,
    CARD,
    CREDIT
}

/**
 * How much of a bill's net amount has been paid.
 */
enum class PaymentStatus {
    PAID,
    PARTIALLY_PAID,
    UNPAID
}

/**
 * A cancelled bill has had its stock put back and counts in no total.
 */
enum class SaleStatus {
    COMPLETED,
    CANCELLED
}

/**
 * Why a batch's stock changed.
 */
enum class MovementType {
    PURCHASE,
    SALE,
    SALE_CANCEL,
    ADJUSTMENT
}

/**
 * What an expense was for.
 */
enum class ExpenseCategory {
    RENT,
    SALARY,
    UTILITIES,
    SUPPLIES,
    OTHER
}
