/*
 * Builds a one-off A4 PDF report from lists of model objects with iText. The constructor picks a
 * documents directory, creates Report.pdf there, and opens a Document whose writer carries a
 * header/footer page event. A generate method then fills that same document with a heading, a data
 * table with a repeating header row and a summary, and closes it. The shared document is opened
 * once in the constructor and closed at the end of whichever generate method runs, so each
 * instance writes one report. Every generate method returns the file on success, or prints the
 * stack trace and returns null on any exception.
 */
package io.carx.CarX.UtilTools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import io.carx.CarX.ui.ExpenseManager.expensemodel;
import io.carx.CarX.ui.Gpscertificate.HeaderFooterPDFHelper1;
import io.carx.CarX.ui.reports.overspeedreportmodel;
import io.carx.CarX.ui.reports.tripsmodel;
import io.carx.CarX.ui.reports.vehicledatamodel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PDFgenerator {
    String TAG = "PDFgenerator";
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions =new ArrayList<>();
    private ArrayList<String> permissionsToRequest;
    private final static int ALL_PERMISSIONS_RESULT = 107;
    private final static int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 11;
     /**
      * Shared fonts: catFont sets each report heading, small fills table cells and summaries,
      * smallBold the Summary captions, smallblue the location links, and smallred/smallgreen
      * colour expense amounts.
      */
     private static Font catFont = new Font(Font.FontFamily.HELVETICA, 14,Font.BOLD);
     private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.NORMAL, BaseColor.RED);
     private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16, Font.BOLD);
     private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
     private static Font small = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
     private static Font smallred = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL,BaseColor.RED);
     private static Font smallblue = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL,BaseColor.BLUE);
    private static Font smallgreen = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL,new BaseColor(0,129,0));
    /**
     * Set by the constructor and reused by whichever generate method is called; document is null
     * if construction failed.
     */
    File file;
    Document document;
    Activity activity;
    /**
     * Opens the PDF for writing as a side effect, so a generate method can add content straight
     * away.
     */
    public PDFgenerator(Activity activity) {

        File path;
        // Below Android 10 the shared public Documents folder is used and created if absent; from
        // Android 10 on the app-specific external Documents folder is used, which the platform
        // lets the app write without a storage permission.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) { // Permissions for Api 28 and below
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            path.mkdirs();
        }
        else {
            path =  activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }

        Log.e(TAG, path.getAbsolutePath());

        // Only logs; construction still goes on, and the write failure surfaces later as an
        // exception in the try block.
        if (!path.canWrite())
            Log.e(TAG,"file cannot write");
        // The leading slash is taken as a child name, so the file is always Report.pdf in that
        // folder; each new instance overwrites the previous report because the output stream
        // truncates it.
        file = new File(path, "/Report.pdf");

        try {
            // Returns false when the file already exists, which is harmless here.
            file.createNewFile();
            // A4 page with 20-point side margins, a 150-point top margin and an 80-point bottom
            // margin that keep body content clear of the header and footer areas.
            document = new Document(PageSize.A4,20,20,150,80);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            HeaderFooterPDFHelper1 event = new HeaderFooterPDFHelper1(activity);
            // The page event is registered before open so it already receives the events of the
            // first page.
            writer.setPageEvent(event);
            document.open();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void askPermissions() {


        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);

        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);

        }

    }


    /**
     * Writes one row per expense and then totals for earnings, spending and each known category;
     * each amount must be a whole-number string or the whole report fails and null is returned.
     */
    public File generateExpenseReport(ArrayList<expensemodel> array, String heading) {
        try {

            // Metadata lands in the PDF properties, not on the page.
            document.addTitle(heading);
            document.addSubject("Expense Manager");
            document.addKeywords("Expense manager,Report");
            document.addAuthor("Carx");
            document.addCreator("Carx");

            // Title Order
            Paragraph preface = new Paragraph();
            // Everything goes into this one preface so the page content is added in a single
            // document.add call.
            preface.setAlignment(Element.ALIGN_CENTER);
            Paragraph paragraph = new Paragraph(heading, catFont);
            preface.add(paragraph);
            addEmptyLine(preface, 3);

            // add table
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(80);
            //fill data
            PdfPCell c1 = new PdfPCell(new Phrase("Date"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Vehicle no."));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Type"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Amount (rupees)"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            // Marks the first row as a header that iText repeats at the top of each page the table
            // spans.
            table.setHeaderRows(1);

            // Whole-rupee running totals, all built by Integer.parseInt; an amount such as "12.50"
            // throws NumberFormatException and the method returns null.
            int earning = 0;
            int spent = 0;
            int fuel = 0;
            int service = 0;
            int loan = 0;
            int others = 0;
            for (expensemodel k : array) {

                PdfPCell c2 = new PdfPCell(new Phrase(k.getTime(),small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(k.getVehicle(), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(k.getType(),small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                // Case-sensitive match: only the exact type "earning" counts as income, and every
                // other type, including unknown ones, adds to spent. Example: earning "500", fuel
                // "200", service "100" gives earning 500 and spent 300.
                if (k.getType().equals("earning")) {
                    earning += Integer.parseInt(k.getAmount());
                    // Float.valueOf only reformats the shown amount, so "250" is displayed as
                    // 250.0.
                    c2 = new PdfPCell(new Phrase(String.valueOf(Float.valueOf(k.getAmount())), smallred));
                    c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                } else {
                    spent += Integer.parseInt(k.getAmount());
                    c2 = new PdfPCell(new Phrase(String.valueOf(Float.valueOf(k.getAmount())),smallgreen));
                    c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                }


                // Splits spending into categories; a type matching none of these cases still
                // counts in spent but in no category, so the category sums can be less than spent.
                switch (k.getType()) {
                    case "fuel":
                           fuel += Integer.parseInt(k.getAmount());
                           break;
                    case "earning":
                           // already counted above
                           Integer.parseInt(k.getAmount());
                           break;
                    case "service":
                          service += Integer.parseInt(k.getAmount());
                          break;
                    case "loans and emi":
                          loan += Integer.parseInt(k.getAmount());
                          break;
                    case "other":
                        others += Integer.parseInt(k.getAmount());
                        break;
                }
                // The amount cell is added only after the category bookkeeping, keeping it as the
                // fourth column of the row.
                table.addCell(c2);
            }

            preface.add(table);
            addEmptyLine(preface, 1);
            // The float casts print the integer totals with one decimal, e.g. 500 shows as 500.0.
            Paragraph paragraph1 = new Paragraph("Total Earning: Rs. "+(float)earning+"        Total Spent: Rs. "+(float)spent, small);
            paragraph1.setAlignment(Element.ALIGN_CENTER);
            preface.add(paragraph1);
            addEmptyLine(preface, 2);
            paragraph1 = new Paragraph("Categories ", smallBold);
            paragraph1.setAlignment(Element.ALIGN_CENTER);
            preface.add(paragraph1);
            paragraph1 = new Paragraph("Fuel: Rs. "+(float)fuel+ "  Service: Rs. "+(float)service+"   Loans and EMI: Rs. "+(float)loan+"   Others: Rs. "+(float)others, small);
            paragraph1.setAlignment(Element.ALIGN_CENTER);
            preface.add(paragraph1);

            addEmptyLine(preface, 3);
             document.add(preface);
            // Closing flushes the writer and finishes the file; the document cannot take more
            // content afterwards.
            document.close();

            Log.e(TAG,"expense pdf genenrated");
            Uri path=Uri.fromFile(file);
            return file;
      } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lists one row per entry of array, then one summary line per entry of array2, which holds
     * per-vehicle totals; the two lists are read independently.
     */
    public File generateVehicleReport(ArrayList<vehicledatamodel> array, String heading, ArrayList<vehicledatamodel> array2) {
        try {

            document.addTitle(heading);
            document.addSubject(" Vehicle Data");
            document.addKeywords("Vehicle data,Report");
            document.addAuthor("Carx");
            document.addCreator("Carx");

            // Title Order
            Paragraph preface = new Paragraph();
            preface.setAlignment(Element.ALIGN_CENTER);
            Paragraph paragraph = new Paragraph(heading, catFont);
            preface.add(paragraph);
            addEmptyLine(preface, 3);

            // add table
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(80);
            //fill data
            PdfPCell c1 = new PdfPCell(new Phrase("Date"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Vehicle number"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Distance (km)"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Duration (hours)"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            table.setHeaderRows(1);


            for(vehicledatamodel k: array){

                PdfPCell c2 = new PdfPCell(new Phrase(k.getTime(), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getVehicleNumber()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                // DecimalFormat "##.##" keeps at most two fraction digits and drops trailing
                // zeros, e.g. 7.5 prints as 7.5, 3.0 as 3 and 0.126 as 0.13; with no required
                // integer digit, 0.5 prints as .5.
                c2 = new PdfPCell(new Phrase(new DecimalFormat("##.##").format(k.getDistance()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                // The duration column takes the preformatted string from getWDuration rather than
                // a numeric value.
                c2 = new PdfPCell(new Phrase(k.getWDuration(), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                k.getDistance();
                k.getDuration();

            }
            preface.add(table);
            addEmptyLine(preface, 2);

            paragraph = new Paragraph("Summary ", smallBold);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            preface.add(paragraph);
            // Each summary line is preceded by a blank line, so vehicles appear spaced apart under
            // the Summary caption.
            for(vehicledatamodel k: array2){
                addEmptyLine(preface, 1);
                paragraph = new Paragraph(
                        "  "+k.getVehicleNumber()+" :     Total distance: "+new DecimalFormat("##.##").format(k.getDistance())+" kms    Total duration: "+k.getWDuration(), small
                );
                paragraph.setAlignment(Element.ALIGN_CENTER);
                preface.add(paragraph);
            }
            addEmptyLine(preface, 3);
            document.add(preface);
            document.close();
             return file;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Lists one nine-column row per trip with clickable start and stop locations, then a summary
     * of trip count and totals.
     */
    public File generateTripReport(ArrayList<tripsmodel> array, String heading) {
        try {
            document.addTitle(heading);
            document.addSubject(" Trips Data");
            document.addKeywords("Trips data,Report");
            document.addAuthor("Carx");
            document.addCreator("Carx");

            // Title Order
            Paragraph preface = new Paragraph();
            preface.setAlignment(Element.ALIGN_CENTER);
            Paragraph paragraph = new Paragraph(heading, catFont);
            preface.add(paragraph);
            addEmptyLine(preface, 3);

            // add table
            PdfPTable table = new PdfPTable(9);
            table.setWidthPercentage(80);
            //fill data
            PdfPCell c1 = new PdfPCell(new Phrase("Trip Id"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Vehicle"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Start time"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Start location"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Stop time"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Stop location"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Distance (km)"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Fuel (litres)"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("duration"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            table.setHeaderRows(1);
            // Integer totals built with Integer.parseInt from the distance, fuel and duration
            // strings; a decimal value such as "12.4" throws and the method returns null.
            int distance=0,count=0, fuel=0, time=0;
            for (tripsmodel k : array) {

                PdfPCell c2 = new PdfPCell(new Phrase(k.getId(), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getVehicleNumber()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getStartTime()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                // embed location according to latlng

                Paragraph  paragraph1 = new Paragraph();
                // An empty phrase that adds no visible text ahead of the link.
                Phrase c = new Phrase("", small);
                paragraph1.add(c);
                Anchor anchor;
                // The cell shows the start location name while the link target is the string from
                // getStartLatlang.
                anchor= new Anchor(k.getStartLocation(), smallblue);
                anchor.setReference(k.getStartLatlang());
                paragraph1.add(anchor);

                c2 = new PdfPCell();
                // Content given through addElement puts the cell in composite mode, where the
                // paragraph's own alignment governs layout rather than the cell's.
                c2.addElement(paragraph1);
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getStopTime()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                // embed location according to latlng

                Paragraph  paragraph2 = new Paragraph();
                Phrase c3 = new Phrase("", small);
                paragraph2.add(c3);
                Anchor anchor2;
                anchor2= new Anchor(k.getStopLocation(), smallblue);
                // As for the start location, the stop name is shown and getStopLatlang becomes the
                // link target.
                anchor2.setReference(k.getStopLatlang());
                paragraph2.add(anchor2);
                c2 = new PdfPCell();
                c2.addElement(paragraph2);
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getDistance()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getFuelused()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                // Duration is taken as minutes, shown with a unit, e.g. "45 mins".
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getDuration()+" mins"), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                distance +=Integer.parseInt(k.getDistance());
                // count is the number of trips, equal to the list size.
                count +=1;
                fuel +=Integer.parseInt(k.getFuelused());
                time +=Integer.parseInt(k.getDuration());
            }
            // Integer division converts minutes to whole hours and drops the remainder, e.g. 130
            // minutes become 2 hours.
            time=time/60;
            preface.add(table);
            addEmptyLine(preface, 2);

            paragraph = new Paragraph("Summary ", smallBold);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            preface.add(paragraph);
            addEmptyLine(preface, 1);
            // The summary totals come from the parsed integers, not from the displayed cell
            // strings.
            paragraph = new Paragraph(
                    "Total trips: " + count +"  Total distance: " + distance + " km   Total fuel used: " + fuel+"litres  Total duration: " + time + " hours. " , small
            );
            paragraph.setAlignment(Element.ALIGN_CENTER);
            preface.add(paragraph);
            addEmptyLine(preface, 3);
            document.add(preface);
            document.close();
            return file;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lists one row per overspeed record with time, vehicle, speed and a location link; no summary
     * totals are computed.
     */
    public File generateOverspeedReport(ArrayList<overspeedreportmodel> array, String heading) {
        try {
            document.addTitle(heading);
            document.addSubject(" Vehicle Data");
            document.addKeywords("Vehicle data,Report");
            document.addAuthor("Carx");
            document.addCreator("Carx");

            // Title Order
            Paragraph preface = new Paragraph();
            preface.setAlignment(Element.ALIGN_CENTER);
            Paragraph paragraph = new Paragraph(heading, catFont);
            preface.add(paragraph);
            addEmptyLine(preface, 3);

            // add table
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(80);
            //fill data
            PdfPCell c1 = new PdfPCell(new Phrase("Time"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Vehicle no."));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Speed"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase("Location"));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            table.setHeaderRows(1);

            for (overspeedreportmodel k : array) {

                PdfPCell c2 = new PdfPCell(new Phrase(k.getTime(), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getVehicleno()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                c2 = new PdfPCell(new Phrase(String.valueOf(k.getSpeed()), small));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
                // embed location according to latlng

                Paragraph  paragraph1 = new Paragraph();
                Phrase c = new Phrase("", small);
                paragraph1.add(c);
                Anchor anchor;
                // Here the visible link text is the lat/lng string and getLocation supplies the
                // link target.
                anchor= new Anchor(k.getLatlng(), smallblue);
                anchor.setReference(k.getLocation());
                paragraph1.add(anchor);

                c2 = new PdfPCell();
                c2.addElement(paragraph1);
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(c2);
            }
            preface.add(table);
            addEmptyLine(preface, 3);
            document.add(preface);
            document.close();

            // Both URI forms of the finished file are logged.
            URI javaUri = file.toURI();
            Uri path=Uri.fromFile(file);
            Log.e(TAG, path+"   vehicle  jbj pdf genenrated "+javaUri);
            return file;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Appends number blank lines, each a paragraph holding one space; zero or a negative count
     * adds nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }
}
