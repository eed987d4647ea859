/*
 * Finds video files under external storage whose extension is in a fixed list, shows them in a
 * three-column grid, and lets the user select and delete them. It also shows how much space the
 * selection would free and what share of storage is free. onCreate starts VideoScanTask, which
 * walks the storage tree off the UI thread into videos, and a RefreshLoop thread that ticks
 * uiHandler once a second; the first tick after scanFinished is set sorts videos and builds the
 * adapter. Binding a cell whose duration is unknown starts loadDuration, which posts back through
 * progressHandler to redraw that cell. selectedSize follows the selection through cell taps,
 * selectAllClick and deleteSelected, and every bind reprints it.
 */
package com.example.lichunyu.mobilecleanup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.example.lichunyu.mobilecleanup.adapter.ItemBinder;
import com.example.lichunyu.mobilecleanup.adapter.ItemHolder;
import com.example.lichunyu.mobilecleanup.adapter.VideoItemAdapter;
import com.example.lichunyu.mobilecleanup.adapter.VideoItemList;
import com.lafonapps.common.base.BaseActivity;
import com.phonemaster.ps.R;
import com.timqi.sectorprogressview.SectorProgressView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoGridActivity extends BaseActivity {
	private RecyclerView videoRecycler;
	/**
	 * Filled on the scan thread by scanDirectory, then sorted and shown on the UI thread.
	 * deleteSelected removes entries at the same index from this list and from itemList.
	 */
	private ArrayList<PhotoItem> videos = new ArrayList<PhotoItem>();
	private VideoItemAdapter adapter;
	/**
	 * Total bytes of the selected items. A tap adds or subtracts one item's size, selectAllClick
	 * recomputes it from zero, and deleteSelected resets it to 0.
	 */
	private long selectedSize = 0;
	private ImageView selectAllImage;
	private TextView topText, saveTextOne, saveTextTwo, sectorBottomText;
	private RelativeLayout delBottomLayout;
	/**
	 * scanFinished is set true by the scan thread when the walk ends and is cleared by uiHandler
	 * when it builds the grid. refreshing keeps RefreshLoop running until onDestroy.
	 */
	private boolean scanFinished = false, refreshing = true;
	/**
	 * Counts the matched files for the log line in the scan filter, and is reset to 0 at the start
	 * of each scan.
	 */
	private int scannedCount = 0;
	private VideoScanTask scanTask;
	private VideoItemList itemList = new VideoItemList();
	private LinearLayout bannerContainer;
	private SectorProgressView sectorProgress;
	/**
	 * True while the next tap on the select-all button will select every item; it starts true and
	 * flips on each tap.
	 */
	private boolean allSelected = true;// 全选判断

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_grid_layout);
		// Must run after setContentView, because it reads the content view's first child and looks
		// up the toolbar.
		applyImmersiveStatusBar();
		videoRecycler = (RecyclerView) findViewById(R.id.void_recyclerView);
		topText = (TextView) findViewById(R.id.video_topText);
		saveTextOne = (TextView) findViewById(R.id.video_grid_bottomText_one);
		saveTextTwo = (TextView) findViewById(R.id.video_grid_bottomText_two);
		selectAllImage = (ImageView) findViewById(R.id.selectAll_image);
		delBottomLayout = (RelativeLayout) findViewById(R.id.del_bottom);
		initSectorView();
		scanTask = new VideoScanTask();
		// Completion is not handled in onPostExecute; the RefreshLoop thread started next watches
		// scanFinished and passes the result to uiHandler.
		scanTask.execute();
		new Thread(new RefreshLoop()).start();
	}

	@Override
	protected void onDestroy() {
		// Ends the RefreshLoop started in onCreate.
		refreshing = false;
		super.onDestroy();
	}

	// 获取状态栏高度
	private int getStatusBarHeight(VideoGridActivity activity) {
		int result = 0;
		// Looks up the platform's own "status_bar_height" dimension and returns 0 when the lookup
		// finds no resource.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	// 扫描视频
	public class VideoScanTask extends AsyncTask<Void, Integer, List<PhotoItem>> {

		private List<PhotoItem> scannedItems = new ArrayList<PhotoItem>();
		/**
		 * The FileFilter does all the work through side effects: matching files are added to the
		 * list passed in, and dot-less directories are walked by recursion inside accept. The
		 * array that listFiles returns is dropped, and so is the null it gives for a directory it
		 * cannot list, so that branch is skipped.
		 */
		private List<PhotoItem> scanDirectory(final List<PhotoItem> itemList, final File dir) {
			dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					String fileName = file.getName();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					// The extension is taken from the last dot, so "a.b.mp4" gives ".mp4". Any
					// name with a dot ends here; only dot-less names can be descended into as
					// directories.
					int i = fileName.lastIndexOf('.');
					if (i != -1) {
						String varStr = fileName.substring(i);
						// The match ignores case, so "CLIP.MP4" is taken as well as "clip.mp4".
						if (varStr.equalsIgnoreCase(".mp4")
								|| varStr.equalsIgnoreCase(".3gp")
								|| varStr.equalsIgnoreCase(".wmv")
								|| varStr.equalsIgnoreCase(".ts")
								|| varStr.equalsIgnoreCase(".rmvb")
								|| varStr.equalsIgnoreCase(".mov")
								|| varStr.equalsIgnoreCase(".m4v")
								|| varStr.equalsIgnoreCase(".avi")
								|| varStr.equalsIgnoreCase(".m3u8")
								|| varStr.equalsIgnoreCase(".3gpp")
								|| varStr.equalsIgnoreCase(".3gpp2")
								|| varStr.equalsIgnoreCase(".mkv")
								|| varStr.equalsIgnoreCase(".flv")
								|| varStr.equalsIgnoreCase(".divx")
								|| varStr.equalsIgnoreCase(".f4v")
								|| varStr.equalsIgnoreCase(".rm")
								|| varStr.equalsIgnoreCase(".asf")
								|| varStr.equalsIgnoreCase(".ram")
								|| varStr.equalsIgnoreCase(".mpg")
								|| varStr.equalsIgnoreCase(".v8")
								|| varStr.equalsIgnoreCase(".swf")
								|| varStr.equalsIgnoreCase(".m2v")
								|| varStr.equalsIgnoreCase(".asx")
								|| varStr.equalsIgnoreCase(".ra")
								|| varStr.equalsIgnoreCase(".ndivx")
								|| varStr.equalsIgnoreCase(".xvid")) {
							PhotoItem item = new PhotoItem(
									file.getAbsolutePath(),
									file.getName(),
									false,
									file.length());
							file.getUsableSpace();
							scannedCount ++;
							Log.i("tga", "name" + scannedCount);
							itemList.add(item);
							// Returning true only puts the file into the array that is dropped;
							// the item was already added above.
							return true;
						}
						return false;
					} else {
						// A dot-less name that is a plain file is ignored. A name with a dot never
						// reaches here, so a directory such as ".thumbnails" is never entered.
						if (file.isDirectory()) {
							scanDirectory(itemList, file);
						}
					}
					return false;
				}
			});
			return itemList;
		}

		@Override
		protected List<PhotoItem> doInBackground(Void... params) {
			scannedCount = 0;
			// Passes the activity's videos list, so matches go straight into the list that
			// uiHandler later sorts and binds.
			scanDirectory(videos, Environment.getExternalStorageDirectory());
			// Set only after the whole tree has been walked, so uiHandler never builds the grid
			// from a partial list.
			scanFinished = true;
			return videos;
		}

		@Override
		protected void onPostExecute(List<PhotoItem> result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	
	class RefreshLoop implements Runnable{

		@Override
		public void run() {
			// Posts a what=1 tick to uiHandler about once a second until onDestroy clears
			// refreshing.
			while(refreshing) {
				try {
					// An InterruptedException is caught and printed like any other exception, and
					// the loop carries on while refreshing stays true.
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 1;
					uiHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");
				}
			}
		}
		
	}

	/**
	 * Built on the main thread when the activity is constructed, so its messages run on the UI
	 * thread. The loop's ticks do nothing here until the scan sets scanFinished.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (scanFinished) {
					// Cleared at once so the grid is built a single time per scan; later ticks
					// fall through.
					scanFinished = false;
					delBottomLayout.setVisibility(View.VISIBLE);
					// Orders items from largest to smallest. For example, sizes of 5 MB, 20 MB and
					// 1 MB become 20, 5, 1; equal sizes return 0 and keep no set order.
					Collections.sort(videos, new Comparator() {
						
						@Override
						public int compare(Object lhs, Object rhs) {
							return compareSize((PhotoItem) lhs,(PhotoItem) rhs);
							
						}
						public int compareSize(PhotoItem photoItem,PhotoItem photoItem2){
							if (photoItem.getSize() > photoItem2.getSize()) {
								return -1;
							} else if(photoItem.getSize() < photoItem2.getSize()){
								return 1;
							}
							else {
								return 0;
							}
						}

					});
					topText.setText(videos.size()
							+ getString(R.string.del_video));
					
					
					// The data and its binder are registered under the same item layout id, and
					// onBind below runs for each cell the adapter shows.
					itemList.setData(R.layout.item_recyclerview_text, videos).
						setBinder(R.layout.item_recyclerview_text, new ItemBinder<PhotoItem>() {
							@Override
							public void onBind(ItemHolder holder, final PhotoItem item,
									final int position) {
								ImageView imageView = holder.getView(R.id.video_recycler_image);
								final ImageView selectImage = holder.getView(R.id.video_six_sel_image);
								RelativeLayout playImage = holder.getView(R.id.video_grid_play_image);
								TextView textView = holder.getView(R.id.duration_text_grid);
								RelativeLayout gridLayout = holder.getView(R.id.video_grid_layout);
								TextView sizeText = holder.getView(R.id.size_text_grid);
								TextView videoNameText = holder.getView(R.id.video_name_text);
								WindowManager wm = getWindowManager();  
				                // Loads a square thumbnail of a third of the screen width less 5
				                // px, for example 1080 / 3 - 5 = 355 px on a 1080-px-wide screen.
				                Glide.with(VideoGridActivity.this).load(item.getPath()).
				                override(wm.getDefaultDisplay().getWidth()/3 - 5, wm.getDefaultDisplay().getWidth()/3 - 5).
				                centerCrop().into(imageView);
								videoNameText.setText(item.getName());
								if (item.isSelected()) {
					        			selectImage.setImageResource(R.drawable.six_sel_selected);
								} else {
									selectImage.setImageResource(R.drawable.six_sel_default);
								}
								
								// The extra field holds the formatted duration. It stays empty
								// until loadDuration fills it, and after that the stored text is
								// shown without starting another thread.
								if (TextUtils.isEmpty(item.getExtra())) {
									loadDuration(item.getPath(), position);
								} else {
									textView.setText(item.getExtra());
								}
								
								// Toggles this item's selection, moves selectedSize by the item's
								// size, and reprints the saving total in the footer.
								gridLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										onUserAction();
										if (item.isSelected()) {
							        			selectImage.setImageResource(R.drawable.six_sel_default);
							        			item.setSelected(false);
							        			selectedSize = selectedSize - item.getSize();
										} else {
											selectImage.setImageResource(R.drawable.six_sel_selected);
											item.setSelected(true);
											selectedSize = selectedSize + item.getSize();
										}
										NumberFormat formatter = NumberFormat.getNumberInstance();
										formatter.setMaximumFractionDigits(2);  
										// The unit is chosen by integer division. For example,
										// 1,610,612,736 bytes is 1536 MiB, which is over 1024, so
										// "1.5 G" is shown. 524,288,000 bytes is 500 MiB but
										// 512,000 KiB, so "500 M" is shown. Exactly 1024 MiB stays
										// in M because the test is strictly greater than.
										if (selectedSize / (1024 * 1024L) > 1024) {
											double i = selectedSize / (1024.0 * 1024.0 * 1024.0);
											saveTextOne.setText(getString(R.string.save));
											saveTextTwo.setText(formatter.format(i) + " G");
											Log.v("checkSize ==== ", formatter.format(i) +  " G");
										} else if (selectedSize / 1024 > 1024) {
											double i = selectedSize / (1024.0 * 1024);
											saveTextOne.setText(getString(R.string.save));
											saveTextTwo.setText(formatter.format(i) + " M");
											Log.v("checkSize ==== ", formatter.format(i) +  " M");
										} else {
											saveTextOne.setText(getString(R.string.save));
											saveTextTwo.setText(formatter.format(selectedSize / (double) 1024) + " K");
											Log.v("checkSize ==== ", formatter.format(selectedSize / (double) 1024) +  " K");
										}
									}
								});
								
								long photoSize = item.getSize();
								NumberFormat formatter = NumberFormat.getNumberInstance();
								formatter.setMaximumFractionDigits(2);  
								// Uses the same G, M and K rule for this item's own size label.
								// 1024 * 1024 is computed as int, and its value of 1,048,576 fits.
								if (photoSize / (1024*1024) > 1024) {
									double size = (photoSize / (1024.0*1024.0*1024.0));
									sizeText.setText(formatter.format(size) + " G");
								} else if (photoSize / 1024 > 1024) {
									double size = (photoSize / (1024.0*1024));
									sizeText.setText(formatter.format(size) + " M");
								} else {
									sizeText.setText(formatter.format(photoSize / (double) 1024) + " K");
								}
								// Reprinted on every bind, so the footer follows selectAllClick,
								// whose notifyDataSetChanged rebinds the visible cells.
								if (selectedSize / (1024 * 1024L) > 1024) {
									double i = selectedSize / (1024.0 * 1024.0 * 1024.0);
									saveTextOne.setText(getString(R.string.save));
									saveTextTwo.setText(formatter.format(i) + " G");
								} else if (selectedSize / 1024 > 1024) {
									double i = selectedSize / (1024.0 * 1024);
									saveTextOne.setText(getString(R.string.save));
									saveTextTwo.setText(formatter.format(i) + " M");
								} else {
									saveTextOne.setText(getString(R.string.save));
									saveTextTwo.setText(formatter.format(selectedSize / (double) 1024) + " K");
								}
								playImage.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										// The stored path is parsed as-is and always typed as
										// video/mp4, whatever its extension. If startActivity
										// throws, for example because no app handles the intent, a
										// "format not supported" toast is shown.
										Uri uri = Uri.parse(item.getPath());
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(uri, "video/mp4");
										Log.v("video/map4", item.getName());
										
										try {
											startActivity(intent); 
										} catch (Exception e) {
											Toast.makeText(VideoGridActivity.this,
													getString(R.string.format_not_support),
													Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									}
								});
							}
						});
					// Three columns, which matches the position % 3 switch in GridStyleProvider.
					GridLayoutManager layoutManager = new GridLayoutManager(VideoGridActivity.this, 3);
					videoRecycler.setLayoutManager(layoutManager);
					adapter = new VideoItemAdapter(VideoGridActivity.this, itemList);
					videoRecycler.setAdapter(adapter);					
					
					// Added once, because this block runs only on the tick that consumes
					// scanFinished.
					videoRecycler.addItemDecoration(new GridStyleProvider(VideoGridActivity.this));
				}
			}
		}
	};

	private class GridStyleProvider extends com.c.a.d {

		private GridStyleProvider(Context context) {
			super(context);
			
		}

		@Override
		public com.c.a.b a(int position) {
			com.c.a.b style = null;
            // The chain built for columns 0 and 1 has the same calls and arguments as the one for
            // column 2. A negative position gives a remainder of -1 or -2, matches no case and
            // returns null.
            switch (position % 3) {
                case 0:case 1:
                    style= new com.c.a.c()
                            .a(true, Color.WHITE, 2f,0,0)
                            .b(true, Color.WHITE, 2f,0,0)
                            .a();
                    break;
                case 2:
                    style= new com.c.a.c()
                            .a(true, Color.WHITE, 2f,0,0)
                            .b(true,Color.WHITE, 2f,0,0)
                            .a();
                    break;
            }
            return style;
		}
	}
	
	@Override
	protected ViewGroup getBannerViewContainer() {
		// Looked up on first use and cached for later calls.
		if(bannerContainer == null){
			bannerContainer = (LinearLayout)this.findViewById(R.id.banner_view_container);
		}
		return bannerContainer;
	}

	private void initSectorView() {
		sectorProgress = (SectorProgressView) findViewById(R.id.video_sector);
		WindowManager wm = getWindowManager();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sectorProgress
				.getLayoutParams();
		// Makes the sector view a square one sixth of the screen width wide, for example 180 px on
		// a 1080-px screen. The bottom text is one fifth of the width.
		params.width = wm.getDefaultDisplay().getWidth() / 6;
		params.height = wm.getDefaultDisplay().getWidth() / 6;
		sectorProgress.setLayoutParams(params);
		sectorBottomText = (TextView) findViewById(R.id.video_sector_bottomText);
		sectorBottomText
				.setWidth(wm.getDefaultDisplay().getWidth() / 5);
		// 判断sdcard是否存在
		if (isSdCardMounted()) {
			// External figures are added only when storage is mounted, because the external
			// getters return -1 otherwise.
			long totalSpace = getTotalInternalSpace() + getTotalExternalSpace();
			long freeSpace = getFreeInternalSpace() + getFreeExternalSpace();
			// freeSpace * 0.1 / totalSpace * 1000 equals the free share times 100. For example, 16
			// GB free of 64 GB gives 25.
			double spacePercent = ((double) freeSpace) * 0.1 / totalSpace
					* 1000;
			sectorProgress.setPercent((float) spacePercent);
		} else {
			long totalSpace = getTotalInternalSpace();
			long freeSpace = getFreeInternalSpace();
			double spacePercent = ((double) freeSpace) * 0.1 / totalSpace
					* 1000;
			sectorProgress.setPercent((float) spacePercent);
		}
	}

	@SuppressLint("NewApi")
	public void notifyMediaScanner(Context context, File file) {
		// From KitKat on, it asks the media scanner to rescan both the storage root and the
		// deleted file's path; the completion callback does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MediaScannerConnection.scanFile(context, new String[] { Environment
					.getExternalStorageDirectory().toString() }, null, null);
			MediaScannerConnection.scanFile(context,
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		} else {
			// Before KitKat it broadcasts ACTION_MEDIA_MOUNTED for the whole external storage root
			// instead.
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}
	}

	public void backClick(View v) {// 返回按钮
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish(). It uses no enter animation and plays move_out_left for the
		// closing screen.
		overridePendingTransition(0, R.anim.move_out_left);
	}

	public String formatDuration(int millis) {
		// The first field counts all the minutes, hours included, and the second is seconds.
		// Example: 3,725,000 ms gives 3725 s, then 3725 / 60 = 62 and 3725 % 60 = 5, so the text
		// is "62:05".
		int totalSeconds = millis / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		String minuteString = String.valueOf(minutes);
		if (minutes < 10) {
			minuteString = "0" + minuteString;
		}
		String secondString = String.valueOf(seconds);
		if (seconds < 10) {
			secondString = "0" + String.valueOf(seconds);
		}
		return minuteString + ":" + secondString;
	}

	private void loadDuration(final String path, final int position) {
		// Taken here, on the UI thread, so a deletion that shifts videos cannot move the result.
		final PhotoItem item = videos.get(position);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a fresh thread per call, so prepare() does not block the UI.
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed setDataSource or prepare is only printed, and the duration is still
				// read and formatted.
				int duration = mediaPlayer.getDuration();
				String total = formatDuration(duration);
				// formatDuration always returns text containing ":", so once this runs the extra
				// is never empty and later binds show it directly.
				item.setExtra(total);
				mediaPlayer.release();
				Message message = new Message();
				message.what = 1;
				message.obj = item;
				// Hands the item, not its position, to the UI thread, where progressHandler finds
				// its current index.
				progressHandler.sendMessage(message);
			}
		}).start();
	}

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The item's position now, or -1 once it is deleted.
				int position = videos.indexOf(msg.obj);
				adapter.notifyItemChanged(position);
				break;

			default:
				break;
			}
		}
	};

	public void delImageClick(View v) {// 右下解删除按钮
			// Without write permission it only requests it, with request code 2, and returns; the
			// user has to tap again to delete.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			} else {
				int count = 0;
				for (int i = 0; i < videos.size(); i++) {
					if (videos.get(i).isSelected()) {
						count++;
					}
				}
				// The confirmation text includes the count of selected items. Confirming runs
				// deleteSelected and then onActionDone, and cancelling runs onUserAction.
				if (count != 0) {
					new MaterialDialog.Builder(VideoGridActivity.this)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction action) {								
							deleteSelected();
							onActionDone();
						}
					})
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction action) {								
							onUserAction();
						}
					})
					.title(getString(R.string.tishi))
					.titleColor(Color.BLACK)
					.content(
						getString(R.string.is_del_video,
								count)).contentColor(Color.GRAY)
					.positiveText(getString(R.string.determine))
					.positiveColor(Color.BLACK)
					.negativeText(getString(R.string.cancel))
					.negativeColor(Color.BLACK)
					.backgroundColor(Color.WHITE).show();
					
				} else {
					Toast.makeText(VideoGridActivity.this,
							getString(R.string.no_cheack_video),
							Toast.LENGTH_SHORT).show();
				}
			}
	}

	public void deleteSelected() {
		boolean isFind = false;
		// Zeroed before the loop because every selected item is about to be removed, so nothing
		// selected remains.
		selectedSize = 0;
		for (int i = 0; i < videos.size(); i++) {
			PhotoItem item = videos.get(i);
			if (item.isSelected()) {
				isFind = true;
				File pic = new File(item.getPath());
				// The result of delete() is not checked, so the item leaves the list even if the
				// file stays on disk.
				pic.delete();
				notifyMediaScanner(VideoGridActivity.this, pic);
				videos.remove(i);
				adapter.notifyItemRemoved(i);
				itemList.remove(i);
				// Steps back so the item that slid into index i is checked next. For example, with
				// items 2 and 3 selected, removing 2 moves 3 into slot 2, and i goes to 1 and then
				// back to 2.
				i--;
			}
		}
		if (isFind) {
			if (videos != null) {
				topText.setText(videos.size()
						+ getString(R.string.del_video));
				saveTextOne.setText(getString(R.string.save));
				// The footer is reset to match the zeroed selectedSize. The sector view below is
				// then recomputed with the same formula as initSectorView.
				saveTextTwo.setText("0K");
			}
			if (isSdCardMounted()) {
				long totalSpace = getTotalInternalSpace() + getTotalExternalSpace();
				long freeSpace = getFreeInternalSpace() + getFreeExternalSpace();
				double spacePercent = ((double) freeSpace) * 0.1 / totalSpace
						* 1000;
				sectorProgress.setPercent((float) spacePercent);
			} else {
				long totalSpace = getTotalInternalSpace();
				long freeSpace = getFreeInternalSpace();
				double spacePercent = ((double) freeSpace) * 0.1 / totalSpace
						* 1000;
				sectorProgress.setPercent((float) spacePercent);
			}
		}
	}

	 /**
     * 判断sdcard是否安装
     */
    public boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    // 内部存储剩余空间
    public long getFreeInternalSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The int counts are stored in long locals before they are multiplied, so the product is
        // computed as long and does not overflow int for large volumes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    // 内部存储总空间
    public long getTotalInternalSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    // SD卡剩余空间
    public long getFreeExternalSpace() {
        // Returns -1 when external storage is not mounted, which is why callers add the external
        // figures only after checking isSdCardMounted.
        if (isSdCardMounted()) {
            File sdcard_filedir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdcard_filedir.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else
            return -1;
    }

    // SD卡总空间
    public long getTotalExternalSpace() {
        if (isSdCardMounted()) {
            File sdcard_filedir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdcard_filedir.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else
            return -1;
    }

    public void applyImmersiveStatusBar() {
		// From Lollipop on, it makes the status bar transparent and lets the layout extend under
		// it, drawing the system bar background itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.TRANSPARENT);

			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			// Stops the layout's root view from adding padding for the status bar, so the content
			// starts at the top of the screen.
			ViewGroup cl = (ViewGroup) findViewById(android.R.id.content);
			View mContent = cl.getChildAt(0);
			if (mContent != null) {
				ViewCompat.setFitsSystemWindows(mContent, false);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			ViewGroup cl = (ViewGroup) findViewById(android.R.id.content);
			View mContent = cl.getChildAt(0);
			if (mContent != null) {
				ViewCompat.setFitsSystemWindows(mContent, false);
			}
			int statusBarHeight = getStatusBarHeight(VideoGridActivity.this);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// On KitKat, a first child whose height equals the status bar height is removed, and
			// the next child is used instead.
			if (mContent != null && mContent.getLayoutParams() != null
					&& mContent.getLayoutParams().height == statusBarHeight) {
				cl.removeView(mContent);
				mContent = cl.getChildAt(0);
			}
			if (mContent != null) {
				// Take the status bar height off the top margin when the margin includes it
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
				// For example, with a 75-px status bar, a top margin of 75 becomes 0, while a
				// margin under 75 is left unchanged.
				if (lp != null && lp.topMargin >= statusBarHeight) {
					lp.topMargin -= statusBarHeight;
					 mContent.setLayoutParams(lp);
				}
			}
		}
		// This runs on every API level. It pushes the toolbar down by the status bar height so it
		// sits below the bar. The cast assumes the toolbar's parent is a LinearLayout.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.video_toolBar);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl
				.getLayoutParams();
		layoutParams.setMargins(0, getStatusBarHeight(VideoGridActivity.this), 0, 0);
		rl.setLayoutParams(layoutParams);

	}

    public void selectAllClick(View v) {// 全选
    	onUserAction();
    	selectedSize = 0;
		// Selecting all sums every item's size into selectedSize. Deselecting leaves selectedSize
		// at the 0 set above.
		if (allSelected) {
			selectAllImage.setImageResource(R.drawable.sel_select);
			allSelected = false;
			if (videos.size() != 0) {
				for (int i = 0; i < videos.size(); i++) {
					PhotoItem item = videos.get(i);
					item.setSelected(true);
					selectedSize += item.getSize();
				}
			}
		} else {
			selectAllImage.setImageResource(R.drawable.sel_default);
			allSelected = true;
			if (videos.size() != 0) {
				for (int i = 0; i < videos.size(); i++) {
					PhotoItem item = videos.get(i);
					item.setSelected(false);
				}
			}
		}
		// Rebinds every visible cell, which redraws the check icons and reprints the footer from
		// selectedSize.
		adapter.notifyDataSetChanged();
	}
}
