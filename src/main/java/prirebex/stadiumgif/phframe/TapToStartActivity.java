/*
 * Launch screen that records the display size, asks for storage and camera permissions, starts a
 * background service and starts network work before the user taps through to the main screen.
 * onCreate sets mContext and activity first. The private setContentView() then wires the start
 * button, registers a close receiver and queues the AsyncTasks. Their background halves fill the
 * start and exit ad lists and the shared success flag over HTTP POSTs. Only when the start-list
 * task finishes does showAd build a three-column grid of promoted apps, each tile opening its
 * store page. Back opens the exit screen, and the shown code finishes the activity only on an
 * ACTION_CLOSE broadcast.
 */
package prirebex.stadiumgif.phframe;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapToStartActivity extends Activity {

    LinearLayout btnTapToStart;

    SharedPreferences preferences;

    /**
     * Base for the getad.php, getadexit.php and updatedownloadcount.php endpoints; each POST
     * appends its script name to it.
     */
    public static final String HOST_URL = "http://adservice.example/prank_adservice/";

    /**
     * Filled on a background thread by getAdDataStart and getAdDataExit. AdData's static fields
     * are pointed at these same list objects, so code reading AdData sees the entries as they are
     * added.
     */
    ArrayList<AdData> arrAdDataStart = new ArrayList<>();
    ArrayList<AdData> arrAdDataExit = new ArrayList<>();

    /**
     * Written by getAdDataStart on the AsyncTask worker thread and read by showAd in
     * onPostExecute, which AsyncTask runs after doInBackground returns. It stays 0 if the request
     * or JSON parsing fails before the success key is read, and showAd then takes the no-ad
     * branch.
     */
    int success = 0;
    /**
     * Holds the raw response body of the download-count POST.
     */
    String result = "";

    RecyclerView ad_recycle_view;

    TextView txt_privacyPolicy;

    /**
     * Broadcast action that makes FirstReceiver finish this activity; a back press alone does not
     * close it.
     */
    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    private FirstReceiver firstReceiver;

    LinearLayout lin_see_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.taptostartactivity);

        // Both references must be set here, before checkPermission, requestPermission and the
        // fetch methods run, because those methods read these fields instead of this.
        mContext = this;
        activity=this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        //----------------------------Get Screen Height and Width and store in preferences

        DisplayMetrics metrics = new DisplayMetrics();
        // Example: a 1080 x 1920 portrait display stores screenWidth 1080 and screenHeight 1920.
        // The values are pixels of the default display and are rewritten on every launch.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        SharedPreferences.Editor meditor = preferences.edit();
        meditor.putInt("screenWidth", screenWidth);
        meditor.putInt("screenHeight", screenHeight);
        // commit writes synchronously, so both values are saved before onCreate continues.
        meditor.commit();


        // Permissions are checked only above API level LOLLIPOP. requestPermissions is
        // asynchronous and its answer arrives in onRequestPermissionsResult, so startup carries on
        // without waiting for it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

        Intent intent = new Intent(mContext, GetCardService.class);
        mContext.startService(intent);

        // Private no-argument overload that wires views and starts the background work; it is
        // distinct from Activity.setContentView(int) called above.
        setContentView();
    }

    private void setContentView() {

        btnTapToStart = findViewById(R.id.lin_start);
        btnTapToStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TapToStartActivity.this, Mountain_FirstActivity.class);
                // With CLEAR_TOP, if an instance of the target is already in the task, the
                // activities above it are removed and that instance is brought forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        IntentFilter intentFilter = new IntentFilter(ACTION_CLOSE);
        firstReceiver = new FirstReceiver();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregisterReceiver throws.
        registerReceiver(firstReceiver, intentFilter);

        // checkNewInstall returns false only on the first run, so the download counter is posted
        // once per install until app data is cleared.
        if (!checkNewInstall()) {
            new UpdateDownloadCounter().execute();
        }
        // execute() runs AsyncTasks one after another on the default serial executor, so these run
        // in order: counter (if queued), ad codes, start list, exit list.
        new AdCodeDataStartFetch().execute();
        new AdDataStartFetch().execute();
        new AdDataExitFetch().execute();
    }

    /**
     * Key in the package-named preference file that marks that the app has already run once.
     */
    private static String INSTALL_PREF = "install_pref_mountain_stadiumgif";

    /**
     * Reads the flag and sets it if missing. Example: the first launch reads false, writes true
     * and returns false; every later launch reads and returns true without writing.
     */
    private boolean checkNewInstall() {
        final SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        final boolean isInstall = prefs.getBoolean(INSTALL_PREF, false);

        if (!isInstall) {
            prefs.edit().putBoolean(INSTALL_PREF, true).commit();
        }

        return isInstall;
    }

    /**
     * Runs on the UI thread after getAdDataStart. It builds the ad panel only when the server
     * reported success and at least one entry was parsed; otherwise it calls the empty fallback.
     */
    private void showAd() {

        if (success == 1 && arrAdDataStart.size() > 0) {

            RelativeLayout adView = findViewById(R.id.adView);
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.adview_layout, null);
            // adview_layout is inflated with a null parent and then attached, so the root's XML
            // layout attributes are ignored and the container's default layout params apply.
            adView.addView(v);

            txt_privacyPolicy = v.findViewById(R.id.txt_start_privacy);
            Spanned privacyLink = Html.fromHtml(PrireBex_Const.PRIVACY_POLICY1);
            txt_privacyPolicy.setText(privacyLink);

            txt_privacyPolicy.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, Privacy_Policy_activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });


            // The see-all row opens the same privacy policy screen as the link above.
            lin_see_all = v.findViewById(R.id.lin_see_all);
            lin_see_all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, Privacy_Policy_activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            ad_recycle_view = v.findViewById(R.id.ad_recycle_view);
            ad_recycle_view.setHasFixedSize(true);
            ad_recycle_view.setLayoutFrozen(true);

            // Three columns, so the nine start entries fill three rows.
            final GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
            mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            ad_recycle_view.setLayoutManager(mLayoutManager);

            AdViewAdapter adviewAdapter = new AdViewAdapter(mContext, arrAdDataStart);
            ad_recycle_view.setAdapter(adviewAdapter);

            ItemClickSupport.addTo(ad_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The position indexes arrAdDataStart, the same list the adapter shows, so the
                    // click opens the store page for the tapped tile.
                    gotoAppStore(mContext, arrAdDataStart.get(position).getApp_name(), arrAdDataStart.get(position).getPackage_name());
                }
            });

        } else {
            callWhenAdNotVisible();
        }

    }

    /**
     * Runs on the worker thread. It POSTs this package's name and reads JSON with an integer
     * success and, when that is 1, a data array. Exactly the first nine entries are read, each
     * needing app_name, package_name and app_icon strings.
     */
    private void getAdDataStart() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(HOST_URL + "getad.php");
        try {

            List nameValuePairs = new ArrayList(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(urlEncodedFormEntity);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String jsonString = EntityUtils.toString(entity);

            JSONObject jsonObject = new JSONObject(jsonString);
            success = jsonObject.getInt("success");
            if (success == 1) {
                JSONArray arrData = jsonObject.getJSONArray("data");
                // The count is fixed at nine. If data holds fewer entries or one lacks a key,
                // getJSONObject or getString throws JSONException. That is caught below, and the
                // entries already added stay in the list.
                for (int i = 0; i < 9; i++) {
                    JSONObject object = arrData.getJSONObject(i);
                    String app_name = object.getString("app_name");
                    String package_name = object.getString("package_name");
                    String app_icon = object.getString("app_icon");

                    AdData adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdDataStart.add(adData);
                    // Passes the same list reference each time, so AdData's static field and this
                    // field refer to one list.
                    AdData.setArrAdDataStart(arrAdDataStart);
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * Same request shape as getAdDataStart against getadexit.php, filling arrAdDataExit. success
     * here is a local, so the exit result never touches the field showAd checks.
     */
    private void getAdDataExit() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(HOST_URL + "getadexit.php");
        try {

            List nameValuePairs = new ArrayList(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(urlEncodedFormEntity);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String jsonString = EntityUtils.toString(entity);

            JSONObject jsonObject = new JSONObject(jsonString);
            int success = jsonObject.getInt("success");
            if (success == 1) {
                JSONArray arrData = jsonObject.getJSONArray("data");
                // Same nine-entry read as the start list, with the same partial-list outcome when
                // parsing stops early.
                for (int i = 0; i < 9; i++) {
                    JSONObject object = arrData.getJSONObject(i);
                    String app_name = object.getString("app_name");
                    String package_name = object.getString("package_name");
                    String app_icon = object.getString("app_icon");

                    AdData adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdDataExit.add(adData);
                    AdData.setArrAdDataExit(arrAdDataExit);
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * Sends the package name once per install (see checkNewInstall). No JSON is parsed and only
     * IOException is caught.
     */
    private void updateDownloadCounter() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(HOST_URL + "updatedownloadcount.php");
        try {
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(urlEncodedFormEntity);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            result = EntityUtils.toString(entity);
        } catch (IOException e) {
        }
    }

    /**
     * The market: URI targets an installed store app. When no activity handles it,
     * ActivityNotFoundException switches to the web URL for the same package id, which a browser
     * can open. That fallback startActivity is outside the try, so its exception reaches the
     * caller.
     */
    static void gotoAppStore(Context mContext, String appname, String packagename) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename));
            mContext.startActivity(intent);
        }
    }

    /**
     * super is not called, so back does not finish this screen. It opens the exit screen, and
     * CLEAR_TOP reuses an existing instance in the task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mContext, AdViewExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(firstReceiver);
    }

    private Activity activity;
    private Context mContext;
    /**
     * Compared with requestCode in onRequestPermissionsResult to recognise this class's request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * True only when all three permissions are granted, so one missing permission triggers a
     * request for all three.
     */
    private boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(mContext, CAMERA);

        return  result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The order write, read, camera fixes the grantResults indexes 0, 1 and 2 read in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Indexes follow the order in requestPermission. grantResults is empty when the request
        // was interrupted, which the length check catches.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            boolean cameraAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Called from AdCodeDataStartFetch's worker thread, but Volley sends the POST on its own
     * threads and delivers onResponse on the main thread. The task therefore finishes as soon as
     * the request is queued. The form body carries mContext's package name.
     */
    public void loadAdCodes(final Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://adcodes.example/android_data/getadcode.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");

                            if (success == 1) {

                                try {
                                    JSONArray arrData = jsonObject.getJSONArray("data");
                                    // Every entry writes the same four preference keys, so the
                                    // last entry's values are the ones kept; optString does not
                                    // throw when a key is missing.
                                    for (int i = 0; i < arrData.length(); i++) {
                                        JSONObject object  = arrData.optJSONObject(i);
                                        String banner = object.optString("banner");
                                        String inter = object.optString("inter");
                                        String nativead = object.optString("native");
                                        String appopen = object.optString("appopen");

                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("stadiumad_banner",banner);
                                        editor.putString("stadiumad_inter",inter);
                                        editor.putString("stadiumad_native",nativead);
                                        editor.putString("stadiumad_appopen",appopen);
                                        editor.commit();
                                        editor.apply();

                                    }
                                } catch (Exception e) {

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            // Volley calls getParams to build the form-encoded body of this POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("package_name", mContext.getPackageName());
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Fallback for when there is no start ad to show; with an empty body the adView container
     * stays as laid out.
     */
    private void callWhenAdNotVisible() {

    }

    /**
     * Holder for one promoted app, plus two static lists that keep the start and exit lists
     * fetched by the activity so other code can read them without a reference to it.
     */
    public static class AdData {
        String app_name = "";
        String package_name = "";
        String app_icon = "";

        /**
         * Both start empty and are replaced by reference from getAdDataStart and getAdDataExit, so
         * they stay empty when a fetch fails before its first entry.
         */
        public static ArrayList<AdData> arrAdDataStart = new ArrayList<>();
        public static ArrayList<AdData> arrAdDataExit = new ArrayList<>();

        public AdData() {

        }

        public static ArrayList<AdData> getArrAdDataStart() {
            return arrAdDataStart;
        }

        public static void setArrAdDataStart(ArrayList<AdData> arrAdDataStart) {
            AdData.arrAdDataStart = arrAdDataStart;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
            AdData.arrAdDataExit = arrAdDataExit;
        }
    }

    /**
     * Binds AdData entries to adview_listitem rows. The constructor keeps the list by reference,
     * so changes to that list show up only after the adapter is notified.
     */
    public static class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {
        Context context;
        ArrayList<AdData> data = new ArrayList<>();

        /**
         * Leaves context null and the list empty, so an adapter built this way shows zero items.
         */
        public AdViewAdapter() {

        }

        public AdViewAdapter(Context context, ArrayList<AdData> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem, parent, false);
            return new AdViewHolderView(v);
        }

        @Override
        public void onBindViewHolder(final AdViewHolderView holder, final int position) {
            AdData adData = data.get(position);
            // app_icon is used directly as the image URL; noFade shows the image without the
            // fade-in.
            Picasso.get().load(adData.getApp_icon()).noFade().into(holder.appicon);
            holder.appname.setText(adData.getApp_name());

            // setTextSize(float) is in scaled pixels, so 12 follows the user's font scale.
            holder.appname.setTextSize(12);

        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Runs loadAdCodes off the main thread; the pre and post hooks only call super.
     */
    private class AdCodeDataStartFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... input) {
            loadAdCodes(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * The only task here whose onPostExecute does work: showAd runs on the UI thread after
     * getAdDataStart has filled the list and set success.
     */
    private class AdDataStartFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... input) {
            getAdDataStart();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showAd();
        }
    }

    /**
     * Fills arrAdDataExit for later use; nothing is shown when it completes.
     */
    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... input) {
            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Queued only on the first run, ahead of the other tasks.
     */
    private class UpdateDownloadCounter extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... input) {
            updateDownloadCounter();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Inner, non-static, so it can call the activity's finish(). Any ACTION_CLOSE broadcast
     * reaching this registration closes the screen, and other actions are ignored.
     */
    class FirstReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() can return null for an Intent without an action, but the filter
            // registered above delivers only ACTION_CLOSE here.
            if (action.equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }

}
