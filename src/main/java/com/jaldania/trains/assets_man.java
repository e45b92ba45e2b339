/*
 * Copies bundled assets into the app's private files directory when their hashes change, then
 * tells the game runner through an async social event. A JSON digest that maps asset names to
 * hashes is read from the package assets and compared with a saved copy in the files directory.
 * New or changed entries are streamed to disk, and the saved digest is updated. Init runs
 * checkAndCopy on a background thread and then polls once a second until the native library flag
 * is set; it then cancels the timer and posts an event map whose id is "assets_copy".
 */
package com.jaldania.trains;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.yoyogames.runner.RunnerJNILib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class assets_man extends RunnerSocial
{
    /**
     * Event code passed with every completion map; the receiver tells this job apart from others
     * by the "id" key.
     */
    private static final int EVENT_OTHER_SOCIAL = 70;

    private int status = 0;

    /**
     * Resolved when the object is built, so RunnerActivity.CurrentActivity must already be set by
     * then.
     */
    private AssetManager assetManager = RunnerActivity.CurrentActivity.getAssets();
    public static String TAG = "yoyo";

    /**
     * The polling task sets this to null after cancelling, so the null check there runs cancel and
     * purge once.
     */
    public Timer time = new Timer();

    public void Init()
    {
        // initiate installation in separate thread
        new Thread()
        {
            @Override
            public void run()
            {
                // The result is discarded, so the completion event below is posted whether files
                // were copied, nothing changed, or the check failed.
                checkAndCopy(0);

                // poll until the native library is loaded, then report completion
                time.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Read on the timer thread; ticks before the flag turns true do nothing,
                        // and the first check comes one second after scheduling.
                        if(RunnerJNILib.bool_loadLibrary == true)
                        {
                            if(time != null)
                            {
                                time.cancel();
                                time.purge();
                                time = null;
                            }

                            // The map carries only the id key, so the receiver learns that the job
                            // ended but not its outcome.
                            int dsMap = RunnerJNILib.jCreateDsMapTs(null,null,null);

                            RunnerJNILib.DsMapAddStringTs(dsMap, "id", "assets_copy");

                            RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
                        }
                    }

                }, 1000, 1000); // every 1 second
            }
        }.start();
    }

    /**
     * Returns -1 when the digest asset is missing, empty or unparsable, 1 when at least one file
     * was written and the digest saved, and 0 when nothing was copied. Example: remote {a:1, b:2}
     * and local {a:1} copy only b and return 1.
     */
    public double checkAndCopy(double force_install)
    {
        Log.i(TAG, "Assets installer.");

        // assetTextLoad yields "" on any read error, so a missing or unreadable digest asset ends
        // here without posting an event.
        String remote_assets_digest = assetTextLoad("com.jaldania.trains_assets_digest.json");

        if(remote_assets_digest.equals(""))
        {
            Log.i(TAG, "Error: no hashfile");
            return -1;
        }

        HashMap<String, String> remote_digest = new HashMap<String,String>();
        Gson gson = new Gson();

        try{
            remote_digest = gson.fromJson(remote_assets_digest, remote_digest.getClass());
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
            remote_digest = null;
        }

        // Unlike the empty-digest case, this path posts the completion event itself before
        // returning -1.
        if(remote_digest == null )
        {
            Log.i(TAG, "Error: no hashfile");

            int dsMap = RunnerJNILib.jCreateDsMapTs(null,null,null);

            RunnerJNILib.DsMapAddStringTs(dsMap, "id", "assets_copy");

            RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);

            return -1;
        }

        // Asset names are used as relative paths under this directory, for both copied files and
        // the saved digest.
        String data_path = RunnerJNILib.ms_context.getFilesDir().getAbsolutePath() +File.separator;

        String local_assets_digest = fileTextLoad(data_path + "com.jaldania.trains_assets_digest.json");

        HashMap<String, String> local_digest = new HashMap<String,String>();
        gson = new Gson();

        try{
            // With no saved digest, fileTextLoad returns "" and Gson parses that to null, so a
            // first run takes the full-install branch.
            local_digest = gson.fromJson(local_assets_digest, local_digest.getClass());
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
            local_digest = null;
        }

        // Only changes the log wording; the loop compares against an empty map either way, so
        // every remote entry is copied.
        boolean full_install = false;

        if(local_digest == null)
        {
            local_digest = new HashMap<String, String>();

            Log.i(TAG, "Perform full extract.");

            full_install=true;
        }

        int copied = 0;

        //check digests and copy files
        for (Map.Entry<String, String> entry : remote_digest.entrySet())
        {
            String file = entry.getKey();
            String hash = entry.getValue();

            // A file is copied when its key is new or its hash differs. Local entries absent from
            // the remote digest are kept, and their files are left on disk. A hash is recorded only
            // for a file that was written, so a failed copy is tried again on the next run.
            if(!local_digest.containsKey(file) || !hash.equals(local_digest.get(file)))
            {
                if(assetToFile(file, data_path + file) == 1)
                {
                    copied++;

                    local_digest.put(file,hash);
                }
            }
        }

        // The digest is saved only when something was copied; if every copy fails, the old digest
        // on disk is left as it was.
        if(copied > 0)
        {
            if(full_install == false)
                Log.i(TAG, "Updated " + copied + " file(s).");
            else
                Log.i(TAG, "Extracted " + copied + " file(s).");

            String save_local_digest = gson.toJson(local_digest);

            fileTextSave(data_path + "com.jaldania.trains_assets_digest.json", save_local_digest);

            return 1;
        }
        else
        {
            Log.i(TAG, "Assets not changed.");

            return 0;
        }
    }

    /**
     * Streams one asset to disk in 4 KB chunks and overwrites any existing file. Exceptions are
     * logged; the return value is 1 when the file was written and 0 when any step throws.
     */
    private int assetToFile(String assetname, String file)
    {
        try (InputStream inputStream = assetManager.open(assetname)) {
            File outFile = new File(file);

            // Creates nested folders for names with separators, e.g. "maps/a.json" creates
            // data_path/maps first.
            if (!outFile.exists())
                outFile.getParentFile().mkdirs();

            outFile.createNewFile();

            try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[4096]; int len = 0;

                while ((len = inputStream.read(buffer)) > 0)
                    fileOutputStream.write(buffer, 0, len);

                fileOutputStream.flush();
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());

            return 0;
        }

        return 1;
    }

    /**
     * Lines are joined without separators, so line breaks are dropped; returns "" when the asset
     * cannot be opened or read.
     */
    private String assetTextLoad(String assetname)
    {
        String res = "";

        try (InputStream inp = assetManager.open(assetname))
        {
            if (inp != null)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inp));

                StringBuilder text = new StringBuilder();

                String line = null;

                while ((line = reader.readLine()) != null)
                    text.append(line);

                res = text.toString();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        return res;
    }

    /**
     * Works like assetTextLoad but reads from disk, returning "" for a missing or unreadable file.
     */
    private String fileTextLoad(String file)
    {
        File inFile = new File(file);

        if (inFile.exists())
        {
            try (BufferedReader reader = new BufferedReader(new FileReader(inFile)))
            {
                StringBuilder text = new StringBuilder();

                String line = null;

                while ((line = reader.readLine()) != null)
                    text.append(line);

                return text.toString();
            }
            catch (Exception e)
            {
                    Log.e(TAG,e.toString());
            }
        }

        return "";
    }

    /**
     * Truncates and replaces the file; returns 1 on success and 0 when any step throws.
     */
    private int fileTextSave(String file, String text)
    {
        File outFile = new File(file);

        if (!outFile.exists())
            outFile.getParentFile().mkdirs();

        try
        {
            outFile.createNewFile();

            FileOutputStream stream = new FileOutputStream(outFile);

            OutputStreamWriter writer = new OutputStreamWriter(stream);

            writer.append(text);

            // Closing the writer flushes its buffered text into the stream; without it the saved
            // digest could be empty.
            writer.close();

            stream.flush();
            stream.close();

            return 1;
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
        }

        return 0;
    }
}
