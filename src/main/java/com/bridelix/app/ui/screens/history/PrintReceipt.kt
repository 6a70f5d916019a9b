package com.bridelix.app.ui.screens.history

import android.content.Context

import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.util.PdfInvoiceGenerator
import com.bridelix.app.util.WhatsAppShareHelper

/**
 * Prints a bill's receipt: the invoice PDF is written and handed to a viewer or printer app. Null
 * settings (not yet loaded) print blank store details.
 */
internal fun printReceipt(context: Context, saleWithItems: SaleWithItems, storeSettings: StoreSettingsEntity?) {
    val pdfData = PdfInvoiceGenerator.fromSaleWithItems(storeSettings ?: StoreSettingsEntity(), saleWithItems)
    WhatsAppShareHelper.viewOrPrintPdf(context, PdfInvoiceGenerator.generateInvoicePdf(context, pdfData))
}
