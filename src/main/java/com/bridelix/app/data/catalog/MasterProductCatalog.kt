/*
 * Maps barcode strings to fixed product details held in memory, so a scanned code can fill in a
 * product form without any database access. The map is built once when the object is first used.
 * lookup trims the scanned text and returns the matching entry, or null when no key matches.
 */
package com.bridelix.app.data.catalog

/**
 * Hardcoded product catalog used to auto-fill product details from a scanned barcode.
 */
object MasterProductCatalog {

    /**
     * Each key repeats its entry's barcode field, and the two must stay equal because lookup
     * matches on the key only. If two entries share a key, mapOf keeps the later one. In every
     * entry here sellingPrice is below mrp; for example, 30.0 is below 34.0 in the first entry.
     */
    private val masterProducts: Map<String, MasterProductInfo> = mapOf(
        // Standard Pain Relief / Analgesics
        "8901086001018" to MasterProductInfo(
            barcode = "8901086001018",
            name = "Dolo 650mg Tablet (15 Tabs)",
            manufacturer = "Micro Labs Ltd",
            mrp = 34.0,
            sellingPrice = 30.0
        ),
        "8901086001025" to MasterProductInfo(
            barcode = "8901086001025",
            name = "Crocin Advance 650mg",
            manufacturer = "GlaxoSmithKline",
            mrp = 32.0,
            sellingPrice = 28.0
        ),
        "8901086001032" to MasterProductInfo(
            barcode = "8901086001032",
            name = "Combiflam Tablet (20 Tabs)",
            manufacturer = "Sanofi India",
            mrp = 45.0,
            sellingPrice = 40.0
        ),

        "8901086001049" to MasterProductInfo(
            barcode = "8901086001049",
            name = "Augmentin 625 Duo Tablet",
            manufacturer = "GlaxoSmithKline",
            mrp = 201.50,
            sellingPrice = 180.0
        ),
        "8901086001056" to MasterProductInfo(
            barcode = "8901086001056",
            name = "Pantocid 40mg Tablet",
            manufacturer = "Sun Pharma",
            mrp = 155.0,
            sellingPrice = 140.0
        ),
        "8901086001063" to MasterProductInfo(
            barcode = "8901086001063",
            name = "Azithral 500mg Tablet",
            manufacturer = "Alembic Pharma",
            mrp = 118.0,
            sellingPrice = 105.0
        ),

        "8901086001070" to MasterProductInfo(
            barcode = "8901086001070",
            name = "Allegra 120mg Tablet",
            manufacturer = "Sanofi India",
            mrp = 190.0,
            sellingPrice = 170.0
        ),
        "8901086001087" to MasterProductInfo(
            barcode = "8901086001087",
            name = "Digene Mint Syrup 200ml",
            manufacturer = "Abbott Healthcare",
            mrp = 130.0,
            sellingPrice = 115.0
        ),
        "8901086001094" to MasterProductInfo(
            barcode = "8901086001094",
            name = "Vicks Vaporub 50g",
            manufacturer = "Procter & Gamble",
            mrp = 160.0,
            sellingPrice = 145.0
        ),
        "8901086001100" to MasterProductInfo(
            barcode = "8901086001100",
            name = "Volini Pain Relief Spray 40g",
            manufacturer = "Sun Pharma",
            mrp = 150.0,
            sellingPrice = 135.0
        )
    )

    /**
     * trim removes only leading and trailing whitespace, so " 8901086001018\n" finds the first
     * entry. Any other difference, such as a dropped leading digit, misses and returns null, as
     * does an empty or blank string.
     */
    fun lookup(barcode: String): MasterProductInfo? = masterProducts[barcode.trim()]
}
