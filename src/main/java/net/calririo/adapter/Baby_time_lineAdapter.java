/*
 * Feeds a ListView with growth records, optionally preceded by one header row that shows either a
 * family member's profile or a teacher's contact card, depending on the object passed in. Every
 * row inflates the same layout, and getView shows only the section that fits the position: header,
 * parent timeline entry, or teacher timeline entry. Record rows lay out their attachments (one
 * picture, a picture grid, a video thumbnail or a voice clip), and voice playback runs through the
 * application-wide MediaPlayer, with isPlayingPosition deciding which row shows a stop icon.
 * Tapping a row's option button fetches a share description on a worker thread, posts to
 * sharehandler, and opens a popup whose callbacks (actionClick, actionItemClick) handle deletion
 * or build a share Intent for the record stored in sharePosion. Failed uploads can be resent
 * through a dialog that marks the record for upload again and broadcasts a refresh.
 */
package net.calririo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.calririo.common.GrowupOperatePopupWindow;
import net.calririo.db.GrowthRecordDao;
import net.calririo.entities.FamilyMemberEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.ShareEntity;
import net.calririo.entities.TeacherInfoEntity;
import net.calririo.entities.UserEntity;
import net.calririo.entities.ZanEntity;
import net.calririo.http.AbaobaoGet2Api;
import net.calririo.http.AbaobaoGet2ApiImpl;
import net.calririo.interfaces.CustomClickEvent;
import net.calririo.interfaces.Listener;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.BaseActivity;
import net.calririo.student.GrowupActivity;
import net.calririo.student.ParentBabyTimeLineActivity;
import net.calririo.student.PersonalInfoActivity;
import net.calririo.student.PhotoViewActivity;
import net.calririo.student.R;
import net.calririo.student.VitamioPlayActivity;
import net.calririo.utils.FileManager;
import net.calririo.utils.Properties;
import net.calririo.utils.ShareUtils;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Besides adapting rows, the adapter is the click target for the share popup: showOperatePopWindow
 * passes this object as both listeners, so the popup's buttons land in actionClick and
 * actionItemClick.
 */
public class Baby_time_lineAdapter extends BaseAdapter implements
        CustomClickEvent.ClickListener,CustomClickEvent.ItemClickListener {
    /**
     * Holds the views of one inflated row so a recycled convertView does not repeat findViewById.
     * A single layout contains the baby header, the teacher card and the record body, and each
     * bind toggles their visibility rather than inflating different layouts.
     */
    class ViewHolder {
        RelativeLayout VideoUploadprogressLayout;
        TextView allcontent;
        GridView gvInfoPictures;
        ImageView img_kuang;
        ImageView img_uploaded;
        ImageView img_video_play;
        ImageView ivBabyHead;
        ImageView ivBabyTitlePage;
        ImageView ivInfoPicture;
        ImageView ivItemHead;
        ImageView ivOption;
        ImageView ivTeacherHead;
        ImageView ivTeacherPhone;
        Button ivTeacherSendMsg;
        RelativeLayout iv_info_picture11;
        ImageView iv_like;
        LinearLayout layout_comments;
        TextView my_name;
        RelativeLayout only_record_play_layout;
        RelativeLayout record_play_layout;
        RelativeLayout rlBabyItem;
        LinearLayout rlListItem;
        RelativeLayout rlPictureUploadprogressLayout;
        RelativeLayout rlTeacherLayout;
        RelativeLayout rl_info_pictures;
        TextView time_class_name;
        TextView tvInfoContent;
        TextView tvReceiver;
        TextView tvTeacherClass;
        TextView tvTeacherName;
        TextView tvTeacherPhoneNum;
        TextView tvTime;
        TextView tv_age;
        TextView tv_data;
        TextView tv_time;
        TextView tv_upload_detail;
        TextView txt_attach_time;
        TextView txt_only_attach_time;
        ProgressBar uploadbar;
        RelativeLayout uploaded_layout;
    }

    private Context mContext;
    /**
     * Set by casting the constructor's context, so the adapter can only be built from a
     * ParentBabyTimeLineActivity; otherwise construction throws ClassCastException.
     * showOperatePopWindow uses it to find the rootView that anchors the popup.
     */
    private ParentBabyTimeLineActivity activity;// 分享类
    /**
     * Share targets shown in the popup; loaded lazily by showOperatePopWindow and reloaded
     * whenever the list is null or empty.
     */
    private List<ShareEntity> shareList;// 分享类
    /**
     * The currently created popup; kept so a second tap while it is showing does not open another
     * one, and so the action callbacks can dismiss it.
     */
    private GrowupOperatePopupWindow operatePopupWindow;//分享类
    /**
     * Twenty-two density-independent pixels converted to pixels in the constructor, e.g. density
     * 2.0 gives 44.
     */
    int yOffset = 0;
    /**
     * Index into mRecordList (not an adapter position) of the record whose option button started
     * the share flow; the worker thread in setShareOperate writes it before posting to
     * sharehandler, and -1 means no share has been requested yet.
     */
    int sharePosion = -1;//分享类
    /**
     * Server-supplied text appended after the share address when building share text or copying
     * the link.
     */
    String shareDESC;
    /**
     * Screen width in pixels, used as the width of the multi-picture grid.
     */
    int display_Width = 0;
    int display_height = 0;
    private PackageManager pm;

    private boolean mIsNotGrowthRecord = false;
    private ImageLoader imageLoader = null;
    int delete_variable = 0;
    /**
     * Header object for row 0: a FamilyMemberEntity or TeacherInfoEntity. When non-null it shifts
     * every record down by one adapter position.
     */
    private Object mObj;
    private ListView mListView;
    /**
     * When false, setGrowthRecord fills the receiver label for each teacher timeline record.
     */
    private boolean mIsLookBabyRecord;
    /**
     * The caller's list, held by reference; the like handler, playback and upload resend read and
     * modify its entries in place.
     */
    private List<GrowthRecordEntity> mRecordList;

    /**
     * Needs an Activity context that is also a ParentBabyTimeLineActivity, because both casts
     * below run unconditionally.
     */
    public Baby_time_lineAdapter(Context context, ListView lv, boolean isLook,
                                 Object obj, List<GrowthRecordEntity> list) {
        this.mContext = context;
        this.activity = (ParentBabyTimeLineActivity) context;
        this.mListView = lv;
        this.mIsLookBabyRecord = isLook;
        this.mObj = obj;
        this.mRecordList = list;
        // The same "abaobao" preferences file is read again in setBabyTimeline for the class name,
        // nickname and head image.
        preferences = mContext.getSharedPreferences("abaobao", Context.MODE_PRIVATE);

        // Density converts the fixed 22dp offset into device pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        yOffset = (int) (22 * scale);
        imageLoader = ImageLoader.getInstance();

        // Screen metrics are read once here; the grid width stays fixed even if the window size
        // changes later.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        display_Width = dm.widthPixels;//获取当前屏幕的宽和高
        display_height = dm.heightPixels;
        pm = mContext.getPackageManager();

    }

    //取得可以选择分享类别
    private List<ResolveInfo> getShareTargets() {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * A header adds one row on top of the records: with mObj set and 5 records the list has 6
     * rows; with mObj set and no list it still has 1 row for the header alone.
     */
    @Override
    public int getCount() {
        if (mObj != null) {
            return mRecordList == null ? 1 : mRecordList.size() + 1;
        } else {
            return mRecordList == null ? 0 : mRecordList.size();
        }

    }

    /**
     * Mirrors getCount: with a header, position 0 is the header and position n maps to record n-1,
     * e.g. position 3 returns mRecordList.get(2).
     */
    @Override
    public Object getItem(int position) {
        if (mObj != null) {
            if (position == 0) {
                return mObj;
            } else {
                return mRecordList == null ? null : mRecordList.get(position - 1);
            }
        } else {
            return mRecordList == null ? null : mRecordList.get(position);
        }
    }

    /**
     * Positions double as ids, so ids are not stable across data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: reuses or inflates the view, resets the upload indicators, fills the header
     * or a record section according to the type of mObj, then attaches the click handlers for
     * expand/collapse, upload retry and video playback.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        // A one-element array so the anonymous listeners below can capture a value assigned later
        // in the branches; a plain local would have to be effectively final.
        final GrowthRecordEntity[] newRecordEntity = {null};
        ViewHolder holder;
        // Inflating with a null parent avoids attaching to the ListView; the holder is stored in
        // the view's tag and read back when the ListView recycles the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.new_baby_time_line_list_item, null);
            holder = setHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Upload indicators are hidden first because a recycled view may still show them from the
        // record it displayed before.
        holder.uploaded_layout.setVisibility(View.GONE);
        holder.img_uploaded.setVisibility(View.GONE);
        holder.tv_upload_detail.setVisibility(View.GONE);
        // A FamilyMemberEntity header means the parent's own timeline: row 0 is the baby header
        // and records go through setMainTimeline. A TeacherInfoEntity header means a teacher's
        // page: row 0 is the teacher card and records go through setGrowthRecord.
        if (mObj instanceof FamilyMemberEntity) {
            mIsNotGrowthRecord = true;
            if (position == 0) {
                setBabyTimeline(holder, (FamilyMemberEntity) mObj);
            } else {
                newRecordEntity[0] = setMainTimeline(position, holder);
            }
        } else if (mObj instanceof TeacherInfoEntity) {
            mIsNotGrowthRecord = true;
            if (position == 0) {
                setTeacherInfo(holder, (TeacherInfoEntity) mObj);
            } else {
                newRecordEntity[0] = setGrowthRecord(position, holder);
                if (mContext instanceof PersonalInfoActivity) {

                } else {

                }
            }
        }
        mIsNotGrowthRecord = true;
        if (mContext instanceof ParentBabyTimeLineActivity && newRecordEntity[0] != null && !newRecordEntity[0].localData) {
            if (!mIsLookBabyRecord) {
                if (newRecordEntity[0].getPtype() != 0) {

                } else {
                    BaseActivity baseActivity = (BaseActivity) mContext;
                    String personName = newRecordEntity[0].getUser().getSname();
                    if (!Utils.isEmptyString(personName)) {
                        String sendStr = String.format(mContext.getString(R.string.growth_send_to_person), personName);
                        if (personName.contains("[")) {
                            sendStr = String.format(mContext.getString(R.string.growth_send_to_person), personName.substring(0, personName.indexOf("[")));
                        }

                    }

                }
            }
        }

        // The tag on allcontent carries the expand state set by setMainTimeline: 1 means collapsed
        // to the first 100 characters, 0 means the full text is shown; each tap flips it and swaps
        // the label between "collapse" and "expend". A null tag, which is the case for short
        // content, makes the tap do nothing.
        holder.allcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.allcontent.getTag() != null) {
                    if ((int) holder.allcontent.getTag() != 0) {
                        holder.allcontent.setText(mContext.getResources().getString(R.string.collapse));
                        holder.tvInfoContent.setText(newRecordEntity[0].getContent());
                        holder.allcontent.setTag(0);
                    } else {
                        holder.allcontent.setText(mContext.getResources().getString(R.string.expend));
                        holder.tvInfoContent.setText(newRecordEntity[0].getContent().substring(0, 100));
                        holder.allcontent.setTag(1);
                    }
                }
            }
        });
        // Only a record whose upload_status is 4 reacts to the tap, by starting the resend flow in
        // sendMessageStatus.
        holder.img_uploaded.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRecordList.get(position).upload_status == 4) {
                    sendMessageStatus(position);
                }
            }
        });
        // Same resend trigger as the icon above, for the text next to it.
        holder.tv_upload_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRecordList.get(position).upload_status == 4) {
                    sendMessageStatus(position);
                }
            }
        });
        // When Utils.isHaveLocalPlayVideo reports an available player, the video URL is handed to
        // the system with ACTION_VIEW and type video/mp4; otherwise it opens VitamioPlayActivity
        // with the URL in the "url" extra.
        holder.img_video_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isHaveLocalPlayVideo(mContext)) {
                    Uri videoUrl = Uri.parse(newRecordEntity[0].getExpandEntity().videoEntity.video_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(videoUrl, "video/mp4");
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, VitamioPlayActivity.class);
                    intent.putExtra("url", newRecordEntity[0].getExpandEntity().videoEntity.video_url);
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Binds a record row on a teacher's timeline and returns the record for getView's listeners.
     * Header and teacher sections are hidden, the receiver label is built from person_name or the
     * sender list, and attachments are laid out by setAttachByType for server records or
     * setLocalAttachByType for records held locally.
     */
    private GrowthRecordEntity setGrowthRecord(int position, ViewHolder holder) {
        if (holder.rlBabyItem != null) {
            holder.rlBabyItem.setVisibility(View.GONE);
        }
        if (holder.rlTeacherLayout != null) {
            holder.rlTeacherLayout.setVisibility(View.GONE);
        }
        holder.rlListItem.setVisibility(View.VISIBLE);

        // Removes the header offset when there is one: with a header, adapter position 3 becomes
        // record index 2; without one the position is used as is.
        final int recordIndex = mObj == null ? position : position - 1;
        final GrowthRecordEntity tempRecordEntity = mRecordList.get(recordIndex);
        StringBuffer receiver = new StringBuffer();

        if (!mIsLookBabyRecord) {
            String personName = tempRecordEntity.getUser().getSname();
            if (!Utils.isEmptyString(personName)) {
                String sendStr = String.format(mContext.getString(R.string.growth_send_to_person), personName);
                if (personName.contains("[")) {
                    sendStr = String.format(mContext.getString(R.string.growth_send_to_person), personName.substring(0, personName.indexOf("[")));
                }
            }

            // With no person_name the label comes from the sender list: an empty or null list
            // shows user_not_exits, otherwise the first sender's name and the list size, e.g.
            // senders A and B give growth_record_receiver formatted with "A" and 2.
            List<UserEntity> fromList = tempRecordEntity.getFromList();
            if (Utils.isEmptyString(tempRecordEntity.person_name)) {
                if (fromList == null || (fromList != null && fromList.size() == 0)) {
                    holder.tvReceiver.setText(R.string.user_not_exits);
                    receiver.append(mContext.getString(R.string.user_not_exits));
                } else {
                    String receiverStr = String.format(mContext.getString(R.string.growth_record_receiver), fromList.get(0).getSname(), fromList.size());
                    holder.tvReceiver.setText(receiverStr);
                    int fromSize = fromList.size();
                    String names = "";
                    for (int i = 0; i < fromSize; i++) {
                        if (i == 0) {
                            names += fromList.get(i).getSname();
                        } else {
                            names += "," + fromList.get(i).getSname();
                        }
                    }
                }
            } else {
                // person_name is a comma-separated list; "A,B,C" gives first name "A" and count 3
                // for the label, and the raw string is kept in receiver.
                String[] split = tempRecordEntity.person_name.split(",");
                String receiverStr = "";
                if (split != null && split.length > 0) {
                    receiverStr = String.format(mContext.getString(R.string.growth_record_receiver), split[0], split.length);
                }
                holder.tvReceiver.setText(receiverStr);
                receiver.append(tempRecordEntity.person_name);
            }
        }

        // Empty content hides the text view; non-empty content is shown in full here, with no
        // 100-character collapse.
        if (Utils.isEmptyString(tempRecordEntity.getContent())) {
            holder.tvInfoContent.setVisibility(View.GONE);
        } else {
            holder.tvInfoContent.setVisibility(View.VISIBLE);
            holder.tvInfoContent.setText(tempRecordEntity.getContent());
        }
        // Records from the server (localData false) use setAttachByType; records built locally use
        // setLocalAttachByType, which also handles a voice-only attachment.
        if (!tempRecordEntity.localData) {
            String date = tempRecordEntity.getCt();
            holder.tvTime.setText(date);
            setAttachByType(holder, tempRecordEntity, recordIndex);
        } else {

            if (Utils.isEmptyString(tempRecordEntity.person_name)) {
                holder.tvReceiver.setText(tempRecordEntity.person_name);
            }

            String date = tempRecordEntity.getCt();
            holder.tvTime.setText(date);
            setLocalAttachByType(holder, tempRecordEntity, recordIndex);
        }

        // "只有语音"语音播放的点击监听事件
        holder.only_record_play_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        playRecord(recordIndex);
                    }
                });

        // 语音播放的点击监听事件
        holder.record_play_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        playRecord(recordIndex);
                    }
                });
        // 一张图片的点击事件
        holder.ivInfoPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (tempRecordEntity.getExpandEntity().videoEntity != null
                            && !Utils.isEmptyString(tempRecordEntity.getExpandEntity().videoEntity.video_url)) {
                        if (Utils.isHaveLocalPlayVideo(mContext)) {
                            Uri videoUri = Uri.parse(tempRecordEntity.getExpandEntity().videoEntity.video_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(videoUri, "video/mp4");
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, VitamioPlayActivity.class);
                            intent.putExtra("url", tempRecordEntity.getExpandEntity().videoEntity.video_url);
                            mContext.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putExtra("is_single_picture", true);
                        intent.putExtra("position", 0);
                        String[] imageUrls = null;
                        if (tempRecordEntity != null && tempRecordEntity.getExpandEntity() != null && tempRecordEntity.getExpandEntity().getUrlArr() != null) {
                            String imageurl = "";
                            if (tempRecordEntity.getExpandEntity().getUrlArr()[0].startsWith("http")) {
                                imageurl = tempRecordEntity.getExpandEntity().getUrlArr()[0].replace("/600/", "/source/");
                            } else {
                                imageurl = tempRecordEntity.getExpandEntity().getUrlArr()[0];
                                if (!imageurl.startsWith("http") && !imageurl.startsWith("assets")) {
                                    imageurl = "file://" + imageurl;
                                }
                            }
                            imageUrls = new String[]{imageurl};
                        }
                        intent.putExtra("imageUrls", imageUrls);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.loading_picture_please_wait, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return tempRecordEntity;
    }

    /**
     * Index into mRecordList of the record whose voice clip is playing, or -1. Row binding
     * compares it with the record index to pick the stop or play icon, so every change here is
     * followed by notifyDataSetChanged.
     */
    public int isPlayingPosition = -1;
    /**
     * True between a successful start and completion or failure of playback.
     */
    Boolean playState = false;

    /**
     * 播放语音
     */
    private void playRecord(int position) {
        // Stop case: the same record is tapped while the player is running, so the player is
        // reset, the marker cleared and rows redrawn with play icons.
        if (isPlayingPosition == position && AbaobaoApplication.mediaPlayer != null && AbaobaoApplication.mediaPlayer.isPlaying()) {
            AbaobaoApplication.mediaPlayer.reset();
            isPlayingPosition = -1;
            notifyDataSetChanged();

            return;
        }
        // Indices outside the list are ignored, so a stale index from a recycled row cannot reach
        // get().
        boolean validation = position >= 0 && position < mRecordList.size();
        if (!validation) {
            return;
        }

        // The chained checks reduce to: the list, the record, its expand entity and its audio
        // entity are all non-null, and audio_url is not empty; only then is a path resolved.
        if (mRecordList != null && (mRecordList == null || mRecordList.get(position) != null) && (mRecordList == null || mRecordList.get(position) == null || mRecordList.get(position).getExpandEntity() != null)
                && (mRecordList == null || mRecordList.get(position) == null || mRecordList.get(position).getExpandEntity() == null || mRecordList.get(position).getExpandEntity().audioEntity != null)
                && (mRecordList == null || mRecordList.get(position) == null || mRecordList.get(position).getExpandEntity() == null || mRecordList.get(position).getExpandEntity().audioEntity == null || !Utils.isEmptyString(mRecordList.get(position).getExpandEntity().audioEntity.audio_url))) {
            String audioPath;
            // A remote clip is expected in the local voice cache under the name from getPathValue,
            // e.g. a URL ending in ".../abc.mp3" maps to SDPATH_TEMP_VOICE + "abc.amr"; a non-http
            // audio_url is already a local path.
            if (mRecordList.get(position).getExpandEntity().audioEntity.audio_url.startsWith("http")) {
                String voice = getPathValue(mRecordList.get(position).getExpandEntity().audioEntity.audio_url);
                audioPath = FileManager.SDPATH_TEMP_VOICE + voice;
            } else {
                audioPath = mRecordList.get(position).getExpandEntity().audioEntity.audio_url;
            }


            // If the file is not there yet, nothing plays and the user sees the downloading_speech
            // toast.
            if (FileManager.isFileExist(audioPath)) {

                // The marker is set and rows refreshed before playback starts, so the tapped row
                // switches to the stop icon at once.
                isPlayingPosition = position;
                notifyDataSetChanged();
                // The player is shared across the application and created on first use; reset
                // returns an existing one to the idle state that setDataSource requires, which
                // also stops any other clip.
                if (AbaobaoApplication.mediaPlayer == null) {
                    AbaobaoApplication.mediaPlayer = new MediaPlayer();
                } else {
                    AbaobaoApplication.mediaPlayer.reset();
                }

                // prepare() is the synchronous variant and runs on the UI thread, so a long file
                // delays the tap until it is ready.
                try {
                    AbaobaoApplication.mediaPlayer.setDataSource(audioPath);
                    AbaobaoApplication.mediaPlayer.prepare();
                    AbaobaoApplication.mediaPlayer.start();
                    playState = true;
                } catch (Exception e1) {
                    playState = false;
                    isPlayingPosition = -1;
                    notifyDataSetChanged();
                    File file = new File(audioPath);
                    file.delete();
                    Toast.makeText(mContext, R.string.downloading_speech, Toast.LENGTH_SHORT).show();
                }
                // The completion listener is registered on every call because the shared player
                // may have been reset by another row; it clears the marker and redraws the rows
                // with play icons.
                AbaobaoApplication.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer player) {
                        isPlayingPosition = -1;
                        playState = false;
                        notifyDataSetChanged();
                    }
                });

            } else {

                Toast.makeText(mContext, R.string.downloading_speech, Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * 根据类型赋值
     *
     * @param holder               ViewHolder
     * @param growthRecordEntity   GrowthRecordEntity
     */
    private void setAttachByType(ViewHolder holder,
                                 final GrowthRecordEntity growthRecordEntity, final int itemposion) {


        // Counts as having pictures only when the array exists, is non-empty and its first URL is
        // not empty.
        if (growthRecordEntity.getExpandEntity() != null && growthRecordEntity.getExpandEntity().getUrlArr() != null && growthRecordEntity.getExpandEntity().getUrlArr().length > 0 && !Utils.isEmptyString(growthRecordEntity.getExpandEntity().getUrlArr()[0])) {

            holder.img_video_play.setVisibility(View.GONE);
            int picCount = growthRecordEntity.getExpandEntity().getUrlArr().length;

            // One picture uses the large ImageView; a voice clip attached to it is shown beside it
            // with its length followed by a closing quote mark, e.g. audio_length 12 shows 12”.
            if (picCount == 1) {
                holder.only_record_play_layout.setVisibility(View.GONE);
                holder.gvInfoPictures.setVisibility(View.GONE);
                holder.ivInfoPicture.setVisibility(View.VISIBLE);
                holder.img_video_play.setVisibility(View.GONE);
                if (growthRecordEntity.getExpandEntity().audioEntity != null) {
                    holder.record_play_layout.setVisibility(View.VISIBLE);
                    holder.txt_attach_time.setText(growthRecordEntity.getExpandEntity().audioEntity.audio_length + "\u201d");

                    String fullPath = growthRecordEntity.getExpandEntity().audioEntity.audio_url;
                    // Child 1 of record_play_layout is the play/stop icon, so this depends on the
                    // child order in the row layout.
                    if(isPlayingPosition==itemposion){
                        ((ImageView) holder.record_play_layout.getChildAt(1)).setImageResource(R.drawable.stop);
                    }else {
                        ((ImageView) holder.record_play_layout.getChildAt(1)).setImageResource(R.drawable.play_send);
                    }
                    if(fullPath.startsWith("http")){
                        getRecordFromServer(fullPath);
                    }

                } else {
                    holder.record_play_layout.setVisibility(View.GONE);
                }

                String urlForImage = growthRecordEntity.getExpandEntity().getUrlArr()[0];
                if (!urlForImage.startsWith("http") && !urlForImage.startsWith("assets")) {
                    urlForImage = "file://" + urlForImage;
                }
                imageLoader.displayImage(urlForImage, holder.ivInfoPicture, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    // Once the bitmap arrives, Utils.displayImageForGrowup places it in the view
                    // in place of the loader's default handling.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Utils.displayImageForGrowup(loadedImage, (ImageView) view);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            } else {
                holder.gvInfoPictures.setVisibility(View.VISIBLE);
                holder.ivInfoPicture.setVisibility(View.GONE);
                holder.record_play_layout.setVisibility(View.GONE);
                holder.img_video_play.setVisibility(View.GONE);
                holder.only_record_play_layout.setVisibility(View.GONE);

                GrowupPicsGridAdapter adapter = new GrowupPicsGridAdapter(mContext, growthRecordEntity.getExpandEntity(), growthRecordEntity.getNid());

                ViewGroup.LayoutParams params = holder.gvInfoPictures.getLayoutParams();
                params.width = display_Width;
                holder.gvInfoPictures.setLayoutParams(params);
                holder.gvInfoPictures.setNumColumns(3);
                holder.gvInfoPictures.setAdapter(adapter);

            }
        } else if (growthRecordEntity.getExpandEntity() != null && growthRecordEntity.getExpandEntity().videoEntity != null) {
            holder.record_play_layout.setVisibility(View.GONE);
            holder.gvInfoPictures.setVisibility(View.GONE);

            holder.img_video_play.setVisibility(View.VISIBLE);
            holder.only_record_play_layout.setVisibility(View.GONE);
            String videoPictureUrl = growthRecordEntity.getExpandEntity().videoEntity.video_pic;
            if (Utils.isEmptyString(videoPictureUrl)) {
                holder.ivInfoPicture.setVisibility(View.GONE);
                holder.img_video_play.setVisibility(View.GONE);
            } else {
                holder.ivInfoPicture.setVisibility(View.VISIBLE);
                if (!videoPictureUrl.startsWith("http") && !videoPictureUrl.startsWith("assets")) {
                    videoPictureUrl = "file://" + videoPictureUrl;
                }
                imageLoader.displayImage(videoPictureUrl, holder.ivInfoPicture, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Utils.displayImageForGrowup(loadedImage, (ImageView) view);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

        } else {
            holder.gvInfoPictures.setVisibility(View.GONE);
            holder.ivInfoPicture.setVisibility(View.GONE);
            holder.record_play_layout.setVisibility(View.GONE);
            holder.img_video_play.setVisibility(View.GONE);
            holder.only_record_play_layout.setVisibility(View.GONE);
        }

    }

    //取语音地址中的文件名，.mp3 换成 .amr
    private String getPathValue(String url) {
        String[] values = url.split("/");
        String fileName = values[values.length - 1].replace(".mp3", ".amr");
        return fileName;
    }
    //只打开到语音地址的连接，不读取内容
    private void getRecordFromServer(String url){
        HttpURLConnection urlConn;
        try {
            URL urlObj = new URL(url);

            urlConn = (HttpURLConnection) urlObj.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 家长版的主时间线
     *
     * @param position position
     */
    @SuppressLint("SimpleDateFormat")
    private GrowthRecordEntity setMainTimeline(int position, ViewHolder holder) {
        if (holder.rlBabyItem != null) {
            holder.rlBabyItem.setVisibility(View.GONE);
        }
        if (holder.rlTeacherLayout != null) {
            holder.rlTeacherLayout.setVisibility(View.GONE);
        }
        holder.rlListItem.setVisibility(View.VISIBLE);
        if (mIsLookBabyRecord && mContext instanceof ParentBabyTimeLineActivity) {

        }

        final GrowthRecordEntity tempRecordEntity = mRecordList.get(position - 1);
        final int recordIndex = position - 1;
        // The option button starts the share flow for this record, passing the list index that
        // later becomes sharePosion.
        holder.ivOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareOperate(recordIndex);
            }
        });
        StringBuffer receiver = new StringBuffer();

        if (Utils.isEmptyString(tempRecordEntity.getContent())) {
            holder.tvInfoContent.setVisibility(View.GONE);
            holder.allcontent.setVisibility(View.GONE);
        } else {
            holder.tvInfoContent.setVisibility(View.VISIBLE);
            if (tempRecordEntity.getContent() != null) {
                // Content of 100 characters or more is collapsed to its first 100 with the expand
                // control visible; the allcontent tag keeps the state, 1 for collapsed and 0 for
                // full. For example, 150 characters first show 100 with the tag set to 1, and
                // after a tap in getView all 150 with the tag set to 0. Shorter content is shown
                // in full with the control hidden.
                if (tempRecordEntity.getContent().length() >= 100) {
                    holder.allcontent.setVisibility(View.VISIBLE);
                    if (holder.allcontent.getTag() == null) {
                        holder.allcontent.setTag(1);
                        if (holder.allcontent != null) {
                            holder.tvInfoContent.setText(tempRecordEntity.getContent().subSequence(0, 100));
                        } else {
                            holder.tvInfoContent.setText(tempRecordEntity.getContent());
                        }
                    } else if (holder.allcontent != null && (int) holder.allcontent.getTag() == 1) {
                        holder.tvInfoContent.setText(tempRecordEntity.getContent().substring(0, 100));
                    } else {
                        holder.tvInfoContent.setText(tempRecordEntity.getContent());
                    }
                } else {
                    holder.tvInfoContent.setText(tempRecordEntity.getContent());
                    holder.allcontent.setVisibility(View.GONE);
                }
            }

        }
        // Same split as in setGrowthRecord: server records go through setAttachByType, local ones
        // through setLocalAttachByType.
        if (!tempRecordEntity.localData) {
            String date = tempRecordEntity.getCt();

            holder.tvTime.setText(date);
            setAttachByType(holder, tempRecordEntity, recordIndex);
        } else {

            if (Utils.isEmptyString(tempRecordEntity.person_name)) {
                holder.tvReceiver.setText(tempRecordEntity.person_name);
            }

            String date = tempRecordEntity.getCt();
            holder.tvTime.setText(date);

            setLocalAttachByType(holder, tempRecordEntity, recordIndex);
        }

        // "只有语音"语音播放的点击监听事件
        holder.only_record_play_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        playRecord(recordIndex);
                    }
                });

        // 语音播放的点击监听事件
        holder.record_play_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        playRecord(recordIndex);
                    }
                });

        // 一张图片的点击事件
        holder.ivInfoPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (tempRecordEntity.getExpandEntity().videoEntity != null
                            && !Utils.isEmptyString(tempRecordEntity.getExpandEntity().videoEntity.video_url)) {
                        if (Utils.isHaveLocalPlayVideo(mContext)) {
                            Uri videoUri = Uri.parse(tempRecordEntity.getExpandEntity().videoEntity.video_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(videoUri, "video/mp4");
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, VitamioPlayActivity.class);
                            intent.putExtra("url", tempRecordEntity.getExpandEntity().videoEntity.video_url);
                            mContext.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putExtra("is_single_picture", true);
                        intent.putExtra("position", 0);
                        String imageurl = null;
                        String[] imageUrls = null;
                        if (tempRecordEntity != null && tempRecordEntity.getExpandEntity() != null && tempRecordEntity.getExpandEntity().getUrlArr() != null) {
                            if (tempRecordEntity.getExpandEntity().getUrlArr()[0].startsWith("http")) {
                                imageurl = tempRecordEntity.getExpandEntity().getUrlArr()[0].replace("/600/", "/source/");
                            } else {
                                imageurl = tempRecordEntity.getExpandEntity().getUrlArr()[0];
                            }
                            imageUrls = new String[]{imageurl};
                        }
                        intent.putExtra("imageUrls", imageUrls);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.loading_picture_please_wait, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return tempRecordEntity;
    }

    // 取日期部分，"/" 换成 "-"
    public String date(final String ct) {
        String time = ct.replace("/", "-");
        String[] ct_first = time.split(" ");
        return ct_first[0];
    }

    // 设置每个图片的宽和高
    private void setDefaultWH(ViewHolder holder, String string) {

        float width = 0;
        float height = 0;

        if (string.toString().split("_").length > 0) {
            try {
                String wh = string.toString().split("_")[1];
                String w1 = wh.split("x")[0];
                width = Float.parseFloat(w1);
                String h1 = wh.split("x")[1];
                String h3 = h1.substring(0, h1.length() - 4);
                height = Float.parseFloat(h3);
            } catch (Exception e) {
            }
        }
        if (height != 0) {
            Utils.displayImageForRelativeLayout(mContext, width / height,
                    holder.ivInfoPicture);
        } else {
            holder.ivInfoPicture.setImageBitmap(Utils.readBitMap(mContext, R.drawable.image_portait_pic));

        }
    }

    /**
     * The "abaobao" preferences opened in the constructor; also public, so other code can read the
     * same file through the adapter.
     */
    public SharedPreferences preferences;

    /**
     * 家长版个人信息页面
     */
    private void setBabyTimeline(ViewHolder holder, FamilyMemberEntity entity) {
        holder.rlBabyItem.setVisibility(View.VISIBLE);
        holder.rlTeacherLayout.setVisibility(View.GONE);
        holder.rlListItem.setVisibility(View.GONE);
        String Background = entity.getBackgroud();
        Background = Background.replace("/600/", "/large/");
        holder.ivBabyTitlePage.setImageBitmap(Utils.readBitMap(mContext, R.drawable.baby_time_line_bg));
        holder.time_class_name.setText(preferences.getString("classname", ""));
        holder.my_name.setText(mContext.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("Nname", ""));
        imageLoader.displayImage(mContext.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("login_user_head", ""), holder.ivBabyHead);
        // Tapping the head image asks the hosting ParentBabyTimeLineActivity to change the
        // background; in any other host the tap does nothing.
        holder.ivBabyHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof ParentBabyTimeLineActivity) {
                    ParentBabyTimeLineActivity timeLineActivity = (ParentBabyTimeLineActivity) mContext;
                    timeLineActivity.changeBabyBackground();
                }
            }
        });
    }

    /**
     * 家长版教师个人信息页面
     *
     * @param teacherEntity 教师实体
     */
    private void setTeacherInfo(ViewHolder holder,
                                final TeacherInfoEntity teacherEntity) {
        holder.rlTeacherLayout.setVisibility(View.VISIBLE);
        holder.rlBabyItem.setVisibility(View.GONE);
        holder.rlListItem.setVisibility(View.GONE);

        if (mContext instanceof PersonalInfoActivity) {
            final PersonalInfoActivity personAct = (PersonalInfoActivity) mContext;
            // The message button is hidden when the profile is the viewer's own; personAct.uid
            // must be non-null because equals is called on it.
            if (personAct.uid.equals(teacherEntity.getUid())) {
                holder.ivTeacherSendMsg.setVisibility(View.GONE);
            } else {
                holder.ivTeacherSendMsg.setVisibility(View.VISIBLE);
                holder.ivTeacherSendMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        personAct.sendMessage();
                    }
                });
            }
            holder.tvTeacherName.setText(teacherEntity.getName());
            // An empty class name hides its label; otherwise it is set, leaving its visibility as
            // the recycled view had it.
            if (Utils.isEmptyString(teacherEntity.getCname())) {
                holder.tvTeacherClass.setVisibility(View.GONE);
            } else {
                holder.tvTeacherClass.setText(teacherEntity.getCname());
            }
            holder.tvTeacherPhoneNum.setText(teacherEntity.getMobile());
            // The phone icon and the phone number text both dial the teacher's mobile through the
            // activity.
            holder.ivTeacherPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    personAct.callTelephone(teacherEntity.getMobile());

                }
            });
            holder.tvTeacherPhoneNum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    personAct.callTelephone(teacherEntity.getMobile());

                }
            });
            String hurl = teacherEntity.getHurl();

            imageLoader.displayImage(hurl, holder.ivTeacherHead);

        }
    }

    /**
     * 设置主要资源控件
     *
     * @param view 列表项视图
     */
    private ViewHolder setHolder(View view) {
        ViewHolder holder = new ViewHolder();

        holder.rlBabyItem = (RelativeLayout) view.findViewById(R.id.rl_baby_head);
        holder.ivBabyTitlePage = (ImageView) view.findViewById(R.id.iv_title_page);
        holder.ivBabyHead = (ImageView) view.findViewById(R.id.iv_baby_head);

        holder.rlListItem = (LinearLayout) view.findViewById(R.id.rl_list_item);
        holder.ivItemHead = (ImageView) view.findViewById(R.id.iv_head);
        holder.tvReceiver = (TextView) view.findViewById(R.id.tv_receiver);
        holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
        holder.tvInfoContent = (TextView) view.findViewById(R.id.tv_info_content);
        holder.gvInfoPictures = (GridView) view.findViewById(R.id.gv_info_pictures);
        holder.ivInfoPicture = (ImageView) view.findViewById(R.id.iv_info_picture);
        holder.rlPictureUploadprogressLayout = (RelativeLayout) view.findViewById(R.id.rl_upload_progress);
        holder.ivOption = (ImageView) view.findViewById(R.id.iv_option);
        holder.layout_comments = (LinearLayout) view.findViewById(R.id.layout_comments);
        holder.allcontent = (TextView) view.findViewById(R.id.allcontent);
        holder.iv_like = (ImageView) view.findViewById(R.id.iv_like_o);


        holder.img_video_play = (ImageView) view.findViewById(R.id.img_video_play);

        holder.rlTeacherLayout = (RelativeLayout) view.findViewById(R.id.rl_top);
        holder.ivTeacherHead = (ImageView) view.findViewById(R.id.iv_teacher_head);
        holder.tvTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
        holder.tvTeacherClass = (TextView) view.findViewById(R.id.tv_class);
        holder.ivTeacherPhone = (ImageView) view.findViewById(R.id.iv_phone);
        holder.tvTeacherPhoneNum = (TextView) view.findViewById(R.id.tv_phone_num);
        holder.ivTeacherSendMsg = (Button) view.findViewById(R.id.iv_send_msg);
        holder.record_play_layout = (RelativeLayout) view.findViewById(R.id.record_play_layout);

        holder.img_video_play = (ImageView) view.findViewById(R.id.img_video_play);
        holder.img_kuang = (ImageView) view.findViewById(R.id.img_kuang);
        holder.txt_attach_time = (TextView) view.findViewById(R.id.txt_attach_time);
        holder.rl_info_pictures = (RelativeLayout) view.findViewById(R.id.rl_info_pictures);
        holder.img_uploaded =(ImageView) view.findViewById(R.id.img_uploaded);
        holder.txt_only_attach_time =(TextView) view.findViewById(R.id.txt_only_attach_time);

        holder.only_record_play_layout =(RelativeLayout) view.findViewById(R.id.only_record_play_layout);
        holder.tv_upload_detail =(TextView) view.findViewById(R.id.tv_upload_detail);
        holder.uploaded_layout =(RelativeLayout) view.findViewById(R.id.uploaded_layout);
        holder.iv_info_picture11 =(RelativeLayout) view.findViewById(R.id.iv_info_picture11);
        holder.VideoUploadprogressLayout = (RelativeLayout) view.findViewById(R.id.rl_upload_progress_video);

        holder.uploadbar = (ProgressBar) view.findViewById(R.id.uploadbar);
        holder.tv_data=(TextView)view.findViewById(R.id.tv_date);
        holder.my_name=(TextView)view.findViewById(R.id.my_name);
        holder.time_class_name=(TextView)view.findViewById(R.id.time_class_name);
        holder.tv_age=(TextView)view.findViewById(R.id.tv_age);

        return holder;
    }



    /**
     * 设置点赞的情况
     *
     * @param position      position
     * @param holder    ViewHolder
     * @param stringBuffer StringBuffer
     */
    private void setZan(int position, ViewHolder holder, StringBuffer stringBuffer) {
        Boolean isMyZanedit = false;
        if (mRecordList.get(position) != null && mRecordList.get(position).getZanList() != null) {
            List<ZanEntity> zanList=mRecordList.get(position).getZanList();
            ZanEntity zan=null;
            for (int i = 0; i < zanList.size(); i++) {
                zan = zanList.get(i);
                stringBuffer.append(zan.getSname());
                stringBuffer.append(",");
                if (zan.getUid() == AbaobaoApplication.uid && zan.getPtype()==AbaobaoApplication.ptype) {
                    isMyZanedit = true;
                }
            }
        }
        if (isMyZanedit) {
            holder.iv_like.setBackgroundResource(R.drawable.like_down);
            holder.iv_like.setTag(1);
        } else {
            holder.iv_like.setBackgroundResource(R.drawable.like);
            holder.iv_like.setTag(0);
        }
    }



    /**
     * 重置Adapter中的数据
     *
     * @param listView          ListView
     * @param isLook            boolean
     * @param obj               Object Family:家庭成员/Teacher:教师
     * @param growthRecordList  List<GrowthRecordEntity>
     */
    public void setDataSet(ListView listView, boolean isLook,
                           Object obj, List<GrowthRecordEntity> growthRecordList) {
        mListView = listView;
        mIsLookBabyRecord = isLook;
        mObj = obj;
        mRecordList = growthRecordList;
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the adapter,
     * where views may be touched. Worker threads post results here: 4 carries the list index in
     * msg.obj and toggles the current user's like, -4 shows the operation-failed prompt, 111 shows
     * the connection-failed prompt.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    int nposi = (int) msg.obj;
                    int zanCount = mRecordList.get(nposi).getZanList().size();
                    List<ZanEntity> zanList = mRecordList.get(nposi).getZanList();

                    boolean isZaned = false;
                    int ptype = AbaobaoApplication.ptype;
                    // Looks for the current user's like, matched by both uid and ptype; finding it
                    // means the request removed the like.
                    for (int i = 0; i < zanCount; i++) {
                        if (zanList.get(i).getUid() == AbaobaoApplication.uid && zanList.get(i).getPtype()==ptype) {
                            mRecordList.get(nposi).getZanList().remove(i);
                            mRecordList.get(nposi).setZnum(mRecordList.get(nposi).getZnum() - 1);

                            // Assumes zanids lists "uid-ptype" ids in the same order as the like
                            // list, so index i names the same entry. A single id empties the
                            // string; index 0 removes "id,", any later index removes ",id", e.g.
                            // removing index 1 from "1-2,5-2" leaves "1-2".
                            String[] idarray = mRecordList.get(nposi).getZanids().split(",");
                            if (idarray.length == 1) {
                                mRecordList.get(nposi).setZanids("");
                            } else {
                                if (i == 0) {
                                    mRecordList.get(nposi).setZanids(mRecordList.get(nposi)
                                            .getZanids().replace(idarray[i] + ",", ""));
                                } else {
                                    mRecordList.get(nposi).setZanids(mRecordList.get(nposi)
                                            .getZanids().replace("," + idarray[i], ""));
                                }
                            }

                            isZaned = true;
                            break;
                        }
                    }
                    // No existing like means one was added: a new entry is appended and znum
                    // increased. When znum is now 1 the id has no leading comma, e.g. uid 7 with
                    // ptype 2 gives "7-2"; otherwise ",7-2" is appended to the existing ids.
                    if (!isZaned) {
                        ZanEntity zanEntity = new ZanEntity();
                        zanEntity.setRecordid(mRecordList.get(nposi).getNid());
                        zanEntity.setSname(AbaobaoApplication.user_name);
                        zanEntity.setPtype(ptype);
                        zanEntity.setUid(AbaobaoApplication.uid);
                        mRecordList.get(nposi).setZnum(mRecordList.get(nposi).getZnum() + 1);
                        mRecordList.get(nposi).getZanList().add(zanEntity);
                        StringBuffer sBuffer = new StringBuffer();
                        if (mRecordList.get(nposi).getZnum() == 1) {
                            sBuffer.append(zanEntity.getUid() + "-" + zanEntity.getPtype());
                        } else {
                            sBuffer.append("," + zanEntity.getUid() + "-" + zanEntity.getPtype());
                        }
                        mRecordList.get(nposi).setZanids(mRecordList.get(nposi).getZanids()
                                + sBuffer.toString());
                    }
                    // The changed record is written back to the local database so the like
                    // survives a reload, then rows are redrawn.
                    GrowthRecordDao recordDao = new GrowthRecordDao(((BaseActivity) mContext).dbHelper);//更新本地点赞JSON
                    recordDao.updateGrowthRecord(0, "" + AbaobaoApplication.uid, mRecordList.get(nposi));
                    notifyDataSetChanged();
                    break;
                case -4:
                    ((BaseActivity) mContext).show_net_prompt(mContext.getString(R.string.operate_fail));
                    break;
                case 111:
                    ((BaseActivity) mContext).show_net_prompt(mContext.getString(R.string.common_connect_fail));
                    break;
                default:
                    break;
            }
        }
    };

    private void setLikeOperate(final int posiition) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    if (BaseActivity.isNetConnect(mContext)) {
                        Boolean aboolean = sendLikeOperate(posiition);
                        if (aboolean) {
                            msg.what = 4;
                            msg.obj = posiition;
                        } else {
                            msg.what = -4;
                        }
                    } else {
                        msg.what = 111;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = -4;
                } finally {
                    handler.sendMessage(msg);
                }
            }

            private Boolean sendLikeOperate(int posiition) throws JSONException {
                AbaobaoGet2Api abaobaoGet2Api = new AbaobaoGet2ApiImpl();
                List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
                postParams.add(new BasicNameValuePair("Token", ((BaseActivity) mContext).token));
                String role = "";
                if (AbaobaoApplication.UserMold == 2) {
                    if (!"0".equals(AbaobaoApplication.get_role)) {
                        role = "0";
                    } else {

                        role = ((BaseActivity) mContext).preferences.getInt("isSelectIdentity", 1) + "";
                    }
                } else {
                    role = ((BaseActivity) mContext).preferences.getInt("isSelectIdentity", 1) + "";
                }
                postParams.add(new BasicNameValuePair("ptype", role));
                postParams.add(new BasicNameValuePair("nid", mRecordList.get(posiition).getNid()+ ""));
                String sendId = mRecordList.get(posiition).getUid() + "," + mRecordList.get(posiition).getReceiveruids();
                postParams.add(new BasicNameValuePair("uids", sendId));
                return abaobaoGet2Api.operateZan(postParams);
            }
        }).start();
    }

    /**
     * Runs the share lookup off the UI thread; sharePosion and shareDESC are set before the
     * message is sent so sharehandler and the popup callbacks read the record that was tapped. The
     * finally block sends exactly one message whether the request succeeds, returns nothing or
     * throws a JSONException.
     */
    private void setShareOperate(final int posiition) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    if (BaseActivity.isNetConnect(mContext)) {
                        String desc = sendShareOperate(posiition);
                        // An empty description counts as failure (-4), so no popup opens without
                        // text to share.
                        if (!Utils.isEmptyString(desc)) {
                            msg.what = 4;
                            sharePosion = posiition;
                            shareDESC = desc;
                        } else {
                            msg.what = -4;
                        }
                    } else {
                        msg.what = 111;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = -4;
                } finally {
                    sharehandler.sendMessage(msg);
                }
            }

            // Posts the session Token and the record's nid; the returned string becomes shareDESC.
            private String sendShareOperate(int posiition) throws JSONException {
                AbaobaoGet2Api abaobaoGet2Api = new AbaobaoGet2ApiImpl();
                List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
                postParams.add(new BasicNameValuePair("Token", ((BaseActivity) mContext).token));
                postParams.add(new BasicNameValuePair("nid", mRecordList.get(posiition).getNid() + ""));
                return abaobaoGet2Api.getShareGroupByNID(postParams);
            }
        }).start();
    }

    /**
     * Bound to the thread that builds the adapter, like handler; case 4 opens the share popup, -4
     * and 111 show the same prompts as the like flow.
     */
    Handler sharehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    showOperatePopWindow();
                    break;
                case -4:
                    ((BaseActivity) mContext).show_net_prompt(mContext.getString(R.string.operate_fail));
                    break;
                case 111:
                    ((BaseActivity) mContext).show_net_prompt(mContext.getString(R.string.common_connect_fail));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 根据类型赋值
     *
     * @param holder               ViewHolder
     * @param growthRecordEntity   GrowthRecordEntity
     */
    private void setLocalAttachByType(ViewHolder holder,
                                      final GrowthRecordEntity growthRecordEntity, final int posiion) {

        if (growthRecordEntity.getExpandEntity() != null && growthRecordEntity.getExpandEntity().getUrlArr() != null && !Utils.isEmptyString(growthRecordEntity.getExpandEntity().getUrlArr()[0])) {

            holder.img_video_play.setVisibility(View.GONE);
            int picCount = growthRecordEntity.getExpandEntity().getUrlArr().length;

            // One picture uses the large view with an optional voice clip beside it; any count
            // above one goes to the grid.
            switch (picCount) {
                case 0:
                    //没有图片
                    break;
                case 1:
                    holder.gvInfoPictures.setVisibility(View.GONE);
                    holder.ivInfoPicture.setVisibility(View.VISIBLE);
                    holder.img_video_play.setVisibility(View.GONE);
                    holder.only_record_play_layout.setVisibility(View.GONE);

                    if (growthRecordEntity.getExpandEntity().audioEntity != null) {
                        holder.record_play_layout.setVisibility(View.VISIBLE);
                        holder.txt_attach_time.setText(growthRecordEntity.getExpandEntity().audioEntity.audio_length + "\u201d");
                        // Child 1 of record_play_layout is the icon that switches between stop and
                        // play_send for the clip being played.
                        if(isPlayingPosition== posiion){
                            ((ImageView) holder.record_play_layout.getChildAt(1)).setImageResource(R.drawable.stop);
                        }else{
                            ((ImageView) holder.record_play_layout.getChildAt(1)).setImageResource(R.drawable.play_send);
                        }

                    } else {
                        holder.record_play_layout.setVisibility(View.GONE);
                    }

                    String urlForImage = growthRecordEntity.getExpandEntity().getUrlArr()[0];
                    if (!urlForImage.startsWith("http") && !urlForImage.startsWith("assets")) {
                        urlForImage = "file://" + urlForImage;
                    }
                    imageLoader.displayImage(urlForImage, holder.ivInfoPicture, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Utils.displayImageForGrowup(loadedImage, (ImageView) view);

                        }
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                    break;
                default:
                    holder.gvInfoPictures.setVisibility(View.VISIBLE);
                    holder.ivInfoPicture.setVisibility(View.GONE);
                    holder.record_play_layout.setVisibility(View.GONE);
                    holder.only_record_play_layout.setVisibility(View.GONE);
                    holder.img_video_play.setVisibility(View.GONE);
                    GrowupPicsGridAdapter adapter = new GrowupPicsGridAdapter(mContext, growthRecordEntity.getExpandEntity(), growthRecordEntity);
                    holder.gvInfoPictures.setAdapter(adapter);
                    break;
            }
        } else if (growthRecordEntity.getExpandEntity() != null && growthRecordEntity.getExpandEntity().videoEntity != null) {
            holder.record_play_layout.setVisibility(View.GONE);
            holder.only_record_play_layout.setVisibility(View.GONE);
            holder.gvInfoPictures.setVisibility(View.GONE);
            holder.img_video_play.setVisibility(View.VISIBLE);
            if (!Utils.isEmptyString(growthRecordEntity.getExpandEntity().videoEntity.video_pic)) {
                String videoPictureUrl = growthRecordEntity.getExpandEntity().videoEntity.video_pic;
                if (!videoPictureUrl.startsWith("http") && !videoPictureUrl.startsWith("assets")) {
                    videoPictureUrl = "file://" + videoPictureUrl;
                }
                if (videoPictureUrl != null) {
                    imageLoader.displayImage(videoPictureUrl, holder.ivInfoPicture, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Utils.displayImageForGrowup(loadedImage, (ImageView) view);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    notifyDataSetChanged();
                }
            }
        } else if (growthRecordEntity.getExpandEntity() != null && growthRecordEntity.getExpandEntity().audioEntity != null) {
            holder.ivInfoPicture.setVisibility(View.GONE);
            holder.img_video_play.setVisibility(View.GONE);
            holder.record_play_layout.setVisibility(View.GONE);
            holder.only_record_play_layout.setVisibility(View.VISIBLE);
            holder.txt_only_attach_time.setText(growthRecordEntity.getExpandEntity().audioEntity.audio_length + "\u201d");
            holder.gvInfoPictures.setVisibility(View.GONE);
            if(isPlayingPosition== posiion){
               ((ImageView) ((RelativeLayout) holder.only_record_play_layout.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.stop);
            }else{
                ((ImageView) ((RelativeLayout) holder.only_record_play_layout.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.play);
            }

        } else {
            holder.ivInfoPicture.setVisibility(View.GONE);
            holder.img_video_play.setVisibility(View.GONE);
            holder.record_play_layout.setVisibility(View.GONE);
            holder.gvInfoPictures.setVisibility(View.GONE);
            holder.only_record_play_layout.setVisibility(View.GONE);
        }
    }

    // 重新发送：更新上传状态并广播刷新，没有网络时提示
    private void sendMessage(int posiion){
        try {
            if (BaseActivity.isNetConnect(mContext)) {
                ((BaseActivity) mContext).dbHelper.getGrowthUpload("" + AbaobaoApplication.uid, mRecordList.get(posiion).localData_uuid);
                mRecordList.get(posiion).upload_status = 1;
                ((BaseActivity) mContext).dbHelper.updateGrowthUploadEntityByUpStatus(mRecordList.get(posiion).upload_status, mRecordList.get(posiion).localData_uuid, "" + AbaobaoApplication.uid, mRecordList.get(posiion).schoold, mRecordList.get(posiion).classid);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
                mContext.sendBroadcast(intent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.common_connect_fail), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //点击左上角“上传失败”文字或者图标，弹窗提示
    private void sendMessageStatus(final int posiion){
        mRecordList.get(posiion).upload_status = 1;
        if (AbaobaoApplication.isSetUploadWifi && !BaseActivity.isWifiNetConnect(mContext) && BaseActivity.isNetConnect(mContext)) {
            final Dialog dialog1 = Utils.showCustomDialog(mContext, mContext.getString(R.string.upload_wifi_tip));
            Button topButton = (Button) dialog1.findViewById(R.id.btn_common_top_confirm);
            Button midButton = (Button) dialog1.findViewById(R.id.btn_common_bottom_ok);

            // The dialog layout has several buttons; only the middle one is shown and relabelled
            // as upload_continue.
            topButton.setVisibility(View.GONE);
            midButton.setVisibility(View.VISIBLE);
            midButton.setText(R.string.upload_continue);

            midButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.cancel();
                    sendMessage(posiion);
                }
            });
        }

    }

    /**
     * Opens the share popup at the bottom centre of rootView. The share list is loaded on first
     * use, and a tap while the popup is already showing returns early so only one popup exists.
     */
    public void showOperatePopWindow() {




        if (shareList==null||shareList.size()<1){
           shareList = ShareUtils.getShareAppByCustom(mContext);
        }

        if (operatePopupWindow != null && operatePopupWindow.isShowing()) {
            return;
        }
        operatePopupWindow = new GrowupOperatePopupWindow(mContext, shareList, this, this);
        operatePopupWindow.showAtLocation(activity.findViewById(R.id.rootView),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    //取消和删除点击评论
    @Override
    public void actionClick(int where) {
        if (operatePopupWindow != null) {
            operatePopupWindow.dismiss();
        }
        // Action 3 is delete. sharePosion is already an index into mRecordList, with no header
        // offset to drop.
        if (where == 3) {
            int newPosition = sharePosion;

            // Other components are told about the deletion through the Listener singleton, with
            // the list index and the code 2.
            Listener.getInstance().OnReturnPrivateListener(newPosition, 2,null);

            // The confirm dialog is only built when the host is a GrowupActivity; confirming calls
            // deleteOrRevokeGrowupRecord for the record and sets delete_variable to 1, and the
            // cancel button just closes the dialog.
            if (mContext instanceof GrowupActivity) {
                final GrowupActivity growup = (GrowupActivity) mContext;
                final Dialog dialog = Utils.showCustomDialog(mContext, mContext.getString(R.string.delete_title));
                Button topButton = (Button) dialog.findViewById(R.id.btn_common_top_confirm);
                Button midButton = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
                Button bottomButton = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
                midButton.setText(R.string.delete_yes);
                topButton.setVisibility(View.GONE);
                midButton.setVisibility(View.VISIBLE);
                midButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        if (mRecordList.get(sharePosion) != null) {
                            growup.deleteOrRevokeGrowupRecord(mRecordList.get(sharePosion));
                        }
                        delete_variable = 1;
                    }
                });

                bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        }
    }

    //取消和删除点击分享方式
    @Override
    public void actionItemClick(final Object o) {
        operatePopupWindow.dismiss();
        ShareEntity  entity = (ShareEntity) o;
        final Intent intent = new Intent();;

        // Copy-link needs no other app; for any other target whose package is missing the method
        // stops with a toast, and WeChat targets use their own message.
        if (!ShareUtils.checkAppExist(mContext, entity.pName)&&!entity.name.equals(Properties.COPY_LINK)) {//判断是否有此软件
            if (entity.name.equals(Properties.WEIXIN_FRIEND)|| entity.name.equals(Properties.WEIXIN_TIMELINE)) {
                Toast.makeText(mContext, R.string.weChat_client, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(mContext, "2131689785"+entity.name+"2131689608", Toast.LENGTH_SHORT).show();
            return;
        }

        GrowthRecordEntity growthRecordEntity = mRecordList.get(sharePosion);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // A record without pictures, such as a text-only or voice-only one, has no picture array.
        int picCount = growthRecordEntity.getExpandEntity() != null && growthRecordEntity.getExpandEntity().getUrlArr() != null
                ? growthRecordEntity.getExpandEntity().getUrlArr().length : 0;
        boolean isHaveValue = picCount > 0 && !Utils.isEmptyString(growthRecordEntity.getExpandEntity().getUrlArr()[0]);
        int picNumbers = 0;
        if (growthRecordEntity.getExpandEntity() != null && growthRecordEntity.getExpandEntity().getUrlArr() != null) {
            picNumbers = growthRecordEntity.getExpandEntity().getUrlArr().length;
        }
        // Only images already in the image loader's disc cache are attached, looked up by the same
        // URL that displayed them; e.g. 3 URLs with 2 cached files give 2 Uris.
        if (isHaveValue) {
            String[] urls = mRecordList.get(sharePosion).getExpandEntity().getUrlArr();
            for (int p = 0; p < picNumbers; p++) {
                File file = imageLoader.getDiscCache().get(urls[p]);
                if (file.exists()) {
                    imageUris.add(Uri.fromFile(file));
                }
            }
        }
        // WeChat friends and mobile QQ get plain text; WeChat moments requires at least one cached
        // image and stops with a toast otherwise; Qzone and Weibo send multiple images when the
        // record has pictures and text alone when it has none.
        if (entity.name.equals(mContext.getString(R.string.wechat_friends))) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else if(entity.name.equals(mContext.getString(R.string.wechat_moments))){
            intent.setType("image/*");
            if (!isHaveValue) {
                Toast.makeText(mContext, R.string.weChat_photo_sharing, Toast.LENGTH_SHORT).show();
                return;
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            if (imageUris.size() <= 0) {
                Toast.makeText(mContext, R.string.sharing_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,imageUris);
        } else if(entity.name.equals(mContext.getString(R.string.qqspace))||entity.name.equals(mContext.getString(R.string.sina_Weibo))){
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            if(isHaveValue){
                if(imageUris.size()<=0){
                    Toast.makeText(mContext, R.string.sharing_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,imageUris);
            }
        }else if (entity.name.equals(mContext.getString(R.string.mobile_phone_QQ))){//手机QQ
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
        }else if (entity.name.equals(mContext.getString(R.string.copy_link))){//拷贝链接
            Utils.copy(mContext.getString(R.string.share_desc)+mContext.getString(R.string.address)+shareDESC, mContext);
            Toast.makeText(mContext, R.string.copy_link, Toast.LENGTH_SHORT).show();
            return;
        }
        // The shared text is share_desc, then address, then the server's shareDESC.
        intent.putExtra(Intent.EXTRA_SUBJECT,mContext.getString(R.string.share_my_record));
        intent.putExtra(Intent.EXTRA_TEXT,mContext.getString(R.string.share_desc)+mContext.getString(R.string.address)+shareDESC);
        intent.putExtra(Intent.EXTRA_TITLE,mContext.getString(R.string.share_my_record));
        // An explicit component built from the entity's package and class names sends the Intent
        // straight to the chosen app without a system chooser.
        intent.setComponent(new ComponentName(entity.pName, entity.cName));
        mContext.startActivity(intent);
    }
    @Override
    public void actionItemClick(final Object o, int item) {
    }
}
