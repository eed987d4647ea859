/*
 * Checks the rules the similar-photo screen rests on: ImageUtils' 8x8 fingerprint and grey
 * helpers, the groups PhoneActivity's scan leaves in LocalImageCache, and PhotoAdapter's flat
 * header and photo positions with their spans. setUp empties the cache singleton, which outlives
 * each test. The scan test writes PNGs whose fingerprints are set bit by bit through img(),
 * registers them with a stub media provider, then waits for the activity's progress dialog to
 * close before reading the results.
 */
package com.example.lichunyu.mobilecleanup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.lichunyu.mobilecleanup.adapter.PhotoAdapter;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/** The rules the similar-photo jobs rest on: fingerprint, grouping, flat positions and spans. */
@RunWith(RobolectricTestRunner.class)
public class PhotoRulesTest {

    @Before
    public void setUp() {
        // Without these resets, groups and paths from an earlier test would be shown or treated as
        // already scanned.
        LocalImageCache.getInstance().results.clear();
        LocalImageCache.getInstance().paths.clear();
    }

    @Test
    public void fingerprintReadsColumnsHighBitFirstAgainstTheTruncatedAverage() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        b.setPixel(1, 0, Color.WHITE); // x 1, y 0: bit 8, first bit of digit 2
        b.setPixel(0, 3, Color.WHITE); // bit 3, last bit of digit 0
        b.setPixel(7, 7, Color.WHITE); // bit 63
        // The hash takes pixel (x, y) as bit x * 8 + y, four bits per hex digit, high bit first:
        // bit 3 sets the low bit of digit 0 to 1, bit 8 the high bit of digit 2 to 8, and bit 63
        // the low bit of digit 15 to 1.
        LocalImage image = ImageUtils.createLocalImage(b, "/p", 1, "p", new Date());
        assertEquals("1080000000000001", image.getSourceHash());
        assertEquals(11, image.getAverageGray()); // 3 * 255 / 64 = 11.95

        b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(100, 100, 100)); // every pixel equals the average: all ones
        assertEquals("ffffffffffffffff", ImageUtils.createLocalImage(b, "/q", 1, "q", new Date()).getSourceHash());

        // The levels for pure red, green and blue fix the channel weights used in the fingerprint.
        assertEquals(76, ImageUtils.toGrayLevel(Color.RED));
        assertEquals(150, ImageUtils.toGrayLevel(Color.GREEN));
        assertEquals(28, ImageUtils.toGrayLevel(Color.BLUE));
        // The sum is 61, and 61 / 3 = 20.33 is truncated to 20.
        assertEquals(20, ImageUtils.averageOf(new int[] {10, 20, 31}));
        // Here 3 of 4 hex digits differ (f, 3, c), while counting bits would give 4 + 2 + 2 = 8.
        assertEquals(3, ImageUtils.hammingDistance("0f3c", "0000")); // hex digits, not bits
    }

    @Test
    public void scanGroupsOnlyNeighboursInHashOrderWithinDistanceAndGreyRatio() throws Exception {
        // The stub provider and mounted storage let the scan find the files img() writes.
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // Lit pixels at grey g, the rest black, 32 lit: average grey g / 2. Inserted out of hash order.
        img("k3", "cccccccccccccccc", 249);
        img("g2", "33333333333ccccc", 200); // 5 digits from g1; 119 / 100 = 1.19: similar
        img("x", "a5aaaaaaaaaaaaaa", 200); // 1 digit from z, but y sorts between them
        img("d1", "5555555555555555", 200);
        img("r1", "6666666666666666", 240); // 120 / 100 = 1.2: not similar
        img("s1", "9999999999999999", 200); // 100 / 125 = 0.8: not similar
        img("k1", "cccccc6666666666", 200); // 5 digits from k2 (100 / 124), 10 from k3: one run of 3
        img("z", "acaaaaaaaaaaaaaa", 200);
        img("r2", "6666666666666666", 200);
        img("y", "a9cccccccccccccc", 200);
        img("g1", "3333333333333333", 238);
        img("d2", "5555555555aaaaaa", 200); // 6 digits from d1: not similar
        img("s2", "9999999999999999", 250);
        img("k2", "ccccccccccc66666", 249);
        // The scan runs off the main thread behind a dialog. The loop polls up to 500 times, 20 ms
        // apart, about 10 seconds in all, and idles the main looper so results posted back are
        // handled.
        Robolectric.setupActivity(PhoneActivity.class);
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder s = new StringBuilder();
        for (PhotoGroup g : LocalImageCache.getInstance().results) {
            s.append('[');
            for (PhotoItem p : g.items) s.append(new File(p.getPath()).getName()).append(p.isSelected() ? "* " : " ");
            s.append(']');
        }
        // Only the g and k runs group; in each, the first photo stays unpicked and the later ones
        // are marked picked.
        assertEquals("[g1 g2* ][k1 k2* k3* ]", s.toString());
    }

    @Test
    public void headersSpanTheRowAndPhotosFollowTheirHeader() {
        // Positions 0 header, 1 to 3 photos, 4 header, 5 and 6 photos; the "H3" in the expected
        // string shows a span count of 3.
        LocalImageCache.getInstance().results.add(group("2020-01-01", 3));
        LocalImageCache.getInstance().results.add(group("2020-01-02", 2));
        RecyclerView rv = Robolectric.setupActivity(PhoneActivity.class).findViewById(R.id.recyclerView);
        PhotoAdapter adapter = (PhotoAdapter) rv.getAdapter();
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) rv.getLayoutManager()).getSpanSizeLookup();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) s.append(adapter.isHeader(i) ? "H" : "p").append(spans.getSpanSize(i));
        assertEquals("H3p1p1p1H3p1p1", s.toString());
    }

    private static PhotoGroup group(String title, int photos) {
        ArrayList<PhotoItem> items = new ArrayList<>();
        // Every photo after the first is flagged picked, each with size 1024.
        for (int i = 0; i < photos; i++) items.add(new PhotoItem("/sdcard/" + title + i, title + i, i > 0, 1024));
        return new PhotoGroup(title, items);
    }

    /** An 8x8 PNG whose fingerprint is hash: lit pixels at grey, the others black. */
    private static void img(String name, String hash, int grey) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int n = 0; n < 64; n++) {
            // Inverts the fingerprint: bit n is bit 3 - n % 4 of hex digit n / 4 and lands at x =
            // n / 8, y = n % 8. For example, n = 8 gives the high bit of digit 2, at pixel (1, 0).
            boolean lit = (Character.digit(hash.charAt(n / 4), 16) >> (3 - n % 4) & 1) == 1;
            b.setPixel(n / 8, n % 8, lit ? Color.rgb(grey, grey, grey) : Color.BLACK);
        }
        // The file names are what the expected group string lists.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        f.setLastModified(1577880000000L); // one date (a group title) for every photo
        ContentValues v = new ContentValues();
        // The _data column points the media row at the written file, the path the scan reads.
        v.put("_data", f.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), v);
    }
}
