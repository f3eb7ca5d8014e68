package io.carx.CarX.ui.Gpscertificate;

import android.app.Activity;
import android.util.Log;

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

public class HeaderFooterPDFHelper1 extends PdfPageEventHelper {
       Activity activity;

public HeaderFooterPDFHelper1(Activity act) {
              super();
              this.activity=act;
       }
/**
* Adds a header to every page
*/
@Override
public void onStartPage(PdfWriter writer, Document document) {
       // The width is used only to find the horizontal centre, and it is also written to the error
       // log.
       float page=document.getPageSize().getWidth();
       Log.e("width", String.valueOf(page));
       float pagex=document.getPageSize().getHeight();
       // Example: an A4 page is 595 points wide, so the rows are centred at x 297.5.
       float textBase = page/2;
       // Rows sit 50, 70 and 90 points below the top and the rule sits at 110, so body text placed
       // above that depth would overlap the header.
       ColumnText.showTextAligned(writer.getDirectContent(),
              Element.ALIGN_CENTER, new Phrase(("ACME SOLUTIONS LIMITED"),new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE)),
              textBase, pagex - 50, 0);


       Font smlfont=new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD,BaseColor.BLACK);
       Font sup=new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD,BaseColor.BLACK);
       Font smlfont1=new Font(Font.FontFamily.HELVETICA, 9, Font.NORMAL,BaseColor.BLACK);
       // Each part is built from chunks so that the label is bold 10 pt, the colon bold 12 pt and
       // the value plain 9 pt.
       Phrase phase1=new Phrase();

       phase1.add(new Chunk("CIN", smlfont));
       phase1.add(new Chunk(" : ",sup));
       phase1.add(new Chunk("U00000XX0000PTC000000 | ", smlfont1));

       Phrase phase2=new Phrase();
       phase2.add(new Chunk("GSTIN", smlfont));
       phase2.add(new Chunk(" : ",sup));
       phase2.add(new Chunk("00XXXXX0000X0XX | ", smlfont1));
       Phrase phase3=new Phrase();
       phase3.add(new Chunk("TAN", smlfont));
       phase3.add(new Chunk(" : ",sup));
       phase3.add(new Chunk("XXXX00000X  ", smlfont1));
       Phrase phase4=new Phrase();
       phase4.add(new Chunk("Corporate Office", smlfont));
       phase4.add(":");

       Phrase phase6=new Phrase(" 1 Sample Street, Example District, Example City, 000000, Example State",smlfont1);
       Phrase phase5=new Phrase();
       // The three identifiers join into one centred row; the " | " separators come from the value
       // chunks.
       phase5.add(phase1);
       phase5.add(phase2);
       phase5.add(phase3);
       ColumnText.showTextAligned(writer.getDirectContent(),
              Element.ALIGN_CENTER, phase5,
              textBase, pagex - 70, 0);

       Phrase phase7=new Phrase();
       phase7.add(phase4);
       phase7.add(" ");
       phase7.add(phase6);

       ColumnText.showTextAligned(writer.getDirectContent(),
                     Element.ALIGN_CENTER, phase7,
                     textBase, pagex - 90, 0);


       PdfContentByte cb = writer.getDirectContent();
       cb.setLineWidth(0.5f); // Line width here
       cb.setColorStroke(BaseColor.BLACK); // Color here
       // The rule spans 270 points on each side of the centre, 540 in all; on A4 it runs from x
       // 27.5 to 567.5.
       cb.moveTo(textBase-270, pagex - 110); // Start point
       cb.lineTo(textBase+270, pagex - 110); // End point
       cb.stroke();
}

@Override
public void onEndPage(PdfWriter writer, Document document) {

                     // The year is read from the device clock through Joda-Time each time a page
                     // ends.
                     int year= LocalDate.now().getYear();
              ColumnText.showTextAligned(writer.getDirectContent(),
                            Element.ALIGN_LEFT, new Phrase(("\u00A9 "+ year +" All Rights Reserved by Acme Solutions Ltd.")),
                            30, 30, 0);
       // The page number is centred on a fixed x of 550 rather than on a value derived from the
       // page width.
       ColumnText.showTextAligned(writer.getDirectContent(),
                     Element.ALIGN_CENTER, new Phrase("page " + document.getPageNumber()),
                     550, 30, 0);
}



}
