/*
 * Finds groups of similar photos in the device's media store and lets the user delete the extra
 * copies. startScan shows a progress dialog and creates a main-thread Handler. It then runs
 * scanImages on a new thread, which decodes each image downsampled, builds a LocalImage through
 * ImageUtils, sorts the images by source hash and chains neighbours that pass isSimilar into
 * similarGroups. Messages 1 and 2 drive the progress bar and dialog. Message 0 turns the groups
 * into PhotoGroups held by the LocalImageCache singleton, which refreshUi later shows instead of
 * rescanning. deleteSelected removes checked files from disk and from that cache, then rebuilds
 * the cached path list and the summary text.
 */
package com.example.lichunyu.mobilecleanup;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.lichunyu.mobilecleanup.adapter.GroupSpanSizeLookup;
import com.example.lichunyu.mobilecleanup.adapter.PhotoAdapter;
import com.example.lichunyu.mobilecleanup.adapter.PhotoGroup;
import com.lafonapps.common.base.BaseActivity;
import com.phonemaster.ps.R;
import com.timqi.sectorprogressview.SectorProgressView;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PhoneActivity extends BaseActivity
{
    private ProgressBar progressBar;
    private String tag = "SIMILAR_IMAGE";
    /**
     * Filled by the scanning thread in scanImages and read on the main thread only after message 0
     * arrives. Each inner list holds two or more images, in hash-sorted order.
     */
    List<List<LocalImage>> similarGroups = new ArrayList();
    private SectorProgressView sectorView;
    private TextView sectorBottomText;
    private TextView topText;
    private TextView bottomTextOne;
    private TextView bottomTextTwo;
    private RelativeLayout delBottomLayout;
    private LinearLayout bannerContainer;
    private TextView progressText;
    /**
     * Upper bounds in pixels for the target size passed to decodeSampledBitmap, whatever the
     * screen size.
     */
    private int maxWidth = 1024;
    private int maxHeight = 1280;
    /**
     * Appended to when message 0 is handled and then handed to LocalImageCache.setResults, so it
     * must be cleared before a rescan, as shuaxingClick does.
     */
    private ArrayList<PhotoGroup> photoGroups = new ArrayList();
    /**
     * Returned by the SD size getters when external storage is not mounted.
     */
    private int unknownSize = -1;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    /**
     * Created anew by each startScan before the scan thread starts, because scanImages posts to it
     * straight away.
     */
    private Handler handler;
    private MaterialDialog progressDialog = null;
    /**
     * Set from the total count in message 1 when that count is non-zero; while it is 0, message 2
     * does not advance the dialog.
     */
    private int maxProgress = 0;
    
    /**
     * Sizes the storage sector as a square one fifth of the display width, e.g. 1080 px gives 216
     * × 216, and gives its caption the same width. It then fills the sector with the free-space
     * percentage.
     */
    private void initSectorView()
    {
        this.sectorView = ((SectorProgressView)findViewById(R.id.phone_sector));
        WindowManager wm = getWindowManager();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.sectorView.getLayoutParams();
        layoutParams.width = (wm.getDefaultDisplay().getWidth() / 5);
        layoutParams.height = (wm.getDefaultDisplay().getWidth() / 5);
        this.sectorView.setLayoutParams(layoutParams);
        this.sectorBottomText = ((TextView)findViewById(R.id.sector_bottomText));
        this.sectorBottomText.setWidth(wm.getDefaultDisplay().getWidth() / 5);
        
        double percent = 0.0D;
        // With external storage mounted, internal and external figures are summed. Otherwise only
        // the data partition counts, which keeps the -1 returned for an unmounted card out of the
        // sums.
        if (isSdCardMounted())
        {
            long totalSize = getDataTotalSize() + getSdTotalSize();
            
            long availableSize = getDataAvailableSize() + getSdAvailableSize();
            // Equivalent to available / total × 100, e.g. 16 GB free of 64 GB gives 25.0.
            percent = availableSize * 0.1D / totalSize * 1000.0D;
            this.sectorView.setPercent((float)percent);
        }
        else
        {
            long totalSize = getDataTotalSize();
            long availableSize = getDataAvailableSize();
            percent = availableSize * 0.1D / totalSize * 1000.0D;
            this.sectorView.setPercent((float)percent);
        }
    }
    
    /**
     * Runs on the background thread started by startScan. It reads every external image row,
     * builds a LocalImage for each file that decodes, and reports progress through handler
     * messages 1 and 2. It then appends groups of similar images to similarGroups. If the query
     * returns null, it returns at once, and the thread still sends message 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void scanImages()
    {
        List<LocalImage> resultImages = new ArrayList();
        
        Uri localUri = MediaStore.Images.Media.getContentUri("external");
        Cursor localCursor = getContentResolver().query(localUri, null, null, null, null);
        if (localCursor == null) {
            Log.e(this.tag, "fail to query uri:" + localUri);
            return;
        }
        // Message 1 carries the row count so the handler can set the progress maximum before any
        // per-image message arrives.
        int count = localCursor.getCount();
        Message msg = this.handler.obtainMessage();
        msg.arg1 = count;
        msg.what = 1;
        this.handler.sendMessage(msg);
        int index = 0;
        // The screen size in pixels is the requested decode size, capped later by maxWidth and
        // maxHeight.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        while (localCursor.moveToNext())
        {
            String path = localCursor.getString(localCursor.getColumnIndex("_data"));
            Log.i(this.tag, "路径:" + path);
            long size = localCursor.getLong(localCursor.getColumnIndex("_size"));
            int id = localCursor.getInt(localCursor.getColumnIndex("_id"));
            
            File phoneFile = new File(path);
            // The file's last-modified time becomes the image date, and message 0 later uses it
            // for the group title.
            Date date = new Date(phoneFile.lastModified());
            // An exception from decoding or from createLocalImage skips the rest of this block.
            // That image is then neither added nor counted, and no progress message is sent for
            // it.
            try
            {
                Bitmap bitmap = decodeSampledBitmap(path, dm.widthPixels, dm.heightPixels);
                if (bitmap != null)
                {
                    // The content id is appended to the collection URI to form the per-image URI
                    // string handed to createLocalImage.
                    LocalImage localImage = ImageUtils.createLocalImage(bitmap, path, size, localUri.toString() + "/" + id, date);
                    resultImages.add(localImage);
                }
                // The bitmap is recycled once createLocalImage has returned, so each pass of the
                // loop holds at most one decoded bitmap from this code.
                if ((bitmap != null) && (!bitmap.isRecycled()))
                {
                    bitmap.recycle();
                    
                    System.gc();
                }
                index++;
                int percent = (int)((double)index / count) * 100;
                Log.v("progress :", "" + percent);
                this.progressBar.setProgress(percent);
                // Message 2 carries the count of images processed so far, which the handler shows
                // as progress against the maximum from message 1.
                Message msg1 = this.handler.obtainMessage();
                msg1.arg1 = index;
                msg1.what = 2;
                this.handler.sendMessage(msg1);
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        }
        localCursor.close();
        // Sorting by source hash places images with equal or near hashes next to each other, so
        // the grouping loop only has to compare adjacent pairs.
        Collections.sort(resultImages, new Comparator()
        {
            public int compareSourceHash(LocalImage lhs, LocalImage rhs)
            {
                return lhs.getSourceHash().compareTo(rhs.getSourceHash());
            }
            
            @Override
            public int compare(Object lhs, Object rhs)
            {
                return compareSourceHash((LocalImage)lhs, (LocalImage)rhs);
            }
        });
        List<LocalImage> similarImages = new ArrayList();
        // j always trails i by one, so each image is compared only with its sorted neighbour.
        // Example: if pairs (0,1) and (1,2) are similar and (2,3) is not, then [0,1,2] becomes one
        // group and 3 starts a fresh list. The indexOf checks stop the shared middle image from
        // being added twice.
        int j = 0;
        for (int i = 1; i < resultImages.size(); i++)
        {
            LocalImage imgA = resultImages.get(j);
            LocalImage imgB = resultImages.get(i);
            if (isSimilar(imgA, imgB))
            {
                if (similarImages.indexOf(imgA) < 0) {
                    similarImages.add(imgA);
                }
                if (similarImages.indexOf(imgB) < 0) {
                    similarImages.add(imgB);
                }
            }
            else
            {
                // The list only gains images from a similar pair, so it is either empty or has at
                // least two entries. The size check therefore keeps empty lists out of the groups.
                if (similarImages.size() > 1) {
                    this.similarGroups.add(similarImages);
                }
                similarImages = new ArrayList();
            }
            j++;
        }
        // A group still open after the last pair would otherwise be lost.
        if (similarImages.size() > 1) {
            this.similarGroups.add(similarImages);
        }
        Log.v("aaaaaaaaaaaaa", "" + this.similarGroups.size());
    }
    
    /**
     * Decodes the file at reduced resolution. It returns null when the capped target size is not
     * positive or when the bounds pass cannot read the image, in which case outWidth and outHeight
     * stay -1.
     */
    private Bitmap decodeSampledBitmap(String path, int width, int height)
    {
        Bitmap localBitmap = null;
        width = Math.min(width, this.maxWidth);
        height = Math.min(height, this.maxHeight);
        if ((width > 0) && (height > 0))
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions into options without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if ((options.outHeight != -1) && (options.outWidth != -1))
            {
                // The sample size is the larger of the rounded height and width ratios plus one,
                // and never below 1. Example: a 4000 × 3000 image against a 1024 × 1280 target
                // gives ratios that round to 4 and 2, so the sample size is 5. A 500 × 500 image
                // gives 0 + 1 = 1, a full-size decode.
                options.inSampleSize = Math.max(Math.max((int)((float)options.outHeight / height + 0.5F), (int)((float)options.outWidth / width + 0.5F)) + 1, 1);
                options.inJustDecodeBounds = false;
                localBitmap = BitmapFactory.decodeFile(path, options);
            }
        }
        return localBitmap;
    }
    
    /**
     * Two images count as similar only when their source hashes differ in at most 5 bits and their
     * average grays are within a factor of 0.8 to 1.2. Example: grays of 100 and 110 give a ratio
     * of about 0.91, which passes.
     */
    private boolean isSimilar(LocalImage imgA, LocalImage imgB)
    {
        boolean hashClose = false;
        if (ImageUtils.hammingDistance(imgA.getSourceHash(), imgB.getSourceHash()) > 5) {
            hashClose = false;
        } else {
            hashClose = true;
        }
        boolean grayClose = false;
        // The division is done in double, so a zero gray on imgB yields Infinity or NaN. Both fail
        // the bounds check, so such pairs are never similar.
        double grayRatio = (double)imgA.getAverageGray() / imgB.getAverageGray();
        if ((grayRatio < 1.2D) && (grayRatio > 0.8D)) {
            grayClose = true;
        } else {
            grayClose = false;
        }
        if ((!hashClose) || (!grayClose)) {
            return false;
        }
        return true;
    }
    
    /**
     * Reads the platform's status_bar_height dimension, and returns 0 when the resource is not
     * found.
     */
    private int getStatusBarHeight(Context context)
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * On KitKat and later, this requests a media scan of the external storage root and of the
     * deleted file's path, with a listener that does nothing. Older releases get a MEDIA_MOUNTED
     * broadcast for external storage instead.
     */
    public void notifyMediaScanner(Context context, File file)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStorageDirectory().toString() }, null, null);
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri) {}
            });
        } else {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
    
    /**
     * Goes through the overridden finish so the exit animation is applied.
     */
    public void backClick(View v)
    {
        finish();
    }
    
    public void delImageClick(View v)
    {
        // Without the permission, a request with code 2 is made and nothing is deleted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        }
        else
        {
            int checkedCount = 0;
            for (int i = 0; i < LocalImageCache.getInstance().results.size(); i++)
            {
                PhotoGroup photoGroup = LocalImageCache.getInstance().results.get(i);
                for (int j = 0; j < photoGroup.items.size(); j++) {
                    if (photoGroup.items.get(j).isSelected()) {
                        checkedCount++;
                    }
                }
            }
            // The dialog appears only when at least one item is checked.
            if (checkedCount != 0) {
                // Confirming deletes and then calls onActionDone. Cancelling only calls
                // onUserAction, which leaves the cache untouched.
                new MaterialDialog.Builder(this).onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        PhoneActivity.this.deleteSelected();
                        PhoneActivity.this.onActionDone();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        PhoneActivity.this.onUserAction();
                    }
                }).title(getString(R.string.tishi)).titleColor(Color.BLACK).content(getString(R.string.is_del_photo, checkedCount)).contentColor(Color.GRAY).positiveText(getString(R.string.determine)).positiveColor(Color.BLACK).negativeText(getString(R.string.cancel)).negativeColor(Color.BLACK).backgroundColor(Color.WHITE).show();
            } else {
                Toast.makeText(this, getString(R.string.no_cheack_photo), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * The override runs after super.finish so that each close of this screen uses the slide-out
     * animation instead of the default transition.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, R.anim.move_out_left);
    }
    
    /**
     * Removes selected items from every cached group, deleting their files and requesting a media
     * scan for each. Once anything has been removed, it rebuilds the cached path list, the group
     * and photo counts and the size shown by the adapter from the items that remain.
     */
    public void deleteSelected()
    {
        boolean isDel = false;
        for (int i = 0; i < LocalImageCache.getInstance().results.size(); i++)
        {
            PhotoGroup photoGroup = LocalImageCache.getInstance().results.get(i);
            // Removing at j and stepping j back re-examines the item that shifted into that slot.
            // Example: for [keep, sel, sel], index 1 is removed twice and the group ends as
            // [keep].
            for (int j = 0; j < photoGroup.items.size(); j++)
            {
                PhotoItem p = photoGroup.items.get(j);
                String filePath = p.getPath();
                if (p.isSelected())
                {
                    File file = new File(filePath);
                    file.delete();
                    notifyMediaScanner(this, file);
                    photoGroup.items.remove(j);
                    j--;
                    isDel = true;
                }
            }
            // A group left with one item or none is dropped, and i is stepped back for the shift.
            // isDel stays true for later groups once set, so a later group with one item or none
            // is dropped too, even if nothing was removed from it.
            if ((isDel) && (photoGroup.items.size() <= 1))
            {
                LocalImageCache.getInstance().results.remove(i);
                i--;
            }
        }
        if (isDel)
        {
            // The path list is cleared and refilled from the surviving items, so it matches the
            // results after deletion.
            LocalImageCache.getInstance().paths.clear();
            long delSize = 0L;
            int delNum = 0;
            if (LocalImageCache.getInstance().results != null)
            {
                for (int i = 0; i < LocalImageCache.getInstance().results.size(); i++)
                {
                    PhotoGroup photoGroup = LocalImageCache.getInstance().results.get(i);
                    // Counts and sizes here cover all remaining items, and the total size is what
                    // is passed to updateProgress.
                    delNum += photoGroup.items.size();
                    for (int j = 0; j < photoGroup.items.size(); j++)
                    {
                        PhotoItem photoItem = photoGroup.items.get(j);
                        delSize += photoItem.getSize();
                        LocalImageCache.getInstance().paths.add(photoItem.getPath());
                    }
                }
                StringBuffer stringBuffer = new StringBuffer();
                String format = getString(R.string.group_similar_photo, LocalImageCache.getInstance().results.size());
                stringBuffer.append(format);
                stringBuffer.append(getString(R.string.total_phone, delNum));
                this.topText.setText(stringBuffer.toString());
                this.bottomTextOne.setText(getString(R.string.save));
                // The saving figure is reset to zero after a deletion rather than recomputed.
                this.bottomTextTwo.setText("0K");
            }
            this.adapter.updateProgress(delSize);
        }
    }
    
    public boolean isSdCardMounted()
    {
        return Environment.getExternalStorageState().equals(
        
            Environment.MEDIA_MOUNTED);
    }
    
    @Override
    protected ViewGroup getBannerViewContainer()
    {
        if (this.bannerContainer == null) {
            this.bannerContainer = ((LinearLayout)findViewById(R.id.banner_view_container));
        }
        return this.bannerContainer;
    }
    
    /**
     * StatFs reports blocks, and free bytes are free blocks times block size. The int block count
     * is promoted to long by the long block size, so the product does not overflow int.
     */
    public long getDataAvailableSize()
    {
        StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = localStatFs.getBlockSize();
        return localStatFs.getAvailableBlocks() * blockSize;
    }
    
    public long getDataTotalSize()
    {
        StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = localStatFs.getBlockSize();
        return localStatFs.getBlockCount() * blockSize;
    }
    
    /**
     * The views must be looked up before initSectorView and refreshUi run, because both use them.
     * refreshUi then either shows the cached groups or starts a scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.phone_layout);
        this.progressBar = ((ProgressBar)findViewById(R.id.pb));
        this.progressText = ((TextView)findViewById(R.id.image_progress));
        
        RelativeLayout phoneToolBar = (RelativeLayout)findViewById(R.id.phone_toolBar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)phoneToolBar.getLayoutParams();
        // The toolbar is pushed down by the status bar height, because refreshUi lets the content
        // draw under the status bar.
        lp.setMargins(0, getStatusBarHeight(this), 0, 0);
        phoneToolBar.setLayoutParams(lp);
        this.topText = ((TextView)findViewById(R.id.phone_topText));
        this.bottomTextOne = ((TextView)findViewById(R.id.phone_bottomText_one));
        this.bottomTextTwo = ((TextView)findViewById(R.id.phone_bottomText_two));
        this.delBottomLayout = ((RelativeLayout)findViewById(R.id.del_bottom));
        
        this.recyclerView = ((RecyclerView)findViewById(R.id.recyclerView));
        this.adapter = new PhotoAdapter(this);
        // A three-column grid whose per-position span sizes are decided by GroupSpanSizeLookup
        // from the adapter and the layout manager.
        GridLayoutManager localGridLayoutManager = new GridLayoutManager(this, 3);
        localGridLayoutManager.setSpanSizeLookup(new GroupSpanSizeLookup(this.adapter, localGridLayoutManager));
        this.recyclerView.setLayoutManager(localGridLayoutManager);
        // The adapter's cancel callback reports onUserAction and its delete-start callback reports
        // onActionDone, the same calls used by the confirmation dialog's buttons.
        this.adapter.setCancelListener(new PhotoAdapter.CancelListener()
        {
            @Override
            public void onCancel()
            {
                PhoneActivity.this.onUserAction();
            }
        });
        this.adapter.setDeleteListener(new PhotoAdapter.DeleteListener()
        {
            @Override
            public void onDeleteStart()
            {
                PhoneActivity.this.onActionDone();
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        initSectorView();
        
        refreshUi();
    }
    
    /**
     * Free bytes on external storage, or -1 via unknownSize when it is not mounted.
     */
    public long getSdAvailableSize()
    {
        if (!isSdCardMounted()) {
            return this.unknownSize;
        }
        File localFile = Environment.getExternalStorageDirectory();
        StatFs localStatFs = new StatFs(localFile.getPath());
        long blockSize = localStatFs.getBlockSize();
        return localStatFs.getAvailableBlocks() * blockSize;
    }
    
    public long getSdTotalSize()
    {
        if (!isSdCardMounted()) {
            return this.unknownSize;
        }
        File localFile = Environment.getExternalStorageDirectory();
        StatFs localStatFs = new StatFs(localFile.getPath());
        long blockSize = localStatFs.getBlockSize();
        return localStatFs.getBlockCount() * blockSize;
    }
    
    /**
     * Order matters here. The dialog and the handler must exist before the thread starts, because
     * scanImages sends message 1 at once and the handler updates the dialog.
     */
    public void startScan()
    {
        // A determinate progress dialog starting at maximum 0, showing a count and a percentage.
        // It cannot be cancelled, so it stays until message 0 dismisses it.
        this.progressDialog = new MaterialDialog.Builder(this).title(R.string.similar_photo_detection).content(R.string.testing).progress(false, 0, true).progressNumberFormat("%1d/%2d").progressPercentFormat(NumberFormat.getPercentInstance()).backgroundColor(Color.WHITE).titleColor(Color.BLACK).contentColor(Color.GRAY).show();
        
        this.progressDialog.setCancelable(false);
        this.handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The what values are 1 for the total count, 2 for the number processed so far,
                // and 0 when the scan thread has finished. All are handled on the main thread.
                switch (msg.what)
                {
                    // The finish message is sent with arg1 left at 0. After falling through, it
                    // sets the bar max to 0 and leaves maxProgress unchanged.
                    case 0: 
                        PhoneActivity.this.progressBar.setVisibility(View.GONE);
                        PhoneActivity.this.progressDialog.dismiss();
                        PhoneActivity.this.progressText.setVisibility(View.GONE);
                        PhoneActivity.this.sectorBottomText.setVisibility(View.VISIBLE);
                        PhoneActivity.this.sectorView.setVisibility(View.VISIBLE);
                        // An empty result, including one from a failed media query, only shows a
                        // toast. The bottom delete bar stays hidden.
                        if (PhoneActivity.this.similarGroups.size() == 0)
                        {
                            Toast.makeText(PhoneActivity.this, PhoneActivity.this.getString(R.string.no_similar_photo), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            PhoneActivity.this.delBottomLayout.setVisibility(View.VISIBLE);
                            int allSize = 0;
                            for (int i = 0; i < PhoneActivity.this.similarGroups.size(); i++)
                            {
                                List<LocalImage> tempList = PhoneActivity.this.similarGroups.get(i);
                                allSize += tempList.size();
                            }
                            StringBuffer stringBuffer = new StringBuffer();
                            String format = PhoneActivity.this.getString(R.string.group_similar_photo, PhoneActivity.this.similarGroups.size());
                            stringBuffer.append(format);
                            stringBuffer.append(PhoneActivity.this.getString(R.string.total_phone, allSize));
                            PhoneActivity.this.topText.setText(stringBuffer.toString());
                            long allPhotoSize = 0L;
                            long delSize = 0L;
                            for (int i = 0; i < PhoneActivity.this.similarGroups.size(); i++)
                            {
                                List<LocalImage> currentGroup = PhoneActivity.this.similarGroups.get(i);
                                ArrayList<PhotoItem> currentGroupPhotoList = new ArrayList();
                                for (int j = 0; j < currentGroup.size(); j++)
                                {
                                    LocalImage image = currentGroup.get(j);
                                    PhotoItem photoItem;
                                    // The first image of each group gets false as the third
                                    // PhotoItem argument and the rest get true. Only the others
                                    // add to delSize, matching refreshUi, which counts every item
                                    // but the first as removable.
                                    if (j == 0)
                                    {
                                        photoItem = new PhotoItem(image.getFilePath(), image.fileName, false, image.fileSize);
                                    }
                                    else
                                    {
                                        photoItem = new PhotoItem(image.getFilePath(), image.fileName, true, image.fileSize);
                                        delSize += image.fileSize;
                                    }
                                    allPhotoSize += image.fileSize;
                                    currentGroupPhotoList.add(photoItem);
                                }
                                LocalImage image = currentGroup.get(0);
                                // The group title is the first image's modification date as
                                // yyyy-MM-dd. Sorting these strings puts groups in date order,
                                // e.g. 2019-03-07 before 2019-11-20.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date time = image.getModifiedDate();
                                PhotoGroup mPhotoGroup = new PhotoGroup(sdf.format(time), currentGroupPhotoList);
                                PhoneActivity.this.photoGroups.add(mPhotoGroup);
                            }
                            NumberFormat nf = NumberFormat.getNumberInstance();
                            nf.setMaximumFractionDigits(2);
                            // Integer division means the megabyte form is used only above 1024 KB.
                            // Example: 3,500,000 bytes is 3417 KB, shown as "3.34M". 500,000 bytes
                            // is 488 KB, shown as "488.28K".
                            if (delSize / 1024L > 1024L)
                            {
                                PhoneActivity.this.bottomTextOne.setText(PhoneActivity.this.getString(R.string.save));
                                PhoneActivity.this.bottomTextTwo.setText(nf.format(delSize / 1024.0D / 1024.0D) + "M");
                            }
                            else
                            {
                                PhoneActivity.this.bottomTextOne.setText(PhoneActivity.this.getString(R.string.save));
                                PhoneActivity.this.bottomTextTwo.setText(nf.format(delSize / 1024.0D) + "K");
                            }
                            // The cache takes the groups before sorting, so the sort and the path
                            // loop below work on the cached list.
                            LocalImageCache.getInstance().setResults(PhoneActivity.this.photoGroups);
                            Collections.sort(LocalImageCache.getInstance().results, new Comparator()
                            {
                                public int compareTitles(PhotoGroup lhs, PhotoGroup rhs)
                                {
                                    return lhs.getTitle().compareTo(rhs.getTitle());
                                }
                                
                                @Override
                                public int compare(Object lhs, Object rhs)
                                {
                                    return compareTitles((PhotoGroup)lhs, (PhotoGroup)rhs);
                                }
                            });
                            // The cached path list is filled from every item in title order.
                            for (int i = 0; i < LocalImageCache.getInstance().results.size(); i++)
                            {
                                PhotoGroup photos = LocalImageCache.getInstance().results.get(i);
                                ArrayList<PhotoItem> items = photos.getItems();
                                for (int j = 0; j < items.size(); j++)
                                {
                                    PhotoItem photo = items.get(j);
                                    LocalImageCache.getInstance().paths.add(photo.getPath());
                                }
                            }
                            PhoneActivity.this.adapter.setSizes(allPhotoSize, delSize);
                        }
                        // falls through
                    case 1: 
                        // After message 0 falls through, arg1 is 0. That sets the bar maximum to
                        // 0, and the dialog's maximum and maxProgress keep the earlier count.
                        PhoneActivity.this.progressBar.setMax(msg.arg1);
                        if (msg.arg1 != 0)
                        {
                            PhoneActivity.this.maxProgress = msg.arg1;
                            PhoneActivity.this.progressDialog.setMaxProgress(msg.arg1);
                        }
                        break;
                    case 2: 
                        // Progress messages that arrive after the activity has started finishing
                        // are ignored.
                        if (PhoneActivity.this.isFinishing())
                        {
                            return;
                        }
                        PhoneActivity.this.progressBar.setProgress(msg.arg1);
                        // The dialog moves by one per message, so it counts messages rather than
                        // reading arg1.
                        if (PhoneActivity.this.maxProgress != 0)
                        {
                            PhoneActivity.this.progressDialog.incrementProgress(1);
                        }
                        PhoneActivity.this.progressText.setText(msg.arg1 + "/" + PhoneActivity.this.progressBar.getMax());
                        super.handleMessage(msg);
                        
                        break;
                    default: 
                        super.handleMessage(msg);
                }
            }
        };
        // The finish message is sent after scanImages returns on every path, including the early
        // return on a null cursor.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PhoneActivity.this.scanImages();
                Message msg = PhoneActivity.this.handler.obtainMessage();
                msg.what = 0;
                PhoneActivity.this.handler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * Scans when the cache holds no groups. Otherwise it restores the results screen from the
     * cache: all items are counted and sized, and every item after the first in each group counts
     * towards the saving figure. In either case it then sets up the window to draw under the
     * status bar.
     */
    public void refreshUi()
    {
        if (LocalImageCache.getInstance().results.size() == 0)
        {
            startScan();
        }
        else
        {
            this.progressBar.setVisibility(View.GONE);
            this.progressText.setVisibility(View.GONE);
            this.sectorBottomText.setVisibility(View.VISIBLE);
            this.sectorView.setVisibility(View.VISIBLE);
            this.delBottomLayout.setVisibility(View.VISIBLE);
            long sizeByte = 0L;long delByteSize = 0L;
            int numSize = 0;
            for (int i = 0; i < LocalImageCache.getInstance().results.size(); i++)
            {
                PhotoGroup photoGroup = LocalImageCache.getInstance().results.get(i);
                ArrayList<PhotoItem> items = photoGroup.items;
                for (int j = 0; j < items.size(); j++)
                {
                    PhotoItem photoItem = items.get(j);
                    numSize++;
                    sizeByte += photoItem.getSize();
                    // Index 0 of each group is the image kept, so it is left out of the saving
                    // figure.
                    if (j != 0) {
                        delByteSize += photoItem.getSize();
                    }
                }
            }
            StringBuffer stringBuffer = new StringBuffer();
            String format = getString(R.string.group_similar_photo, LocalImageCache.getInstance().results.size());
            stringBuffer.append(format);
            stringBuffer.append(getString(R.string.total_phone, numSize));
            this.topText.setText(stringBuffer.toString());
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            // The same megabyte-or-kilobyte rule as in the scan handler. Sizes over 1024 KB show
            // as megabytes with up to two decimals.
            if (delByteSize / 1024L > 1024L)
            {
                this.bottomTextOne.setText(getString(R.string.save));
                this.bottomTextTwo.setText(nf.format(delByteSize / 1024.0D / 1024.0D) + "M");
            }
            else
            {
                this.bottomTextOne.setText(getString(R.string.save));
                this.bottomTextTwo.setText(nf.format(delByteSize / 1024.0D) + "K");
            }
            // The adapter gets the total size of all cached items and the size of the removable
            // ones.
            this.adapter.setSizes(sizeByte, delByteSize);
        }
        // On 21 and up, translucent status is added and then cleared.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS stays set, so the transparent status bar colour takes
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            
            window.setStatusBarColor(Color.TRANSPARENT);
            
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN, so content draws under the status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ViewGroup mContentView = (ViewGroup)findViewById(android.R.id.content);
            View mContentChild = mContentView.getChildAt(0);
            if (mContentChild != null) {
                ViewCompat.setFitsSystemWindows(mContentChild, false);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Before Lollipop, the status bar is made translucent instead, and the content child
            // is told not to fit system windows.
            Window w = getWindow();
            ViewGroup contentView = (ViewGroup)findViewById(android.R.id.content);
            View mContentChild = contentView.getChildAt(0);
            if (mContentChild != null) {
                ViewCompat.setFitsSystemWindows(mContentChild, false);
            }
            int statusBarHeight = getStatusBarHeight(this);
            
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A first content child exactly as tall as the status bar is removed, and the next
            // child is used in its place.
            if ((mContentChild != null) && (mContentChild.getLayoutParams() != null) && (mContentChild.getLayoutParams().height == statusBarHeight))
            {
                contentView.removeView(mContentChild);
                mContentChild = contentView.getChildAt(0);
            }
            if (mContentChild != null)
            {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mContentChild.getLayoutParams();
                // A top margin at least as tall as the status bar is reduced by that height.
                // Example: a 60 px margin with a 24 px bar becomes 36 px.
                if ((lp != null) && (lp.topMargin >= statusBarHeight))
                {
                    lp.topMargin -= statusBarHeight;
                    mContentChild.setLayoutParams(lp);
                }
            }
        }
    }
    
    /**
     * Clears the cached results and paths and both local lists before rescanning. The scan and
     * message 0 append to these lists, so without clearing, the new groups would be added to the
     * old ones.
     */
    public void shuaxingClick(View v)
    {
        LocalImageCache.getInstance().results.clear();
        LocalImageCache.getInstance().paths.clear();
        this.photoGroups.clear();
        this.similarGroups.clear();
        startScan();
        onActionDone();
    }
}
