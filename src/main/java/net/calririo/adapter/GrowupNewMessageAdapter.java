package net.calririo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.calririo.entities.GrowthNewCommentZanMessageEntity;
import net.calririo.student.R;
import net.calririo.utils.Utils;

/**
 * Lists new comment and like notifications on the user's growth records. Each row shows the
 * sender's avatar, name and time, plus a preview of the record: a video thumbnail, an audio
 * length, the first picture, or plain text. imageLoader and displayImageOptions are not declared
 * here, so they come from AbbBaseAdapter. The constructor replaces the options with disc-only
 * caching, RGB_565 and stretched scaling. setDataSet only swaps the list reference.
 */
public class GrowupNewMessageAdapter extends AbbBaseAdapter {

	private Context mContext;
	List<GrowthNewCommentZanMessageEntity> mNewMessageList;
	private static final String TAG = "GrowupNewMessageAdapter";

	public GrowupNewMessageAdapter(Context ctx, List<GrowthNewCommentZanMessageEntity> list) {
		mContext = ctx;
		mNewMessageList = list;
		displayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(false).cacheOnDisc(true).build();
 
	}

	@Override
	public int getCount() {
		return mNewMessageList == null ? 0 : mNewMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewMessageList == null ? 0 : mNewMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.grouwp_new_message_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) view.findViewById(R.id.iv_head);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvComment = (TextView) view.findViewById(R.id.tv_comment);

			holder.rlTextLayout = (RelativeLayout) view.findViewById(R.id.rl_txt_content);
			holder.tvTextContext = (TextView) view.findViewById(R.id.tv_content);

			holder.ivPicture = (ImageView) view.findViewById(R.id.iv_picture);

			holder.rlRecodeLayout = (RelativeLayout) view.findViewById(R.id.rl_recod_play);
			holder.tvRecodeTime = (TextView) view.findViewById(R.id.tv_recode_time);

			holder.ivVideo = (ImageView) view.findViewById(R.id.iv_video_play);

			holder.iv_like_text = (TextView) view.findViewById(R.id.iv_like_text);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		GrowthNewCommentZanMessageEntity entity = mNewMessageList.get(position);
		// Type 2 is a comment. The sender comes from getUser, and the preview from the entity
		// returned by getFromfeedidComment. Type 1 is a like, with the sender from
		// getFromfeedidZan and the preview from the entity itself.
		if (entity.getType() == 2) { // 评论
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.iv_like_text.setVisibility(View.GONE);
			holder.tvComment.setText("回复了你的记录：" + entity.getContent());

			// A comment row needs a non-null user, because getUser is dereferenced here without a
			// check.
			loadHeadImg(entity.getUser().getHurl(), holder.ivHead);
			holder.tvName.setText(entity.getUser().getSname());
			holder.tvTime.setText(Utils.displayTime(entity.getCt()));
			loadGrowthRecord(holder, entity.getFromfeedidComment());
		} else if (entity.getType() == 1) { //赞
			// iv_like_text is shown in the like branch and hidden in the comment branch. Other
			// types leave all fields as the recycled row had them.
			holder.tvComment.setVisibility(View.GONE);
			holder.iv_like_text.setVisibility(View.VISIBLE);
			
			loadHeadImg(entity.getFromfeedidZan().getHurl(), holder.ivHead);
			holder.tvName.setText(entity.getFromfeedidZan().getSname());
			holder.tvTime.setText(Utils.displayTime(entity.getCt()));
			holder.iv_like_text.setText("喜欢了你的记录");
			loadGrowthRecord(holder, entity);
		}

		return view;
	}

	private void loadHeadImg(String url, ImageView view) {
		// An empty URL shows the default portrait, decoded through Utils.readBitMap. Otherwise the
		// loader fetches the image with the adapter's options.
		Bitmap defaultBmp = Utils.readBitMap(mContext, R.drawable.portrait);
		if (Utils.isEmptyString(url)) {
			view.setImageBitmap(defaultBmp);
		} else {
			imageLoader.displayImage(url, view, displayImageOptions);
		}
	}

	private void loadPicture(String url, ImageView view, String picId) {
		Bitmap defaultBmp = Utils.readBitMap(mContext, R.drawable.image_portait_pic);

		if (Utils.isEmptyString(url)) {
			view.setImageBitmap(defaultBmp);
		} else {
			imageLoader.displayImage(url, view, displayImageOptions);
		}
	}

	/**
	 * The branches are tested in order: video, then audio, then picture, then text, and the first
	 * match wins. Each branch sets the visibility of all four preview views, so a recycled row
	 * does not keep the previous layout.
	 */
	private void loadGrowthRecord(ViewHolder holder, GrowthNewCommentZanMessageEntity entity) {

		// 视频
		if (entity.getExpandEntity() != null && entity.getExpandEntity().videoEntity != null) {
			holder.rlTextLayout.setVisibility(View.GONE);
			holder.rlRecodeLayout.setVisibility(View.GONE);
			holder.ivPicture.setVisibility(View.VISIBLE);

			holder.ivVideo.setVisibility(View.VISIBLE);
			if (!Utils.isEmptyString(entity.getExpandEntity().videoEntity.video_pic)) {
				if (entity.getExpandEntity().videoEntity.video_pic.startsWith("http")) {
					// Builds the id from the nid, the digit 0 and a suffix. For nid 42 with an
					// http thumbnail this gives "420.jpg"; for a non-http path it gives
					// "420.video_pic". The id is kept in the row's holder.
					holder.picId = String.valueOf(entity.getNid()) + String.valueOf(0) + ".jpg";
				} else {
					holder.picId = String.valueOf(entity.getNid()) + String.valueOf(0) + ".video_pic";
				}
				String url = entity.getExpandEntity().videoEntity.video_pic;
				if (!Utils.isEmptyString(url)) {
					loadPicture(url, holder.ivPicture, holder.picId);
				}
			}

		} else if (entity.getExpandEntity() != null && entity.getExpandEntity().audioEntity != null && !Utils.isEmptyString(entity.getExpandEntity().audioEntity.audio_url)) // 音频
		{
			holder.rlTextLayout.setVisibility(View.GONE);
			holder.rlRecodeLayout.setVisibility(View.VISIBLE);
			holder.ivPicture.setVisibility(View.GONE);
			holder.ivVideo.setVisibility(View.GONE);

			// Shows the audio length followed by a ” sign.
			holder.tvRecodeTime.setText(entity.getExpandEntity().audioEntity.audio_length + "”");

		} else if (entity.getExpandEntity() != null && entity.getExpandEntity().getUrlArr() != null && entity.getExpandEntity().getUrlArr().length > 0
				&& !Utils.isEmptyString(entity.getExpandEntity().getUrlArr()[0]))// 图片
		{
			// This branch is taken only when the first URL in the array is non-empty. Extra URLs
			// are ignored.
			holder.rlTextLayout.setVisibility(View.GONE);
			holder.rlRecodeLayout.setVisibility(View.GONE);
			holder.ivPicture.setVisibility(View.VISIBLE);
			holder.ivVideo.setVisibility(View.GONE);
			// Clearing the bitmap first stops a recycled row from showing an old picture while the
			// new one loads.
			holder.ivPicture.setImageBitmap(null);
			String url = entity.getExpandEntity().getUrlArr()[0];
			String picId = Utils.transformHeadUrl(url);
			loadPicture(url, holder.ivPicture, picId);

		} else {
			// Fallback when there is no expand entity or no usable media: the record's text
			// content is shown.
			holder.rlTextLayout.setVisibility(View.VISIBLE);
			holder.rlRecodeLayout.setVisibility(View.GONE);
			holder.ivPicture.setVisibility(View.GONE);

			holder.ivVideo.setVisibility(View.GONE);
			holder.tvTextContext.setText(entity.getContent());
		}
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvTime;
		TextView tvComment;

		RelativeLayout rlTextLayout;
		TextView tvTextContext;

		ImageView ivPicture;

		RelativeLayout rlRecodeLayout;
		TextView tvRecodeTime;

		ImageView ivVideo;

		TextView iv_like_text;

		/**
		 * The preview id last computed for a video row. It persists on the holder across
		 * recycling.
		 */
		String picId;

	}

	/**
	 * Swaps the list reference only. A BaseAdapter-backed list refreshes after
	 * notifyDataSetChanged is called.
	 */
	public void setDataSet(List<GrowthNewCommentZanMessageEntity> dataSet) {
		mNewMessageList = dataSet;
	}

}
