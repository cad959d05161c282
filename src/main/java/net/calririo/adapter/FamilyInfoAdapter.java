/*
 * Fills a list with one row per family member: a portrait fetched through the shared Universal
 * Image Loader singleton and the member's name, with a father or mother label for type codes "1"
 * and "2". getView inflates the row layout and builds a ViewHolder only when no recycled view is
 * passed in. When a view is recycled, the holder stored in its tag is reused. The adapter holds
 * the caller's list reference directly, so the list must stay indexable for every position up to
 * getCount.
 */
package net.calririo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.calririo.entities.StudentInfoEntity;
import net.calririo.student.R;

public class FamilyInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<StudentInfoEntity> mFamilyInfoList;
	private static final String TAG = "FamilyInfoAdapter";
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;

	public FamilyInfoAdapter(Context context, List<StudentInfoEntity> list) {
		super();
		mContext = context;
		mFamilyInfoList = list;
		imageLoader = ImageLoader.getInstance();
		// The portrait drawable covers three cases: an empty URL, a load failure, and the time
		// while loading. RGB_565 with in-sample scaling keeps decoded bitmaps small. Images are
		// cached on disc only, not in memory.
		displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.portrait)
				.showImageOnFail(R.drawable.portrait).showImageOnLoading(R.drawable.portrait).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisc(true).build();

	}

	@Override
	public int getCount() {
		// A null list means zero rows, so getView is never asked for a position in that case.
		return mFamilyInfoList == null ? 0 : mFamilyInfoList.size();

	}

	@Override
	public Object getItem(int position) {
		return mFamilyInfoList == null ? null : mFamilyInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.family_info_list_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) view.findViewById(R.id.iv_head);
			
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		mFamilyInfoList.get(position).getPid();
		final String imagePath = mFamilyInfoList.get(position).getHurl();
		imageLoader.displayImage(imagePath, holder.ivHead, displayImageOptions);
		// Type "1" gives, for example, "Name" plus a space plus the father string. Type "2" uses
		// the mother string instead. Any other value, including null, shows the bare name.
		if ("1".equals(mFamilyInfoList.get(position).getType())) {
			holder.tvName.setText(mFamilyInfoList.get(position).getName()+" "+mContext.getString(R.string.family_father));
		} else if ("2".equals(mFamilyInfoList.get(position).getType())) {
			holder.tvName.setText(mFamilyInfoList.get(position).getName()+" "+mContext.getString(R.string.family_mother));
		}else{
			holder.tvName.setText(mFamilyInfoList.get(position).getName());
		}

		return view;
	}

	/**
	 * Caches the two child views per row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}
}
