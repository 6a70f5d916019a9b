/*
 * Builds an invoice PDF for one sale when called with no arguments and shares it with a
 * due-reminder caption through the WhatsApp share helper.
 */
package com.bridelix.app.ui.screens.history

import android.content.Context

import androidx.compose.runtime.State

import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.SaleEntity
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.util.PdfInvoiceGenerator
import com.bridelix.app.util.WhatsAppShareHelper

// Builds the invoice PDF for a pending sale and shares it over WhatsApp as a due reminder.
internal class SharePendingInvoiceAction(
    val saleWithItems: SaleWithItems,
    val context: Context,
    val sale: SaleEntity,
    val storeSettings: State<StoreSettingsEntity?>
) : Function0<Unit> {
    override operator fun invoke() {
        // Store settings are read at call time, and a default-constructed StoreSettingsEntity
        // stands in when they are null.
        val pdfData = PdfInvoiceGenerator.fromSaleWithItems(storeSettings.value ?: StoreSettingsEntity(), saleWithItems)
        val pdfFile = PdfInvoiceGenerator.generateInvoicePdf(context, pdfData)
        // The caption and recipient come from the separate sale field, while the PDF content comes
        // from saleWithItems.
        val caption = "🧾 Pending Due Reminder #${sale.saleNumber}\nMedical Saathi — Powered by Brightwell"
        WhatsAppShareHelper.sharePdfInvoice(context, sale.customerPhone, pdfFile, caption)
    }
}
