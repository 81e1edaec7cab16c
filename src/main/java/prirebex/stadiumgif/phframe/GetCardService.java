/*
 * A started service that refreshes the local frame table from a remote endpoint. Each onStart
 * builds the database helper and runs an AsyncTask whose background step, getFrames, posts the
 * package name and parses the JSON reply. It then inserts or updates rows through DbHelper.
 * Network, protocol and JSON errors end the sync quietly and leave any rows already written in
 * place.
 */
package prirebex.stadiumgif.phframe;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCardService extends Service {
    public static String response = "blank";
    DbHelper dbHelper;
    SharedPreferences mpref;
    Context context;
    /**
     * Base address; each endpoint name is appended to it.
     */
    String hostUrl = "http://service.example/prank_adservice/";

    public GetCardService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        context = this;
        dbHelper = new DbHelper(context);
        mpref = PreferenceManager.getDefaultSharedPreferences(context);
        new PrefetchData_Event().execute();

    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getFrames() {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(hostUrl + "get_all_gif_frames.php");

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            // The app's package name is the only form field sent.
            nameValuePairs.add(new BasicNameValuePair("package_name", context
                    .getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse responsePOST = httpclient.execute(httppost);
            // The raw body is kept in the static response, which holds "blank" until a response
            // arrives.
            response = EntityUtils.toString(responsePOST.getEntity());

            // Expects an object with an integer success and, when success is 1, a data array of
            // objects holding frame_id, image_url and hover_url. A missing key throws
            // JSONException and ends the sync.
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("success");
            // The stored row count picks the mode: an empty table gets every entry inserted, equal
            // counts update each row by card_id, and any other count appends only the tail.
            int sizes = dbHelper.checkData();
            if (status == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (sizes == 0) {

                    // A failure partway leaves the earlier inserts in the table, since each insert
                    // is a separate call.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        int frame_id = jsonObject1.getInt("frame_id");
                        String image_url = jsonObject1.getString("image_url");
                        String hover_url = jsonObject1.getString("hover_url");

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DbInfo.LOVE_GIF.FRAME_ID, frame_id);
                        contentValues.put(DbInfo.LOVE_GIF.IMAGE_URL, image_url);
                        contentValues.put(DbInfo.LOVE_GIF.HOVER_URL, hover_url);
                        dbHelper.insertRecord(DbInfo.LOVE_GIF.TABLE_FRAME, contentValues);
                    }
                } else if (sizes == jsonArray.length()) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        int frame_id = jsonObject1.getInt("frame_id");
                        String image_url = jsonObject1.getString("image_url");
                        String hover_url = jsonObject1.getString("hover_url");

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DbInfo.LOVE_GIF.FRAME_ID, frame_id);
                        contentValues.put(DbInfo.LOVE_GIF.IMAGE_URL, image_url);
                        contentValues.put(DbInfo.LOVE_GIF.HOVER_URL, hover_url);
                        dbHelper.updateRecord(DbInfo.LOVE_GIF.TABLE_FRAME, contentValues, DbInfo.LOVE_GIF.FRAME_ID, String.valueOf(frame_id));
                    }
                } else {
                    // Counts differ: the entries past the stored count are appended as new rows,
                    // leaving existing rows in place.
                    for (int i = sizes; i < jsonArray.length(); i++) {

                        // The loop starts at index sizes. With 5 stored rows and 8 entries,
                        // entries 5 to 7 are inserted; with 8 stored and 5 entries, nothing runs.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        int frame_id = jsonObject1.getInt("frame_id");
                        String image_url = jsonObject1.getString("image_url");
                        String hover_url = jsonObject1.getString("hover_url");

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DbInfo.LOVE_GIF.FRAME_ID, frame_id);
                        contentValues.put(DbInfo.LOVE_GIF.IMAGE_URL, image_url);
                        contentValues.put(DbInfo.LOVE_GIF.HOVER_URL, hover_url);
                        dbHelper.insertRecord(DbInfo.LOVE_GIF.TABLE_FRAME, contentValues);
                    }
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException ignored) {
        }

    }

    /**
     * Moves the blocking HTTP call off the main thread, where Android does not allow network
     * access. The pre and post steps add nothing.
     */
    private class PrefetchData_Event extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getFrames();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

}
