/*
 * Timeline adapter that mixes an optional header row with record rows. hasHeader and recordIndex
 * shift every position by one when the header object is a FamilyMemberEntity or TeacherInfoEntity.
 * getItemViewType picks one of three layouts, so ListView recycles each kind separately. Each
 * record row is filled by a chain of bind methods: receiver, text, attachments, upload state,
 * likes and comments. State kept across rows includes the set of expanded records, the index of
 * the record whose audio is playing, and the app-wide MediaPlayer. Likes are sent on a worker
 * thread and applied locally on the main thread only after the server succeeds.
 */
package net.calririo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.calririo.db.GrowthRecordDao;
import net.calririo.entities.CommentEntity;
import net.calririo.entities.ExpandEntity;
import net.calririo.entities.FamilyMemberEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.TeacherInfoEntity;
import net.calririo.entities.UserEntity;
import net.calririo.entities.ZanEntity;
import net.calririo.http.AbaobaoGet2Api;
import net.calririo.http.AbaobaoGet2ApiImpl;
import net.calririo.interfaces.Listener;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.BabyTimeLineActivity;
import net.calririo.student.BaseActivity;
import net.calririo.student.GrowupActivity;
import net.calririo.student.PersonalInfoActivity;
import net.calririo.student.PhotoViewActivity;
import net.calririo.student.R;
import net.calririo.student.VitamioPlayActivity;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 成长记录时间线（成长相册、宝宝时间线、老师已发、老师个人页共用）。
 * obj 为 FamilyMemberEntity 时第 0 行是宝宝头部，为 TeacherInfoEntity 时第 0 行是老师资料，
 * 为 null 时没有头部；其余每行一条记录：发送人、时间、文字（超过 100 字折叠）、图片/视频/语音、
 * 点赞和评论。isLook 为 true 表示家长查看宝宝的记录，不显示“发给谁”。
 * 评论和回复通过 Listener 通知页面打开输入框，位置是记录在列表中的下标（不含头部）。
 */
public class GrowupAdapter extends BaseAdapter {

	/**
	 * These view type ids must be distinct and below getViewTypeCount (3), or ListView would hand
	 * a row of the wrong layout to getView.
	 */
	private static final int TYPE_RECORD = 0;
	private static final int TYPE_BABY_HEAD = 1;
	private static final int TYPE_TEACHER_HEAD = 2;
	/** 折叠显示的字数 */
	private static final int FOLD_LENGTH = 100;

	private Context mContext;
	private ListView mListView;
	private boolean mIsLookBabyRecord;
	/**
	 * The runtime type of this header object alone decides whether there is a header row and which
	 * kind it is.
	 */
	private Object mObj;
	/**
	 * Held by reference; every index passed to callbacks refers to a position in this list.
	 */
	private List<GrowthRecordEntity> mRecordList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions;
	private DisplayImageOptions pictureOptions;
	/**
	 * Main-looper handler that moves like results from the worker thread back to the UI thread
	 * before views or records are touched.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 已展开全文的记录 */
	private final Set<GrowthRecordEntity> mExpanded = new HashSet<GrowthRecordEntity>();
	/** 正在播放语音的记录下标，-1 表示没有 */
	public int isPlayingPosition = -1;

	/**
	 * setDataSet runs before the option builders; nothing it does depends on them.
	 */
	public GrowupAdapter(Context context, ListView listView, boolean isLook, Object obj, List<GrowthRecordEntity> list) {
		mContext = context;
		setDataSet(listView, isLook, obj, list);
		// Head images are cached in memory, while record pictures use disk-only caching with
		// RGB_565 and sampled decoding to limit memory.
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.portrait)
				.showImageForEmptyUri(R.drawable.portrait).showImageOnFail(R.drawable.portrait)
				.cacheInMemory(true).cacheOnDisc(true).build();
		pictureOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_portait_pic)
				.showImageOnFail(R.drawable.image_portait_pic).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisc(true).build();
	}

	/**
	 * 重置数据，调用方随后调用 notifyDataSetChanged
	 *
	 * @param obj 头部数据：FamilyMemberEntity 宝宝 / TeacherInfoEntity 老师 / null 无头部
	 */
	public void setDataSet(ListView listView, boolean isLook, Object obj, List<GrowthRecordEntity> list) {
		mListView = listView;
		mIsLookBabyRecord = isLook;
		mObj = obj;
		mRecordList = list;
	}

	/**
	 * Only these two types count; any other object, including null, means there is no header row.
	 */
	private boolean hasHeader() {
		return mObj instanceof FamilyMemberEntity || mObj instanceof TeacherInfoEntity;
	}

	/**
	 * Maps a list position to a record index; with a header, position 3 is record 2, and without
	 * one, position 3 is record 3.
	 */
	private int recordIndex(int position) {
		return hasHeader() ? position - 1 : position;
	}

	@Override
	public int getCount() {
		int size = mRecordList == null ? 0 : mRecordList.size();
		// The header adds one row even when there are no records, so a list with a header and no
		// records has a count of 1.
		return hasHeader() ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the header object itself, not a record.
		if (hasHeader() && position == 0) {
			return mObj;
		}
		return mRecordList == null ? null : mRecordList.get(recordIndex(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover all three types even when no header is shown, because ListView sizes its
		// recycler from this value.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (hasHeader() && position == 0) {
			return mObj instanceof FamilyMemberEntity ? TYPE_BABY_HEAD : TYPE_TEACHER_HEAD;
		}
		return TYPE_RECORD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The casts depend on getItemViewType having already matched mObj's type.
		switch (getItemViewType(position)) {
		case TYPE_BABY_HEAD:
			return getBabyHeadView(convertView, (FamilyMemberEntity) mObj);
		case TYPE_TEACHER_HEAD:
			return getTeacherHeadView(convertView, (TeacherInfoEntity) mObj);
		default:
			return getRecordView(recordIndex(position), convertView);
		}
	}

	// ---------------------------------------------------------------- 头部

	private View getBabyHeadView(View view, FamilyMemberEntity baby) {
		// Header views have no holder. Recycling is per view type, so a reused view always comes
		// from the same header layout and has these ids.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.growup_baby_head, null);
		}
		ImageView ivBackground = (ImageView) view.findViewById(R.id.iv_title_page);
		ImageView ivHead = (ImageView) view.findViewById(R.id.iv_baby_head);
		TextView tvName = (TextView) view.findViewById(R.id.tv_baby_name);
		TextView tvBirthday = (TextView) view.findViewById(R.id.tv_baby_birthday);
		// An empty background falls back to the bundled drawable. Otherwise only an address
		// containing "/600/" is rewritten; any other address loads unchanged.
		String background = baby.getBackgroud();
		if (Utils.isEmptyString(background)) {
			ivBackground.setImageResource(R.drawable.baby_time_line_bg);
		} else {
			// 头部背景用大图
			imageLoader.displayImage(background.replace("/600/", "/large/"), ivBackground, pictureOptions);
		}
		imageLoader.displayImage(baby.getHeadUrl(), ivHead, headOptions);
		tvName.setText(baby.getName());
		// A null birthday becomes empty text instead of the previous value.
		tvBirthday.setText(baby.getBirthday() == null ? "" : baby.getBirthday());
		return view;
	}

	private View getTeacherHeadView(View view, final TeacherInfoEntity teacher) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.growup_teacher_head, null);
		}
		ImageView ivHead = (ImageView) view.findViewById(R.id.iv_teacher_head);
		TextView tvName = (TextView) view.findViewById(R.id.tv_teacher_name);
		TextView tvClass = (TextView) view.findViewById(R.id.tv_class);
		ImageView ivPhone = (ImageView) view.findViewById(R.id.iv_phone);
		TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone_num);
		Button btnSendMsg = (Button) view.findViewById(R.id.iv_send_msg);

		imageLoader.displayImage(teacher.getHurl(), ivHead, headOptions);
		tvName.setText(teacher.getName());
		// The class line is hidden when the class name is empty and shown again otherwise, because
		// views are reused.
		if (Utils.isEmptyString(teacher.getCname())) {
			tvClass.setVisibility(View.GONE);
		} else {
			tvClass.setVisibility(View.VISIBLE);
			tvClass.setText(teacher.getCname());
		}
		tvPhone.setText(teacher.getMobile());
		// Call and message actions are wired only when the host is PersonalInfoActivity; in any
		// other host the message button is hidden.
		if (mContext instanceof PersonalInfoActivity) {
			final PersonalInfoActivity personAct = (PersonalInfoActivity) mContext;
			View.OnClickListener call = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					personAct.callTelephone(teacher.getMobile());
				}
			};
			ivPhone.setOnClickListener(call);
			tvPhone.setOnClickListener(call);
			// 看自己的主页时不显示“发消息”
			if (personAct.uid != null && personAct.uid.equals(teacher.getUid())) {
				btnSendMsg.setVisibility(View.GONE);
			} else {
				btnSendMsg.setVisibility(View.VISIBLE);
				btnSendMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						personAct.sendMessage();
					}
				});
			}
		} else {
			btnSendMsg.setVisibility(View.GONE);
		}
		return view;
	}

	// ---------------------------------------------------------------- 记录行

	private View getRecordView(final int index, View convertView) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.growup_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// index is already adjusted for the header by getView.
		final GrowthRecordEntity record = mRecordList.get(index);
		UserEntity user = record.getUser();

		// A null user passes a null address, so the portrait placeholder shows instead of a stale
		// picture.
		imageLoader.displayImage(user == null ? null : user.getHurl(), holder.ivHead, headOptions);
		holder.tvName.setText(user == null ? "" : user.getSname());
		holder.tvTime.setText(record.getCt());
		// Tapping the head goes to the hosting activity's person page; any other host ignores the
		// tap.
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext instanceof GrowupActivity) {
					((GrowupActivity) mContext).gotoPersonInfoPage(record);
				} else if (mContext instanceof BabyTimeLineActivity) {
					((BabyTimeLineActivity) mContext).gotoPersonInfoPage(record);
				}
			}
		});

		// Each bind method resets every view it touches, because the row may have been recycled
		// from another record.
		bindReceiver(holder, record);
		bindContent(holder, record);
		bindAttach(holder, record, index);
		bindUploadState(holder, record);
		bindZan(holder, record, index);
		bindComments(holder, record, index);

		// 自己发的记录可以删除（只在成长相册页）
		boolean canDelete = mContext instanceof GrowupActivity
				&& (record.localData || String.valueOf(AbaobaoApplication.uid).equals(record.getUid()));
		// The option listener is set even when the view is hidden; a GONE view receives no clicks.
		holder.ivOption.setVisibility(canDelete ? View.VISIBLE : View.GONE);
		holder.ivOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(record);
			}
		});
		// Local records not yet uploaded hide the comment button. Its listener reports this
		// record's index with a null comment, while comment rows pass the comment that was tapped.
		holder.ivComment.setVisibility(record.localData ? View.GONE : View.VISIBLE);
		holder.ivComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Listener.getInstance().OnReturnPrivateListener(index, 1, null);
			}
		});
		return convertView;
	}

	/** 老师查看时显示“发给 xx 等 n 人” */
	private void bindReceiver(ViewHolder holder, GrowthRecordEntity record) {
		// When a parent is viewing a child's records, this line is hidden and no text is built.
		if (mIsLookBabyRecord) {
			holder.tvReceiver.setVisibility(View.GONE);
			return;
		}
		holder.tvReceiver.setVisibility(View.VISIBLE);
		// person_name is a comma list; only its first name and the total count go to the format
		// string, so "A,B,C" gives A and 3.
		if (!Utils.isEmptyString(record.person_name)) {
			String[] names = record.person_name.split(",");
			holder.tvReceiver.setText(String.format(mContext.getString(R.string.growth_record_receiver), names[0], names.length));
		} else if (record.getFromList() != null && record.getFromList().size() > 0) {
			List<UserEntity> fromList = record.getFromList();
			holder.tvReceiver.setText(String.format(mContext.getString(R.string.growth_record_receiver),
					fromList.get(0).getSname(), fromList.size()));
		} else {
			holder.tvReceiver.setText(R.string.user_not_exits);
		}
	}

	private void bindContent(final ViewHolder holder, final GrowthRecordEntity record) {
		final String content = record.getContent();
		// Empty content hides both the text and the fold toggle.
		if (Utils.isEmptyString(content)) {
			holder.tvContent.setVisibility(View.GONE);
			holder.tvFold.setVisibility(View.GONE);
			return;
		}
		holder.tvContent.setVisibility(View.VISIBLE);
		// Text of exactly 100 characters shows in full with no toggle; text of 101 characters
		// shows its first 100 plus "...".
		if (content.length() <= FOLD_LENGTH) {
			holder.tvContent.setText(content);
			holder.tvFold.setVisibility(View.GONE);
			return;
		}
		// Expansion is tracked per record object in a HashSet, so it follows the record if its
		// position changes and depends on the entity's equals and hashCode.
		boolean expanded = mExpanded.contains(record);
		holder.tvContent.setText(expanded ? content : content.substring(0, FOLD_LENGTH) + "...");
		holder.tvFold.setVisibility(View.VISIBLE);
		holder.tvFold.setText(expanded ? R.string.collapse : R.string.expend);
		holder.tvFold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the record is absent, so this one step collapses an
				// expanded record or expands a collapsed one.
				if (!mExpanded.remove(record)) {
					mExpanded.add(record);
				}
				// Refreshes the whole list so this row is bound again with the new text and label.
				notifyDataSetChanged();
			}
		});
	}

	/** 本地地址补 file:// 前缀 */
	private static String toLoadUrl(String url) {
		if (url != null && !url.startsWith("http") && !url.startsWith("assets") && !url.startsWith("file://")) {
			return "file://" + url;
		}
		return url;
	}

	/**
	 * 图片优先（一张大图或九宫格），其次视频封面；有语音时显示语音条。
	 */
	private void bindAttach(ViewHolder holder, final GrowthRecordEntity record, final int index) {
		ExpandEntity expand = record.getExpandEntity();
		// All attachment views are hidden first, so a recycled row shows only what this record
		// has.
		holder.ivPicture.setVisibility(View.GONE);
		holder.ivVideoPlay.setVisibility(View.GONE);
		holder.gvPictures.setVisibility(View.GONE);
		holder.rlRecordPlay.setVisibility(View.GONE);
		if (expand == null) {
			return;
		}
		int picCount = expand.getPicNum();
		// A single picture needs a count of 1 and a non-empty address; a count of 1 with an empty
		// address falls through to the video check.
		if (picCount == 1 && !Utils.isEmptyString(expand.getOnlyOneImage())) {
			holder.ivPicture.setVisibility(View.VISIBLE);
			imageLoader.displayImage(toLoadUrl(expand.getOnlyOneImage()), holder.ivPicture, pictureOptions);
			holder.ivPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = record.getExpandEntity().getOnlyOneImage();
					Intent intent = new Intent(mContext, PhotoViewActivity.class);
					intent.putExtra("is_single_picture", true);
					intent.putExtra("position", 0);
					// 列表里是缩略图，大图浏览换成原图
					intent.putExtra("imageUrls", new String[] { url.startsWith("http") ? url.replace("/600/", "/source/") : toLoadUrl(url) });
					mContext.startActivity(intent);
				}
			});
		} else if (picCount > 1) {
			// Several pictures get a new three-column grid adapter on every bind, built from the
			// whole expand entity and the record.
			holder.gvPictures.setVisibility(View.VISIBLE);
			holder.gvPictures.setNumColumns(3);
			holder.gvPictures.setAdapter(new GrowupPicsGridAdapter(mContext, expand, record));
		} else if (expand.videoEntity != null && !Utils.isEmptyString(expand.videoEntity.video_url)) {
			holder.ivPicture.setVisibility(View.VISIBLE);
			holder.ivVideoPlay.setVisibility(View.VISIBLE);
			imageLoader.displayImage(toLoadUrl(expand.videoEntity.video_pic), holder.ivPicture, pictureOptions);
			View.OnClickListener play = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVideo(record.getExpandEntity().videoEntity.video_url);
				}
			};
			holder.ivPicture.setOnClickListener(play);
			holder.ivVideoPlay.setOnClickListener(play);
		}
		// Audio is checked separately, so a record can show pictures or video and also a voice
		// bar.
		if (expand.audioEntity != null && !Utils.isEmptyString(expand.audioEntity.audio_url)) {
			holder.rlRecordPlay.setVisibility(View.VISIBLE);
			// The length is followed by a right double quote, so 12 shows as 12”.
			holder.tvAttachTime.setText(expand.audioEntity.audio_length + "\u201d");
			// The icon follows isPlayingPosition, which is why every play-state change ends with
			// notifyDataSetChanged.
			holder.ivRecordPlay.setImageResource(isPlayingPosition == index ? R.drawable.stop : R.drawable.play_send);
			holder.rlRecordPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playRecord(index);
				}
			});
		}
	}

	private void playVideo(String url) {
		// If Utils.isHaveLocalPlayVideo returns true, the address is sent as video/mp4 to an
		// external viewer; otherwise VitamioPlayActivity receives it as the url extra.
		if (Utils.isHaveLocalPlayVideo(mContext)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/mp4");
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, VitamioPlayActivity.class);
			intent.putExtra("url", url);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 播放/停止一条记录的语音。网络语音优先用已缓存的本地文件（文件名取地址末段，.mp3 换 .amr），
	 * 没有缓存时直接播放网络地址。全应用共用一个 MediaPlayer。
	 */
	private void playRecord(int index) {
		MediaPlayer player = AbaobaoApplication.mediaPlayer;
		// Tapping the record that is playing stops it: reset returns the shared player to idle and
		// the index is cleared.
		if (isPlayingPosition == index && player != null && player.isPlaying()) {
			player.reset();
			isPlayingPosition = -1;
			notifyDataSetChanged();
			return;
		}
		// The audio entity is not null-checked here, because only rows that have audio wire this
		// click.
		String url = mRecordList.get(index).getExpandEntity().audioEntity.audio_url;
		String source = url;
		if (url.startsWith("http")) {
			String[] parts = url.split("/");
			// The cache name comes from the last path segment, so .../abc.mp3 maps to
			// SDPATH_TEMP_VOICE plus abc.amr; it is used only if that file exists.
			String cached = FileManager.SDPATH_TEMP_VOICE + parts[parts.length - 1].replace(".mp3", ".amr");
			if (new File(cached).exists()) {
				source = cached;
			}
		}
		// The player is shared through AbaobaoApplication, so resetting it here stops whatever it
		// was playing, in this list or elsewhere.
		if (player == null) {
			player = new MediaPlayer();
			AbaobaoApplication.mediaPlayer = player;
		} else {
			player.reset();
		}
		try {
			// setDataSource with a string accepts both the local path and the http address.
			player.setDataSource(source);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only after asynchronous preparation has finished.
					mp.start();
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so the completion listener is not
					// called.
					isPlayingPosition = -1;
					Toast.makeText(mContext, R.string.downloading_speech, Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
					return true;
				}
			});
			player.prepareAsync();
			// The index is set just after prepareAsync, so the stop icon shows while the audio is
			// still preparing.
			isPlayingPosition = index;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlayingPosition = -1;
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			// Any setup failure clears the index and shows a toast; the refresh below still runs.
			e.printStackTrace();
			isPlayingPosition = -1;
			Toast.makeText(mContext, R.string.downloading_speech, Toast.LENGTH_SHORT).show();
		}
		// Every path refreshes here except the stop branch, which refreshes and returns on its
		// own.
		notifyDataSetChanged();
	}

	/**
	 * 未上传的本地记录显示上传状态；上传失败（4）的点一下重新排队上传。
	 */
	private void bindUploadState(ViewHolder holder, final GrowthRecordEntity record) {
		// Only local records show an upload line.
		if (!record.localData) {
			holder.tvUploadState.setVisibility(View.GONE);
			return;
		}
		holder.tvUploadState.setVisibility(View.VISIBLE);
		// Status 4 is the only clickable state; in every other state the listener is cleared,
		// because the row may be recycled.
		if (record.upload_status == 4) {
			holder.tvUploadState.setText("上传失败，点击重新发送");
			holder.tvUploadState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resend(record);
				}
			});
		} else {
			holder.tvUploadState.setText("正在上传…");
			holder.tvUploadState.setOnClickListener(null);
		}
	}

	private void resend(GrowthRecordEntity record) {
		// With no network, a toast is shown and the status is left unchanged.
		if (!BaseActivity.isNetConnect(mContext)) {
			Toast.makeText(mContext, R.string.common_connect_fail, Toast.LENGTH_LONG).show();
			return;
		}
		// The record is marked as no longer failed right away, so the row shows the uploading text
		// on refresh.
		record.upload_status = 1;
		// 通知上传服务重新排队所有未在上传中的记录（它把它们标为上传中）
		mContext.sendBroadcast(new Intent("android.intent.action.autouploadGrowupRecord"));
		notifyDataSetChanged();
	}

	/**
	 * The delete button is shown only inside GrowupActivity, which is what the cast in the
	 * dialog's button handler relies on.
	 */
	private void confirmDelete(final GrowthRecordEntity record) {
		new AlertDialog.Builder(mContext).setMessage(R.string.delete_title)
				.setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((GrowupActivity) mContext).deleteOrRevokeGrowupRecord(record);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	// ---------------------------------------------------------------- 点赞

	private static boolean isMyZan(ZanEntity zan) {
		// A like counts as the current user's only when both uid and ptype match the app's current
		// values; the same uid under another role counts as someone else.
		return zan != null && zan.getUid() == AbaobaoApplication.uid && zan.getPtype() == AbaobaoApplication.ptype;
	}

	private void bindZan(ViewHolder holder, final GrowthRecordEntity record, final int index) {
		// Scans the zan list for the current user's entry; a null list means the record is not
		// liked.
		boolean liked = false;
		if (record.getZanList() != null) {
			for (ZanEntity zan : record.getZanList()) {
				if (isMyZan(zan)) {
					liked = true;
					break;
				}
			}
		}
		// The like state is drawn as the view's background, not its image.
		holder.ivLike.setBackgroundResource(liked ? R.drawable.like_down : R.drawable.like);
		holder.ivLike.setVisibility(record.localData ? View.GONE : View.VISIBLE);
		// Names come from getDianZanUserName only when a zan list exists.
		String names = record.getZanList() == null ? null : record.getDianZanUserName();
		if (Utils.isEmptyString(names)) {
			holder.tvLikeNames.setVisibility(View.GONE);
		} else {
			holder.tvLikeNames.setVisibility(View.VISIBLE);
			holder.tvLikeNames.setText(names);
		}
		// The like listener is set even when the view is hidden for local records; a GONE view
		// receives no clicks.
		holder.ivLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendZan(record);
			}
		});
	}

	/**
	 * 后台提交点赞/取消点赞，成功后切换本地的点赞列表并存入本地记录表。
	 */
	private void sendZan(final GrowthRecordEntity record) {
		// The network is checked on the UI thread before any worker thread starts.
		if (!BaseActivity.isNetConnect(mContext)) {
			Toast.makeText(mContext, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		final SharedPreferences preferences = mContext.getSharedPreferences("abaobao", Context.MODE_PRIVATE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("Token", AbaobaoApplication.token));
					// 家长端以老师身份登录时按老师（0）点赞，否则按所选身份
					String role;
					// When isSelectIdentity was never stored, the default 1 is sent.
					if (AbaobaoApplication.UserMold == 2 && !"0".equals(AbaobaoApplication.get_role)) {
						role = "0";
					} else {
						role = preferences.getInt("isSelectIdentity", 1) + "";
					}
					params.add(new BasicNameValuePair("ptype", role));
					params.add(new BasicNameValuePair("nid", record.getNid() + ""));
					// uids joins the poster's uid and the receiver uids with a comma, so 5 and
					// "7,8" give "5,7,8".
					params.add(new BasicNameValuePair("uids", record.getUid() + "," + record.getReceiveruids()));
					AbaobaoGet2Api api = new AbaobaoGet2ApiImpl();
					// A null result, a false result and any exception all count as failure.
					Boolean result = api.operateZan(params);
					ok = result != null && result;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				// The outcome is posted to the main thread, so the record and the views change
				// only there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							toggleLocalZan(record);
						} else {
							Toast.makeText(mContext, R.string.operate_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Runs only after the server reports success, and flips the local state instead of reading it
	 * back from the server.
	 */
	private void toggleLocalZan(GrowthRecordEntity record) {
		// A missing list is created, so the first like on a record has somewhere to go.
		if (record.getZanList() == null) {
			record.setZanList(new ArrayList<ZanEntity>());
		}
		List<ZanEntity> zanList = record.getZanList();
		ZanEntity mine = null;
		for (ZanEntity zan : zanList) {
			if (isMyZan(zan)) {
				mine = zan;
				break;
			}
		}
		if (mine != null) {
			zanList.remove(mine);
			// The count never drops below 0.
			record.setZnum(Math.max(0, record.getZnum() - 1));
		} else {
			ZanEntity zan = new ZanEntity();
			zan.setRecordid(record.getNid());
			zan.setSname(AbaobaoApplication.user_name);
			zan.setPtype(AbaobaoApplication.ptype);
			zan.setUid(AbaobaoApplication.uid);
			zanList.add(zan);
			record.setZnum(record.getZnum() + 1);
		}
		// zanids 是 "uid-ptype" 的逗号列表，与点赞列表同序
		StringBuilder ids = new StringBuilder();
		for (ZanEntity zan : zanList) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(zan.getUid()).append("-").append(zan.getPtype());
		}
		// Rebuilt from the list after the change, so uids 3 and 9 with ptype 1 give "3-1,9-1".
		record.setZanids(ids.toString());
		// The record is saved through the host's dbHelper only when the host is a BaseActivity.
		if (mContext instanceof BaseActivity) {
			new GrowthRecordDao(((BaseActivity) mContext).dbHelper).updateGrowthRecord(0, "" + AbaobaoApplication.uid, record);
		}
		notifyDataSetChanged();
	}

	// ---------------------------------------------------------------- 评论

	/**
	 * 评论逐条加入 layout_comments；点某条评论即回复它。
	 */
	private void bindComments(ViewHolder holder, GrowthRecordEntity record, final int index) {
		// Old comment rows are removed first, because this layout belongs to a recycled row.
		holder.layoutComments.removeAllViews();
		List<CommentEntity> comments = record.getCommentList();
		if (comments == null || comments.size() == 0) {
			holder.layoutComments.setVisibility(View.GONE);
			return;
		}
		holder.layoutComments.setVisibility(View.VISIBLE);
		// The comments adapter serves only as a row factory: its getView builds a fresh view for
		// each comment, with nothing recycled.
		GrowupCommentsAdatpter commentsAdapter = new GrowupCommentsAdatpter(comments, mContext);
		for (int i = 0; i < comments.size(); i++) {
			final CommentEntity comment = comments.get(i);
			// Null comments and comments without a user are skipped, but i still indexes the full
			// list.
			if (comment == null || comment.getUser() == null) {
				continue;
			}
			View row = commentsAdapter.getView(i, null, holder.layoutComments);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the tapped comment, while the comment button passes null.
					Listener.getInstance().OnReturnPrivateListener(index, 1, comment);
				}
			});
			holder.layoutComments.addView(row);
		}
	}

	/**
	 * Static holder; each control is looked up once per inflated row.
	 */
	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvReceiver;
		TextView tvTime;
		TextView tvContent;
		TextView tvFold;
		ImageView ivPicture;
		ImageView ivVideoPlay;
		GridView gvPictures;
		RelativeLayout rlRecordPlay;
		ImageView ivRecordPlay;
		TextView tvAttachTime;
		TextView tvUploadState;
		ImageView ivOption;
		ImageView ivLike;
		ImageView ivComment;
		TextView tvLikeNames;
		LinearLayout layoutComments;

		ViewHolder(View view) {
			ivHead = (ImageView) view.findViewById(R.id.iv_head);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvReceiver = (TextView) view.findViewById(R.id.tv_receiver);
			tvTime = (TextView) view.findViewById(R.id.tv_time);
			tvContent = (TextView) view.findViewById(R.id.tv_info_content);
			tvFold = (TextView) view.findViewById(R.id.allcontent);
			ivPicture = (ImageView) view.findViewById(R.id.iv_info_picture);
			ivVideoPlay = (ImageView) view.findViewById(R.id.img_video_play);
			gvPictures = (GridView) view.findViewById(R.id.gv_info_pictures);
			rlRecordPlay = (RelativeLayout) view.findViewById(R.id.record_play_layout);
			ivRecordPlay = (ImageView) view.findViewById(R.id.iv_record_play);
			tvAttachTime = (TextView) view.findViewById(R.id.txt_attach_time);
			tvUploadState = (TextView) view.findViewById(R.id.tv_upload_detail);
			ivOption = (ImageView) view.findViewById(R.id.iv_option);
			ivLike = (ImageView) view.findViewById(R.id.iv_like_o);
			ivComment = (ImageView) view.findViewById(R.id.iv_comment);
			tvLikeNames = (TextView) view.findViewById(R.id.tv_like_names);
			layoutComments = (LinearLayout) view.findViewById(R.id.layout_comments);
		}
	}
}
