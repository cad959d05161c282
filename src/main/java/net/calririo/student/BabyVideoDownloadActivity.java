/*
 * Shows a list of video downloads stored as BabyVideoDownload rows in a FinalDb table, and lets
 * the user start, pause, retry or play each one. onCreate reads the intent extra, builds the list
 * adapter, then loads the rows from the database or seeds four sample rows when the table is
 * empty, and makes sure the download directory exists. Each row's status string ("initial",
 * "suspended", "downloading", "complete", "failure") decides its icon and what a click on that
 * icon does. mList, the adapter's data and the database are shared by every handler. onStop
 * rewrites the whole table from mList, pausing any running transfer first.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.FinalDb;
import com.net.tsz.afinal.FinalHttp;
import com.net.tsz.afinal.annotation.view.ViewInject;
import com.net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.AbsViewHolderAdapter;
import net.calririo.entities.BabyVideoDownload;
import net.calririo.entities.BabyVideoList;
import net.calririo.entities.DownloadFile;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;
import net.calririo.view.utils.ActionSheetDialog;
import net.calririo.view.utils.DoubleButtonDialog;

public class BabyVideoDownloadActivity extends BaseActivity {

	@ViewInject(id = R.id.baby_download_list)
	ListView mDownloadList;
	
	@ViewInject(click = "onClick",id = R.id.download_back)
	ImageView mBack;
	@ViewInject(click = "onClick",id = R.id.delete_all)
	ImageView mDeleteImg;
	@ViewInject(id = R.id.empty_text)
	TextView mEmptyText; 
     @ViewInject(id = R.id.empty_relat)
     RelativeLayout mEmptyRelat; 
	private BabyVideoDowloadAdapter mAdapter;
     DoubleButtonDialog mDoubleDialog;
     private String mTitleName="";
    // 下载内容管理者
    private FinalDb mDownloadDb;
    /**
     * Download directory. Every local path is built as cur_path plus the item name, so names must
     * be unique for files not to overwrite each other.
     */
    private String cur_path = FileManager.SDPATH + "/download/";
    /**
     * In-memory rows. They hold the live DownloadFile handles needed to stop transfers, and the
     * list is replaced whenever it is reloaded with findAll.
     */
    private List<BabyVideoDownload> mList=new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The order matters: views are injected before init uses them, the database is created
    	// before getDbList reads it, and init creates mAdapter before getDbList calls update on
    	// it.
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_video_dowload);
    	FinalActivity.initInjectedView(this);
    	mDownloadDb = FinalDb.create(this);
        // The intent must carry a "babyVideo" extra, because getInt calls toString on it without a
        // null check.
        getInt();
    	init();
    	getDbList();
    	checkDownloadSdCard();
    }
	private void init() {
		mEmptyText.setText("暂无下载任务");
		mDownloadList.setEmptyView(mEmptyRelat);
		mAdapter = new BabyVideoDowloadAdapter(this, R.layout.item_video_dowload);
		mDownloadList.setAdapter(mAdapter);
    	// Returning false leaves the long click unconsumed, so it has no effect beyond default
    	// handling.
    	mDownloadList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
    }
    private void getDbList() {
    	mList = mDownloadDb.findAll(BabyVideoDownload.class);
    	// An empty table is seeded by addList, so the list never starts empty on first launch.
    	if(mList.size()!=0){
    		mAdapter.update(mList);
    	}else{
    		addList();
    	}
	}
    private void getInt() {
    	BabyVideoList mBabyVideoList=(BabyVideoList) getIntent().getSerializableExtra("babyVideo");
        System.out.println("mBabyVideoList=="+mBabyVideoList.toString());
	}
	private void addList() {
		// Each seeded row starts "suspended" with an empty image path and a local path under
		// cur_path, so it shows the download icon until clicked.
		BabyVideoDownload mBabyVideoDownload = new BabyVideoDownload();
		mBabyVideoDownload.setImgPath("");
		mBabyVideoDownload
				.setUrlPath("http://cdn.example/002chunxiao.mp4");
		mBabyVideoDownload.setLocalPath(cur_path + "002chunxiao.mp4");
		mBabyVideoDownload.setName("002chunxiao.mp4");
		mBabyVideoDownload.setDownloadStatus("suspended");
		mList.add(mBabyVideoDownload);

		BabyVideoDownload mBabyVideoDownload4 = new BabyVideoDownload();
		mBabyVideoDownload4.setImgPath("");
		mBabyVideoDownload4
				.setUrlPath("http://cdn.example/Follow.mp4");
		mBabyVideoDownload4.setLocalPath(cur_path + "Follow.mp4");
		mBabyVideoDownload4.setName("Follow.mp4");
		mBabyVideoDownload4.setDownloadStatus("suspended");
		mList.add(mBabyVideoDownload4);

		BabyVideoDownload mBabyVideoDownload3 = new BabyVideoDownload();
		mBabyVideoDownload3.setImgPath("");
		mBabyVideoDownload3
				.setUrlPath("http://cdn.example/test.mp4");
		mBabyVideoDownload3.setLocalPath(cur_path + "test.mp4");
		mBabyVideoDownload3.setName("test.mp4");
		mBabyVideoDownload3.setDownloadStatus("suspended");
		mList.add(mBabyVideoDownload3);
		
		BabyVideoDownload mBabyVideoDownload2 = new BabyVideoDownload();
		mBabyVideoDownload2.setImgPath("");
		mBabyVideoDownload2
				.setUrlPath("http://cdn.example/anquan.mp4");
		mBabyVideoDownload2.setLocalPath(cur_path + "anquan.mp4");
		mBabyVideoDownload2.setName("anquan.mp4");
		mBabyVideoDownload2.setDownloadStatus("suspended");
		mList.add(mBabyVideoDownload2);
		
		// Rows are added to mList first and saved afterwards, in the order 1, 4, 3, 2.
		mDownloadDb.save(mBabyVideoDownload);
		mDownloadDb.save(mBabyVideoDownload4);
		mDownloadDb.save(mBabyVideoDownload3);
		mDownloadDb.save(mBabyVideoDownload2);
		
		mDownloadDb.findAll(BabyVideoDownload.class);
		mAdapter.update(mList); 
		
	}
	private void checkDownloadSdCard() {
		// 首先检测该文件是否存在
		File file = new File(cur_path);
		// 判断文件是否存在，不存在则新建一个
		if (!file.exists()) {
			// Creates the directory and any missing parents so later downloads have somewhere to
			// write.
			file.mkdirs();
		}
	}
	
    public void onClick(View v) {
        if (v == mBack) {
            // Leaving while any row is downloading asks for confirmation first; otherwise the page
            // closes at once.
            if (isDownloading()) {
                showExitDialog();
            } else {
                finish();
            }
        }
        if (v == mDeleteImg) {
            showSheetDialog();
        }
	}
    /**
     * Offers two choices: drop only the download records, or also delete each record's local file.
     */
    private void showSheetDialog() {
    	ActionSheetDialog alter=new ActionSheetDialog(this).builder();
        alter.setCancelable(true);
        alter.setCanceledOnTouchOutside(true);
        alter.addSheetItem(getString(R.string.delete_all_baby_video), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Running transfers are stopped before mList is replaced, because the
                        // replacement rows no longer reference their DownloadFile handles.
                        stopRunningDownloads();
                        mDownloadDb.deleteAll(BabyVideoDownload.class);
                        mList = mDownloadDb.findAll(BabyVideoDownload.class);
                        mAdapter.update(mList);
                    }
                });
        alter.addSheetItem(getString(R.string.delete_all_local_baby_video), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {

                stopRunningDownloads();
                mList = mDownloadDb.findAll(BabyVideoDownload.class);

                // Removes each file that still exists at a row's stored local path before the rows
                // themselves are deleted.
                for (int i = 0; i < mList.size(); i++) {
                    File file = new File(mList.get(i).getLocalPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                mDownloadDb.deleteAll(BabyVideoDownload.class);
                mList = mDownloadDb.findAll(BabyVideoDownload.class);
                mAdapter.update(mList);
            }
        });
        alter.show();
	}

    private void stopRunningDownloads() {
        for (int i = 0; i < mList.size(); i++) {
            // Only "downloading" rows are stopped; their handle is set by the click handler right
            // after the transfer starts.
            if ("downloading".equals(mList.get(i).getDownloadStatus())) {
                mList.get(i).getDownloadFile().stopDownload();
            }
        }
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving here persists state every time the page leaves the foreground, not just when it
        // is destroyed.
        doSave();
    }

    /**
     * Clears the table and saves a fresh copy of every row. A row that was downloading is stopped
     * and saved as "suspended", so it shows as resumable next time. The local path is rebuilt from
     * cur_path and the name, and both sizes are copied so the progress text survives.
     */
    private void doSave() {
        // 重新保存下该列表
        mDownloadDb.deleteAll(BabyVideoDownload.class);
        for (int i = 0; i < mList.size(); i++) {
            BabyVideoDownload thisVideoDownload = new BabyVideoDownload();
            if ("downloading".equals((mList.get(i).getDownloadStatus()))) {
                mList.get(i).getDownloadFile().stopDownload();// 停止下载
                mList.get(i).setDownloadStatus("suspended");
                thisVideoDownload.setDownloadStatus("suspended");
            } else {
                thisVideoDownload.setDownloadStatus(mList.get(i)
                        .getDownloadStatus());
            }
            thisVideoDownload.setImgPath("");
            thisVideoDownload.setUrlPath(mList.get(i).getUrlPath());
            thisVideoDownload.setLocalPath(cur_path + mList.get(i).getName());
            thisVideoDownload.setName(mList.get(i).getName());
            thisVideoDownload.setCurrentSize(mList.get(i).getCurrentSize());
            thisVideoDownload.setTotleSize(mList.get(i).getTotleSize());

            mDownloadDb.save(thisVideoDownload);
        }
        mDownloadDb.findAll(BabyVideoDownload.class);
        mAdapter.update(mList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the back icon and returns true so the system does
        // not also close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDownloading()) {
                showExitDialog();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * @return 下载任务是否正在进行
     */
    private boolean isDownloading() {
        // Scans until the first "downloading" row and stops there.
        boolean downloading = false;
        for (int i = 0; i < mList.size(); i++) {
            if ("downloading".equals(mList.get(i).getDownloadStatus())) {
                downloading = true;
                break;
            }
        }
        return downloading;
    }

    @SuppressLint("DefaultLocale")
	private String getString(long size) {
        String size2 = String.format(
                "%.2f",
                Double.valueOf(Double.valueOf(Double.parseDouble("" + size))
                        .doubleValue() / 1024 / 1024)).toString();
        return size2;
    }
    private DownloadFile download(String url,String path,AjaxCallBack<File> call) {
    	// Starts the transfer and returns its handle, which the caller keeps for stopping it
    	// later.
    	return new DownloadFile().startDownloadFileByUrl(url, path, call);
    }
    protected void showExitDialog() {
        // Any earlier dialog is dismissed first, so only one exit dialog is shown; its confirm
        // button closes the page.
        dismissExitDialog();
        mDoubleDialog = new DoubleButtonDialog(this);
        mDoubleDialog.showDialog(getString(R.string.exit_current_page), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void dismissExitDialog() {
        if (null != mDoubleDialog && mDoubleDialog.isShowing()) {
            mDoubleDialog.dismiss();
        }
        mDoubleDialog = null;
    }
    private void toPlayVideo(String url) {
        // Opens the video with an ACTION_VIEW intent of type video/mp4 when Utils reports a local
        // player. Otherwise it opens VitamioPlayActivity with the url and the "see_local_video"
        // flag.
        if (Utils.isHaveLocalPlayVideo(this)) {
            // 系统播放
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setDataAndType(uri, "video/mp4");
            startActivity(it);
        } else {
            // vitamio 播放
            Intent mIntent = new Intent(this, VitamioPlayActivity.class);
            mIntent.putExtra("url", url);
            mIntent.putExtra("see_local_video", true);
            startActivity(mIntent);
        }
    }
    public class BabyVideoDowloadAdapter extends AbsViewHolderAdapter<BabyVideoDownload>{

		public BabyVideoDowloadAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}
		@Override
		protected void bindData(final int pos, final BabyVideoDownload itemData) {
			ImageView mFetureImage = getViewFromHolder(R.id.item_video_img);
	        TextView mVideoTitle=getViewFromHolder(R.id.item_video_title);
			final ProgressBar mVideoPb = getViewFromHolder(R.id.item_download_pb);
			final TextView mPbText = getViewFromHolder(R.id.item_tv_pb);
			final ImageView mOperatImage = getViewFromHolder(R.id.item_right_image);
			
			mVideoTitle.setText(itemData.getName());
				if("initial".equals(itemData.getDownloadStatus())){
					mOperatImage.performClick();
				}else	if("suspended".equals(itemData.getDownloadStatus())){
					mOperatImage.setImageResource(R.drawable.icon_dowload);
				}else	if("complete".equals(itemData.getDownloadStatus())){
					mOperatImage.setImageResource(R.drawable.icon_play);
				}else	if("downloading".equals(itemData.getDownloadStatus())){
					mOperatImage.setImageResource(R.drawable.icon_pause);
				}else	if("failure".equals(itemData.getDownloadStatus())){
					mOperatImage.setImageResource(R.drawable.icon_download_fail);
				}
				// Shows the sizes as megabyte text; for example, 1048576 of 10485760 bytes gives
				// "1.00M/10.00M".
				mPbText.setText(getString(itemData.getCurrentSize())+ "M/" + getString(itemData.getTotleSize())+ "M");
			
				mVideoPb.setMax(100);
			// Equal sizes, or a current size of 0, show as 100; otherwise the value is current /
			// total × 100, truncated. For example, 3 of 4 gives 75.
			int mTotleProgress = itemData.getCurrentSize() == itemData
					.getTotleSize() ? 100 : 
					itemData.getCurrentSize() == 0 ? 100 : (int) (((float) itemData
					.getCurrentSize() / itemData
					.getTotleSize()) * 100);
			mVideoPb.setProgress(mTotleProgress);
	        mOperatImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					new FinalHttp();
					// Clicks act by status: downloading pauses, suspended or initial starts,
					// complete plays and failure restarts.
					if ("downloading".equals(itemData.getDownloadStatus())) {
						mAdapter.getData().get(pos).setDownloadStatus("suspended");
						try {
							mAdapter.getData().get(pos).getDownloadFile().stopDownload();
						} catch (Exception e) {
							AbaobaoApplication.showShortToast("操作失败");
						}
						mAdapter.update(mList);
					} else if ("suspended".equals(itemData.getDownloadStatus())
							| "initial".equals(itemData.getDownloadStatus())) {
						
						// The status becomes "downloading" and the list is refreshed before the
						// transfer begins, so the pause icon appears immediately.
						mAdapter.getData().get(pos).setDownloadStatus("downloading");
						mAdapter.update(mList);
						DownloadFile call = download(itemData.getUrlPath(),cur_path + itemData.getName(),
								new AjaxCallBack<File>() {

									@Override
									public void onLoading(long count, long current) {
										// Updates this row's text and bar directly, and stores
										// both sizes in the data so a rebind or doSave keeps the
										// progress.
										mPbText.setText(getString(current)+ "M/" + getString(count)	+ "M");
										AbaobaoApplication.showLog("loading=="+count+current);
										mAdapter.getData().get(pos).setCurrentSize(current);
										mAdapter.getData().get(pos).setTotleSize(count);
										int mDownTotle=current == count ? 100 : current == 0 ? 100 : (int) (((float) current	/ count) * 100);
										mVideoPb.setProgress(mDownTotle);
									}

									@Override
									public void onSuccess(File downloaded) {
										// Marks the row complete and swaps in the play icon
										// without refreshing the adapter.
										mAdapter.getData().get(pos).setDownloadStatus("complete");
										mOperatImage.setImageResource(R.drawable.icon_play);
										AbaobaoApplication.showLog("onSuccess");
									}

									@Override
									public void onFailure(Throwable t,	int errorNo, String strMsg) {
										AbaobaoApplication.showLog("strMsg" + strMsg);
										mAdapter.getData().get(pos).setDownloadStatus("failure");
										mOperatImage.setImageResource(R.drawable.icon_download_fail);
									}

									@Override
									public void onStart() {
										mAdapter.getData().get(pos).setDownloadStatus("downloading");
										AbaobaoApplication.showLog("开始下载");
									}

								});
						// Storing the handle lets pause, delete-all and doSave stop this transfer
						// later.
						mAdapter.getData().get(pos).setDownloadFile(call);

					} else if (itemData.getDownloadStatus().equals("complete")) {
						String videoDir = "file:///"+ itemData.getLocalPath();
						toPlayVideo(videoDir);
					}else if (itemData.getDownloadStatus().equals("failure")) {
						// Removes the partial file, resets the row to "initial" and clicks again,
						// which starts a fresh download through the initial branch when itemData
						// is that same row object.
						final File file = new File(cur_path + itemData.getName());
						if (file.exists()) {
						    file.delete();
						}
						mAdapter.getData().get(pos).setDownloadStatus("initial");
						mOperatImage.performClick();
					}
				}
			});
			
		}
		
	}
}
