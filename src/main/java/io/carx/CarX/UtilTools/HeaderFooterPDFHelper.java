package io.carx.CarX.UtilTools;

import android.app.Activity;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import org.joda.time.LocalDate;

/**
 * Page events of the reports made by PDFgenerator: the company letterhead and a rule at the top of
 * every page (inside the 150-point top margin), and the copyright line and page number at the
 * bottom. The activity is kept but not needed, so a null one is fine.
 */
public class HeaderFooterPDFHelper extends PdfPageEventHelper {
    Activity activity;

    public HeaderFooterPDFHelper(Activity act) {
        super();
        this.activity = act;
    }

    /**
     * Adds the letterhead to every page. Lines sit 50, 70 and 90 points below the top edge,
     * centred on half the page width, and the rule 110 points below it.
     */
    @Override
    public void onStartPage(PdfWriter writer, Document document) {
        float width = document.getPageSize().getWidth();
        float height = document.getPageSize().getHeight();
        float textBase = width / 2;
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_CENTER, new Phrase("ACME SOLUTIONS LIMITED", new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE)),
                textBase, height - 50, 0);

        Font label = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD, BaseColor.BLACK);
        Font colon = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, BaseColor.BLACK);
        Font value = new Font(Font.FontFamily.HELVETICA, 9, Font.NORMAL, BaseColor.BLACK);

        Phrase ids = new Phrase();
        ids.add(new Chunk("CIN", label));
        ids.add(new Chunk(" : ", colon));
        ids.add(new Chunk("U00000XX0000PTC000000 | ", value));
        ids.add(new Chunk("GSTIN", label));
        ids.add(new Chunk(" : ", colon));
        ids.add(new Chunk("00XXXXX0000X0XX | ", value));
        ids.add(new Chunk("TAN", label));
        ids.add(new Chunk(" : ", colon));
        ids.add(new Chunk("XXXX00000X  ", value));
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_CENTER, ids,
                textBase, height - 70, 0);

        Phrase office = new Phrase();
        office.add(new Chunk("Corporate Office", label));
        office.add(": ");
        office.add(new Phrase("1 Sample Street, Example District, Example City, 000000, Example State", value));
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_CENTER, office,
                textBase, height - 90, 0);

        PdfContentByte cb = writer.getDirectContent();
        cb.setLineWidth(0.5f);
        cb.setColorStroke(BaseColor.BLACK);
        cb.moveTo(textBase - 270, height - 110);
        cb.lineTo(textBase + 270, height - 110);
        cb.stroke();
    }

    /**
     * Adds the copyright line at the bottom left and the page number at the bottom right.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        int year = LocalDate.now().getYear();
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_LEFT, new Phrase("\u00A9 " + year + " All Rights Reserved by Acme Solutions Ltd."),
                30, 30, 0);
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_CENTER, new Phrase("page " + document.getPageNumber()),
                document.getPageSize().getWidth() - 45, 30, 0);
    }
}
