/*
 * Keeps an immutable snapshot of a sale in progress: cart, discount, payment, customer details and
 * the completion or error outcome. It works out every money figure on demand from those fields.
 * Subtotal feeds the discount, both feed the net total, and the net total feeds the change and the
 * pending amount, so no stale totals are stored.
 */
package com.bridelix.app.ui.screens.sale

import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.PaymentMethod
import com.bridelix.app.data.local.entity.PaymentStatus
import com.bridelix.app.data.local.repository.CartItem

data class NewSaleUiState(
    val cartItems: List<CartItem> = emptyList(),
    val discountAmount: Double = 0.0,
    val discountPercentage: Double = 0.0,
    val isPercentageDiscount: Boolean = false,
    val paymentMethod: PaymentMethod = PaymentMethod.CASH,
    val cashTendered: Double = 0.0,
    val customerName: String = "",
    val customerPhone: String = "",
    val customerAddress: String = "",
    val paymentStatus: PaymentStatus = PaymentStatus.PAID,
    val amountPaidInput: Double = 0.0,
    val pendingDuesForCustomer: List<SaleWithItems> = emptyList(),
    
    // Feedback / warnings
    val lastAddedItemNotice: String? = null,
    
    // Step tracking
    val isCompleted: Boolean = false,
    val completedSaleId: Long? = null,
    val completedSaleNumber: String? = null,
    val errorMessage: String? = null
) {
    fun getSubtotal(): Double = cartItems.sumOf { it.totalPrice }
    
    fun getCalculatedDiscount(): Double {
        return if (isPercentageDiscount) {
            // With a subtotal of 200 and a percentage of 10, the discount is 20.
            getSubtotal() * (discountPercentage / 100.0)
        } else {
            discountAmount
        }
    }
    
    fun getNetTotal(): Double {
        val sub = getSubtotal()
        val disc = getCalculatedDiscount()
        // Clamped so a discount larger than the subtotal gives 0, not a negative total.
        return (sub - disc).coerceAtLeast(0.0)
    }
    
    fun getTotalProfit(): Double {
        val grossProfit = cartItems.sumOf { it.itemProfit }
        val disc = getCalculatedDiscount()
        // Not clamped, so profit goes negative when the discount exceeds the summed item profit.
        return (grossProfit - disc)
    }

    fun getChangeToReturn(): Double {
        val net = getNetTotal()
        return (cashTendered - net).coerceAtLeast(0.0)
    }

    fun getTotalPendingDuesAmount(): Double {
        return pendingDuesForCustomer.sumOf { it.sale.pendingAmount }
    }

    fun getCurrentPendingAmount(): Double {
        // With a net total of 150 and 100 paid, 50 is pending. Overpaying gives 0.
        return if (paymentStatus == PaymentStatus.PAID) 0.0 else (getNetTotal() - amountPaidInput).coerceAtLeast(0.0)
    }
}
