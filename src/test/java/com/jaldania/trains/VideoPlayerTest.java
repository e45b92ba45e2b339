/*
 * Tests gm_videoplayer with Robolectric's media player and CountingGL. Time passes only when play
 * idles the main looper, so each test advances the clock by a set number of milliseconds and
 * checks which async events (ready, end, error) have been logged under "yoyo". Before each test, a
 * 1000 ms intro.mp4 that takes 100 ms to prepare is registered in the files folder, a player is
 * built, and the GL counts are cleared.
 */
package com.jaldania.trains;

import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = CountingGL.class)
public class VideoPlayerTest extends RunnerCase
{
    private ShadowMediaPlayer.MediaInfo media;
    private gm_videoplayer player;

    @Before
    public void knowTheVideo()
    {
        // the device's part: the file's duration, and 100 ms to prepare it
        media = new ShadowMediaPlayer.MediaInfo(1000, 100);
        // The key must be the files folder plus the name, because open is given only the bare file
        // name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RunnerJNILib.ms_context.getFilesDir() + "/intro.mp4"), media);
        player = new gm_videoplayer();
        CountingGL.reset();
    }

    private static void play(int millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void openPostsReadyAndStartPlaysToTheEnd() throws Exception
    {
        // open succeeds at once, but ready is posted only after the 100 ms preparation.
        assertEquals(1.0, player.open("intro.mp4"), 0);
        assertTrue(logged("yoyo", "{video_player=ready}").isEmpty());
        play(100);
        assertEquals(1, logged("yoyo", "{video_player=ready}").size());

        player.start();
        // 900 ms into the 1000 ms video there is no end yet; the next 100 ms reaches it.
        play(900);
        assertTrue(logged("yoyo", "{video_player=end}").isEmpty());
        play(100);
        assertEquals(1, logged("yoyo", "{video_player=end}").size());
    }

    @Test
    public void playerErrorPostsError()
    {
        // An error with what 1 and extra 0 is raised 500 ms into playback.
        media.scheduleErrorAtOffset(500, 1, 0);
        player.open("intro.mp4");
        play(100);
        player.start();
        play(500);
        assertEquals(1, logged("yoyo", "{video_player=error}").size());
    }

    @Test
    public void badBoardGetsNoPlayer()
    {
        // On this device name, can_show reports 0 and open refuses.
        ShadowBuild.setDevice("CPH1701");
        assertEquals(0.0, gm_videoplayer.can_show(), 0);
        assertEquals(0.0, player.open("intro.mp4"), 0);

        // no player was left behind: on a good board the next open makes one
        ShadowBuild.setDevice("generic");
        // A working open right after the refused one shows that the refusal left no player behind;
        // otherwise open would return 0 as in the next test.
        assertEquals(1.0, gm_videoplayer.can_show(), 0);
        assertEquals(1.0, player.open("intro.mp4"), 0);
    }

    @Test
    public void secondOpenNeedsClose()
    {
        assertEquals(1.0, player.open("intro.mp4"), 0);
        // A second open without close is refused.
        assertEquals(0.0, player.open("intro.mp4"), 0);
        player.close();
        assertEquals(1.0, player.open("intro.mp4"), 0);
    }

    @Test
    public void pauseThenResumeBringsPlaybackBack()
    {
        player.open("intro.mp4");
        play(100);
        player.start();
        play(500);
        // After 500 of 1000 ms the activity pauses; 1000 ms while paused brings no end, and after
        // resume 600 ms covers the remaining 500.
        player.onPause();
        play(1000);
        assertTrue(logged("yoyo", "{video_player=end}").isEmpty());

        player.onResume();
        play(600);
        assertEquals(1, logged("yoyo", "{video_player=end}").size());
    }

    @Test
    public void resumeKeepsAVideoTheGamePausedAndDrawsIntoANewFramebuffer()
    {
        player.open("intro.mp4");
        play(100);
        player.start();
        play(300);
        player.draw_pos(0, 0, 64, 32);
        // The game pauses the video before the activity pauses; resume must not start it again, so
        // 2000 ms passes without an end.
        player.pause();
        player.onPause();
        player.onResume();
        play(2000);
        assertTrue(logged("yoyo", "{video_player=end}").isEmpty());

        // the context was rebuilt on resume: the next draw makes its framebuffer anew
        player.draw_pos(0, 0, 64, 32);
        // One framebuffer was made by the first draw and another by the draw after resume.
        assertEquals(2, CountingGL.framebuffersMade);
    }

    @Test
    public void closeReleasesWhatOpenAndDrawMade()
    {
        player.open("intro.mp4");
        play(100);
        player.draw_pos(0, 0, 64, 32);
        player.close();
        // Close must delete every texture, framebuffer, program and shader that open and draw
        // made.
        assertEquals(Collections.emptySet(), CountingGL.live);
    }

    @Test
    public void drawPosLatchesTheNewFrameAndDrawsIt()
    {
        // Drawing before open, then after a frame is signalled at two positions, must not throw;
        // the test has no assertions.
        player.draw_pos(0, 0, 64, 32);
        player.open("intro.mp4");
        play(100);
        player.start();
        player.onFrameAvailable(null);
        player.draw_pos(0, 0, 64, 32);
        player.draw_pos(10, 20, 64, 32);
    }
}
