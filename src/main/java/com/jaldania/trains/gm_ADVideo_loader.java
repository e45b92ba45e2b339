/*
 * Fetches a JSON promo config over HTTPS. When its token differs from the one stored in shared
 * preferences, it downloads the first ad's video and image into the files directory. loader_init
 * builds the config URL from the package name, dev flag and group, and does the network work on a
 * new thread that writes response, map and initialize for callers on other threads. A download
 * whose byte count does not match Content-Length aborts the update without storing the token. An
 * exception schedules another loader_init 20 seconds later. get_path returns the video path only
 * after initialize is set.
 */
package com.jaldania.trains;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yoyogames.runner.RunnerJNILib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class gm_ADVideo_loader extends RunnerSocial
{
    /**
     * Kept so the retry tasks call loader_init again with the same mode.
     */
    double dev_mode = 0;
    /**
     * Set true once the stored token matches the config or both files have been downloaded;
     * get_path depends on it.
     */
    boolean initialize = false;
    /**
     * Lets only the first fake_init call through, even if that load later fails; retries then run
     * through loader_init directly.
     */
    boolean fake_init = false;
    boolean load_new = false;
    /**
     * One timer serves every retry; each retry is a one-shot task 20 seconds out.
     */
    final Timer time = new Timer();
    String url = "";
    String response;
    int cur_game = -1;
    int cur_version = -1;
    String data_path = "";
    InputStream stream;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    JSONObject map;
    JSONArray arr_obj;


    /**
     * The "ADSloader" preferences hold the token of the last fully downloaded config under the key
     * "version".
     */
    public gm_ADVideo_loader(){
        pref = RunnerActivity.CurrentActivity.getSharedPreferences("ADSloader", Context.MODE_PRIVATE);
        editor = pref .edit();
    }

    public void fake_init(final double dev_mod, final String group) {
        if (fake_init == true)
            return;

        fake_init = true;
        loader_init(dev_mod,group);
    }

    /**
     * Returns at once after a successful load. dev_mod of exactly 1.0 selects the debug config
     * name, and group follows "_group" in either name.
     */
    public void loader_init(final double dev_mod, final String group){

        Log.i("yoyo", "loader_init");
        if(initialize == true)
            return;

        dev_mode = dev_mod;

        data_path = RunnerJNILib.ms_context.getFilesDir().getAbsolutePath();

        if(dev_mode == 1.0)
            url = "https://cdn.promo-host.example/ipromo/get_promo.php?name=AdsVideoDebug_" + RunnerActivity.CurrentActivity.getPackageName() +"_group"+ group ;
        else
            url = "https://cdn.promo-host.example/ipromo/get_promo.php?name=AdsVideo_" + RunnerActivity.CurrentActivity.getPackageName() +"_group"+group;


        Log.i("yoyo", "ADSVideo Link load: url = " + url);
        new Thread() {

            @Override
            public void run() {

                try {

                    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

                    try {
                        connection.setRequestMethod("GET");

                        // getInputStream throws on an HTTP error status, which lands in the catch
                        // below and schedules a retry.
                        stream = connection.getInputStream();


                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                            StringBuilder result = new StringBuilder();
                            String line = null;

                            while ((line = reader.readLine()) != null)
                                result.append(line);

                            response =result.toString();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    Log.i("yoyo","ADSVideo: result after request = " +response );



                    // JSONObject throws on empty or malformed text, so a bad response goes to the
                    // catch branch and is retried.
                    map = new JSONObject(response);


                    if(map == null)
                    {

                        time.schedule(new TimerTask()
                        {
                            @Override
                            public void run() {
                                Log.i("yoyo","ADSVideo: restart request ");
                                loader_init(dev_mode,group);
                            }
                        }, 20000);
                        Log.i("yoyo","ADSVideo: Eror null response ");
                        return;
                    }


                    // A missing "token" throws and is retried as well. Example: stored "v3" and
                    // config "v4" download both files, then save "v4".
                    if(!map.getString("token").equals(pref.getString("version", "")))
                    {
                        Log.i("yoyo","ADSVideo: start load new version");
                        JSONArray ads = map.getJSONArray("ads");

                        // Only the first element of "ads" is used, and the video is fetched before
                        // the image.
                        if(syncDownload(ads.getJSONObject(0).getString("link"),data_path + "/adsvideo.mp4") == -1)
                        {
                            Log.i("yoyo","ADSVideo: load failed");
                            // No retry is scheduled on this path and initialize stays false, so
                            // there is no video until loader_init runs again.
                            return;
                        }

                        if(syncDownload(ads.getJSONObject(0).getString("img"),data_path + "/adsvideo.png") == -1)
                        {

                            Log.i("yoyo","ADSVideo: load failed");
                            return;
                        }

                         Log.i("yoyo","ADSVideo: load succes");

                        // The token is stored only after both files are complete, so an
                        // interrupted update is repeated on the next start.
                        editor.putString("version", map.getString("token"));
                        editor.commit();
                        initialize = true;

                    }
                    else
                    {
                        Log.i("yoyo","ADSVideo: config dont change use old");

                        initialize = true;
                    }



                } catch (Exception e) {
                    // Every failure schedules another attempt, and each attempt starts a new
                    // thread, until one succeeds.
                    initialize = false;

                    Log.i("yoyo","eroree " + e);

                    time.schedule(new TimerTask()
                    {
                        @Override
                        public void run() {

                            Log.i("yoyo","ADSVideo: restart request ");
                            loader_init(dev_mode,group);
                        }
                    }, 20000);




                }

            }


        }.start();
    }



    /**
     * Deletes the target first, then returns the bytes written, or -1 on an exception or a size
     * mismatch, deleting the file again in those cases. If Content-Length is unknown,
     * getContentLength gives -1, which never equals the count, so the download fails.
     */
    private int syncDownload(String from, String to){

        File outfile = new File(to); Integer written = 0; Integer total = 0;

        if(outfile.exists())
            outfile.delete();
        else
            outfile.getParentFile().mkdirs();

        try
        {
            HttpsURLConnection conn= (HttpsURLConnection)new URL(from).openConnection();

            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();

            Integer content_length;

            try (InputStream input = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(outfile))
            {
                content_length = conn.getContentLength();

                byte[] buffer = new byte[4096]; int len = 0;

                while((len = input.read(buffer)) > 0)
                {
                    fos.write(buffer,0,len); total += len;
                }
            }
            finally
            {
                conn.disconnect();
            }

            // Integer.equals compares values, so 1048576 bytes written against a header of 1048576
            // returns the count.
            if(total.equals(content_length) == false)
            {
                outfile.delete();
                return -1;
            }
            else
            {
                return total;
            }
        }
        catch(Exception e)
        {
            Log.e("yoyo",e.toString());
            outfile.delete();
            return -1;
        }
    }
    /**
     * Callers must check for the exact text "Erorr", which is returned before a successful load;
     * the image path is not exposed here.
     */
    public String get_path(){
        if(initialize == true){
            return data_path + "/adsvideo.mp4";
        }
        else{
            Log.i("yoyo","AdsVideo: not initialize dont have video");
            return "Erorr";
        }
    }



}
