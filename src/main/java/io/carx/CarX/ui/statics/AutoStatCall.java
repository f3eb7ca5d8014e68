/*
 * Fetches trip statistics for a session and a time range from the server and shows them as a
 * day-by-day bar chart plus summary texts. The constructor starts the request at once with the
 * saved auth token, so creating the object is the whole call. The response callback walks the
 * records in order and groups them by calendar day into bars of distance or of whole hours. It
 * also sums distance, time, score and record count for the texts. setgraph then styles the chart
 * and loads the bars; failures lead to the sign-in screen or a dialog.
 */
package io.carx.CarX.ui.statics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ServerIssueDialog;
import io.carx.CarX.Signin.Signin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AutoStatCall {
    private View root;
    private Context context;
    private String sessionId;
    private Activity activity;
    private ArrayList<BarEntry> barEntries;
    private ArrayList<String> bardates;
    private BarChart barChart;
    private Long start, end;
    /**
     * The first day as a yyyyMMdd number; the loop adds one to it and compares the result with
     * record days in the same form.
     */
    private Long Startdate;
    /**
     * True charts distance per day; false charts journey time in whole hours.
     */
    private boolean graphtypebool;

    public AutoStatCall(View root, Context context, Activity activity, String sessionId,Long start, Long end, boolean graphtypebool, long startdate) {
        this.root = root;
        this.context = context;
        this.activity = activity;
        this.sessionId = sessionId;
        this.graphtypebool = graphtypebool;
        this.Startdate = startdate;
        // The token comes from the IDvalue preferences; if none was saved, an empty string is
        // sent.
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        autostatdata(this.sessionId, sharedPreferences.getString("AuthToken", ""), String.valueOf(start), String.valueOf(end));
    }

    public void autostatdata(String sessionId, String token, final String start, final String end) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        barChart = root.findViewById(R.id.barchart);
        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
        Call<stats_resp_model> call = apiInterface.getAutoStats(sessionId, start, end);
        call.enqueue(new Callback<stats_resp_model>() {
            @Override
            public void onResponse(Call<stats_resp_model> call, Response<stats_resp_model> response) {
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Retrofit gives no body for a non-2xx reply, and this case sends the user to sign
                // in.
                if (response.body() == null){
                    openSignin();
                }else {
                    if (response.body().getStatus().toString().equals("success")) {
                        try {
                            ArrayList<StatsModel> output = response.body().getData().getOutput();

                            try {
                                barChart.notifyDataSetChanged();
                                barChart.invalidate();
                                // A null or empty output list shows the error text and hides the
                                // chart instead of drawing empty bars.
                                if (output != null && output.size() > 0) {
                                    barEntries = new ArrayList<>();
                                    bardates = new ArrayList<>();
                                    barEntries.clear();
                                    bardates.clear();
                                    // currDate is the day after the last day seen; a record dated
                                    // before it belongs to the current bar.
                                    long currDate = Startdate + 1;
                                    // inlast, in epoch seconds, names the bar being closed. It
                                    // starts at the range start, then takes each record's time in
                                    // turn.
                                    long inlast = Long.parseLong(start);
                                    TextView distanceText = root.findViewById(R.id.distance);
                                    TextView scoreText = root.findViewById(R.id.carxscore);
                                    TextView hoursText = root.findViewById(R.id.fuelused);
                                    TextView Numberofcars = root.findViewById(R.id.totalcars);

                                    int count = 1;
                                    int carCount = 0;
                                    float valuebar = 0;
                                    int totalScore = 0;
                                    double distance_graph = 0;
                                    double totalDistance1 = 0;
                                    double time_graph = 0;
                                    double totalTime = 0;
                                    Boolean end = false;
                                    SimpleDateFormat displayformat = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);

                                    int numberIndex2 = output.size();
                                    Iterator li2 = output.iterator();
                                    while (li2.hasNext()) {
                                        StatsModel model = (StatsModel) li2.next();
                                        // The time arrives as a decimal string of epoch seconds.
                                        // It is cut to whole seconds, then multiplied by 1000 for
                                        // Date.
                                        Integer in1 = Integer.valueOf((int) Float.parseFloat(model.getTime()));
                                        StatsAnalysis analysis = model.getAnalysis();
                                        if ((numberIndex2 - 1 == 0)) {
                                            end = true;
                                        }
                                        long seconds = in1;
                                        Date date2 = new Date(seconds * 1000);
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                                        // In yyyyMMdd form a later day is a larger number, so a
                                        // plain comparison orders the days.
                                        Integer dateTime2 = Integer.valueOf(sdf2.format(date2));
                                        // A record from the same day as the previous one only adds
                                        // to the running sums below.
                                        if (currDate > dateTime2 && !end) {

                                        } else {

                                            // A new day closes the bar for the previous day. Its
                                            // total goes in at index valuebar with a matching
                                            // label, and the running sum is reset. Bars and labels
                                            // are always added in pairs, so each index keeps its
                                            // label in setgraph.
                                            if (graphtypebool){
                                                barEntries.add(new BarEntry(valuebar, (int) distance_graph));
                                                String date = displayformat.format(inlast * 1000);
                                                bardates.add(date);
                                                valuebar = valuebar + 1;
                                                distance_graph = 0;
                                            }else {
                                                try {
                                                    // Seconds become whole hours by truncation: 9000 s
                                                    // is 2.5 h and shows as 2.
                                                    double time_graph_hours = time_graph / 3600;
                                                    int time_graph_int = (int) time_graph_hours;
                                                    barEntries.add(new BarEntry(valuebar, time_graph_int));
                                                    String date = displayformat.format(inlast * 1000);
                                                    bardates.add(date);
                                                    valuebar = valuebar + 1;
                                                }catch (Exception a){
                                                    Log.d("TRYCATCH", String.valueOf(a));
                                                }
                                                time_graph = 0;
                                            }

                                            // If the new day is later than the expected next day,
                                            // one zero bar, labelled with that expected day, marks
                                            // the gap.
                                            if (currDate < dateTime2) {
                                                barEntries.add(new BarEntry(valuebar, 0));
                                                Date stringdate = sdf2.parse(String.valueOf(currDate));
                                                String date2string = displayformat.format(stringdate);
                                                bardates.add(date2string);
                                                valuebar=valuebar+1;
                                            }
                                        }
                                        // A record without analysis adds nothing to the sums and
                                        // is not counted in carCount, so it does not pull the
                                        // average down.
                                        if (analysis != null) {
                                            double speed1 = Double.parseDouble(analysis.getDistance());
                                            totalDistance1 = totalDistance1 + speed1;

                                            double time1 = Double.parseDouble(analysis.getJtime());
                                            carCount++;
                                            totalTime = totalTime + time1;
                                            // The sum feeds the average score below.
                                            totalScore += (int) analysis.getScore();
                                            time_graph = time_graph + time1;
                                            distance_graph = distance_graph + speed1;
                                            count++;

                                        }
                                        // The next expected day is worked out with Calendar so
                                        // that the end of a month or year rolls over correctly,
                                        // which adding 1 to the yyyyMMdd number would not do.
                                        String startDate = String.valueOf(dateTime2);
                                        Date date = sdf2.parse(startDate);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(date);
                                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                                        String newstartDate = sdf2.format(calendar.getTime());
                                        currDate = Integer.parseInt(newstartDate);

                                        inlast = seconds;

                                    }
                                    progressDialog.dismiss();

                                    // The average is taken over the analysed records, 0 when there
                                    // are none. Two records scoring 80 and 90 give 170 / 2 = 85.
                                    int averagescore = carCount > 0 ? totalScore / carCount : 0;
                                    setgraph(barEntries, bardates, graphtypebool);
                                    scoreText.setText(String.valueOf(averagescore));
                                    distanceText.setText(String.valueOf((int) (totalDistance1)));
                                    // Total journey seconds are shown as whole hours, so 7200 s
                                    // shows as 2.
                                    hoursText.setText(String.valueOf((int) (totalTime / 3600)));
                                    Log.d("mokk", String.valueOf(carCount));
                                    Numberofcars.setText(String.valueOf(carCount));
                                } else {
                                    TextView des = root.findViewById(R.id.error);
                                    Log.d("MSG", "errr");
                                    des.setVisibility(View.VISIBLE);
                                    barChart.setVisibility(View.GONE);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }catch (Exception e){
                            Log.e("@#Exception", " "+e.toString());
                        }
                    }else if ((response.body() !=null) && ("Unauthorized token".equals(response.body().getMessage()))){
                        openSignin();
                    }else {
                        Log.e("@@REsponse@@", "zero vech data");
                        showdialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<stats_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ServerIssueDialog serverIssueDialog = new ServerIssueDialog(activity);
                serverIssueDialog.show();
            }
        });
    }

    public void openSignin() {
        Intent i = new Intent(context, Signin.class);
        activity.startActivity(i);
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick a button: CHECK NOW only closes it,
     * and EXIT also finishes the activity.
     */
    public void showdialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Message");
        alertDialog.setMessage(activity.getResources().getString(R.string.went_wrong));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("CHECK NOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();


    }

    /**
     * Configures the chart each time it is called: no description, no right axis, date labels on
     * the bottom axis rotated 70 degrees, and one data set whose label and colour depend on
     * graphtype.
     */
    public void setgraph(ArrayList<BarEntry> barEntries, ArrayList<String> datesarray, boolean graphtype) {

        BarChart barChart = root.findViewById(R.id.barchart);
        barChart.notifyDataSetChanged();
        barChart.setNoDataText("Loading...");
        barChart.getDescription().setEnabled(false);
        Paint paint = barChart.getPaint(Chart.PAINT_INFO);
        paint.setTextSize(40f);
        barChart.notifyDataSetChanged();
        barChart.getAxisRight().setEnabled(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(70f);
        // IndexAxisValueFormatter labels x value n with entry n of datesarray, which is why the
        // loop keeps the bar x values counting 0, 1, 2 in step with the labels.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(datesarray));
        BarDataSet barDataSet;
        if (graphtype) {
            barDataSet = new BarDataSet(barEntries, "Distance Travelled in Time");
            barDataSet.setColors(ColorTemplate.rgb("FFA726"));
        } else {
            barDataSet = new BarDataSet(barEntries, "Duration(hours) Travelled in Time");
            barDataSet.setColors(ColorTemplate.rgb("66BB6A"));
        }
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(barDataSet);
        BarData data = new BarData(dataSets);
        barDataSet.setValueTextColor(Color.BLACK);
        data.setBarWidth(0.9f); // set custom bar width
        barChart.setData(data);
        barChart.setFitBars(true); // make the x-axis fit exactly all bars
        // Once the data is set, the bars grow upward over one second.
        barChart.animateY(1000);
    }
}
