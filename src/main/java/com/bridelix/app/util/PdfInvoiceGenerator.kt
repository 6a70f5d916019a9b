/*
 * Turns a store's settings plus either a live cart or a saved sale into a PdfInvoiceData snapshot,
 * then draws that snapshot as an A4-sized invoice with Android's PdfDocument and writes it to the
 * app cache. fromCart and fromSaleWithItems normalise blank store fields and phone numbers the
 * same way, so drawInvoice only has to test text for blankness. generateInvoicePdf owns the
 * PdfDocument. It opens the first page and gives drawInvoice a callback that finishes the current
 * page and opens the next. It finishes the last page before writing. Drawing is one top-to-bottom
 * pass that tracks a running y position on a shared Paint, and each section sets that Paint's
 * state again.
 */
package com.bridelix.app.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.bridelix.app.data.local.dao.SaleWithItems
import com.bridelix.app.data.local.entity.StoreSettingsEntity
import com.bridelix.app.data.local.repository.CartItem
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PdfInvoiceGenerator {

    /**
     * Shared by every call; formats invoiceTimestamp as day, short month name, year and a 12-hour
     * time with AM/PM marker, in the device locale.
     */
    private val dateTimeFormatter = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
    /**
     * Renders a batch expiry as two-digit month and two-digit year; used only when the expiry
     * timestamp is above zero.
     */
    private val expiryFormatter = SimpleDateFormat("MM/yy", Locale.getDefault())

    /**
     * Page size in points, matching A4; every page the generator opens uses these values.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    /**
     * Applied on all sides; contentWidth becomes 595 - 2 × 36 = 523, which the table column widths
     * add up to exactly.
     */
    private const val MARGIN = 36f

    /**
     * Trims, then returns blank input as an empty string so the drawing code's isNotBlank checks
     * skip the line. Values already starting with +91 pass unchanged. A 12-character value
     * starting with 91, e.g. 911234567890, becomes +911234567890. Anything else gets "+91 "
     * prepended, so 1234567890 becomes +91 1234567890. A 10-digit 9123456789 also takes that last
     * branch because its length is not 12.
     */
    private fun cleanPhone(raw: String): String {
        val p = raw.trim()
        if (p.isBlank()) return ""
        return when {
            p.startsWith("+91") -> p
            p.startsWith("91") && p.length == 12 -> "+$p"
            else -> "+91 $p"
        }
    }

    /**
     * Builds the snapshot from a cart that has not been stored as a sale, so all amounts are taken
     * as passed and the timestamp is the moment of this call rather than a stored time.
     */
    fun fromCart(
        settings: StoreSettingsEntity,
        invoiceNumber: String,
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
    ): PdfInvoiceData {
        // A blank size becomes null so the name column adds no empty parentheses; a blank batch
        // shows as "-", and an expiry of zero or less also shows as "-" instead of a formatted
        // date.
        val items = cartItems.map { item ->
            PdfInvoiceItem(
                name = item.product.name,
                size = item.product.size?.takeIf { it.isNotBlank() },
                batch = item.selectedBatch.batchNumber.ifBlank { "-" },
                expiry = if (item.selectedBatch.expiryDate > 0) expiryFormatter.format(Date(item.selectedBatch.expiryDate)) else "-",
                unit = item.selectedUnit.label,
                quantity = item.quantity,
                rate = item.unitPrice,
                amount = item.totalPrice
            )
        }

        // ifBlank with an empty default turns whitespace-only settings into empty strings, which
        // drawInvoice then omits; only the store name gets a non-empty fallback. A null customer
        // phone stays null, while a blank one becomes an empty string through cleanPhone.
        return PdfInvoiceData(
            storeName = settings.storeName.ifBlank { "BrideLix Pharmacy" },
            ownerName = settings.ownerName.ifBlank { "" },
            storePhone = cleanPhone(settings.storePhone),
            storeAddress = settings.storeAddress.ifBlank { "" },
            dlNumber = settings.drugLicenseNumber.ifBlank { "" },
            gstin = settings.gstin.ifBlank { "" },
            invoiceNumber = invoiceNumber,
            invoiceTimestamp = System.currentTimeMillis(),
            customerName = customerName,
            customerPhone = customerPhone?.let { cleanPhone(it) },
            customerAddress = customerAddress,
            paymentMethod = paymentMethod,
            paymentStatus = paymentStatus,
            subtotal = subtotal,
            discount = discount,
            grandTotal = netAmount,
            amountPaid = amountPaid,
            balanceDue = pendingAmount,
            items = items
        )
    }

    /**
     * Rebuilds the same snapshot from a stored sale so a past invoice can be redrawn; store
     * details come from the settings passed in now, while customer, totals and timestamp come from
     * the sale's own fields.
     */
    fun fromSaleWithItems(
        settings: StoreSettingsEntity,
        saleWithItems: SaleWithItems
    ): PdfInvoiceData {
        val sale = saleWithItems.sale
        // Saved items carry no expiry here, so the expiry column is always "-" on these invoices;
        // a blank unit falls back to UNIT.
        val items = saleWithItems.items.map { saleItem ->
            PdfInvoiceItem(
                name = saleItem.productName,
                size = saleItem.size?.takeIf { it.isNotBlank() },
                batch = saleItem.batchNumber.ifBlank { "-" },
                expiry = "-",
                unit = saleItem.unitSold.ifBlank { "UNIT" },
                quantity = saleItem.quantity,
                rate = saleItem.sellingPrice,
                amount = saleItem.totalPrice
            )
        }

        // Payment method and status are written with .name, so the invoice shows the constant
        // names as they stand.
        return PdfInvoiceData(
            storeName = settings.storeName.ifBlank { "BrideLix Pharmacy" },
            ownerName = settings.ownerName.ifBlank { "" },
            storePhone = cleanPhone(settings.storePhone),
            storeAddress = settings.storeAddress.ifBlank { "" },
            dlNumber = settings.drugLicenseNumber.ifBlank { "" },
            gstin = settings.gstin.ifBlank { "" },
            invoiceNumber = sale.saleNumber,
            invoiceTimestamp = sale.createdAt,
            customerName = sale.customerName,
            customerPhone = sale.customerPhone?.let { cleanPhone(it) },
            customerAddress = sale.customerAddress,
            paymentMethod = sale.paymentMethod.name,
            paymentStatus = sale.paymentStatus.name,
            subtotal = sale.totalAmount,
            discount = sale.discountAmount,
            grandTotal = sale.netAmount,
            amountPaid = sale.amountPaid,
            balanceDue = sale.pendingAmount,
            items = items
        )
    }

    /**
     * The document is created, filled, finished and closed within this one call, so the returned
     * file is the only thing the caller keeps.
     */
    fun generateInvoicePdf(context: Context, data: PdfInvoiceData): File {
        val pdfDocument = PdfDocument()
        // Page numbers start at 1; later pages take theirs from the count of finished pages plus
        // one.
        val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create()
        var page = pdfDocument.startPage(pageInfo)
        val canvas: Canvas = page.canvas

        // Rows that do not fit go on further pages of the same size.
        drawInvoice(canvas, data) {
            // Called by drawInvoice when content would overflow: the current page must be finished
            // before startPage is called again. Reassigning page here lets the final finishPage
            // below close whichever page is current. After page 1 is finished, pages.size is 1, so
            // the new page is numbered 2.
            pdfDocument.finishPage(page)
            page = pdfDocument.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pdfDocument.pages.size + 1).create())
            page.canvas
        }

        // The last page must be finished before writeTo, and all drawing has to happen before this
        // call. The document is closed after its bytes are written, or when writing them fails.
        pdfDocument.finishPage(page)

        // Invoices go in an invoices folder under the app cache directory, created with any
        // missing parents on first use.
        val cacheDir = File(context.cacheDir, "invoices")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // Characters other than letters, digits, underscore and hyphen become underscores, so S/12
        // A yields Invoice_S_12_A.pdf; numbers differing only in such characters map to the same
        // file name.
        val cleanInvoiceNumber = data.invoiceNumber.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        val file = File(cacheDir, "Invoice_${cleanInvoiceNumber}.pdf")
        // An earlier file for the same invoice number is removed first, so regenerating replaces
        // it.
        if (file.exists()) {
            file.delete()
        }

        try {
            // use closes the output stream when the block ends, whether normally or by exception.
            FileOutputStream(file).use { fos ->
                pdfDocument.writeTo(fos)
                fos.flush()
            }
        } finally {
            pdfDocument.close()
        }

        return file
    }

    /**
     * Draws every section in a fixed order onto the canvas it holds, advancing currentY after
     * each. When a table row or the footer would not fit, it calls nextPage and continues at the
     * top margin of the returned canvas. The store header, customer box and table header are drawn
     * only on the first page, and the thank-you line and stamp only on the final one.
     */
    private fun drawInvoice(firstCanvas: Canvas, data: PdfInvoiceData, nextPage: () -> Canvas) {
        var canvas = firstCanvas
        // One Paint serves almost every section, so each block sets the color, size, typeface,
        // alignment and style it needs instead of relying on what came before.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val contentWidth = PAGE_WIDTH - (MARGIN * 2)
        // Vertical position in points from the top of the current page; every section reads and
        // advances it.
        var currentY = MARGIN

        // Colors
        val primaryColor = Color.rgb(15, 118, 110) // Teal - 700
        val primaryDark = Color.rgb(19, 78, 74)    // Teal - 900
        val primaryLight = Color.rgb(240, 253, 250) // Teal - 50
        val textDark = Color.rgb(15, 23, 42)       // Slate - 900
        val textMuted = Color.rgb(100, 116, 139)    // Slate - 500
        val borderGray = Color.rgb(226, 232, 240)   // Slate - 200
        val rowBgAlt = Color.rgb(248, 250, 252)     // Slate - 50
        val paidGreen = Color.rgb(22, 163, 74)      // Emerald - 600
        val paidGreenBg = Color.rgb(220, 252, 231)  // Emerald - 100
        val dueRed = Color.rgb(220, 38, 38)         // Red - 600
        val dueRedBg = Color.rgb(254, 226, 226)     // Red - 100

        val fontSansBold = Typeface.create("sans-serif", Typeface.BOLD)
        val fontSansMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        val fontSansMediumBold = Typeface.create("sans-serif-medium", Typeface.BOLD)
        val fontSansRegular = Typeface.create("sans-serif", Typeface.NORMAL)

        // --- Header decoration bar ---
        paint.color = primaryColor
        paint.style = Paint.Style.FILL
        // The bar spans y 24 to 29, inside the top margin and above the first text baseline.
        val headerRect = RectF(MARGIN, currentY - 12f, MARGIN + contentWidth, currentY - 7f)
        canvas.drawRoundRect(headerRect, 2.5f, 2.5f, paint)
        // Moves to y 50, the store name's baseline.
        currentY += 14f

        // --- Top Row: Store name left, Invoice Badge right ---

        // Draw store details
        paint.typeface = fontSansBold
        paint.textSize = 17f
        paint.color = primaryDark
        canvas.drawText(data.storeName.uppercase(Locale.getDefault()), MARGIN, currentY, paint)
        currentY += 14f

        paint.textSize = 8.5f
        paint.typeface = fontSansRegular
        // Each optional line moves currentY down only when drawn. The left block ends at y 64 with
        // no owner, phone, address or registration lines, and at y 110 with all of them.
        if (data.ownerName.isNotBlank()) {
            paint.color = textDark
            paint.typeface = fontSansMediumBold
            canvas.drawText("Proprietor / Pharmacist: ${data.ownerName}", MARGIN, currentY, paint)
            currentY += 12f
            paint.typeface = fontSansRegular
        }

        paint.color = textMuted
        if (data.storePhone.isNotBlank()) {
            canvas.drawText("Phone: ${data.storePhone}", MARGIN, currentY, paint)
            currentY += 11f
        }
        if (data.storeAddress.isNotBlank()) {
            canvas.drawText("Address: ${data.storeAddress}", MARGIN, currentY, paint)
            currentY += 11f
        }

        // DL and GSTIN share one line joined by a bullet, and the line is skipped when both are
        // blank.
        val regList = mutableListOf<String>()
        if (data.dlNumber.isNotBlank()) regList.add("DL No: ${data.dlNumber}")
        if (data.gstin.isNotBlank()) regList.add("GSTIN: ${data.gstin}")
        if (regList.isNotEmpty()) {
            paint.color = textDark
            paint.typeface = fontSansMedium
            canvas.drawText(regList.joinToString("   •   "), MARGIN, currentY, paint)
            currentY += 12f
        }

        // Draw TAX INVOICE visual chip on the right (Fill style directly)
        val pillWidth = 98f
        val pillHeight = 20f
        // The pill is placed from the top margin, not from currentY, so it sits beside the store
        // block at y 40 to 60 however many left-hand lines were drawn; its right edge is the right
        // margin.
        val pillX = PAGE_WIDTH - MARGIN - pillWidth
        val pillY = MARGIN + 4f

        paint.color = primaryColor
        val pillRect = RectF(pillX, pillY, pillX + pillWidth, pillY + pillHeight)
        canvas.drawRoundRect(pillRect, 4f, 4f, paint)

        paint.color = Color.WHITE
        paint.textSize = 9f
        paint.typeface = fontSansBold
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("TAX INVOICE", pillX + (pillWidth / 2f), pillY + 13.5f, paint)

        // Invoice details under the pill
        val infoRightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // A separate right-aligned Paint lets these lines end at the right margin without changing
        // the shared Paint's alignment.
        infoRightPaint.textAlign = Paint.Align.RIGHT
        infoRightPaint.color = textDark
        infoRightPaint.textSize = 10.5f
        infoRightPaint.typeface = fontSansBold
        // Bill number baseline is 40 + 20 + 16 = 76, and the date sits 13 points lower at 89.
        val rightInfoY = pillY + pillHeight + 16f
        canvas.drawText("Bill #${data.invoiceNumber}", PAGE_WIDTH - MARGIN, rightInfoY, infoRightPaint)

        infoRightPaint.color = textMuted
        infoRightPaint.textSize = 8.5f
        infoRightPaint.typeface = fontSansRegular
        canvas.drawText(dateTimeFormatter.format(Date(data.invoiceTimestamp)), PAGE_WIDTH - MARGIN, rightInfoY + 13f, infoRightPaint)

        // Reset because the TAX INVOICE text left the shared Paint centred.
        paint.textAlign = Paint.Align.LEFT
        // Continues below whichever column is taller. The right side needs 76 + 22 = 98 and the
        // left side needs its end plus 4. With every store line present, 110 + 4 = 114 wins; with
        // none, 98 wins.
        currentY = maxOf(currentY + 4f, rightInfoY + 22f)

        // Divider line
        paint.color = borderGray
        paint.strokeWidth = 1f
        canvas.drawLine(MARGIN, currentY, MARGIN + contentWidth, currentY, paint)
        currentY += 8f

        // --- Middle Row: Billed To | Payment & Status ---
        // Draw background rounded rect for customer info
        val custBoxHeight = 44f
        // Fixed 44-point box; only the name and phone are placed in it, on baselines 16 and 30
        // below its top.
        val custBoxRect = RectF(MARGIN, currentY, MARGIN + contentWidth, currentY + custBoxHeight)
        paint.color = rowBgAlt
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(custBoxRect, 6f, 6f, paint)
        paint.color = borderGray
        // STROKE draws the border over the fill; switching back to FILL is needed or later shapes
        // and text would be drawn as outlines.
        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(custBoxRect, 6f, 6f, paint)
        paint.style = Paint.Style.FILL

        val infoTextY = currentY + 16f

        // Left text (Billed To)
        paint.typeface = fontSansMediumBold
        paint.textSize = 8f
        paint.color = textMuted
        canvas.drawText("BILLED TO", MARGIN + 12f, infoTextY, paint)

        paint.typeface = fontSansBold
        paint.textSize = 10f
        paint.color = textDark
        // A null or blank name shows as Walk-in Customer.
        val cName = data.customerName?.takeIf { it.isNotBlank() } ?: "Walk-in Customer"
        // The name shares the BILLED TO baseline, 74 points to its right.
        canvas.drawText(cName, MARGIN + 74f, infoTextY, paint)
        if (!data.customerPhone.isNullOrBlank()) {
            paint.typeface = fontSansRegular
            paint.textSize = 8.5f
            paint.color = textMuted
            canvas.drawText("Phone: ${data.customerPhone}", MARGIN + 74f, infoTextY + 14f, paint)
        }

        // Right side (Payment Method & Status Pill)
        val rightPayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        rightPayPaint.textAlign = Paint.Align.RIGHT
        // Right edge for the payment text and status pill, 12 points inside the box border.
        val payXRight = PAGE_WIDTH - MARGIN - 12f

        // Payment method text
        rightPayPaint.textSize = 8.5f
        rightPayPaint.typeface = fontSansRegular
        rightPayPaint.color = textMuted
        canvas.drawText("Payment Mode: ${data.paymentMethod}", payXRight, infoTextY, rightPayPaint)

        // Payment status pill (PAID or DUE)
        val isDue = data.balanceDue > 0
        val statusLabel = if (isDue) "DUE: ₹${"%.2f".format(Locale.US, data.balanceDue)}" else "PAID"

        // Measure status text width
        paint.textSize = 8.5f
        paint.typeface = fontSansBold
        // The pill grows with its label: text width plus 7 points on each side, because the text
        // starts at statusX + 7 and the pill's right edge is payXRight.
        val statusW = paint.measureText(statusLabel) + 14f
        val statusH = 15f
        val statusX = payXRight - statusW
        val statusY = infoTextY + 5f

        paint.color = if (isDue) dueRedBg else paidGreenBg
        val statusRect = RectF(statusX, statusY, statusX + statusW, statusY + statusH)
        canvas.drawRoundRect(statusRect, 4f, 4f, paint)

        paint.color = if (isDue) dueRed else paidGreen
        canvas.drawText(statusLabel, statusX + 7f, statusY + 11f, paint)

        // Moves past the box plus a 12-point gap to the table top.
        currentY += custBoxHeight + 12f

        // --- Items Table ---
        val colWidths = floatArrayOf(26f, 184f, 58f, 44f, 40f, 34f, 65f, 72f) // Total: 523f
        val colHeaders = arrayOf("#", "ITEM / MEDICINE", "BATCH", "EXP", "UNIT", "QTY", "RATE (₹)", "TOTAL (₹)")
        // These three arrays are indexed together and must keep the same length and order; only
        // QTY, RATE and TOTAL are right-aligned.
        val colAlignRight = booleanArrayOf(false, false, false, false, false, true, true, true)

        // Column starts are running sums from the left margin: 36, 62, 246, 304, 348, 388, 422,
        // 487, ending at 559, the right margin.
        val colStartXs = FloatArray(colWidths.size)
        var currentXOffset = MARGIN
        for (i in colWidths.indices) {
            colStartXs[i] = currentXOffset
            currentXOffset += colWidths[i]
        }

        // Draw Table Header
        val tableHeaderHeight = 21f
        paint.color = primaryColor
        val headerRectTbl = RectF(MARGIN, currentY, MARGIN + contentWidth, currentY + tableHeaderHeight)
        canvas.drawRoundRect(headerRectTbl, 4f, 4f, paint)

        paint.color = Color.WHITE
        paint.textSize = 8f
        paint.typeface = fontSansBold

        val headerTextY = currentY + 14f
        // Left-aligned headings start 6 points inside their column; right-aligned ones end 6
        // points before the column's right edge, the same insets the rows use.
        for (i in colHeaders.indices) {
            if (colAlignRight[i]) {
                paint.textAlign = Paint.Align.RIGHT
                canvas.drawText(colHeaders[i], colStartXs[i] + colWidths[i] - 6f, headerTextY, paint)
            } else {
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText(colHeaders[i], colStartXs[i] + 6f, headerTextY, paint)
            }
        }
        paint.textAlign = Paint.Align.LEFT
        // Rows start 2 points below the 21-point header band.
        currentY += tableHeaderHeight + 2f

        // Items Rows
        val rowHeight = 20f
        data.items.forEachIndexed { index, item ->
            // A row that would pass the bottom margin starts a new page at the top margin.
            if (currentY + rowHeight > PAGE_HEIGHT - MARGIN) {
                // The bottom limit is 842 - 36 = 806. A new page gets no table header; rows
                // continue from the top margin, and shading keeps following the item index across
                // pages.
                canvas = nextPage()
                currentY = MARGIN
            }
            // Alternate row background
            if (index % 2 == 1) {
                // Odd indexes, the second, fourth and later rows, get a tinted background.
                paint.color = rowBgAlt
                canvas.drawRect(MARGIN, currentY, MARGIN + contentWidth, currentY + rowHeight, paint)
            }

            // Alignment, typeface, size and color are set again for each row because the previous
            // row left bold type and the border color in the Paint.
            val rowTextY = currentY + 13.5f
            paint.textAlign = Paint.Align.LEFT
            paint.typeface = fontSansRegular
            paint.textSize = 8.5f
            paint.color = textMuted

            // #
            canvas.drawText((index + 1).toString(), colStartXs[0] + 6f, rowTextY, paint)

            // Item Name (col index 1)
            paint.color = textDark
            paint.typeface = fontSansMediumBold
            val sizeStr = item.size
            // A size, when present, is appended in parentheses and counts toward the width limit.
            val fullName = if (!sizeStr.isNullOrBlank()) "${item.name} (${sizeStr})" else item.name

            // Clip text if too long
            val maxNameW = colWidths[1] - 8f
            var finalName = fullName
            // Names wider than 176 points (184 minus 8) are cut one character at a time until the
            // prefix plus an ellipsis fits. The loop stops at three characters, so a name whose
            // first three characters and ellipsis still overflow is drawn at that length.
            if (paint.measureText(fullName) > maxNameW) {
                var keptLength = fullName.length
                while (keptLength > 3 && paint.measureText(fullName.substring(0, keptLength) + "...") > maxNameW) {
                    keptLength--
                }
                finalName = fullName.substring(0, keptLength) + "..."
            }
            canvas.drawText(finalName, colStartXs[1] + 6f, rowTextY, paint)

            // Batch, Expiry, Unit (middle columns)
            paint.typeface = fontSansRegular
            paint.color = textMuted
            // Batch, expiry and unit are drawn as given, without the width check the name gets.
            canvas.drawText(item.batch, colStartXs[2] + 6f, rowTextY, paint)
            canvas.drawText(item.expiry, colStartXs[3] + 6f, rowTextY, paint)
            canvas.drawText(item.unit, colStartXs[4] + 6f, rowTextY, paint)

            // Numbers: Qty, Rate, Amount (right aligned)
            paint.textAlign = Paint.Align.RIGHT
            paint.color = textDark

            // Quantity, rate and amount end 6 points inside their column's right edge; amounts use
            // two decimals with Locale.US, so 7.5 shows as ₹ 7.50.
            canvas.drawText(item.quantity.toString(), colStartXs[5] + colWidths[5] - 6f, rowTextY, paint)
            paint.typeface = fontSansRegular
            canvas.drawText("₹ ${"%.2f".format(Locale.US, item.rate)}", colStartXs[6] + colWidths[6] - 6f, rowTextY, paint)
            paint.typeface = fontSansBold
            canvas.drawText("₹ ${"%.2f".format(Locale.US, item.amount)}", colStartXs[7] + colWidths[7] - 6f, rowTextY, paint)

            paint.textAlign = Paint.Align.LEFT
            // Underline row
            paint.color = borderGray
            paint.strokeWidth = 0.5f
            // Row bottom border; the next row starts on this line.
            canvas.drawLine(MARGIN, currentY + rowHeight, MARGIN + contentWidth, currentY + rowHeight, paint)
            currentY += rowHeight
        }

        // Padding for blank lines to fill void space if items are few
        val requiredVoidLines = maxOf(0, 3 - data.items.size)
        for (i in 0 until requiredVoidLines) {
            if ((data.items.size + i) % 2 == 1) {
                paint.color = rowBgAlt
                canvas.drawRect(MARGIN, currentY, MARGIN + contentWidth, currentY + rowHeight, paint)
            }
            paint.color = borderGray
            paint.strokeWidth = 0.5f
            canvas.drawLine(MARGIN, currentY + rowHeight, MARGIN + contentWidth, currentY + rowHeight, paint)
            currentY += rowHeight
        }

        currentY += 12f

        // --- Footer totals box & Notes box ---
        val footerTotalW = 215f
        // The left card is 523 - 215 - 16 = 292 wide, and the summary card starts at 36 + 292 + 16
        // = 344, ending at the right margin 559.
        val footerSplitW = contentWidth - footerTotalW - 16f // gap between the two cards
        // The totals (at most 114pt high) go on a new page if they would reach the thank-you line.
        if (currentY + 114f > PAGE_HEIGHT - MARGIN - 26f) {
            // The check always reserves 114 points, the taller discount layout, so the footer
            // moves to a new page once currentY exceeds 842 - 36 - 26 - 114 = 666, even without a
            // discount.
            canvas = nextPage()
            currentY = MARGIN
        }
        // Both cards share this top edge.
        val footerStartY = currentY

        // Draw terms & policy card on the Left
        val termsCardHeight = 62f
        val termsCardRect = RectF(MARGIN, footerStartY, MARGIN + footerSplitW, footerStartY + termsCardHeight)
        paint.color = rowBgAlt
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(termsCardRect, 6f, 6f, paint)
        paint.color = borderGray
        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(termsCardRect, 6f, 6f, paint)
        paint.style = Paint.Style.FILL

        // The heading and three bullet lines sit at 13, 24, 34 and 44 below the card top, inside
        // its 62 points.
        var termsTextY = footerStartY + 13f
        paint.textSize = 8f
        paint.typeface = fontSansBold
        paint.color = textDark
        canvas.drawText("Terms & Conditions:", MARGIN + 10f, termsTextY, paint)
        termsTextY += 11f
        paint.textSize = 7.5f
        paint.typeface = fontSansRegular
        paint.color = textMuted
        canvas.drawText("• Medicines once sold cannot be returned without original cash memo.", MARGIN + 10f, termsTextY, paint)
        termsTextY += 10f
        canvas.drawText("• Please consult physician before taking Schedule H & prescription drugs.", MARGIN + 10f, termsTextY, paint)
        termsTextY += 10f
        canvas.drawText("• Store all medications as per manufacturer packaging instructions.", MARGIN + 10f, termsTextY, paint)

        // Draw summary calculations box on the Right
        val summaryX = MARGIN + footerSplitW + 16f
        val summaryWidth = footerTotalW

        // Let's create the rounded summary card rect
        val summaryHeight = if (data.discount > 0) 114f else 96f
        paint.color = rowBgAlt
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(RectF(summaryX, footerStartY, summaryX + summaryWidth, footerStartY + summaryHeight), 6f, 6f, paint)
        paint.color = borderGray
        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(RectF(summaryX, footerStartY, summaryX + summaryWidth, footerStartY + summaryHeight), 6f, 6f, paint)
        paint.style = Paint.Style.FILL

        var innerSY = footerStartY + 14f

        // Local helper that reads the current canvas and shared Paint and advances innerSY, so
        // rows must be called in display order. The grand total fills a band from 9 above to 13
        // below innerSY, with white text 5.5 below it. Other rows use customColor if given, else
        // dark for bold labels and muted otherwise. Alignment goes back to LEFT at the end.
        fun drawSummaryRow(lbl: String, value: String, isBoldLbl: Boolean = false, isGrandTotal: Boolean = false, customColor: Int? = null) {
            if (isGrandTotal) {
                // Highlighting grand total
                val totalRowRect = RectF(summaryX + 2f, innerSY - 9f, summaryX + summaryWidth - 2f, innerSY + 13f)
                paint.color = primaryColor
                canvas.drawRoundRect(totalRowRect, 4f, 4f, paint)

                paint.color = Color.WHITE
                paint.textSize = 10f
                paint.typeface = fontSansBold
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText(lbl, summaryX + 10f, innerSY + 5.5f, paint)

                paint.textAlign = Paint.Align.RIGHT
                canvas.drawText(value, summaryX + summaryWidth - 10f, innerSY + 5.5f, paint)

                innerSY += 25f
            } else {
                paint.color = customColor ?: (if (isBoldLbl) textDark else textMuted)
                paint.textSize = if (isBoldLbl) 9f else 8.5f
                paint.typeface = if (isBoldLbl) fontSansBold else fontSansRegular
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText(lbl, summaryX + 10f, innerSY, paint)

                paint.textAlign = Paint.Align.RIGHT
                canvas.drawText(value, summaryX + summaryWidth - 10f, innerSY, paint)
                innerSY += 15f
            }
            paint.textAlign = Paint.Align.LEFT
        }

        // Subtotal
        drawSummaryRow("Subtotal", "₹ ${"%.2f".format(Locale.US, data.subtotal)}")

        // The discount row appears only for a positive discount, matching the shorter card height
        // when it is absent.
        if (data.discount > 0) {
            drawSummaryRow("Discount Applied", "-₹ ${"%.2f".format(Locale.US, data.discount)}", customColor = paidGreen)
        }

        // Grand Total pill style
        drawSummaryRow("GRAND TOTAL", "₹ ${"%.2f".format(Locale.US, data.grandTotal)}", isGrandTotal = true)

        // Amount Paid
        drawSummaryRow("Amount Paid", "₹ ${"%.2f".format(Locale.US, data.amountPaid)}", isBoldLbl = true)

        // Balance Due
        if (data.balanceDue > 0) {
            // Same threshold as the status pill: a positive balance prints in red with its amount;
            // otherwise the row shows a fixed cleared text, even when balanceDue is negative.
            drawSummaryRow("Balance Due (Udhar)", "₹ ${"%.2f".format(Locale.US, data.balanceDue)}", isBoldLbl = true, customColor = dueRed)
        } else {
            drawSummaryRow("Balance Due", "₹ 0.00 (Cleared)", customColor = paidGreen)
        }

        // --- Decorative Bottom Footer Line & Thank You Note ---
        val bottomY = PAGE_HEIGHT - MARGIN - 26f
        paint.color = borderGray
        paint.strokeWidth = 1f
        canvas.drawLine(MARGIN, bottomY, MARGIN + contentWidth, bottomY, paint)

        // Centred text is anchored at the page middle, 297.5.
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = 8.5f
        paint.color = primaryDark
        paint.typeface = fontSansMediumBold
        canvas.drawText("🙏 Thank you for your visit! Wishing you good health & a speedy recovery.", PAGE_WIDTH / 2f, bottomY + 13f, paint)

        // Brand stamp at very bottom
        val brandY = bottomY + 19f
        val brandWidth = 220f
        // Centres the 220-point stamp: (595 - 220) / 2 = 187.5.
        val brandX = (PAGE_WIDTH - brandWidth) / 2f
        val brandHeight = 17f

        paint.color = primaryLight
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(RectF(brandX, brandY, brandX + brandWidth, brandY + brandHeight), 8f, 8f, paint)
        paint.color = primaryColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.8f
        canvas.drawRoundRect(RectF(brandX, brandY, brandX + brandWidth, brandY + brandHeight), 8f, 8f, paint)
        paint.style = Paint.Style.FILL

        paint.textSize = 8.5f
        paint.color = primaryColor
        paint.typeface = fontSansBold
        canvas.drawText("✦ Medical Saathi — Powered by Brightleaf ✦", PAGE_WIDTH / 2f, brandY + 11.5f, paint)
    }
}
