/*
 * Builds a plain-text, WhatsApp-styled bill and hands bills or PDF files to other apps through
 * Android intents. Both public formatters map their source rows (live cart items, or a stored sale
 * with its items) into WhatsAppBillItem values and pass everything to the private formatInvoice,
 * which alone lays out the text. cleanPhoneNumber normalises a phone string for shareInvoice and
 * sharePdfInvoice. Each of those tries WhatsApp first, then steps down through wider intents until
 * one starts, and shows a Toast when all fail. PDF sharing and viewing need a FileProvider
 * registered under the package name plus ".fileprovider".
 */
package com.bridelix.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.repository.CartItem
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object WhatsAppShareHelper {

    /**
     * Created once, on first use of the object, so it keeps the default locale of that moment;
     * month names and the AM/PM marker follow that locale.
     */
    private val billDateTimeFormatter = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
    /**
     * Month and two-digit year only, used for the batch expiry on each item's sub-line.
     */
    private val expiryDateFormatter = SimpleDateFormat("MM/yy", Locale.getDefault())

    /**
     * Formats a professional, clean WhatsApp bill string ready to be shared.
     * Includes pharmacy details, bill number, line-item details (batch, expiry),
     * totals, due amount, and business credits.
     */
    fun formatBillFromCart(
        settings: StoreSettingsEntity,
        saleNumber: String,
        cartItems: List<CartItem>,
        subtotal: Double,
        discount: Double,
        netAmount: Double,
        paymentMethod: String,
        paymentStatus: String,
        amountPaid: Double,
        pendingAmount: Double,
        customerName: String?,
        customerPhone: String?,
        customerAddress: String?
    ): String {
        // Each cart line is flattened into the shared item shape: name and size come from the
        // product, the label from the chosen unit, and batch number and expiry from the chosen
        // batch.
        val waItems = cartItems.map { item ->
            WhatsAppBillItem(
                name = item.product.name,
                size = item.product.size,
                unitLabel = item.selectedUnit.label,
                quantity = item.quantity,
                unitPrice = item.unitPrice,
                totalPrice = item.totalPrice,
                batchNumber = item.selectedBatch.batchNumber,
                expiryTimestamp = item.selectedBatch.expiryDate
            )
        }
        // The bill time is the moment of formatting, not a stored sale time, so formatting later
        // than the sale shifts the printed date.
        return formatInvoice(
            settings = settings,
            saleNumber = saleNumber,
            timestamp = System.currentTimeMillis(),
            items = waItems,
            subtotal = subtotal,
            discount = discount,
            netAmount = netAmount,
            paymentMethod = paymentMethod,
            paymentStatus = paymentStatus,
            amountPaid = amountPaid,
            pendingAmount = pendingAmount,
            customerName = customerName,
            customerPhone = customerPhone,
            customerAddress = customerAddress
        )
    }

    /**
     * Formats a WhatsApp bill from a past sale (SaleWithItems entity) found in database.
     */
    fun formatBillFromSaleWithItems(
        settings: StoreSettingsEntity,
        saleWithItems: SaleWithItems
    ): String {
        val sale = saleWithItems.sale
        // Stored sale items carry no expiry here, so expiryTimestamp is null and formatInvoice
        // prints no Exp entry for them; the unit label comes from unitSold.
        val waItems = saleWithItems.items.map { itemEntity ->
            WhatsAppBillItem(
                name = itemEntity.productName,
                size = itemEntity.size,
                unitLabel = itemEntity.unitSold,
                quantity = itemEntity.quantity,
                unitPrice = itemEntity.sellingPrice,
                totalPrice = itemEntity.totalPrice,
                batchNumber = itemEntity.batchNumber,
                expiryTimestamp = null
            )
        }
        // Payment method and status are enums on the stored sale, so their constant names are
        // printed as they stand; the bill date comes from createdAt.
        return formatInvoice(
            settings = settings,
            saleNumber = sale.saleNumber,
            timestamp = sale.createdAt,
            items = waItems,
            subtotal = sale.totalAmount,
            discount = sale.discountAmount,
            netAmount = sale.netAmount,
            paymentMethod = sale.paymentMethod.name,
            paymentStatus = sale.paymentStatus.name,
            amountPaid = sale.amountPaid,
            pendingAmount = sale.pendingAmount,
            customerName = sale.customerName,
            customerPhone = sale.customerPhone,
            customerAddress = sale.customerAddress
        )
    }

    /**
     * Builds the bill top to bottom in one StringBuilder: store header, optional licence line,
     * bill and customer details, numbered items, totals, then closing lines. Text wrapped in
     * asterisks shows in bold in WhatsApp, and sections are separated by fixed divider lines.
     */
    private fun formatInvoice(
        settings: StoreSettingsEntity,
        saleNumber: String,
        timestamp: Long,
        items: List<WhatsAppBillItem>,
        subtotal: Double,
        discount: Double,
        netAmount: Double,
        paymentMethod: String,
        paymentStatus: String,
        amountPaid: Double,
        pendingAmount: Double,
        customerName: String?,
        customerPhone: String?,
        customerAddress: String?
    ): String {
        // A blank configured symbol falls back to a fixed default, so every amount carries a
        // symbol.
        val sym = if (settings.currencySymbol.isBlank()) "₹" else settings.currencySymbol
        val sb = StringBuilder()

        // Header
        sb.append("🧾 *${settings.storeName.trim().uppercase()}*\n")
        // Each optional header field is trimmed and printed only when non-blank; the store name is
        // always printed, trimmed and upper-cased.
        if (settings.ownerName.isNotBlank()) {
            sb.append("👤 *Prop / Pharmacist:* ${settings.ownerName.trim()}\n")
        }
        if (settings.storePhone.isNotBlank()) {
            sb.append("📞 *Phone:* ${settings.storePhone.trim()}\n")
        }
        if (settings.storeAddress.isNotBlank()) {
            sb.append("📍 *Address:* ${settings.storeAddress.trim()}\n")
        }

        // License details
        val licenseParts = mutableListOf<String>()
        if (settings.drugLicenseNumber.isNotBlank()) {
            licenseParts.add("DL: ${settings.drugLicenseNumber.trim()}")
        }
        if (settings.gstin.isNotBlank()) {
            licenseParts.add("GSTIN: ${settings.gstin.trim()}")
        }
        // With both numbers set the line reads "DL: x | GSTIN: y"; with only one set, just that
        // entry appears; with neither, the line is left out.
        if (licenseParts.isNotEmpty()) {
            sb.append("📄 ${licenseParts.joinToString(" | ")}\n")
        }
        sb.append("───────────────────────────\n")

        // Invoice Header Details
        sb.append("*TAX INVOICE / CASH MEMO*\n")
        sb.append("Bill No: *#$saleNumber*\n")
        sb.append("Date: ${billDateTimeFormatter.format(Date(timestamp))}\n")

        // Customer details
        if (!customerName.isNullOrBlank() || !customerPhone.isNullOrBlank()) {
            val customerDisplayName = if (!customerName.isNullOrBlank()) customerName.trim() else "Customer"
            val phoneDisplay = if (!customerPhone.isNullOrBlank()) " (${customerPhone.trim()})" else ""
            sb.append("Customer: *$customerDisplayName$phoneDisplay*\n")
        }
        // The address line is checked on its own, independent of the name and phone condition
        // above.
        if (!customerAddress.isNullOrBlank()) {
            sb.append("Address: ${customerAddress.trim()}\n")
        }
        sb.append("Payment Mode: *$paymentMethod ($paymentStatus)*\n")
        sb.append("───────────────────────────\n")

        // Items detail section
        sb.append("*ITEMS PURCHASED:*\n")
        // Items are numbered from 1 in list order; an empty list leaves the section with only its
        // heading.
        items.forEachIndexed { index, item ->
            val sizeStr = if (!item.size.isNullOrBlank()) " [Size: ${item.size}]" else ""
            // Example: quantity 2, label "Strip", unit price 12.5 and total 25.0 give "   2 strip
            // × ₹12.50 = *₹25.00*" with the default symbol. Locale.US keeps a dot as the decimal
            // separator on any device.
            val unitStr = if (item.unitLabel.isNotBlank()) " ${item.unitLabel.lowercase()}" else ""
            
            // Line 1: Product name and size
            sb.append("${index + 1}. *${item.name}$sizeStr*\n")
            // Line 2: Qty x price = line total
            sb.append("   ${item.quantity}$unitStr × $sym${String.format(Locale.US, "%.2f", item.unitPrice)} = *$sym${String.format(Locale.US, "%.2f", item.totalPrice)}*\n")
            
            // Line 3: Batch, Expiry (sub-details)
            val details = mutableListOf<String>()
            if (item.batchNumber.isNotBlank()) {
                details.add("Batch: ${item.batchNumber}")
            }
            val expiry = item.expiryTimestamp
            // A null, zero or negative expiry timestamp counts as no expiry.
            if (expiry != null && expiry > 0L) {
                details.add("Exp: ${expiryDateFormatter.format(Date(expiry))}")
            }
            // The bracketed sub-line appears only when a batch number or an expiry is present.
            if (details.isNotEmpty()) {
                sb.append("   (${details.joinToString(" | ")})\n")
            }
        }
        sb.append("───────────────────────────\n")

        // Financial Subtotal, Discount, Grand Total
        sb.append("Subtotal: $sym${String.format(Locale.US, "%.2f", subtotal)}\n")
        // A discount of zero or less is not shown at all.
        if (discount > 0.0) {
            sb.append("Discount: -$sym${String.format(Locale.US, "%.2f", discount)}\n")
        }
        sb.append("*Grand Total: $sym${String.format(Locale.US, "%.2f", netAmount)}*\n")
        sb.append("Amount Paid: $sym${String.format(Locale.US, "%.2f", amountPaid)}\n")

        // Any pending amount of zero or below, including a negative one, prints as a zero balance
        // rather than its actual value.
        if (pendingAmount > 0.0) {
            sb.append("⚠️ *Balance Due (Udhar): $sym${String.format(Locale.US, "%.2f", pendingAmount)}*\n")
        } else {
            sb.append("Balance Due: ${sym}0.00\n")
        }
        sb.append("───────────────────────────\n")

        // Polite pharmacy message
        sb.append("🙏 *Thank you for your visit! Get well soon!*\n")
        sb.append("━━━━━━━━━━━━━━━━━━━━━━━━━━━\n")
        // The last line has no trailing newline, so the returned string ends right after the
        // credit text.
        sb.append("✨ *Medical Saathi — Powered by Examplesoft*")

        return sb.toString()
    }

    /**
     * Cleans a phone number string to format it for Android intents (digits only,
     * and prefixed with 91 if there are exactly 10 digits).
     */
    fun cleanPhoneNumber(phone: String?): String? {
        // Example: "98765-43210" keeps ten digits and becomes "919876543210", while "+91 98765
        // 43210" keeps twelve digits and is returned unchanged.
        if (phone.isNullOrBlank()) return null
        val clean = phone.filter { it.isDigit() }
        // A string with no digits at all filters down to empty and gives null.
        if (clean.isBlank()) return null
        return if (clean.length == 10) {
            "91$clean" // Assume Indian number is 10 digits
        } else {
            clean
        }
    }

    /**
     * Shares a text receipt directly with a customer on WhatsApp if a phone number is given,
     * otherwise sends it through WhatsApp's share intent, falling back to the system chooser.
     */
    fun shareInvoice(context: Context, customerPhone: String?, messageText: String) {
        // A null result here skips both link attempts and goes straight to the share-sheet path
        // below.
        val cleanNum = cleanPhoneNumber(customerPhone)
        
        // Try opening WhatsApp directly with the customer's phone number
        if (!cleanNum.isNullOrBlank()) {
            try {
                // The whole message is encoded as a query value: spaces become "+", and emoji and
                // symbols become UTF-8 percent escapes.
                val encodedMsg = URLEncoder.encode(messageText, "UTF-8")
                // Try standard WhatsApp formatting
                val uriString = "https://api.whatsapp.com/send?phone=$cleanNum&text=$encodedMsg"
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(uriString)
                    setPackage("com.whatsapp")
                }
                // startActivity throws when no activity matches the WhatsApp-only intent, and that
                // exception drives the next attempt.
                context.startActivity(intent)
                return
            } catch (e: Exception) {
                // If WhatsApp app is not installed, use standard web link and catch error
                try {
                    val encodedMsg = URLEncoder.encode(messageText, "UTF-8")
                    val uriString = "https://api.whatsapp.com/send?phone=$cleanNum&text=$encodedMsg"
                    // The same link without a package restriction, so any app that handles it may
                    // open it. A failure here is swallowed, and control falls through to the
                    // share-sheet path.
                    val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
                    context.startActivity(fallbackIntent)
                    return
                } catch (ignored: Exception) {}
            }
        }

        // General Share Sheet fallback
        try {
            // Reached without a number, or after both link attempts fail. The text goes to
            // WhatsApp as plain text with no chat chosen.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, messageText)
                // Try looking for WhatsApp app
                setPackage("com.whatsapp")
            }
            context.startActivity(shareIntent)
        } catch (e: Exception) {
            // Fallback to generic chooser if WhatsApp package is missing
            try {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, messageText)
                }
                // Without a package set, the chooser lists every app that accepts plain text.
                val chooser = Intent.createChooser(shareIntent, "Share Bill via")
                context.startActivity(chooser)
            } catch (err: Exception) {
                // Reached only when even the chooser cannot start.
                Toast.makeText(context, "Could not open WhatsApp or sharing app", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shares a generated bill PDF directly via WhatsApp as a native document,
     * falling back to the standard Android share menu if WhatsApp is missing.
     */
    fun sharePdfInvoice(context: Context, customerPhone: String?, pdfFile: File, caption: String = "🧾 Pharmacy Tax Invoice\nMedical Saathi — Powered by Examplesoft") {
        // This must match the authority of a FileProvider declared for the app. getUriForFile
        // throws for an unknown authority or for a file outside the provider's configured paths,
        // and that lands in the outer catch.
        val authority = "${context.packageName}.fileprovider"
        try {
            val uri = FileProvider.getUriForFile(context, authority, pdfFile)
            val cleanNum = cleanPhoneNumber(customerPhone)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, caption)
                // The read grant lets the receiving app open the content URI without any other
                // access to this app's files.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (!cleanNum.isNullOrBlank()) {
                    // The jid extra is built from the cleaned number and is added only when a
                    // number survived cleaning.
                    putExtra("jid", "${cleanNum}@s.whatsapp.net")
                }
            }

            // Try WhatsApp app first
            try {
                // One intent object is reused for every attempt, so each step changes only its
                // package before retrying.
                shareIntent.setPackage("com.whatsapp")
                context.startActivity(shareIntent)
                return
            } catch (e: Exception) {}

            // Try WhatsApp Business
            try {
                // The second package is tried only when the first has no matching activity.
                shareIntent.setPackage("com.whatsapp.w4b")
                context.startActivity(shareIntent)
                return
            } catch (e: Exception) {}

            // Try general system chooser
            try {
                // Clearing the package lets the chooser offer every app that accepts a PDF.
                shareIntent.setPackage(null) // Clear package constraint
                val chooser = Intent.createChooser(shareIntent, "Share PDF Invoice via")
                // The chooser carries its own read grant in addition to the wrapped intent's.
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(chooser)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, "Failed to share PDF: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Failed to share PDF: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Opens a generated PDF directly in an external viewer or Printer app
     * using a secure FileProvider URI lookup.
     */
    fun viewOrPrintPdf(context: Context, pdfFile: File) {
        val authority = "${context.packageName}.fileprovider"
        try {
            // The same authority rule as in sharePdfInvoice applies; a failed lookup goes to the
            // outer catch.
            val uri = FileProvider.getUriForFile(context, authority, pdfFile)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // NEW_TASK lets this start from a context that is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // If no viewer opens the PDF directly, a chooser is tried. If that also throws, the
            // exception escapes to the outer catch, which shows the Toast.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                // Secondary chooser fallback if no default viewer is configured
                val chooser = Intent.createChooser(intent, "Open Invoice PDF")
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(chooser)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Could not open PDF: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
    }
}
