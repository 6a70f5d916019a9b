/*
 * STAND-IN for the platform PDF renderer (android.graphics.pdf.PdfDocument) under Robolectric,
 * used only by the tests and the start run; on a device the platform's own renderer is used.
 * Robolectric has no implementation of PdfDocument, so the app's invoice PDF could not be written
 * there. Registered for tests in src/test/resources/robolectric.properties (shadows=...).
 *
 * Each page is a real Canvas over a Bitmap. In NATIVE graphics mode the drawing lands in the
 * bitmap; in the default LEGACY mode drawing is a no-op and the pages stay blank. writeTo writes a
 * small hand-made PDF 1.4 file in which each page, at the size its PageInfo gives, shows its
 * bitmap as one image XObject, so any PDF reader opens it with the right page count and sizes.
 */
package com.bridelix.app.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var currentPage: Pair<PdfDocument.PageInfo, Bitmap>? = null
    private var closed = false

    /**
     * Opens a page whose canvas is in PostScript points, backed by a bitmap at [SCALE] pixels a
     * point and filled white.
     */
    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(currentPage == null) { "current page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth * SCALE, pageInfo.pageHeight * SCALE, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap)
        canvas.scale(SCALE.toFloat(), SCALE.toFloat())
        currentPage = pageInfo to bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo)
        )
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        check(!closed) { "document is closed!" }
        pages += checkNotNull(currentPage) { "no page started" }
        currentPage = null
    }

    @Implementation
    protected fun getPages(): List<PdfDocument.PageInfo> = pages.map { it.first }

    /**
     * Objects: 1 catalog, 2 page tree, then per page its page, content stream and image.
     */
    @Implementation
    protected fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        val pdf = ByteArrayOutputStream()
        val offsets = IntArray(2 + 3 * pages.size)
        fun write(text: String) = pdf.write(text.toByteArray(Charsets.ISO_8859_1))
        fun startObject(number: Int) {
            offsets[number - 1] = pdf.size()
            write("$number 0 obj\n")
        }
        fun writeStream(number: Int, dictionary: String, data: ByteArray) {
            startObject(number)
            write("<< $dictionary /Length ${data.size} >>\nstream\n")
            pdf.write(data)
            write("\nendstream\nendobj\n")
        }

        write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")
        startObject(1)
        write("<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")
        startObject(2)
        val kids = pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }
        write("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>\nendobj\n")
        pages.forEachIndexed { index, (info, bitmap) ->
            val page = 3 + 3 * index
            val width = info.pageWidth
            val height = info.pageHeight
            startObject(page)
            write(
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] " +
                    "/Resources << /XObject << /Im0 ${page + 2} 0 R >> >> /Contents ${page + 1} 0 R >>\nendobj\n"
            )
            writeStream(page + 1, "", "q $width 0 0 $height 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1))
            writeStream(
                page + 2,
                "/Type /XObject /Subtype /Image /Width ${bitmap.width} /Height ${bitmap.height} " +
                    "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode",
                deflatedRgb(bitmap)
            )
        }
        val xref = pdf.size()
        write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { write("%010d 00000 n \n".format(it)) }
        write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toByteArray())
    }

    @Implementation
    protected fun close() {
        closed = true
    }

    /**
     * The bitmap's pixels, top row first, as 8-bit RGB laid over white, zlib-compressed.
     */
    private fun deflatedRgb(bitmap: Bitmap): ByteArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val bytes = ByteArrayOutputStream()
        DeflaterOutputStream(bytes).use { zip ->
            val rgb = ByteArray(pixels.size * 3)
            pixels.forEachIndexed { i, pixel ->
                val alpha = Color.alpha(pixel)
                val white = 255 - alpha
                rgb[3 * i] = (Color.red(pixel) * alpha / 255 + white).toByte()
                rgb[3 * i + 1] = (Color.green(pixel) * alpha / 255 + white).toByte()
                rgb[3 * i + 2] = (Color.blue(pixel) * alpha / 255 + white).toByte()
            }
            zip.write(rgb)
        }
        return bytes.toByteArray()
    }

    private companion object {
        /** Bitmap pixels per PDF point: 144 dpi pages. */
        const val SCALE = 2
    }
}
