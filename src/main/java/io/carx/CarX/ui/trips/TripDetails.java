/*
 * Shows one trip's details on a map screen. onCreate reads the trip from the launching intent's
 * extras, fills the text views through settripdata, and starts a RouteSet POST. RouteSet's
 * response handler draws the recorded route, start and end markers and the average speed on the
 * map stored by onMapReady. It also fills the start and end places, reverse-geocoding them when
 * the extras gave none. getSnapUrl sends point lists to a snap-to-road REST service through
 * snaproad tasks. Those tasks append the snapped points to the same shared path and draw it again.
 */
package io.carx.CarX.ui.trips;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StrokeStyle;
import com.google.android.gms.maps.model.StyleSpan;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripDetails extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Trip values copied from the intent extras in onCreate; triptype is later compared against
     * "plan" and "gps", and startloc/endloc decide whether addresses are reverse-geocoded.
     */
    private String id,carId,vehicleno,starttime,endtime,startloc,endloc,distance,fuel,triptype,name;
    private LinearLayout routebox;
    private Activity activity;
    /**
     * Assigned in settripdata and written later by RouteSet's response handler.
     */
    TextView harshbrk,rapidaccl,averagespeed;
    private Context context;
    private GoogleMap mMap;
    private View root;
    /**
     * Read from the "IDvalue" preferences, with "" when a key is absent; authtoken goes into the
     * authorization header and acckey into the request body.
     */
    String email,authtoken,acckey;
    /**
     * Bundle.getDouble yields 0.0 for any of these extras that is missing.
     */
    private double startlat, startlon, endlat, endlon;
      /**
       * Shared by RouteSet and every snaproad task: each adds its points here before calling
       * addPolyline, so each new polyline holds every point added so far, not just the latest
       * batch.
       */
      PolylineOptions path = new PolylineOptions();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       Bundle data=getIntent().getExtras();
       name=data.getString("drivername");
       id=data.getString("id");
       carId=data.getString("carId");
       vehicleno=data.getString("vehicleno");
       starttime=data.getString("starttime");
       endtime=data.getString("endtime");
       distance=data.getString("distance");
       startloc=data.getString("startloc");
       endloc=data.getString("endloc");
       startlat=data.getDouble("startlat");
       startlon=data.getDouble("startlon");
         endlat=data.getDouble("endlat");
         endlon=data.getDouble("endlon");
       fuel=data.getString("fuel");
       triptype=data.getString("triptype");
        setContentView(R.layout.new_trip_details);
        activity = this;
        Tools.getInternetState(activity);
        context = getApplicationContext();
        // Credentials come from the app-private "IDvalue" file.
        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        email = preferences.getString("UserEmail", "");
        authtoken= preferences.getString("AuthToken", "");
        acckey= preferences.getString("acckey", "");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.driverroutemap);
        // The map loads asynchronously; onMapReady stores it in mMap for the response handlers to
        // draw on.
        mapFragment.getMapAsync(this);
        ImageButton close_btn=findViewById(R.id.closebtn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // settripdata assigns routebox and the speed views that RouteSet's onPostExecute writes to
        // when the route response comes back.
        settripdata();
        setroutes();
    }
    /**
     * Reverse-geocodes one coordinate and keeps only the first match, joining its address lines
     * with a newline after each, e.g. two lines give "line0\nline1\n". It returns "No Address
     * Available" when no match comes back, and "" when the geocoder throws.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
       String strAdd = "";
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            Log.e("##GEOCODE##",LATITUDE+ " " +LONGITUDE);
            if (addresses != null && !addresses.isEmpty()) {

                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // The max index is inclusive; when it is -1 (no address lines) the loop does not
                // run and the result is "".
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            } else {
                strAdd="No Address Available";
                Log.d("MM", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MM", "Canont get Address!");
        }
        return strAdd;
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }
    /**
     * Fills the static trip fields; distance and fuel get unit suffixes, so "12.5" shows as "12.5
     * km". The route box is hidden for "plan", shown for "gps", and left as the layout sets it for
     * any other type.
     */
    public void settripdata() {
        TextView triptitle = (TextView) findViewById(R.id.tripdrivername);
        triptitle.setText(String.valueOf(name));
        TextView mobile = findViewById(R.id.tripmobile);
        ImageView mobiletext = findViewById(R.id.tripmobiletext);
        Drawable drawable = getDrawable(R.drawable.ic_baseline_drive2_eta_24);
        mobiletext.setImageDrawable(drawable);
        mobile.setText(vehicleno);
        TextView tripstart = (TextView) findViewById(R.id.tripstarttime);
        tripstart.setText(starttime);
        TextView tripend = (TextView) findViewById(R.id.tripendtime);
        tripend.setText(endtime);
        TextView tripdistance = (TextView) findViewById(R.id.tripdistance);
        tripdistance.setText(String.format("%s km", distance));
        TextView tripfuel = findViewById(R.id.tripfuelused);
        tripfuel.setText(String.format("%s ltr", fuel));
            harshbrk = (TextView) findViewById(R.id.harshbrake);
            rapidaccl = (TextView) findViewById(R.id.rapidacceleration);
            averagespeed=(TextView) findViewById(R.id.avgspeed);
        routebox=findViewById(R.id.routebox);
        if(triptype.equals("plan"))
            routebox.setVisibility(View.GONE);
        else if(triptype.equals("gps"))
                  routebox.setVisibility(View.VISIBLE);
        }
    /**
     * Posts {"id":…, "acckey":…} as JSON to the server base URL from the ip string resource with
     * "newtriproutes3" appended.
     */
    public void setroutes() {
        Map routemap = new HashMap();
        Log.e("Result", "This is result "+id);
        routemap.put("id", id);
        routemap.put("acckey", acckey);
        String routeurl = getString(R.string.ip)+"newtriproutes3";
        RouteSet routereturn=new RouteSet(routemap);
        routereturn.execute(routeurl);
    }

    /**
     * POSTs a JSON body built from the given map and hands the raw response text to onPostExecute
     * on the main thread.
     */
    public class RouteSet extends AsyncTask<String, String, String> {
        JSONObject post;
        /**
         * With null params, post stays null and the request goes out with no body.
         */
        public RouteSet(Map<String,String> params){
            if(params != null)
                this.post = new JSONObject(params);
        }
        @Override
        protected String doInBackground(String... strings) {

            try{
                URL url = new URL (strings[0]);
                HttpURLConnection connection=(HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The stored token is sent as-is, "" when none was saved.
                connection.setRequestProperty("authorization", authtoken);
                if(post != null) {
                    OutputStreamWriter output = new OutputStreamWriter(connection.getOutputStream());
                    output.write(post.toString());
                    output.flush();
                }
                connection.connect();
                // readLine strips line breaks, so a multi-line JSON reply is joined into one
                // string, which JSONObject still parses.
                InputStreamReader streamReader = new  InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader =new BufferedReader(streamReader);
                StringBuilder stringBuilder =new StringBuilder();
                String line = null;
                while((line = bufferedReader.readLine())!=null){
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            }
            catch (MalformedURLException e){
                e.printStackTrace();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Draws the drawable at its intrinsic size into an ARGB bitmap and wraps it as a map
         * marker icon.
         */
        private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorDrawableResourceId) {
            Drawable background = ContextCompat.getDrawable(context, vectorDrawableResourceId);
            background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            background.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("#$TRIPRESULT","result"+s);
            if(s != null && !s.isEmpty()){
                try {
                    JSONObject dataJson = new JSONObject(s);
                    if (Objects.equals(dataJson.opt("status"), "success")) {
                        JSONObject result = dataJson.optJSONObject("data");
                        MarkerOptions start = new MarkerOptions();
                        start.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                        MarkerOptions stop = new MarkerOptions();
                        List<LatLng> latLngList = new ArrayList<>();
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        JSONObject analysis = result.optJSONObject("output").optJSONObject("analysis");
                        int avg_speed = analysis.optInt("avg_speed");
                        String speedJson = analysis.optString("speed_json");
                        JSONArray speedArray = new JSONArray(speedJson);
                        // time is in seconds; times 1000 gives milliseconds, which
                        // DateFormat.format accepts as a Number, e.g. 60 becomes 60000 ms.
                        SimpleDateFormat formattime = new SimpleDateFormat("ddMMM h:mm a");
                        for (int i = 0; i <speedArray.length(); i++) {
                            JSONObject jsonObject = speedArray.getJSONObject(i);
                            Double lat = jsonObject.getDouble("lat");
                            Double lon = jsonObject.getDouble("lon");
                            Double time  = jsonObject.getDouble("time");

                            LatLng latLng =new LatLng(lat,lon);
                            latLngList.add(latLng);
                            builder.include(latLng);
                            // The first point sets the start marker and start text, and the last
                            // point sets the stop ones; with a single point both branches run for
                            // it.
                            if (i == 0) {
                                start.title("start: " + formattime.format(time * 1000));
                                start.position(new LatLng(lat,lon));
                                TextView startloctxt = (TextView) findViewById(R.id.tripstartloc);
                                // A non-blank startloc from the extras wins; otherwise the text
                                // comes from getCompleteAddressString, which may be "" or "No
                                // Address Available".
                                if (startloc == null || startloc.equals(""))
                                    startloctxt.setText(getCompleteAddressString(lat,lon));
                                else
                                startloctxt.setText(startloc);
                                Log.d("mimi", String.valueOf(time));
                            }
                            if (i == speedArray.length() - 1) {
                                stop.title("end: " + formattime.format(time * 1000));
                                stop.position(new LatLng(lat,lon));
                                TextView endloctxt = (TextView) findViewById(R.id.tripstoploc);
                                if (endloc == null || endloc.equals(""))
                                    endloctxt.setText(getCompleteAddressString(lat,lon));
                                else
                                endloctxt.setText(endloc);
                                Log.d("mimi", String.valueOf(time));
                            }

                        }
                        // build() throws when no point was included, so an empty speed array lands
                        // in the catch and nothing is drawn.
                        LatLngBounds bounds = builder.build();


                        path.addAll(latLngList);
                        // The span gives a magenta-to-blue gradient along the line; setColor then
                        // sets the base stroke colour.
                        path.addSpan(new StyleSpan(StrokeStyle.gradientBuilder(Color.MAGENTA, Color.BLUE).build()));
                        Polyline polylines = mMap.addPolyline(path);
                        polylines.setColor(Color.BLUE);
                        polylines.setGeodesic(false);


                        mMap.addMarker(start);
                        mMap.addMarker(stop);
                        // 150 is the pixel padding kept between the route bounds and the map
                        // edges; the same update is applied instantly and then animated.
                        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 150);
                        mMap.moveCamera(update);
                        mMap.animateCamera(update);
                        // optInt returns 0 for a missing or non-numeric avg_speed, so that case
                        // also shows "0".
                        if (avg_speed != 0) {
                            averagespeed.setText(String.valueOf(avg_speed));

                        } else {
                            averagespeed.setText("0");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else{
                // Reached for a null or empty response, i.e. when the request failed.
                routebox.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds snap-to-road request URLs of the form "points=lat,lon;lat,lon…" and starts a snaproad
     * task for each; it always returns null. Under 85 points one request carries them all;
     * otherwise points are flushed every 71 or at the last index, e.g. 200 points give requests of
     * 71, 71 and 58.
     */
    public  String getSnapUrl(List<LatLng> decodedPath ){
        LatLng prevLoc = new LatLng(0,0);
        int count = decodedPath.size();
        Log.d("mamma", String.valueOf((count)));
        String path = "points=";
        if(count<85){
            Log.d("mamma","inside onw");
            for (int i = 0 ; i<decodedPath.size();i++){
                // != compares references, so a point is skipped only when the same LatLng object
                // appears twice in a row; the first point never matches the fresh (0,0) object.
                if(prevLoc != decodedPath.get(i)) {
                    if (i == decodedPath.size()-1)
                        path = path + decodedPath.get(i).latitude + "," + decodedPath.get(i).longitude;
                    else
                        path = path + decodedPath.get(i).latitude + "," + decodedPath.get(i).longitude + ";";
                    prevLoc = decodedPath.get(i);
                }
            }
            path = path +"&includeTruckSpeedLimit=false&IncludeSpeedLimit=false&speedUnit=MPH&travelMode=driving" +
                    "&key=YOUR_BING_MAPS_KEY";
            String url = "https://dev.virtualearth.net/REST/v1/Routes/SnapToRoad?" + path;
            Log.e("path",url);
            snaproad snaproad=new snaproad();
            snaproad.execute(url);

        }
        else{
            Log.d("mamma","inside two");
            int batch = count / 100;
            int ittr = 0;
            String newPath = "points=";
            // Points are sent in batches of at most 71 per request
            for (int i = 0 ; i<decodedPath.size();i++){
                if(prevLoc != decodedPath.get(i)) {
                    // When ittr is 70 this is the 71st point of the batch, so it gets no trailing
                    // ';' before the flush below.
                    if ((i == decodedPath.size()-1) || (ittr==70) )
                        newPath = newPath + decodedPath.get(i).latitude + "," + decodedPath.get(i).longitude;
                    else
                        newPath = newPath + decodedPath.get(i).latitude + "," + decodedPath.get(i).longitude + ";";
                    prevLoc=decodedPath.get(i);
                    ittr = ittr + 1;
                }
                // After the 71st point ittr is 71, which flushes the batch; the last index flushes
                // whatever is left, and both counters restart.
                if (ittr>70 || i == count-1){
                    newPath = newPath +"&includeTruckSpeedLimit=false&IncludeSpeedLimit=false&speedUnit=MPH&travelMode=driving" +
                            "&key=YOUR_BING_MAPS_KEY";
                    String url = "https://dev.virtualearth.net/REST/v1/Routes/SnapToRoad?" + newPath;
                    Log.e("path",url);
                    snaproad snaproad=new snaproad();
                    snaproad.execute(url);
                    newPath = "points=";
                    ittr = 0;
                }
            }

        }



        return null;
    }

    /**
     * Fetches one snap-to-road response and adds the snapped points to the map as another
     * polyline.
     */
    public class snaproad extends  AsyncTask<String, String, String>{
        ProgressDialog loaddialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The dialog is created and shown when the task object is built, on the thread that calls
         * getSnapUrl, so each batch shows its own dialog until its onPostExecute runs.
         */
        public snaproad() {
            loaddialog = new ProgressDialog(activity);
            loaddialog.setMessage("Loading..");
            loaddialog.show();
            loaddialog.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any failure, including a bad URL or HTTP error, is swallowed and leaves data null.
            String data = null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                data = stringBuilder.toString();

            } catch (Exception e) {

            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Reads resourceSets[0].resources[0].snappedPoints[i].coordinate.{latitude,longitude};
            // a missing level causes a null dereference that the catch below only logs.
            List<LatLng> snappedpoints = new ArrayList<>();
            snappedpoints.clear();
            if (s!= null){
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray resourceSets=jsonObject.optJSONArray("resourceSets");
                    JSONObject resourceSets2=resourceSets.optJSONObject(0);
                    JSONArray resources=resourceSets2.optJSONArray("resources");
                    JSONObject resources2=resources.optJSONObject(0);
                    JSONArray snappedPoints=resources2.optJSONArray("snappedPoints");
                    for (int i = 0; i <snappedPoints.length();i++){
                        JSONObject geopoint=snappedPoints.optJSONObject(i);
                        JSONObject coordinate=geopoint.optJSONObject("coordinate");
                        Double maplat=coordinate.optDouble("latitude");
                        Double maplon=coordinate.optDouble("longitude");
                        snappedpoints.add(new LatLng(maplat,maplon));
                    }
                    // Appending to the shared path means this polyline redraws the RouteSet points
                    // and all earlier batches together with the new snapped points.
                    path.addAll(snappedpoints);
                    path.addSpan(new StyleSpan(StrokeStyle.gradientBuilder
                            (Color.MAGENTA, Color.BLUE).build()));
                    Polyline polylines = mMap.addPolyline(path);
                    polylines.setColor(Color.BLUE);
                    polylines.setGeodesic(false);
                }catch (Exception e){
                    Log.d("nsn", String.valueOf(e));
                }


            }
            else{
                Log.d("nsn", String.valueOf("wrong resiult@@@"));
            }
            // Runs on success, parse failure and null response alike, so every dialog shown by the
            // constructor is dismissed.
            loaddialog.dismiss();
        }
    }
}
