/*
 * Tests the video grid screen: each test creates files in external storage, registers their
 * durations with the shadow media player, opens VideoGridActivity and waits for its grid, then
 * checks scanning, durations, picking, deletion, playback or the storage sector. The static
 * helpers are shared: VideoRulesTest reuses the setup, file and cell helpers, and the photo screen
 * test uses tapWord. Waiting goes through pump, which sleeps and idles the main looper until a
 * condition holds, because the grid is built by a repeating tick and durations arrive later.
 */
package com.example.lichunyu.mobilecleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.phonemaster.device.MediaProviderStub;
import com.phonemaster.ps.R;
import com.timqi.sectorprogressview.SectorProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    @Before
    public void setUp() {
        // Reading lets the scan find videos and writing allows deletion; job 16 denies write
        // itself to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /** A video file of the given size (sparse), whose duration the media player reports as ms. */
    static File video(String relPath, long size, int ms) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), relPath);
        f.getParentFile().mkdirs();
        RandomAccessFile r = new RandomAccessFile(f, "rw");
        // setLength alone fixes the size the grid shows, e.g. 3 << 20 bytes shows as 3 M.
        r.setLength(size);
        r.close();
        // The second MediaInfo argument is the preparation delay, left at zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f;
    }

    static void pump(BooleanSupplier done) throws Exception {
        // At most 300 rounds of 20 ms, about six seconds; on timeout it returns quietly and the
        // caller's own assertion reports the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the video screen and waits for the once-a-second tick that builds the grid. */
    static VideoGridActivity openVideos() throws Exception {
        return grid(Robolectric.setupActivity(VideoGridActivity.class));
    }

    static VideoGridActivity grid(VideoGridActivity a) throws Exception {
        RecyclerView rv = a.findViewById(R.id.void_recyclerView);
        // The adapter appears only once the tick has built the grid, so its presence marks the end
        // of the first scan.
        pump(() -> rv.getAdapter() != null);
        assertTrue("grid built", rv.getAdapter() != null);
        layout(a);
        return a;
    }

    static RecyclerView layout(Activity a) {
        RecyclerView rv = a.findViewById(R.id.void_recyclerView);
        // RecyclerView binds holders only during layout, so each call measures and lays out at a
        // fixed 1080 by 4000, which also picks up rows changed since the last call.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    static View cell(Activity a, int i) {
        // A position with no bound holder gives null and fails with a NullPointerException.
        return layout(a).findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the view in root that shows this word, sent through root as the screen sends it. */
    static void tapWord(View root, String word) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may show the word, so the tap cannot land on the wrong control.
        assertEquals(1, found.size());
        View v = found.get(0);
        int[] r = new int[2];
        int[] p = new int[2];
        root.getLocationInWindow(r);
        v.getLocationInWindow(p);
        // Touches sent to root use root-relative coordinates, so the window locations are
        // subtracted and the view's centre added: a 100 by 40 view at (300, 20) in a root at (0,
        // 20) gets (350, 20).
        float x = p[0] - r[0] + v.getWidth() / 2f;
        float y = p[1] - r[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view runs its click after the up event through the main looper, so idling it lets the
        // handler finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        // Searches the whole window, so ids in the toolbar and bottom bar are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    // Job 13
    @Test
    public void scanFindsVideosByExtensionLargestFirstWithNameAndSize() throws Exception {
        // Video extensions count whatever their case, while notes.txt and photo.jpg are ignored
        // though larger than most; the holiday.2019 name shows the extension is read after the
        // last dot.
        video("small.mp4", 5 * 1024, 1000);
        video("Movies/big.MKV", 2L << 30, 1000);
        video("Movies/mid.avi", 3 << 20, 1000);
        video("Movies/holiday.2019.mp4", 4 << 20, 1000);
        video("notes.txt", 9 << 20, 1000);
        video("photo.jpg", 9 << 20, 1000);
        // Threads alive before the screen opens, so the tick thread can be picked out as new.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<VideoGridActivity> screen = Robolectric.buildActivity(VideoGridActivity.class).setup();
        VideoGridActivity a = grid(screen.get());
        assertEquals("4 videos", text(a, R.id.video_topText));
        String[][] cells = {{"big.MKV", "2 G"}, {"holiday.2019.mp4", "4 M"}, {"mid.avi", "3 M"}, {"small.mp4", "5 K"}};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i][0], text(cell(a, i), R.id.video_name_text));
            assertEquals(cells[i][1], text(cell(a, i), R.id.size_text_grid));
        }
        Thread tick = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The tick is the new thread whose stack mentions RefreshLoop; if none is found, tick
            // stays null and the join below fails.
            if (!before.contains(t) && Arrays.toString(t.getStackTrace()).contains("RefreshLoop")) tick = t;
        }
        screen.pause().stop().destroy(); // leaving the screen ends its once-a-second tick
        tick.join(3000);
        assertFalse(tick.isAlive());
    }

    // Job 14
    @Test
    public void durationShowsAsMinutesAndSecondsOnceLoaded() throws Exception {
        // Sizes 3000, 2000 and 1000 bytes fix the order film, long, short; 5,400,000 ms is 90
        // minutes, shown as 90:00.
        video("film.mp4", 3000, 5_400_000);
        File longer = video("long.mp4", 2000, 65_000);
        video("short.mp4", 1000, 9_000);
        VideoGridActivity a = openVideos();
        pump(() -> text(cell(a, 0), R.id.duration_text_grid).length() > 0
                && text(cell(a, 1), R.id.duration_text_grid).length() > 0
                && text(cell(a, 2), R.id.duration_text_grid).length() > 0);
        assertEquals("90:00", text(cell(a, 0), R.id.duration_text_grid));
        assertEquals("01:05", text(cell(a, 1), R.id.duration_text_grid));
        assertEquals("00:09", text(cell(a, 2), R.id.duration_text_grid));

        // The first video is deleted while the durations still load: each lands on its own video.
        DataSource longOne = DataSource.toDataSource(longer.getAbsolutePath());
        // The latch holds every duration lookup until the deletion below is done.
        CountDownLatch hold = new CountDownLatch(1);
        // Drops the durations registered by video(), so from here on each duration comes from the
        // provider below.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(s -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Only long.mp4 gets 65,000 ms and anything else 9,000, so a duration landing on the
            // wrong cell shows as a mismatch.
            return new ShadowMediaPlayer.MediaInfo(s.equals(longOne) ? 65_000 : 9_000, 0);
        });
        VideoGridActivity b = openVideos();
        // Picks film.mp4, the largest, and deletes it while lookups are still held.
        cell(b, 0).findViewById(R.id.video_grid_layout).performClick();
        b.findViewById(R.id.del_bottom).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Released after the list has shrunk, so cells 0 and 1 are now long and short.
        hold.countDown();
        pump(() -> text(cell(b, 0), R.id.duration_text_grid).length() > 0
                && text(cell(b, 1), R.id.duration_text_grid).length() > 0);
        assertEquals("01:05", text(cell(b, 0), R.id.duration_text_grid));
        assertEquals("00:09", text(cell(b, 1), R.id.duration_text_grid));
    }

    // Job 15
    @Test
    public void pickUnpickAndSelectAllUpdateSaveSize() throws Exception {
        video("a.mp4", 3 << 20, 1000);
        video("b.mp4", 512 * 1024, 1000);
        VideoGridActivity a = openVideos();
        assertEquals("0 K", text(a, R.id.video_grid_bottomText_two));
        cell(a, 0).findViewById(R.id.video_grid_layout).performClick();
        assertEquals("3 M", text(a, R.id.video_grid_bottomText_two));
        cell(a, 1).findViewById(R.id.video_grid_layout).performClick();
        assertEquals("3.5 M", text(a, R.id.video_grid_bottomText_two));
        cell(a, 0).findViewById(R.id.video_grid_layout).performClick();
        assertEquals("512 K", text(a, R.id.video_grid_bottomText_two));
        View bar = a.findViewById(R.id.video_toolBar);
        // The first tap on select all picks both videos and the second unpicks both; layout
        // rebinds the cells after each.
        tapWord(bar, a.getString(R.string.select_all));
        layout(a);
        assertEquals("3.5 M", text(a, R.id.video_grid_bottomText_two));
        tapWord(bar, a.getString(R.string.select_all));
        layout(a);
        assertEquals("0 K", text(a, R.id.video_grid_bottomText_two));
    }

    // Job 16
    @Test
    public void deletePickedVideosKeepsListAdapterAndCellsAligned() throws Exception {
        File[] v = new File[5];
        // Sizes 5000 down to 1000 bytes keep v0 to v4 in cell order 0 to 4.
        for (int i = 0; i < 5; i++) v[i] = video("v" + i + ".mp4", 5000 - 1000 * i, 1000);
        VideoGridActivity a = openVideos();
        View del = a.findViewById(R.id.del_bottom);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        del.performClick();
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        del.performClick();
        // With nothing picked, delete shows a toast and no dialog.
        assertEquals(a.getString(R.string.no_cheack_video), ShadowToast.getTextOfLatestToast());

        // Picks v0, v1 and v3, so the dialog names 3 and only v2 and v4 survive.
        for (int i : new int[] {0, 1, 3}) cell(a, i).findViewById(R.id.video_grid_layout).performClick();
        del.performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.is_del_video, 3), d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 5; i++) assertEquals("v" + i, i == 2 || i == 4, v[i].exists());
        assertEquals("2 videos", text(a, R.id.video_topText));
        assertEquals(2, layout(a).getAdapter().getItemCount());
        // The cells must show the surviving files in order, so list, adapter and cells agree after
        // removal.
        assertEquals("v2.mp4", text(cell(a, 0), R.id.video_name_text));
        assertEquals("v4.mp4", text(cell(a, 1), R.id.video_name_text));

        // Cell 1 is now v4; deleting it leaves v2 alone, and the count text reads 1 videos.
        cell(a, 1).findViewById(R.id.video_grid_layout).performClick();
        del.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(v[2].exists() && !v[4].exists());
        assertEquals("1 videos", text(a, R.id.video_topText));
        assertEquals(1, layout(a).getAdapter().getItemCount());
        assertEquals("v2.mp4", text(cell(a, 0), R.id.video_name_text));
    }

    // Job 17
    @Test
    public void tappingPlayOpensTheFileAsVideoMp4() throws Exception {
        // A .3gp file is still opened with the video/mp4 type, and the intent's data path is the
        // file's absolute path.
        File f = video("clip.3gp", 1000, 1000);
        VideoGridActivity a = openVideos();
        cell(a, 0).findViewById(R.id.video_grid_play_image).performClick();
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals("video/mp4", in.getType());
        assertEquals(f.getAbsolutePath(), in.getData().getPath());

        // checkActivities(true) makes startActivity throw when no activity handles the intent,
        // which the screen answers with a not-supported toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cell(a, 0).findViewById(R.id.video_grid_play_image).performClick();
        assertEquals(a.getString(R.string.format_not_support), ShadowToast.getTextOfLatestToast());
    }

    // Job 18
    @Test
    public void sectorShowsFreeShareOfTotalOnBothScreens() throws Exception {
        // The photo screen scans on open, so it needs the media provider and an empty cache.
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
        LocalImageCache.getInstance().results.clear();
        LocalImageCache.getInstance().paths.clear();
        // Arguments are total, free and available blocks: internal has 250 of 1000 free, external
        // 1750 of 3000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000, 1750, 1750);
        // Mounted, both screens show free over total across both stores: 2000 of 4000 blocks is 50
        // percent.
        assertEquals(50f, phoneSector(), 0.01f);
        assertEquals(50f, percent(Robolectric.setupActivity(VideoGridActivity.class), R.id.video_sector), 0.01f);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted, only internal storage counts: 250 of 1000 is 25 percent.
        assertEquals(25f, phoneSector(), 0.01f);
        assertEquals(25f, percent(Robolectric.setupActivity(VideoGridActivity.class), R.id.video_sector), 0.01f);
    }

    /** Opens the photo screen, waits for its (empty) scan to end, and reads its sector. */
    private static float phoneSector() throws Exception {
        // Clears the last toast so the wait below sees only the toast this empty scan shows.
        ShadowToast.reset();
        PhoneActivity p = Robolectric.setupActivity(PhoneActivity.class);
        pump(() -> ShadowToast.getTextOfLatestToast() != null);
        return percent(p, R.id.phone_sector);
    }

    /** SectorProgressView (a stand-in) has no getter, so its percent is read from its field. */
    private static float percent(Activity a, int id) throws Exception {
        // Reads the private field by reflection; if the view renames it, getDeclaredField throws.
        Field f = SectorProgressView.class.getDeclaredField("percent");
        f.setAccessible(true);
        return f.getFloat(a.findViewById(id));
    }
}
