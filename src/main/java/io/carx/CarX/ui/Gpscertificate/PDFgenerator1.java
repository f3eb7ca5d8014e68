/*
 * Builds a GPS fitment certificate as an A4 PDF with iText. The constructor chooses the output
 * folder, creates the file, attaches a page-event helper and opens the document. generategps then
 * writes, in order, a heading table with the date and logo, the letter body, a vehicle/IMEI table
 * and a signature block, and closes the document. The calls must come in that order: generategps
 * relies on the document the constructor opened, and because it closes that document, one instance
 * yields one file. Failures are printed, and in generategps they also turn into a null return.
 */
package io.carx.CarX.ui.Gpscertificate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import io.carx.CarX.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PDFgenerator1 {
    String TAG = "PDFgenerator";
    /**
     * Opened in the constructor and closed at the end of generategps. If the constructor's setup
     * throws, it can stay null; generategps then fails inside its try block and returns null.
     */
    Document document ;
    /**
     * Target PDF named from the uniqueId passed to the constructor, for example "A12" gives
     * "A12_Gps_Certificate.pdf"; generategps returns this same File on success.
     */
    File file;
    Activity activity;
    private final static int ALL_PERMISSIONS_RESULT = 107;



    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    private ArrayList<String> permissionsToRequest;
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE =  11;
    private boolean includeLogo = false;
    private static Font catFont = new Font (Font.FontFamily.HELVETICA, 14, Font.BOLD);
    private static Font redFont = new Font (Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font (Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font smallBold = new Font (Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);

    private static Font small = new Font (Font.FontFamily.TIMES_ROMAN, 10,
            Font.NORMAL);
    private static Font smallred = new Font (Font.FontFamily.TIMES_ROMAN, 10,
            Font.NORMAL, BaseColor.RED);
    private static Font smallblue = new Font (Font.FontFamily.TIMES_ROMAN, 10,
            Font.NORMAL, BaseColor.BLUE);

    private static Font smallgreen = new Font (Font.FontFamily.TIMES_ROMAN, 10,
            Font.NORMAL, new BaseColor (0,129,0));
    /**
     * Does all file and writer setup up front, so the instance is ready to receive content as soon
     * as it is built. Exceptions are printed rather than thrown, so callers cannot tell from
     * construction alone whether setup worked.
     */
    public PDFgenerator1(Activity activity,String uniqueId) {
        File myDirectory;
        // Below Android Q the shared public Documents folder is used and created if needed; from Q
        // on, the app-specific Documents folder under external storage is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            myDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            myDirectory.mkdirs();
        } else {
            myDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }

        Log.e(TAG, myDirectory.getAbsolutePath());
        // Only logs; the code still goes on to create and open the file, so a read-only folder
        // surfaces as a printed exception below.
        if(!myDirectory.canWrite())
            Log.e(TAG, "file cannot write");
        file = new File(myDirectory, uniqueId+"_Gps_Certificate.pdf");

        try {
            // Returns false if the file already exists, and that result is ignored; the
            // FileOutputStream below then truncates the old contents, so a repeated uniqueId
            // overwrites the earlier certificate.
            file.createNewFile();
            // Margins in points are left 30, right 20, top 130 and bottom 80, so body content
            // starts 130 points below the page top.
            document = new Document(PageSize.A4,30f, 20f,130f,80f);
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));
            HeaderFooterPDFHelper1 event = new HeaderFooterPDFHelper1(activity);
            // Registered before open() so the helper receives page events from the first page
            // onward.
            pdfWriter.setPageEvent(event);
            document.open();
        }catch (Exception e ){
            e.printStackTrace();
        }

    }

    private void askPermissions() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Appends number nested single-space paragraphs, each producing one blank line; zero or a
     * negative count adds nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }


    /**
     * Lays out the whole certificate from the given strings and the two drawables, then closes the
     * document. It returns the file on success or null when any step throws, including a drawable
     * that is not a BitmapDrawable, which fails at the cast.
     */
    public File generategps(Context context,String vehiclemodel,String IMEI,String registrationnumber, String from, String to, String deviceModel)
    {
        try{
            // Collects the entire letter body after the heading table and is added to the document
            // only once, just before closing.
            Paragraph chapterTitle = new Paragraph();
            chapterTitle.setAlignment(Element.ALIGN_LEFT);
            Font chapterFont = new Font(Font.FontFamily.HELVETICA, 12.0f, Font.BOLD, BaseColor.BLACK);
            Font font = new Font(Font.FontFamily.TIMES_ROMAN, 14.0f, Font.BOLD, BaseColor.BLACK);
            Font font1 = new Font(Font.FontFamily.TIMES_ROMAN, 14.0f, Font.NORMAL, BaseColor.BLACK);
            // Day/month/four-digit-year form of the current device date, printed after "Date: " in
            // the heading.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String date = df.format(new Date());

            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100.0f);
            // With width percentage at 100, these two values set the relative column widths, so
            // the date/subject cell takes about 70 percent of the row and the logo cell takes the
            // rest.
            table.setTotalWidth(new float[]{70.0f,30.0f});

            PdfPCell cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(new Chunk("Date: "+date, font));
            cell.addElement(new Chunk("\n"));
            cell.addElement(new Chunk("\n"));
            Paragraph paragraph = new Paragraph();
            Chunk chunk1 = new Chunk("Subject ",font);
            Chunk chunk2 = new Chunk(": GPS DEVICE FITTED LETTER CERTIFICATE", font1);
            paragraph.add(chunk1);
            paragraph.add(chunk2);
            cell.addElement(paragraph);
            table.addCell(cell);

            PdfPCell cell2 = new PdfPCell();
            cell2.setBorder(Rectangle.NO_BORDER);
            // When the logo resource resolves to null, the cell is still added empty so the
            // two-column row stays complete.
            Drawable d = ContextCompat.getDrawable(context, R.drawable.carx12);
            if(d != null){
                BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                byte[] bitmapBytes = getBytesFromBitmap(bitmapDrawable.getBitmap());
                Image image = Image.getInstance(bitmapBytes);
                image.setAlignment(5);
                image.scaleToFit(90, 90);
                cell2.addElement(image);
            }
            table.addCell(cell2);
            // Added straight to the document, not to chapterTitle, so the heading table sits above
            // all body content.
            document.add(table);

            addEmptyLine(chapterTitle,1);
            Paragraph paragraphAdd1 = new Paragraph();
            paragraphAdd1.setAlignment(5);
            Chunk chunk = new Chunk("Respected Sir / Madam,",font1);
            paragraphAdd1.add(chunk);
            addEmptyLine(paragraphAdd1,1);
            chapterTitle.add(paragraphAdd1);


            Paragraph paragraphAdd2 = new Paragraph();
            paragraphAdd2.setFont(font1);
            paragraphAdd2.add("The following vehicle is fitted with a GPS device complying with the provisions of the Motor Vehicles Act, 1988, " +
                    "and the rules made thereunder.");
            addEmptyLine(paragraphAdd2,1);
            chapterTitle.add(paragraphAdd2);

            Paragraph paragraphAdd3 = new Paragraph();
            paragraphAdd3.setFont(font1);
            paragraphAdd3.add("Below are the details of the vehicle, GPS device, and embedded sim-card:");
            addEmptyLine(paragraphAdd3,2);
            chapterTitle.add(paragraphAdd3);

            Font f1 = new Font(Font.FontFamily.TIMES_ROMAN, 12.0f, Font.BOLD, BaseColor.BLACK);
            PdfPTable table2 = new PdfPTable(2);
            PdfPCell cell3 = new PdfPCell(new Phrase("Vehicle",f1));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setPadding(5.0f);
            table2.addCell(cell3);
            PdfPCell cell5 = new PdfPCell(new Phrase("IMEI",f1));
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            table2.addCell(cell5);
            cell5.setPadding(5.0f);

            // Marks the Vehicle/IMEI row as a header that iText repeats if the table breaks across
            // pages.
            table2.setHeaderRows(1);
            // Joins model and registration with " : ", for example "Sedan" and "AB12" give "Sedan
            // : AB12"; a null argument is printed as the text "null".
            PdfPCell cell7 = new PdfPCell(new Phrase(vehiclemodel+" : "+registrationnumber));
            cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell7.setPadding(5.0f);
            table2.addCell(cell7);
            PdfPCell cell9 = new PdfPCell(new Phrase(IMEI));
            cell9.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell9.setPadding(5.0f);
            table2.addCell(cell9);
            chapterTitle.add(table2);

            addEmptyLine(chapterTitle,1);
            Paragraph paragraphAdd4 = new Paragraph();
            Chunk chunk4 = new Chunk("GPS Device Model : ",font1);
            Chunk chunk5 = new Chunk(deviceModel,font);
            paragraphAdd4.add(chunk4);
            paragraphAdd4.add(chunk5);
            addEmptyLine(paragraphAdd4,1);
            chapterTitle.add(paragraphAdd4);


            Paragraph paragraphAdd5 = new Paragraph();
            Chunk chunk6 = new Chunk("SIM Network ",font1);
            Chunk chunk7 = new Chunk(": Airtel M2M SIM.",font);
            paragraphAdd5.add(chunk6);
            paragraphAdd5.add(chunk7);
            addEmptyLine(paragraphAdd5,1);
            chapterTitle.add(paragraphAdd5);

            Paragraph paragraphAdd6 = new Paragraph();
            paragraphAdd6.setFont(font);
            // Uses the vehicle model and the from/to strings exactly as given, with two spaces
            // around each word; from "01/01" to "31/12" yields "Plan  Valid  for  Sedan  From
            // 01/01  To  31/12".
            paragraphAdd6.add("Plan  Valid  for  "+vehiclemodel+"  From  "+from+"  To  "+to);
            addEmptyLine(paragraphAdd6,1);
            chapterTitle.add(paragraphAdd6);

            Paragraph paragraphAdd7 = new Paragraph();
            Chunk chunk8 = new Chunk("Device Warranty ",font);
            Chunk chunk9 = new Chunk(": 1 year",font1);
            paragraphAdd7.add(chunk8);
            paragraphAdd7.add(chunk9);
            addEmptyLine(paragraphAdd7,1);
            chapterTitle.add(paragraphAdd7);

            Paragraph paragraphAdd8 = new Paragraph();
            paragraphAdd8.setFont(font1);
            paragraphAdd8.add("Yours Sincerely,");
            addEmptyLine(paragraphAdd8,1);
            chapterTitle.add(paragraphAdd8);

            Paragraph paragraphAdd9 = new Paragraph();
            paragraphAdd9.setFont(font);
            paragraphAdd9.add("ACME SOLUTIONS INC");
            addEmptyLine(paragraphAdd9,1);
            chapterTitle.add(paragraphAdd9);


            PdfPTable table3 = new PdfPTable(1);
            table3.setWidthPercentage(100.0f);

            // Borderless single cell stacking the signature image, a line break and the title, so
            // they render as one block in the full-width table.
            PdfPCell cell4 = new PdfPCell();
            cell4.setBorder(Rectangle.NO_BORDER);
            Drawable dr1 = ContextCompat.getDrawable(context, R.drawable.signature);

            if(dr1 != null){
                BitmapDrawable bitmapDrawable1 = (BitmapDrawable) dr1;
                byte[] bitmapByte1 = getBytesFromBitmap(bitmapDrawable1.getBitmap());
                Image image = Image.getInstance(bitmapByte1);
                image.setAlignment(Element.ALIGN_LEFT);
                // Scales the signature to fit within 150 by 70 points while keeping its aspect
                // ratio.
                image.scaleToFit(150, 70);
                cell4.addElement(image);
            }

            cell4.addElement(new Chunk("\n"));
            Paragraph paradd = new Paragraph();
            paradd.add(new Chunk("DIRECTOR ",chapterFont));
            cell4.addElement(paradd);
            table3.addCell(cell4);
            chapterTitle.add(table3);
            // Closing flushes and finishes the PDF; after this the document cannot take more
            // content, so a second call on the same instance fails and returns null.
            document.add(chapterTitle);
            document.close();
            return file;
        }catch (Exception e){

            // Any failure leaves the file partly written or empty on disk; only the null return
            // tells the caller.
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Converts a bitmap into PNG bytes because Image.getInstance is fed a byte array here. PNG is
     * lossless, so the quality value 100 has no effect on the output.
     */
    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
