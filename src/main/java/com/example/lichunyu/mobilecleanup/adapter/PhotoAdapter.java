/*
 * Drives the grid of grouped photos. It reads the groups held by LocalImageCache and shows each
 * group as a header with a delete button, followed by square thumbnails, while it tracks how many
 * bytes are selected. Tapping a check box flips the item's flag and rewrites the byte figure in
 * the activity's bottom text views. Tapping a thumbnail opens the full-screen pager on the shared
 * path list. Confirming a delete removes the files and their list entries, then rebuilds the path
 * list, the totals, the top text and the storage dial; the running totals live in fields here and
 * in LocalImageCache's lists.
 */
package com.example.lichunyu.mobilecleanup.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.example.lichunyu.mobilecleanup.LocalImageCache;
import com.example.lichunyu.mobilecleanup.PhotoItem;
import com.phonemaster.ps.R;
import com.timqi.sectorprogressview.SectorProgressView;

import java.io.File;
import java.text.NumberFormat;

public class PhotoAdapter extends SectionAdapter {

    private boolean enabled =true;
    /**
     * Byte sum of all listed photos, recounted from the remaining items after each delete.
     */
    private long totalBytes = 0;
    /**
     * Bytes of the currently checked photos, changed in place on each check tap and each delete.
     */
    private long selectedBytes=0;
    private Activity activity;
    private TextView bottomTextOne;
    private TextView bottomTextTwo;
    private SectorProgressView sectorProgress;

    private CancelListener cancelListener;
    private DeleteListener deleteListener;


    /**
     * Stores the new total and sets the selected byte count to 0, leaving items' selected flags as
     * they are, then redraws. The dial shows free space as a percent of capacity: x * 0.1 / total
     * * 1000 equals x / total * 100, so 16 GB free of 64 GB sets 25. External storage is added
     * only when mounted, because the external getters return -1 otherwise.
     */
    public void updateProgress(long totalBytes){
                this.totalBytes=totalBytes;
                selectedBytes=0;

        if (isExternalStorageMounted()) {
            long total = getInternalTotalBytes() + getExternalTotalBytes();
            double progress = (getInternalAvailableBytes() + getExternalAvailableBytes()) * 0.1 / total * 1000;
            sectorProgress.setPercent((float) progress);
        } else {
            long total = getInternalTotalBytes();//手机总内存
            double progress = getInternalAvailableBytes() * 0.1 / total * 1000;
            sectorProgress.setPercent((float) progress);
        }
        notifyDataSetChanged();

    }
    /**
     * Called when the delete dialog is dismissed with its negative button.
     */
    public interface CancelListener {
        void onCancel();
    }
    /**
     * Called when a delete is confirmed, before any file is removed.
     */
    public interface DeleteListener  {
        void onDeleteStart();
    }
    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The bottom texts and the dial are looked up once here, so the activity's content view must
     * already contain them when the adapter is built.
     */
    public PhotoAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        checkStates = new SparseBooleanArray();
        bottomTextOne= (TextView) this.activity.findViewById(R.id.phone_bottomText_one);
        bottomTextTwo= (TextView) this.activity.findViewById(R.id.phone_bottomText_two);
        sectorProgress=(SectorProgressView) this.activity.findViewById(R.id.phone_sector);

    }

    protected void bindFooter(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    protected int getSectionCount() {
        // No sections when the cached results are null or empty.
        if(ListUtils.isEmpty(LocalImageCache.getInstance().results)){
            return 0;
        }else{
            return LocalImageCache.getInstance().results.size();
        }
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }


    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
        bindHeaderView((TitleHolder) holder, position);
    }
    @Override
    protected int getChildCount(int parentPosition) {
        int size = 0;
        PhotoGroup photoGroup = LocalImageCache.getInstance().results.get(parentPosition);
       size= photoGroup.items.size();
        if(ListUtils.isEmpty(photoGroup.items)){
            return 0;
        }else{
            return size;
        }
    }

    protected void bindItem(RecyclerView.ViewHolder holder, int parentPosition, int childPosition) {
        bindPhoto((PhotoHolder) holder, parentPosition, childPosition);
    }

    /**
     * No section has a footer, so no footer row is indexed and the footer create and bind methods
     * are not reached through SectionAdapter.
     */
    @Override
    protected boolean hasFooter(int parentPosition) {
        return false;
    }

    protected PhotoHolder createPhotoHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(inflater.inflate(R.layout.hotel_desc_item, parent, false), activity);
    }
    protected TitleHolder createTitleHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(inflater.inflate(R.layout.hotel_title_item, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createItem (ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }


    private LayoutInflater inflater;
    private SparseBooleanArray checkStates;

    /**
     * True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as not mounted.
     */
    public boolean isExternalStorageMounted() {
        boolean isEd = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isEd;
    }

    /**
     * Sets both byte counters directly and redraws; neither value is recomputed from the items.
     */
    public void  setSizes(long sizes,long selected) {
        totalBytes=sizes;
        selectedBytes=selected;
        notifyDataSetChanged();
    }

    /**
     * Free bytes on the data partition: the available block count times the block size, multiplied
     * as long.
     */
    public long getInternalAvailableBytes() {
        File path = android.os.Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long sizes = availableBlocks * blockSize;
        return sizes;
    }

    /**
     * Capacity of the data partition: the total block count times the block size.
     */
    public long getInternalTotalBytes() {
        File path = android.os.Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long sizes = totalBlocks * blockSize;
        return sizes;
    }
    /**
     * Free bytes on external storage, or -1 when it is not mounted; the callers here read it only
     * after isExternalStorageMounted returns true.
     */
    public long getExternalAvailableBytes() {
        Long sizes = 0L;
        boolean isEd = isExternalStorageMounted();
        if (isEd) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            sizes = availableBlocks * blockSize;
        } else {
            sizes = (long) -1;
        }
        return sizes;
    }

    /**
     * Capacity of external storage, or -1 when it is not mounted.
     */
    public long getExternalTotalBytes() {
        Long sizes = 0L;
        boolean isEd = isExternalStorageMounted();
        if (isEd) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            sizes = totalBlocks * blockSize;
        } else {
            sizes = (long) -1;
        }
        return sizes;
    }

    /**
     * Binds one item of one group: loads the thumbnail, shows the check state and sets two tap
     * handlers, each capturing this item.
     */
    private void bindPhoto(PhotoHolder holder, int parentPosition, int childPosition) {
        final PhotoItem item = LocalImageCache.getInstance().results.get(parentPosition).items.get(childPosition);
        WindowManager wm = activity.getWindowManager();
        // Loads a square of screen width / 3 - 30 pixels, the same height PhotoHolder gives the
        // view, with center cropping to fill it.
        Glide.with(activity).load(item.getPath()).override(wm.getDefaultDisplay().getWidth()/3-30,wm.getDefaultDisplay().getWidth()/3-30).centerCrop().into(holder.thumbnail);
        if (item.isSelected()) {
            holder.selectIcon.setImageResource(R.drawable.six_sel_selected);
        } else {
            holder.selectIcon.setImageResource(R.drawable.six_sel_default);
        }
        // Flips the item's flag and icon, moves its size into or out of selectedBytes, then
        // rewrites the saved-space label.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSelected()) {
                    item.setSelected(false);
                    holder.selectIcon.setImageResource(R.drawable.six_sel_default);
                    selectedBytes-=item.getSize();
                } else {
                    item.setSelected(true);
                    holder.selectIcon.setImageResource(R.drawable.six_sel_selected);
                    selectedBytes+=item.getSize();
                }
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMaximumFractionDigits(2);
                // The integer test picks the unit: 3,145,728 bytes gives 3072 KB, which is above
                // 1024, so the label shows 3M; 500,000 bytes gives 488, so it shows 488.28K.
                if(selectedBytes / 1024>1024){
                    double MSize = selectedBytes / 1024.0 / 1024;
                    bottomTextOne.setText(activity.getString(R.string.save));
                    bottomTextTwo.setText(format.format(MSize)+"M");
                }else{
                    bottomTextOne.setText(activity.getString(R.string.save));
                    bottomTextTwo.setText(format.format(selectedBytes / 1024.0)+"K");
                }

            }
        });
        // Opens the pager on the shared path list at this photo's index.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currString=item.getPath();
                int currIndex=-1;
                // The scan has no break, so if a path appears twice the last match wins; -1 means
                // it was not found, and nothing opens.
                for(int i=0;i<LocalImageCache.getInstance().paths.size();i++){
                   if(currString.equals(LocalImageCache.getInstance().paths.get(i))){
                       currIndex=i;
                   }
                }
                if(currIndex!=-1){
                    PictureConfig options = new PictureConfig.Builder().setListData(LocalImageCache.getInstance().paths).setPosition(currIndex).setIsShowNumber(true).build();
                     ImagePagerActivity.startActivity(activity,options);
                }
            }
        });
    }

    /**
     * Sets the header title and the delete button's handler; the handler captures position, the
     * section index at bind time.
     */
    protected void bindHeaderView(TitleHolder holder, int position) {

      holder.openButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Without write permission it only requests it, with request code 2; nothing is
              // deleted until the user taps again.
              if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                  ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2); }else{

                  PhotoGroup photoGroup = LocalImageCache.getInstance().results.get(position);
                  // Counts the checked photos in this group; zero shows a toast instead of the
                  // dialog.
                  int select_num = 0;
                  for (int i = 0; i < photoGroup.items.size(); i++) {
                      PhotoItem photoItem = photoGroup.items.get(i);
                      if (photoItem.isSelected()) {
                          select_num++;
                      }
                  }
                  if (select_num != 0) {
                      new MaterialDialog.Builder(activity)
                              .onPositive(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(MaterialDialog dialog, DialogAction which) {
                                      if(deleteListener!=null) {
                                          deleteListener.onDeleteStart();
                                      }
                                      PhotoGroup photoGroup = LocalImageCache.getInstance().results.get(position);
                                      // Deletes each checked file, asks the media scanner to
                                      // refresh, takes its size off selectedBytes and removes it
                                      // from the list. The i-- keeps the loop on the element that
                                      // slid into the freed slot: with A, B checked and C, B goes
                                      // at i = 1, i drops to 0, then rises to 1 and reaches C.
                                      for (int i = 0; i < photoGroup.items.size(); i++) {
                                          PhotoItem photoItem = photoGroup.items.get(i);
                                          String currPhoto = photoItem.getPath();
                                          if (photoItem.isSelected()) {
                                              File file = new File(currPhoto);
                                              file.delete();
                                              refreshMediaStore(activity,file);
                                              selectedBytes-=photoGroup.items.get(i).getSize();
                                              photoGroup.items.remove(i);
                                              i--;
                                          }
                                      }
                                      // A group left with one photo or none is dropped from the
                                      // results.
                                      if (photoGroup.items.size() <= 1) {
                                          LocalImageCache.getInstance().results.remove(position);
                                      }

                                      // Fires SectionAdapter's observer, which rebuilds the row
                                      // index from the changed lists.
                                      notifyDataSetChanged();

                                      TextView tv_topContent = (TextView) activity.findViewById(R.id.phone_topText);
                                      // 重新统计数据
                                          int ss = 0;
                                          // Recounts from scratch: totalBytes and the shared path
                                          // list are rebuilt from every remaining item, while ss
                                          // counts the photos for the top text.
                                          totalBytes = 0;
                                          LocalImageCache.getInstance().paths.clear();
                                          if (LocalImageCache.getInstance().results != null) {
                                              for (int i = 0; i < LocalImageCache.getInstance().results.size(); i++) {
                                                  PhotoGroup ppg = LocalImageCache.getInstance().results.get(i);
                                                  ss = ss + ppg.items.size();
                                                  for (int j = 0; j < ppg.items.size(); j++) {
                                                      PhotoItem item = ppg.items.get(j);
                                                      totalBytes += item.getSize();
                                                      LocalImageCache.getInstance().paths.add(item.getPath());
                                                  }
                                              }
                                              // The top text combines the group count and the
                                              // photo count, and it is set only when the results
                                              // list exists.
                                              tv_topContent.setText(activity.getString(R.string.group_similar_photo, LocalImageCache.getInstance().results.size()) + activity.getString(R.string.total_phone, ss));
                                          }

                                      // The same free-space percent as in updateProgress,
                                      // recomputed after the files are gone.
                                      if (isExternalStorageMounted()) {
                                          long total = getInternalTotalBytes() + getExternalTotalBytes();
                                          double progress = (getInternalAvailableBytes() + getExternalAvailableBytes()) * 0.1 / total * 1000;
                                          sectorProgress.setPercent((float) progress);
                                      } else {
                                          long total = getInternalTotalBytes();//手机总内存
                                          double progress = getInternalAvailableBytes() * 0.1 / total * 1000;
                                          sectorProgress.setPercent((float) progress);
                                      }

                                      // The same K/M label rule as the check tap, now using the
                                      // reduced selectedBytes.
                                      NumberFormat format = NumberFormat.getNumberInstance();
                                      format.setMaximumFractionDigits(2);
                                      if (selectedBytes / 1024 > 1024) {
                                          double MSize = selectedBytes / 1024.0 / 1024;
                                          bottomTextOne.setText(activity.getString(R.string.save));
                                          bottomTextTwo.setText(format.format(MSize) + "M");
                                      } else {
                                          bottomTextOne.setText(activity.getString(R.string.save));
                                          bottomTextTwo.setText(format.format(selectedBytes / 1024.0) + "K");
                                      }
                                  }
                              })
                              .onNegative(new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(MaterialDialog dialog, DialogAction which) {
                                      // Cancel only notifies the listener; the checked flags stay
                                      // as they are.
                                      if(cancelListener!=null) {
                                          cancelListener.onCancel();
                                      }
                                  }
                              })
                              .title(activity.getString(R.string.tishi))
                              .titleColor(Color.BLACK)
                              .content(activity.getString(R.string.is_del_photo, select_num))
                              .contentColor(Color.GRAY)
                              .positiveText(activity.getString(R.string.determine))
                              .positiveColor(Color.BLACK)
                              .negativeText(activity.getString(R.string.cancel))
                              .negativeColor(Color.BLACK)
                              .backgroundColor(Color.WHITE)
                              .show();
                  } else {
                      Toast.makeText(activity, activity.getString(R.string.no_cheack_photo), Toast.LENGTH_SHORT).show();
                  }
              }
          }
      });

        // Looks up the group by section index to set the header title.
        PhotoGroup photoGroup = LocalImageCache.getInstance().results.get(position);

        holder.title.setText(photoGroup.getTitle());
    }
    /**
     * From KitKat on, it scans the storage root and the deleted file's path so the media store
     * catches up; earlier versions broadcast ACTION_MEDIA_MOUNTED for the whole storage root
     * instead.
     */
    public void refreshMediaStore(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 通知多媒体数据库更新
            MediaScannerConnection.scanFile ( context , new String [ ] { Environment.getExternalStorageDirectory ( ) .toString ( ) } , null ,
                    null ) ;
            // The completion callback does nothing, and the scan result is not awaited.
            MediaScannerConnection.scanFile ( context , new String [ ] { file.getAbsolutePath ( ) } , null , new MediaScannerConnection.OnScanCompletedListener ( ) {
                @Override
                public void onScanCompleted( String path , Uri uri) {

                }
            } ) ;
        } else {
            context. sendBroadcast ( new Intent (Intent. ACTION_MEDIA_MOUNTED , Uri.parse( "file://" +
                    Environment.getExternalStorageDirectory ( ))) ) ;
        }

    }
}
