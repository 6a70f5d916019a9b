package com.bridelix.app.barcode

import java.util.Calendar

/**
 * Parses raw barcode strings into structured [ParsedBarcodeResult] by
 * extracting GS1 Application Identifiers:
 *
 *   (01) GTIN  — the core product identifier
 *   (17) Expiry — YYMMDD format
 *   (10) Batch / Lot number
 *
 * Supports two common formats:
 *   1. Human-readable with parentheses:  (01)12345678901234(17)260101(10)ABC123
 *   2. Concatenated (no parens):          01123456789012341726010110ABC123
 *
 * Also handles plain numeric barcodes (UPC / EAN) as-is.
 */
object GS1BarcodeParser {

	/**
	 * Attempt to parse a raw barcode string into a [ParsedBarcodeResult].
	 * Falls back gracefully — if the string isn't GS1 structured, it returns
	 * the whole trimmed string as the GTIN with null batch/expiry.
	 */
	fun parse(rawBarcode: String): ParsedBarcodeResult {
		val trimmed = rawBarcode.trim()

		// ── Format 1: Human-readable with parentheses ────────────────
		if (trimmed.contains("(01)") || trimmed.contains("(17)") || trimmed.contains("(10)")) {
			var gtin: String? = null
			var batch: String? = null
			var expiry: Long? = null

			// (21) is matched so its value is consumed, but the when ignores it. A repeated AI
			// overwrites the earlier value.
			val regex = Regex("\\((01|17|10|21)\\)([^()]+)")
			for (match in regex.findAll(trimmed)) {
				val ai = match.groupValues[1]
				val value = match.groupValues[2].trim()

				when (ai) {
					"01" -> gtin = normalizeGtin(value)
					"10" -> batch = value
					"17" -> expiry = parseYYMMDD(value)
				}
			}

			// With no (01) value, parsing falls through to the concatenated check and then the
			// plain fallback.
			if (gtin != null) {
				return ParsedBarcodeResult(
					gtin = gtin,
					batchNumber = batch,
					expiryTimestamp = expiry,
					rawCode = rawBarcode
				)
			}
		}

		// ── Format 2: Concatenated GS1 (starts with "01") ───────────
		if (trimmed.startsWith("01") && trimmed.length >= 16) {
			var pos = 0

			// (01) GTIN — always 14 digits after the AI
			val gtinRaw = trimmed.substring(pos + 2, pos + 16)
			// Example: 01123456789012341726010110ABC123 gives GTIN 12345678901234, expiry 260101
			// and batch ABC123.
			pos += 16

			var batch: String? = null
			var expiry: Long? = null

			// Try to parse remaining AIs
			val remaining = trimmed.substring(pos)
			var searchPos = 0

			// Try (17) Expiry
			if (remaining.startsWith("17") && remaining.length >= searchPos + 2 + 6) {
				val expiryRaw = remaining.substring(searchPos + 2, searchPos + 8)
				expiry = parseYYMMDD(expiryRaw)
				searchPos += 8
			}

			// Try (10) Batch
			if (remaining.startsWith("10", startIndex = searchPos) && remaining.length > searchPos + 2) {
				// Batch takes every remaining character, since no separator is looked for after
				// it.
				batch = remaining.substring(searchPos + 2)
			}

			return ParsedBarcodeResult(
				gtin = normalizeGtin(gtinRaw),
				batchNumber = batch,
				expiryTimestamp = expiry,
				rawCode = rawBarcode
			)
		}

		// ── Fallback: Plain numeric barcode (UPC/EAN) ────────────────
		return ParsedBarcodeResult(
			gtin = trimmed,
			rawCode = rawBarcode
		)
	}

	/** Strip the leading zero that pads a GTIN-13 to GTIN-14 */
	private fun normalizeGtin(gtin: String): String {
		// Example: 01234567890128 becomes 1234567890128.
		return if (gtin.length == 14 && gtin.startsWith("0")) {
			gtin.substring(1)
		} else {
			gtin
		}
	}

	/**
	 * Parse a GS1 YYMMDD date string into epoch-millis (end of that day).
	 * Two-digit years map to the 2000s.
	 * Day "00" is treated as the 28th of the month.
	 */
	private fun parseYYMMDD(yymmdd: String): Long? {
		if (yymmdd.length != 6) return null
		return try {
			val yy = yymmdd.substring(0, 2).toInt()
			val mm = yymmdd.substring(2, 4).toInt() - 1  // 0-indexed
			val dd = yymmdd.substring(4, 6).toInt()
			val year = 2000 + yy

			val cal = Calendar.getInstance()
			// Day 00 becomes 28. 23:59:59 in the default time zone places the timestamp at the end
			// of the stated day.
			cal.set(year, mm, if (dd == 0) 28 else dd, 23, 59, 59)
			cal.timeInMillis
		} catch (_: Exception) {
			// Non-digit fields make toInt throw, which yields null.
			null
		}
	}
}
