/*
 * Lists custom albums held as string maps, one row each: id, a shortened name, a formatted photo
 * count and a cover picture. A path containing "default" shows a built-in cover; any other path is
 * loaded through ImageManager. setDataSet swaps the list without notifying.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.calririo.student.R;
import net.calririo.utils.ImageManager;

/**
 * 专辑（自定义相册）列表显示Adapter
 */
public class CustomAlbumListViewAdapter extends BaseAdapter{
	
    @SuppressWarnings("unused")
	private static final String TAG = CustomAlbumListViewAdapter.class.getSimpleName();
    
    private Context mContext;
    /**
     * Each map is read by the keys "id", "name", "count" and "path".
     */
    private List<HashMap<String, String>> mList;
    
    class ViewHolder {
    	ImageView ivClassImage;
    	TextView tvClassId;
    	TextView tvClassName;
    	TextView tvClassCount;
    }
    
	public CustomAlbumListViewAdapter(Context context, List<HashMap<String, String>> list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		// A null list gives null instead of throwing.
		return mList == null ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_album_list_item, null);
			holder = new ViewHolder();
			holder.ivClassImage = (ImageView) convertView.findViewById(R.id.iv_class_image);
			holder.tvClassId = (TextView) convertView.findViewById(R.id.tv_class_id);
			holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.tvClassCount = (TextView) convertView.findViewById(R.id.tv_class_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		view = convertView;
		holder.tvClassId.setText(mList.get(position).get("id"));

        // The name is split on "/" and only more than two parts shortens it to the last one:
        // "a/b/c" shows "c", while "a/b" and "a" show whole.
        String[] temp = mList.get(position).get("name").split("/");
        if( temp.length > 2) {
            holder.tvClassName.setText(temp[temp.length - 1]);
        } else {
            holder.tvClassName.setText(mList.get(position).get("name"));
        }
		// The count string from the map fills the placeholder of the custom_album_pic_count format
		// resource.
		String classCount = String.format(mContext.getString(R.string.custom_album_pic_count), mList.get(position).get("count"));
		holder.tvClassCount.setText(classCount);
		
		// The starting value contains "default", so if the path lookup is skipped the built-in
		// cover is used.
		String classImage = "camera_default";
		if( mList != null && mList.size() > position)
		    classImage = mList.get(position).get("path");
		
		// a path containing "default" shows the built-in cover image
		if (classImage.contains("default")){
			holder.ivClassImage.setImageResource(R.drawable.camera_default);
		} else {
		    // Passes the path to ImageManager together with the default cover drawable and the
		    // numbers 100 and 100.
		    ImageManager.from(mContext).displayImage(holder.ivClassImage, classImage, R.drawable.camera_default, 100, 100);
		}
		return view;
	}
	
	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setDataSet(List<HashMap<String, String>> list){
		this.mList = list;
	}
	
}
