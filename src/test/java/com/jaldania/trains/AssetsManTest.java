/*
 * Tests the asset installer, which copies the files listed in the packaged digest JSON from the
 * app assets into the files folder and keeps a copy of that digest there. checkAndCopy returns 1.0
 * when it copied something and 0.0 when the local digest already matched. The tests edit the local
 * digest and the copied files to force new copies. Init is checked to hold its async event until
 * the runner's library flag is set.
 */
package com.jaldania.trains;

import com.yoyogames.runner.RunnerJNILib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AssetsManTest extends RunnerCase
{
    private File files, digest;

    @Before
    public void findFiles()
    {
        files = RunnerJNILib.ms_context.getFilesDir();
        // The digest has the same file name in the assets and in the files folder.
        digest = new File(files, "com.jaldania.trains_assets_digest.json");
    }

    private byte[] asset(String name) throws Exception
    {
        return RunnerActivity.CurrentActivity.getAssets().open(name).readAllBytes();
    }

    @Test
    public void firstRunCopiesEveryListedFileThenNothingChanges() throws Exception
    {
        assets_man assets = new assets_man();

        assertEquals(1.0, assets.checkAndCopy(0), 0);
        for (String name : new String[] {"placeholder.txt", "data/placeholder.txt"})
            assertArrayEquals(asset(name), Files.readAllBytes(new File(files, name).toPath()));
        // The local digest is the packaged one with its spaces removed and the result trimmed.
        assertEquals(new String(asset(digest.getName()), StandardCharsets.UTF_8).replace(" ", "").trim(),
                Files.readString(digest.toPath()));

        // A second call with nothing changed copies nothing and returns 0.0.
        assertEquals(0.0, assets.checkAndCopy(0), 0);
    }

    @Test
    public void changedOrUnreadableLocalDigestRecopies() throws Exception
    {
        assets_man assets = new assets_man();
        assets.checkAndCopy(0);
        File copy = new File(files, "data/placeholder.txt");

        // Replaces the value of the data/placeholder.txt entry, turning
        // "data/placeholder.txt":"abc" into "data/placeholder.txt":"old"; the mismatch must
        // trigger a copy that overwrites "old content".
        Files.writeString(digest.toPath(), Files.readString(digest.toPath()).replaceFirst("(data/placeholder.txt\":)\"\\w+\"", "$1\"old\""));
        Files.writeString(copy.toPath(), "old content");
        assertEquals(1.0, assets.checkAndCopy(0), 0);
        assertArrayEquals(asset("data/placeholder.txt"), Files.readAllBytes(copy.toPath()));

        // A local digest that cannot be parsed forces a full copy, and the next call is back to
        // 0.0.
        Files.writeString(digest.toPath(), "not json {");
        assertEquals(1.0, assets.checkAndCopy(0), 0);
        assertEquals(0.0, assets.checkAndCopy(0), 0);
    }

    @Test
    public void failedCopyIsTriedAgainOnTheNextRun() throws Exception
    {
        File copy = new File(files, "placeholder.txt");
        // A folder with the file's name makes that copy fail; once it is removed, the next run
        // must still copy the file, so the failed copy was not recorded as done.
        assertTrue(copy.mkdirs()); // a folder in the way: the copy fails
        assets_man assets = new assets_man();
        assets.checkAndCopy(0);

        assertTrue(copy.delete());
        assertEquals(1.0, assets.checkAndCopy(0), 0);
        assertArrayEquals(asset("placeholder.txt"), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void initPostsOneEventOnceTheLibraryIsLoaded() throws Exception
    {
        // With the flag false, Init logs that it extracted both listed files but posts no event
        // during 2.5 s; once the flag is true, exactly one type-70 event appears, and no second
        // one follows 2.5 s later.
        RunnerJNILib.bool_loadLibrary = false;
        new assets_man().Init();
        Thread.sleep(2500);
        assertEquals(1, logged("yoyo", "Extracted 2 file(s).").size());
        assertTrue(logged("yoyo", "assets_copy").isEmpty());

        RunnerJNILib.bool_loadLibrary = true;
        waitFor("yoyo", "assets_copy");
        Thread.sleep(2500);
        assertEquals(1, logged("yoyo", "async event 70 {id=assets_copy}").size());
    }
}
