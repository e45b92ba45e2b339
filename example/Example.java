// The start: plays the engine's runner and a game script under Robolectric. The runner creates its
// activity and the extensions, the script calls their methods; results and async events are printed.
// Run: mvn -B -q test -Dtest=Example

import android.os.Looper;

import com.jaldania.trains.RunnerActivity;
import com.jaldania.trains.assets_man;
import com.jaldania.trains.gm_ADVideo_loader;
import com.jaldania.trains.gm_videoplayer;
import com.jaldania.trains.gm_yandex_metrica;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import promo.PromoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;

        // the runner starts: its activity, then the app's own start activates the analytics SDK
        ActivityController<RunnerActivity> runner = Robolectric.buildActivity(RunnerActivity.class).create().resume();
        RunnerActivity activity = runner.get();
        File files = activity.getFilesDir();
        YandexMetrica.activate(activity, YandexMetricaConfig.newConfigBuilder(System.getProperty("metrica.api.key")).withLogs().build());
        HttpsServer server = PromoServer.start(new File("example/promo"));

        // the game script: asset install
        assets_man assets = new assets_man();
        assets.Init();
        waitFor("yoyo", "{id=assets_copy}");
        print("checkAndCopy(0)", assets.checkAndCopy(0));
        for (String name : new String[] {"placeholder.txt", "data/placeholder.txt"})
            print("(files folder) " + name, Files.readString(new File(files, name).toPath()).trim());

        // ad video download
        gm_ADVideo_loader loader = new gm_ADVideo_loader();
        loader.fake_init(0, "1");
        print("get_path()", loader.get_path());
        waitFor("yoyo", "ADSVideo: load succes");
        String video = loader.get_path();
        print("get_path()", video);
        server.stop(0);
        for (String name : new String[] {"adsvideo.mp4", "adsvideo.png"})
            print("(files folder) " + name + " equals the promo folder's", Arrays.equals(
                    Files.readAllBytes(new File(files, name).toPath()), Files.readAllBytes(new File("example/promo", name).toPath())));

        // video playback, drawn each frame; the device knows the file's duration
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 100));
        gm_videoplayer player = new gm_videoplayer();
        print("can_show()", gm_videoplayer.can_show());
        print("open(adsvideo.mp4)", player.open("adsvideo.mp4"));
        waitFor("yoyo", "{video_player=ready}");
        print("getWidth()", player.getWidth());
        print("getHeight()", player.getHeight());
        player.start();
        for (int frame = 0; frame < 30; frame++) {
            player.draw_pos(0, 0, 640, 360);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            if (frame == 10) { // the activity goes to the background and back
                runner.pause();
                player.onPause();
                runner.resume();
                player.onResume();
            }
        }
        print("draw_pos(0, 0, 640, 360)", "30 frames drawn");
        waitFor("yoyo", "{video_player=end}");
        player.close();

        // analytics events
        gm_yandex_metrica metrica = new gm_yandex_metrica();
        metrica.reportEvent("level_start");
        metrica.reportEvent_ext("purchase", "{\"item\":\"locomotive\",\"price\":\"100\"}");
        waitFor("AppMetrica", "Event received: purchase");
    }

    static void print(String call, Object result)
    {
        System.out.println("script: " + call + " -> " + result);
    }

    // Idles the main looper until a log line under the tag holds the text (at most 30 s).
    static void waitFor(String tag, String text) throws InterruptedException
    {
        for (int i = 0; i < 300; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
                if (item.msg.contains(text)) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError("no log under " + tag + " with: " + text);
    }
}
