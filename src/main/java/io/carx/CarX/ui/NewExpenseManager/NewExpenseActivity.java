/*
 * Scans the SMS inbox for debit messages that mention fuel-related words and are dated in the
 * current year, then totals their amounts per month for a bar chart and two summary labels.
 * onCreate shows a blocking progress dialog and either starts the scan or asks for READ_SMS; the
 * permission callback and onResume start it once access is granted. The scan runs on a worker
 * thread and fills monthDebitedAmounts through getDate, convertToStandardFormat,
 * extractDebitedAmount and addDebitedAmount. It then posts to the main thread, where setupBarChart
 * dismisses the dialog and draws twelve bars from the same map. Every month key is a three-letter
 * US-locale abbreviation, so code that writes the map and code that reads it must use the same
 * "MMM" format.
 */
package io.carx.CarX.ui.NewExpenseManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import io.carx.CarX.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewExpenseActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult to
     * recognise the SMS permission reply.
     */
    private static final int READ_SMS_PERMISSION_CODE = 1;
    /**
     * Progress dialog shared by onCreate, onResume, the permission callback and setupBarChart; it
     * stays on screen until the chart is built or the permission is refused.
     */
    AlertDialog dialog;
    private BarChart barChart;
    TextView current_month, current_month_expense, current_year_expense;
    CardView no_data_found;
    LinearLayout data_found;
    /**
     * Month abbreviation (e.g. "Mar") to the summed debit for that month. Keys are sorted in
     * reverse, but every reader looks them up by name, so the order does not affect the results.
     */
    Map<String, Double> monthDebitedAmounts = new TreeMap<>(Collections.reverseOrder());
    /**
     * Set to true only when the permission was denied permanently and the settings dialog was
     * shown, so that onResume reruns the scan after the user returns with the permission granted.
     */
    private boolean executeOnResponse=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_expense);
        // Throws if the theme has no action bar, because getSupportActionBar returns null in that
        // case.
        Objects.requireNonNull(getSupportActionBar()).hide();
        barChart = findViewById(R.id.barchart);
        data_found = findViewById(R.id.data_found);
        no_data_found = findViewById(R.id.no_data_found);
        current_month = findViewById(R.id.current_month);
        current_month_expense = findViewById(R.id.current_month_expense);
        current_year_expense = findViewById(R.id.current_year_expense);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.US);
        // Full upper-case month name for the label, e.g. "MARCH"; the totals lookup uses the short
        // "Mar" form from getCurrentMonth instead.
        String currentMonth = monthFormat.format(calendar.getTime()).toUpperCase();
        current_month.setText(currentMonth);
        LayoutInflater inflater = getLayoutInflater();
        View view=inflater.inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setView(view);
        dialog=builder.create();
        dialog.setTitle("Please wait...");
        dialog.setMessage("Loading...");
        // Not cancelable, so the user cannot dismiss it while the worker thread is still reading
        // messages.
        dialog.setCancelable(false);
        // Show the dialog
        dialog.show();

        ImageView back = findViewById(R.id.backbutton);
        back.setOnClickListener(v-> onBackPressed());
        // Check if permission is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // Ask for permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_SMS},
                    READ_SMS_PERMISSION_CODE);
        } else {
            // Permission is already held, so no retry in onResume is needed; the scan starts at
            // once.
            executeOnResponse=false;
            startBackgroundTask();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == READ_SMS_PERMISSION_CODE) {
            // An empty grantResults array means the request was interrupted, and it is handled as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed
                executeOnResponse=false;
                startBackgroundTask();
            } else {
                // Permission denied
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)) {
                    // Permission denied but not permanently
                    dialog.dismiss();
                } else {
                    // Permission denied permanently
                    dialog.dismiss();
                    // Must be set before the user leaves for settings, because onResume reads it
                    // when they come back.
                    executeOnResponse=true;
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but the scan restarts only when the permission has since been
        // granted and the flag was set by a permanent denial. The flag is cleared at once so later
        // resumes do not scan again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED && executeOnResponse) {
            // Reattempt the code after permission is granted
            executeOnResponse=false;
            dialog.show();
            startBackgroundTask();
        }
    }
    /**
     * The positive button opens this app's system settings page, where SMS access can be enabled;
     * the negative button only closes the dialog.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage("Please enable SMS permission in the app settings to use this feature.")
                .setPositiveButton("Go to Settings", (dialog, which) -> {
                    openAppSettings();
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }
    /**
     * The "package" URI with this app's package name makes the system settings open this app's
     * details page.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * Reads the SMS inbox on a new thread so the content-provider query does not block the UI
     * thread. The view updates are posted back to the main looper, because views may only be
     * changed there.
     */
    private void startBackgroundTask() {
        new Thread(() -> {
            readSms();
            // Update UI on the main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                setupBarChart();
                // Same "MMM" US-locale form that addDebitedAmount uses for keys, so the current
                // month is found when it has debits.
                String currentMonth=getCurrentMonth();
                double current_month_total;
                double current_year_total=calculateCurrentYearTotal();
                if (monthDebitedAmounts.containsKey(currentMonth)){
                    current_month_total=monthDebitedAmounts.get(currentMonth);
                }else{
                    current_month_total=0.0;
                }
                current_month_expense.setText(String.valueOf(current_month_total));
                current_year_expense.setText(String.valueOf(current_year_total));
                // A zero year total means no fuel debits were found this year, so the chart area
                // is swapped for the no-data card.
                if (current_year_total==0.0){
                    data_found.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.VISIBLE);
                }
            });
        }).start();
    }

    /**
     * Goes through the inbox newest first. A message is counted only if it contains a debit
     * keyword and a fuel word, and a date that parses to the current year.
     */
    private void readSms() {
        ContentResolver contentResolver = getContentResolver();
        Uri smsUri = Uri.parse("content://sms/inbox");
        // The query asks only for the _id, address and body columns; only body is read below.
        Cursor cursor = contentResolver.query(smsUri, new String[]{"_id", "address", "body"}, null, null, "date DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String messageBody = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                // Messages without a body are skipped; continue in a do-while still runs
                // moveToNext, so the loop moves on.
                if (messageBody == null) {
                    continue;
                }
                // Two-digit current year, e.g. "24", compared with the year part of each
                // normalised date.
                SimpleDateFormat df=new SimpleDateFormat("yy", Locale.getDefault());
                String formattedDate = df.format(Calendar.getInstance().getTime());
                
                // Returns null when no date pattern matches; convertToStandardFormat then returns
                // null too, and the standardformat null check below skips the message.
                String debitTrasactionDate=getDate(messageBody);
                String standardformat=convertToStandardFormat(debitTrasactionDate);
                // Returns 0.0 when no amount pattern matches, and such a message still adds 0.0 to
                // its month.
                double amount=extractDebitedAmount(messageBody);
                if (messageBody != null && isBankTransactionDebitMessage(messageBody)) {
                    if (checkPetrolPumpName(messageBody)){
                        if (standardformat !=null) {
                            // standardformat is always "dd-MM-yy", so characters 6 to 8 are the
                            // two-digit year; e.g. "11-02-24" gives "24".
                            if (Objects.equals(standardformat.substring(6, 8), formattedDate)) {
                                addDebitedAmount(standardformat, amount);

                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Expects a "dd-MM-yy" string from convertToStandardFormat and adds the amount to that month's
     * running sum, creating the entry on the month's first debit.
     */
    private void addDebitedAmount(String debitTrasactionDate, double amount) {
        try {
            SimpleDateFormat dfString = new SimpleDateFormat("dd-MM-yy", Locale.US);
            Calendar calendar = Calendar.getInstance();
            // A ParseException is only printed, so a date that fails to parse adds nothing.
            calendar.setTime(Objects.requireNonNull(dfString.parse(debitTrasactionDate)));

            SimpleDateFormat dfMonth = new SimpleDateFormat("MMM", Locale.US);
            // Gives keys such as "Feb", which setupBarChart and getCurrentMonth look up with the
            // same format.
            String month = dfMonth.format(calendar.getTime());

            if (monthDebitedAmounts.containsKey(month)) {
                double currentAmount = monthDebitedAmounts.get(month);
                monthDebitedAmounts.put(month, currentAmount + amount);
            } else {
                monthDebitedAmounts.put(month, amount);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The debit-specific patterns are tried first and the generic amount pattern last; the first
     * that finds a match wins. A comma
     * before two decimals is read as a decimal point, so "250,50" gives 250.5. Returns 0.0 when
     * nothing matches.
     */
    private double extractDebitedAmount(String message) {
        // Fallback pattern: the first standalone number in the message, with or without an "INR"
        // prefix.
        Pattern amountPattern = Pattern.compile("(?i)\\b(?:INR)?\\s*(\\d+(?:[.,]\\d{2})?)\\b");
        Pattern debitedAmountPattern = Pattern.compile("(?i)\\b(?:debit|debited|sent)\\s*INR\\s*(\\d+(?:[.,]\\d{2})?)\\b");
        Pattern debitedAmountPatterns = Pattern.compile("(?i)\\bdebited\\D*Rs\\.?\\s*(\\d+(?:[.,]\\d{2})?)\\b");
        // Not case-insensitive; it matches text like "Rs.1,250.50 via".
        Pattern debitedPattern = Pattern.compile("Rs\\.([0-9,.]+)\\s+via");
        // Unlike the other patterns, this one also accepts a single decimal digit, e.g. "debited
        // by 99.5".
        Pattern debited = Pattern.compile("(?i)debited by\\s*(\\d+(?:[.,]\\d{1,2})?)");


        Matcher amountMatcher = amountPattern.matcher(message);
        Matcher debitedAmountMatcher = debitedAmountPattern.matcher(message);
        Matcher debitedAmountsMatcher = debitedAmountPatterns.matcher(message);
        Matcher debitedMatcher = debitedPattern.matcher(message);
        Matcher debitedsMatcher = debited.matcher(message);

        if (debitedAmountMatcher.find()) {
            return Double.parseDouble(debitedAmountMatcher.group(1).replace(",", "."));
        } else if (debitedAmountsMatcher.find()) {
            return Double.parseDouble(debitedAmountsMatcher.group(1).replace(",", "."));
        } else if (debitedMatcher.find()) {
            // Here commas are dropped as thousands separators rather than turned into points, so
            // "Rs.1,250.50 via" gives 1250.5.
            return Double.parseDouble(debitedMatcher.group(1).replace(",", ""));
        } else if (debitedsMatcher.find()) {
            return Double.parseDouble(debitedsMatcher.group(1).replace(",", "."));
        } else if (amountMatcher.find()) {
            return Double.parseDouble(amountMatcher.group(1).replace(",", "."));
        } else {
            return 0.0;
        }
    }

    /**
     * Tries seven date patterns in a fixed order and returns the first match as raw text; it does
     * not check that the date is valid.
     */
    private String getDate(String message){
        // Matches dashed numeric dates such as "11-02-24" or "1-2-2024". It is tried first, so a
        // message with such a date never reaches the later patterns.
        Pattern datePattern = Pattern.compile("\\b(\\d{1,2}-\\d{1,2}-\\d{2,4})\\b");
        // Matches compact dates written after "on date", e.g. "on date 11Feb24", which the
        // "ddMMMyy" format can parse.
        Pattern datePatterns = Pattern.compile("on date (\\d{2}[a-zA-Z]+\\d{2})");
        Pattern datePatterns1 = Pattern.compile("on (\\d{2}/\\d{2}/\\d{4})");
        Pattern datePatterns2 = Pattern.compile("\\b(\\d{2}/\\d{2}/\\d{2,4})\\b");
        Pattern datePatterns3 = Pattern.compile("(\\d{2}-[a-zA-Z]+-\\d{2})");
        Pattern datePatterns4 = Pattern.compile("\\b(\\d{2}-[A-Z]+-\\d{2,4})\\b");
        Pattern datePatterns5 = Pattern.compile("\\b(\\d{4}-\\d{2}-\\d{2})\\b");


        Matcher dateMatcher = datePattern.matcher(message);
        Matcher dateMatcher1 = datePatterns.matcher(message);
        Matcher dateMatcher2 = datePatterns1.matcher(message);
        Matcher dateMatcher3 = datePatterns2.matcher(message);
        Matcher dateMatcher4 = datePatterns3.matcher(message);
        Matcher dateMatcher5 = datePatterns4.matcher(message);
        Matcher dateMatcher6 = datePatterns5.matcher(message);


        if (dateMatcher.find()) {
            return dateMatcher.group(1);
        } else if (dateMatcher1.find()) {
            return dateMatcher1.group(1);
        } else if (dateMatcher2.find()) {
            return dateMatcher2.group(1);
        } else if (dateMatcher3.find()) {
            return dateMatcher3.group(1);
        } else if (dateMatcher4.find()) {
            return dateMatcher4.group(1);
        } else if (dateMatcher5.find()) {
            return dateMatcher5.group(1);
        } else if (dateMatcher6.find()) {
            return dateMatcher6.group(1);
        }
        else {
            return null;
        }

    }

    /**
     * Tries each format in the array in order, with strict parsing, and returns the first date
     * whose year equals the current year, rewritten as "dd-MM-yy". It returns null for null input,
     * for text no format parses, and for dates in other years.
     */
    private static String convertToStandardFormat(String inputDate) {
        if (inputDate == null) {
            return null;
        }

        try {
            // Define multiple date formats to try
            String[] dateFormats = {
                    "dd-MM-yy",        // 11-02-24
                    "dd-MM-yyyy",      // 11-02-2024
                    "yyyy-MM-dd",      // 2024-02-11
                    "ddMMMyy",         // 11Feb24
                    "ddMMMyyyy",       // 11Feb2024
                    "dd/MM/yyyy",      // 11/02/2024
                    "dd/MM/yy",        // 11/02/24
                    "dd-MMM-yy"        // 11-Feb-24
            };

            for (String format : dateFormats) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                    // Non-lenient parsing rejects out-of-range fields, e.g. "2024-02-11" fails
                    // "dd-MM-yy" because 2024 is not a day, so the loop goes on to "yyyy-MM-dd".
                    sdf.setLenient(false);
                    Date date = sdf.parse(inputDate);

                    // Get the current year and the year of the parsed date
                    Calendar calendar = Calendar.getInstance();
                    int currentYear = calendar.get(Calendar.YEAR);
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);
                    // The four-digit year of the parsed date; e.g. "11-02-24" under "dd-MM-yy"
                    // gives 2024, which is accepted only while the current year is 2024.
                    int parsedYear = Integer.parseInt(yearFormat.format(date));

                    // Check if the parsed year matches the current year
                    if (parsedYear == currentYear) {
                        // Output format
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yy", Locale.US);
                        return outputFormat.format(date);
                    }
                } catch (ParseException | NumberFormatException e) {
                    // Format did not match or extracted year is not a valid number,
                    // continue to the next format
                }
            }

            // If none of the formats match the current year
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Case-insensitive search for debit-style keywords such as "debited" or "spent" anywhere in
     * the body.
     */
    private boolean isBankTransactionDebitMessage(String message) {
        Pattern pattern = Pattern.compile("\\bdebit|debited|sent|spent|money transfer\\b", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(message);
        return matcher.find();
    }
    /**
     * Substring match after lower-casing both sides, so a word that merely contains "oil" or "cng"
     * also counts.
     */
    private boolean checkPetrolPumpName(String message) {
        String[] words = {"petrol", "fuel", "pump","Petroleu", "Petroleum", "CNG", "Oil"};
        for (String word : words) {
            if (message.toLowerCase().contains(word.toLowerCase())) {
                return true; // Petrol pump related message found
            }
        }
        return false; // No petrol pump related message found
    }

    /**
     * Dismisses the progress dialog, then builds one bar per calendar month from
     * monthDebitedAmounts. Months without debits are drawn as zero.
     */
    private void setupBarChart() {
        dialog.dismiss();
        // These labels must match the "MMM" keys that addDebitedAmount writes; a month whose key
        // differs would be drawn as zero.
        List<String> months = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");

        List<BarEntry> entries = new ArrayList<>();

        // The bar's x value is the month index, 0 for Jan to 11 for Dec, which
        // IndexAxisValueFormatter turns back into the label.
        for (int i = 0; i < months.size(); i++) {
            double debitedAmount;
            if (monthDebitedAmounts.containsKey(months.get(i))) {
                debitedAmount = monthDebitedAmounts.get(months.get(i));
            } else {
                debitedAmount = 0.0;
            }
            entries.add(new BarEntry(i, (float) debitedAmount));
        }

        BarDataSet dataSet = new BarDataSet(entries, "Your Monthly Expense Summary");
        dataSet.setValueTextSize(7f); // Set the desired text size here
        dataSet.setColor(ColorTemplate.rgb("FFA726")); // Set the desired bar color here
        dataSet.setValueTextColor(Color.BLACK); // Set the text color inside the bars

        dataSet.setBarBorderColor(Color.BLACK); // Set the border color of the bars
        dataSet.setBarBorderWidth(1f); // Set the border width of the bars
        dataSet.setBarShadowColor(Color.GRAY); // Set the shadow color of the bars

        BarData barData = new BarData(dataSet);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE); // Position the labels inside the chart
        xAxis.setGranularity(1f); // Set the granularity of labels on the X-axis
        xAxis.setValueFormatter(new IndexAxisValueFormatter(months)); // Set custom labels for X-axis
        xAxis.setLabelRotationAngle(30f); // Rotate the labels for better visibility if needed
        // With granularity 1 and twelve labels, each bar gets exactly one month name.
        xAxis.setLabelCount(months.size()); // Set the number of labels on the X-axis

        xAxis.setYOffset(-10f);
        xAxis.setDrawAxisLine(false);

        barChart.getAxisLeft().setGranularity(1f);
        barChart.getAxisRight().setEnabled(false);
        barChart.getDescription().setEnabled(false);

        barChart.setData(barData);
        barChart.setFitBars(true);
        barChart.setHighlightPerDragEnabled(false); // Disable highlight on drag
        barChart.setHighlightPerTapEnabled(true); // Enable highlight on tap

        // Redraws with the new data before the 1500 ms animation on the Y axis starts.
        barChart.invalidate(); // Refresh the chart

        // Set chart animation duration (in milliseconds)
        int animationDuration = 1500;

// Animate the bars on the Y-axis
        barChart.animateY(animationDuration);

        Legend legend = barChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(true);
        legend.setEnabled(true);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawGridLines(true);
        barChart.getAxisRight().setDrawGridLines(false);
    }

    /**
     * Adds up every month in the map; readSms only adds current-year dates, so this is the year's
     * total. Only this total is rounded, while the month label shows the raw sum.
     */
    private double calculateCurrentYearTotal() {
        // Calculate the current year's total as the sum of all months
        double currentYearTotal = 0.0;
        for (Map.Entry<String, Double> entry : monthDebitedAmounts.entrySet()) {
            currentYearTotal += entry.getValue();
        }
        return roundToTwoDecimalPoint(currentYearTotal);
    }

    private double roundToTwoDecimalPoint(double amount) {
        // Going through Double.toString keeps the short decimal form, so 100.125 rounds half-up to
        // 100.13 and is not affected by its binary expansion.
        BigDecimal bd = new BigDecimal(Double.toString(amount));
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Three-letter US-locale month, e.g. "Mar", matching the keys in monthDebitedAmounts.
     */
    private String getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", Locale.US);
        return dateFormat.format(calendar.getTime());
    }



}
