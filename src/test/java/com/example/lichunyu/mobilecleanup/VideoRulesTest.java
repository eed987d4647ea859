/*
 * Checks the video screen's rules for which files count as videos, their largest-first order, the
 * size texts at unit boundaries and the minute-and-second duration format, reusing
 * VideoScreenTest's setup and helpers.
 */
package com.example.lichunyu.mobilecleanup;

import static com.example.lichunyu.mobilecleanup.VideoScreenTest.cell;
import static com.example.lichunyu.mobilecleanup.VideoScreenTest.openVideos;
import static com.example.lichunyu.mobilecleanup.VideoScreenTest.text;
import static com.example.lichunyu.mobilecleanup.VideoScreenTest.video;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.phonemaster.ps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    @Before
    public void setUp() {
        // Runs VideoScreenTest's permission and storage setup so the shared helpers find a
        // mounted, writable directory.
        new VideoScreenTest().setUp();
    }

    @Test
    public void extensionFromLastDotIgnoringCaseLargestFirstAndSizeUnitBoundaries() throws Exception {
        video("X.MKV", 1025L << 20, 1000);
        video("exact.Mp4", 1L << 30, 1000);
        video("half.3gpp2", 1536 << 10, 1000);
        video("kb1025.ts", 1025 << 10, 1000);
        video("mb1.wmv", 1 << 20, 1000);
        video("clip.mp4.txt", 7 << 20, 1000);
        video("dot.dir/in.mp4", 7 << 20, 1000);
        new File(Environment.getExternalStorageDirectory(), "noext").createNewFile();
        // Only five files are listed: clip.mp4.txt is judged by its last extension, noext has
        // none, and in.mp4 under dot.dir is left out too.
        VideoGridActivity a = openVideos();
        assertEquals("5 videos", text(a, R.id.video_topText));
        // A larger unit is used only above 1024 of the smaller one: exactly 1 GiB shows 1,024 M
        // and exactly 1 MiB 1,024 K, while 1025 MiB shows 1 G and 1025 KiB 1 M.
        String[][] cells = {{"X.MKV", "1 G"}, {"exact.Mp4", "1,024 M"}, {"half.3gpp2", "1.5 M"},
                {"kb1025.ts", "1 M"}, {"mb1.wmv", "1,024 K"}};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i][0], text(cell(a, i), R.id.video_name_text));
            assertEquals(cells[i][1], text(cell(a, i), R.id.size_text_grid));
        }
        // the "save" text uses the same boundaries
        String[] saves = {"1 G", "0 K", "1,024 M", "0 K", "1,024 K"};
        // Taps pick cell 0, unpick it, pick cell 1, unpick it, then pick cell 4, so each save text
        // is one file's size or zero.
        int[] taps = {0, 0, 1, 1, 4};
        for (int i = 0; i < taps.length; i++) {
            cell(a, taps[i]).findViewById(R.id.video_grid_layout).performClick();
            assertEquals(saves[i], text(a, R.id.video_grid_bottomText_two));
        }
    }

    @Test
    public void formatDurationShowsAllMinutesAndSeconds() {
        VideoGridActivity a = Robolectric.buildActivity(VideoGridActivity.class).get();
        // 3,725 seconds is 62 minutes 5 seconds, so minutes are not folded into hours; 59,999 ms
        // truncates to 59 seconds.
        assertEquals("62:05", a.formatDuration(3_725_000));
        assertEquals("00:59", a.formatDuration(59_999));
        assertEquals("10:00", a.formatDuration(600_000));
        assertEquals("00:00", a.formatDuration(0));
    }
}
