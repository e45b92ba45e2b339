/*
 * Tests the ad video loader against a local HTTPS promo server that serves a fresh temporary
 * folder in each test. A test writes a JSON config holding a token and one ad's video and image
 * links, starts the loader, and waits for its outcome line under the "yoyo" log tag. It then
 * checks the downloaded files, the token kept in the "ADSloader" preferences, and what get_path
 * returns. The server is started before each test and stopped after it, because each start binds
 * the same port again.
 */
package com.jaldania.trains;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import promo.PromoServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AdVideoLoaderTest extends RunnerCase
{
    /**
     * Folder the server serves; tests add configs to it and delete files from it to change what
     * the loader can fetch.
     */
    private File promo;
    private HttpsServer server;

    @Before
    public void startPromoServer() throws Exception
    {
        promo = Files.createTempDirectory("promo").toFile();
        Files.writeString(new File(promo, "video.mp4").toPath(), "video bytes");
        Files.writeString(new File(promo, "image.png").toPath(), "image bytes");
        server = PromoServer.start(promo);
    }

    @After
    public void stopPromoServer()
    {
        server.stop(0);
    }

    /**
     * The server answers get_promo.php?name=N with the file N.json, so config("AdsVideo", "t1",
     * "video.mp4") writes AdsVideo_com.jaldania.trains_group7.json, whose only ad links video.mp4
     * and image.png.
     */
    private void config(String name, String token, String link) throws Exception
    {
        Files.writeString(new File(promo, name + "_com.jaldania.trains_group7.json").toPath(),
                "{\"token\": \"" + token + "\", \"ads\": [{\"link\": \"https://cdn.promo-host.example/" + link
                        + "\", \"img\": \"https://cdn.promo-host.example/image.png\"}]}");
    }

    private String stored()
    {
        // Reads the "version" key of the "ADSloader" preferences; an empty string means no token
        // was saved.
        return RunnerActivity.CurrentActivity.getSharedPreferences("ADSloader", 0).getString("version", "");
    }

    @Test
    public void loadDownloadsBothFilesOnceAndStoresTheToken() throws Exception
    {
        config("AdsVideo", "t1", "video.mp4");
        gm_ADVideo_loader loader = new gm_ADVideo_loader();
        // Before any load, get_path returns the error string rather than a path.
        assertEquals("Erorr", loader.get_path());

        loader.fake_init(0, "7");
        waitFor("yoyo", "ADSVideo: load succes");
        // The image is expected in the same folder as the video, saved under the name
        // adsvideo.png.
        File video = new File(loader.get_path());
        assertArrayEquals(Files.readAllBytes(new File(promo, "video.mp4").toPath()), Files.readAllBytes(video.toPath()));
        assertArrayEquals(Files.readAllBytes(new File(promo, "image.png").toPath()),
                Files.readAllBytes(new File(video.getParentFile(), "adsvideo.png").toPath()));
        assertEquals("t1", stored());

        // the same token again: nothing is downloaded, though the server no longer has the files
        new File(promo, "video.mp4").delete();
        // A new loader sees the saved token t1 again, so it keeps the old files; a download would
        // now fail, because video.mp4 is gone and the server would answer 404.
        gm_ADVideo_loader again = new gm_ADVideo_loader();
        again.loader_init(0, "7");
        waitFor("yoyo", "ADSVideo: config dont change use old");
        assertEquals(video.getPath(), again.get_path());
        assertEquals("video bytes", Files.readString(video.toPath()));
    }

    @Test
    public void missingLinkLeavesNoFileAndNoToken() throws Exception
    {
        config("AdsVideo", "t2", "absent.mp4");
        gm_ADVideo_loader loader = new gm_ADVideo_loader();
        loader.loader_init(0, "7");
        waitFor("yoyo", "ADSVideo: load failed");

        // A failed download must leave no partial video and no saved token, and get_path still
        // reports the error.
        assertFalse(new File(RunnerActivity.CurrentActivity.getFilesDir(), "adsvideo.mp4").exists());
        assertEquals("", stored());
        assertEquals("Erorr", loader.get_path());
    }

    @Test
    public void devModeAsksForTheDebugConfig() throws Exception
    {
        config("AdsVideoDebug", "t3", "video.mp4");
        gm_ADVideo_loader loader = new gm_ADVideo_loader();
        // Mode 1 finds only the AdsVideoDebug config, so success with token t3 shows that this
        // mode requests that config.
        loader.loader_init(1, "7");
        waitFor("yoyo", "ADSVideo: load succes");
        assertEquals("t3", stored());
    }
}
