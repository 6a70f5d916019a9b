/*
 * Click handler that builds a PDF invoice for one captured sale and hands it to a sharing helper.
 * Each call runs in order: invoice data is assembled from the store settings and the sale, a file
 * is generated with the context, and then the file, the sale's customer phone and a caption with
 * the sale number are passed on.
 */
package com.bridelix.app.ui.screens.history

import android.content.Context

import androidx.compose.runtime.State

import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.util.PdfInvoiceGenerator
import com.bridelix.app.util.WhatsAppShareHelper

internal class SharePdfInvoiceAction(
    private val item: SaleWithItems,
    private val context: Context,
    private val storeSettings: State<StoreSettingsEntity?>,
) : () -> Unit {
    override fun invoke() {
        // Store settings are read at click time, not construction, and may be null; blank defaults
        // stand in for them then.
        val pdfData =
            PdfInvoiceGenerator.fromSaleWithItems(
                settings = storeSettings.value ?: StoreSettingsEntity(),
                saleWithItems = item,
            )
        val pdfFile = PdfInvoiceGenerator.generateInvoicePdf(context, pdfData)
        WhatsAppShareHelper.sharePdfInvoice(
            context = context,
            customerPhone = item.sale.customerPhone,
            pdfFile = pdfFile,
            caption =
                "🧾 Tax Invoice #${item.sale.saleNumber}" +
                    "\nMedical Saathi — " +
                    "Powered by Northwind Labs",
        )
    }
}
