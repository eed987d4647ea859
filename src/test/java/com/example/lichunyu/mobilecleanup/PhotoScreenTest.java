/*
 * Drives the similar-photo screen under Robolectric: tests write small PNG files into external
 * storage, register them with a recording media provider, open PhoneActivity and wait until its
 * scan dialog closes. Results are read back through the LocalImageCache singleton, which holds the
 * found groups and scanned paths, and through the screen's texts and list cells. That singleton
 * and the provider's cursor list are shared statics, so setUp empties both before each test. List
 * rows are one header per group followed by its photos, which is how cell positions are counted.
 */
package com.example.lichunyu.mobilecleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.lichunyu.mobilecleanup.adapter.PhotoGroup;
import com.phonemaster.device.MediaProviderStub;
import com.phonemaster.ps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2-7: the similar-photo screen, driven from PhoneActivity on 8x8 PNG files in the media provider. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {
    // Left half black, right half lit: column by column that is 32 zero bits, then 32 one bits.
    static final String LR = "00000000ffffffff";
    // Top half black, bottom half lit: 8 hex digits away from LR, so never similar to it.
    static final String TB = "0f0f0f0f0f0f0f0f";
    File dir;

    @Before
    public void setUp() {
        // The cache is a singleton that outlives the activity, so groups and paths from an earlier
        // test would otherwise show up in groups() and in job 7's path count.
        LocalImageCache.getInstance().results.clear();
        LocalImageCache.getInstance().paths.clear();
        // Routes the app's image queries to Media, which records each cursor; the list is cleared
        // next so job 7 counts only its own queries.
        Robolectric.setupContentProvider(Media.class, MediaProviderStub.AUTHORITY);
        Media.cursors.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // External storage is marked mounted before its directory is read and created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
    }

    @Test
    public void job2_scanGroupsSimilarPhotosKeepsFirstAndShowsSaveSize() throws Exception {
        // Photos a and c have different fingerprints, so no group forms and the cache stays empty.
        // Adding b makes one group whose first photo stays unpicked; the save size is the picked
        // total, b's 3072 bytes shown as 3K, and the list holds a header and two photos.
        img("a", LR, 200, 2048);
        img("c", TB, 200, 1024);
        PhoneActivity act = open();
        assertEquals(act.getString(R.string.no_similar_photo), ShadowToast.getTextOfLatestToast());
        assertEquals("", groups());

        img("b", LR, 210, 3072); // same fingerprint, average grey 104 against 100: similar
        act = open();
        assertEquals("[a b*]", groups());
        assertEquals(top(act, 1, 2), text(act, R.id.phone_topText));
        assertEquals(act.getString(R.string.save), text(act, R.id.phone_bottomText_one));
        assertEquals("3K", text(act, R.id.phone_bottomText_two));
        assertEquals(3, list(act).getAdapter().getItemCount());
    }

    @Test
    public void job3_pickingAPhotoChangesTheSaveSize() throws Exception {
        // Rows are header 0, a at 1 and b at 2. b starts picked, so the save begins at its
        // 1,572,864 bytes as 1.5M; unpicking b gives 0K, picking a gives 2048 bytes as 2K, and
        // picking b again sums both, which still rounds to 1.5M.
        img("a", LR, 200, 2048);
        img("b", LR, 200, 1572864);
        PhoneActivity act = open();
        assertEquals("1.5M", text(act, R.id.phone_bottomText_two));
        cell(act, 2).findViewById(R.id.phone_check_layout).performClick();
        assertEquals("0K", text(act, R.id.phone_bottomText_two));
        cell(act, 1).findViewById(R.id.phone_check_layout).performClick();
        assertEquals("2K", text(act, R.id.phone_bottomText_two));
        cell(act, 2).findViewById(R.id.phone_check_layout).performClick();
        assertEquals("1.5M", text(act, R.id.phone_bottomText_two)); // 1,574,912 bytes
        assertEquals("[a* b*]", groups());
    }

    @Test
    public void job4_bottomButtonDeletesPickedPhotosAndDropsSingleGroups() throws Exception {
        // Rows are header, a1, a2, a3, header, b1, b2, with a2, a3 and b2 picked at the start.
        File[] f = twoGroups();
        PhoneActivity act = open();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Kept to show that, with write access denied, pressing delete only requests the
        // permission with code 2 and opens no new dialog.
        Dialog scanDialog = ShadowDialog.getLatestDialog();
        act.findViewById(R.id.del_bottom).performClick();
        assertEquals(2, shadowOf(act).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        assertSame(scanDialog, ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cell(act, 3).findViewById(R.id.phone_check_layout).performClick(); // keep a3
        act.findViewById(R.id.del_bottom).performClick();
        // Deleting removes a2 and b2; group b is left with one photo and dropped, so the list is a
        // header plus a1 and a3, with nothing picked and a 0K save.
        confirm("Delete the 2 selected photos?");
        assertEquals("[a1 a3]", groups());
        assertEquals("[true, false, true, true, false]", exist(f));
        assertEquals(top(act, 1, 2), text(act, R.id.phone_topText));
        assertEquals("0K", text(act, R.id.phone_bottomText_two));
        assertEquals(3, list(act).getAdapter().getItemCount());

        // A press with nothing picked shows a toast instead of a confirmation.
        act.findViewById(R.id.del_bottom).performClick();
        assertEquals(act.getString(R.string.no_cheack_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job5_headerButtonDeletesOnlyItsGroupsPickedPhotos() throws Exception {
        // Row 4 is group b's header. Its delete word removes only b2, the group's one picked
        // photo, and leaves group a's picks alone; group b is then dropped as a single, leaving 3
        // photos, a 2K save from a2 and a3, and four rows.
        File[] f = twoGroups();
        PhoneActivity act = open();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cell(act, 4).findViewById(R.id.tv_open).performClick();
        assertEquals(2, shadowOf(act).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoScreenTest.tapWord(cell(act, 4), act.getString(R.string.delete));
        confirm("Delete the 1 selected photos?");
        assertEquals("[a1 a2* a3*]", groups());
        assertEquals("[true, true, true, true, false]", exist(f));
        assertEquals(top(act, 1, 3), text(act, R.id.phone_topText));
        assertEquals("2K", text(act, R.id.phone_bottomText_two));
        assertEquals(4, list(act).getAdapter().getItemCount());
    }

    @Test
    public void job6_tappingAPhotoOpensTheViewerAtItsIndex() throws Exception {
        // The viewer receives every photo's path in list order, and its index counts photos only:
        // a1 to a3 take 0 to 2, so b1 opens at 3.
        File[] f = twoGroups();
        PhoneActivity act = open();
        cell(act, 5).findViewById(R.id.phone_image).performClick(); // b1: header, a1..a3, header, b1
        Intent in = shadowOf(act).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(Arrays.asList(f[0].getPath(), f[1].getPath(), f[2].getPath(), f[3].getPath(), f[4].getPath()),
                in.getStringArrayListExtra("paths"));
        assertEquals(3, in.getIntExtra("index", -1));
        assertTrue(in.getBooleanExtra("show_position", false));
    }

    @Test
    public void job7_refreshEmptiesTheCacheAndScansAgain() throws Exception {
        img("a1", LR, 200, 1024);
        img("a2", LR, 200, 1024);
        PhoneActivity act = open();
        assertEquals(top(act, 1, 2), text(act, R.id.phone_topText));

        // a3 is added after the first scan, so only a fresh scan can put it into the group.
        img("a3", LR, 200, 1024);
        ((ViewGroup) act.findViewById(R.id.phone_toolBar)).getChildAt(2).performClick();
        waitScan();
        assertEquals("[a1 a2* a3*]", groups());
        // Three paths, not five, means the earlier scan's two paths were not kept alongside the
        // new ones.
        assertEquals(3, LocalImageCache.getInstance().paths.size());
        assertEquals(top(act, 1, 3), text(act, R.id.phone_topText));
        assertEquals("2K", text(act, R.id.phone_bottomText_two));
        // Two scans gave two queries, and the app must have closed each cursor.
        assertEquals(2, Media.cursors.size());
        for (Cursor c : Media.cursors) assertTrue(c.isClosed());
    }

    /** The media provider, keeping each cursor it hands out. */
    public static class Media extends MediaProviderStub {
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Recorded before returning, so tests can count queries and check that each cursor was
            // closed.
            Cursor c = super.query(uri, projection, selection, args, order);
            cursors.add(c);
            return c;
        }
    }

    /** a1..a3 (similar) and b1, b2 (similar), 1 KB each: a2, a3 and b2 start picked. */
    private File[] twoGroups() throws Exception {
        // This array order is what exist() reports and what job 6 expects in the viewer's paths.
        return new File[] {img("a1", LR, 200, 1024), img("a2", LR, 200, 1024), img("a3", LR, 210, 1024),
                img("b1", TB, 200, 1024), img("b2", TB, 190, 1024)};
    }

    /** An 8x8 PNG whose fingerprint is hash (lit pixels at grey, others black), padded to size bytes, in the provider. */
    private File img(String name, String hash, int grey, int size) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int n = 0; n < 64; n++) {
            // Bit n is taken from hex digit n/4, high bit first: n = 5 reads digit 1 at bit 2.
            boolean lit = (Character.digit(hash.charAt(n / 4), 16) >> (3 - n % 4) & 1) == 1;
            // setPixel takes x then y, so n/8 is the column and n%8 the row; with LR, n from 0 to
            // 31 fills columns 0 to 3 with black.
            b.setPixel(n / 8, n % 8, lit ? Color.rgb(grey, grey, grey) : Color.BLACK);
        }
        File f = new File(dir, name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // Extends the file to size bytes, so this length rather than the PNG's own small size
            // feeds the save text.
            r.setLength(size);
        }
        f.setLastModified(1577880000000L); // one date (a group title) for every photo
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        // The insert reaches the Media provider registered in setUp.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), v);
        return f;
    }

    private static PhoneActivity open() throws Exception {
        // Creating and resuming the activity starts its scan and shows the progress dialog that
        // waitScan watches.
        PhoneActivity act = Robolectric.setupActivity(PhoneActivity.class);
        waitScan();
        return act;
    }

    /** The scan's progress dialog is dismissed by the scan's finish message. */
    private static void waitScan() throws Exception {
        // At most 500 rounds of 20 ms, about ten seconds; idling the main looper each round lets
        // the scan's posted finish message run.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void confirm(String content) {
        // The latest dialog must be the confirmation; the cast fails if another kind was shown
        // last.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(content, d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static RecyclerView list(PhoneActivity act) {
        // RecyclerView binds view holders only during layout, so the list is measured and laid out
        // at a fixed 1080 by 4000, tall enough for every row used here.
        RecyclerView rv = act.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static View cell(PhoneActivity act, int position) {
        // A row with no bound holder gives null and a NullPointerException.
        return list(act).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(PhoneActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static String top(PhoneActivity act, int groups, int photos) {
        return act.getString(R.string.group_similar_photo, groups) + act.getString(R.string.total_phone, photos);
    }

    /** The cached groups by file name, a picked photo marked with *. */
    private static String groups() {
        StringBuilder s = new StringBuilder();
        for (PhotoGroup g : LocalImageCache.getInstance().results) {
            s.append('[');
            for (PhotoItem p : g.items) {
                s.append(new File(p.getPath()).getName().replace(".png", "")).append(p.isSelected() ? "* " : " ");
            }
            // Drops the trailing space before the bracket; with no groups the result is empty, as
            // job 2 expects.
            s.setLength(s.length() - 1);
            s.append(']');
        }
        return s.toString();
    }

    private static String exist(File[] files) {
        boolean[] e = new boolean[files.length];
        for (int i = 0; i < files.length; i++) e[i] = files[i].exists();
        return Arrays.toString(e);
    }
}
