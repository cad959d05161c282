/*
 * Backs the album timeline's photo grid. Each PhotoInfoEntity is bound to a recycled cell that
 * shows its picture, a selected state and, during an upload, a percentage. Selection comes from
 * the hosting activity's boolean array, read again on every getView, so index i of that array must
 * match position i of the photo list. Upload progress reaches a cell through a listener set on the
 * photo entity; the listener posts to the UI thread and checks that the cell still shows that
 * photo. updateView lets callers redraw one visible cell without refreshing the whole grid.
 */
package net.calririo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.calririo.entities.GrowthRecordUploadEntity;
import net.calririo.entities.PhotoInfoEntity;
import net.calririo.student.AlbumPhotoTimelineActivity;
import net.calririo.student.R;

public class AlbumPhotoAdapter extends BaseAdapter{

    static class HeaderViewHolder {
		TextView textView;
	}
	static class ViewHolder {
		ImageView ivPicture;
        ImageView ivCover;
        ImageView ivIndicator;
        ImageView ivUploadStatus;
        TextView tvProgress;
        /**
         * Reassigned on every bind and compared by reference (!=), not equals, in the upload
         * callbacks, so two entities with equal contents still count as different photos.
         */
        PhotoInfoEntity boundPhoto;
	}

   @Override
   public long getItemId(int position) {
      return position;
   }

   private LayoutInflater mInflater;
   private Context context;
   private List <PhotoInfoEntity> photolist;
   private ImageLoader imageLoader;
   private DisplayImageOptions imageOptions;
   private GridView gridView ;
   private boolean[] photoSelected;
   private AlbumPhotoTimelineActivity activity;

   public AlbumPhotoAdapter(Context context, List <PhotoInfoEntity> photolist,GridView gridView) {
      this.context  = context;
      // The context must be an AlbumPhotoTimelineActivity, because selections and UI-thread
      // posting go through it; any other context fails this cast at construction.
      this.activity = (AlbumPhotoTimelineActivity)context;
      this.photolist = photolist;
      this.gridView = gridView;
      this.mInflater = LayoutInflater.from(context);
      this.imageLoader = ImageLoader.getInstance();
	  // One placeholder drawable covers an empty URI, a failure and the loading phase. RGB_565
	  // stores two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by a
	  // whole-number factor while decoding.
	  this.imageOptions = new DisplayImageOptions.Builder()
          .showImageForEmptyUri(R.drawable.image_portait_pic)
          .showImageOnFail(R.drawable.image_portait_pic)
          .showImageOnLoading(R.drawable.image_portait_pic)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
          .considerExifParams(true)
          .cacheInMemory(true)
          .cacheOnDisc(true)
          .build();
  }
   
  @Override 
  public int getCount() {
      // A null list reports zero cells instead of throwing.
      return photolist == null ? 0 : photolist.size();
  }

  @Override
  public Object getItem(final int position) {
      return photolist.get(position);
      
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
	  
    ViewHolder holder = null;
   	View view = null;
   	// Read again on each call so that selection changes made in the activity appear on the next
   	// redraw of this cell.
   	photoSelected = activity.getSelectedPhotos();
   	if(convertView == null){
   		holder = new ViewHolder();
   		convertView = mInflater.inflate(R.layout.item_grid_album_timeline, null);
   		
   		holder.ivPicture = (ImageView)convertView.findViewById(R.id.ivPicture);
   		holder.ivCover = (ImageView)convertView.findViewById(R.id.ivCover);
   		holder.ivIndicator = (ImageView)convertView.findViewById(R.id.ivIndicator);
   		holder.ivUploadStatus = (ImageView)convertView.findViewById(R.id.ivUploadStatus);
   		holder.tvProgress = (TextView)convertView.findViewById(R.id.tvProgress);
   		convertView.setTag(holder);
   	}else{
   		holder = (ViewHolder)convertView.getTag();
   	}
   	view = convertView;
   	// Must be set before the listener below is created, because its identity check compares
   	// against this value.
   	holder.boundPhoto = photolist.get(position);
   	//若photoSelected[position]为true，说明该图片有钩选，给这个图片加上选中状态
   	if(photoSelected == null) {
   		holder.ivCover.setSelected(false);
   		holder.ivIndicator.setSelected(false);
   	}else{
   	       boolean selected;
	       try {
	           // An index past the array's end, such as a list that grew after the array was
	           // built, is treated as unselected instead of failing getView.
	           selected = photoSelected[position];
	       } catch (ArrayIndexOutOfBoundsException e) {
	           selected = false;
	           e.printStackTrace();
	       }
	       if( selected) {
	           holder.ivCover.setSelected(true);
	           holder.ivIndicator.setSelected(true);
	       } else {
	           holder.ivCover.setSelected(false);
	           holder.ivIndicator.setSelected(false);
	       }
	   }
	   // Statuses 1 and 2 both count as uploading: the text restarts at "0%" and a fresh listener
	   // is set on the entity for this binding.
	   if(photolist.get(position).uploadStatus == 2 || photolist.get(position).uploadStatus == 1) {
	       holder.tvProgress.setText("0%");
	       holder.tvProgress.setVisibility(View.VISIBLE);
	       // The listener writes into this holder only while it is still bound to this photo, so a
	       // recycled cell does not show another photo's progress.
	       final ViewHolder finalViewHolder = holder;
	       final PhotoInfoEntity boundPhoto = photolist.get(position);
	       photolist.get(position).setUploadListener(new GrowthRecordUploadEntity.UploadListener() {

	           @Override
	           public void updateProgress(final int progress) {
	               // Reports under 5 are dropped, so the cell reads "0%" until then; a report of
	               // 42 shows "42%".
	               if( progress >= 5) {
	                   // The callback may arrive off the main thread, so the views are touched
	                   // only inside runOnUiThread.
	                   activity.runOnUiThread(new Runnable() {
	                       @Override
	                       public void run() {
	                           if (finalViewHolder.boundPhoto != boundPhoto) return;
	                           finalViewHolder.tvProgress.setText( progress + "%");
	                           finalViewHolder.tvProgress.setVisibility(View.VISIBLE);
	                       }
	                   });
	               }
	           }

	           @Override
	           public void onFinish() {
	               activity.runOnUiThread(new Runnable() {
	                   @Override
	                   public void run() {
	                       if (finalViewHolder.boundPhoto != boundPhoto) return;
	                       // Finishing clears and hides only the percentage; the upload-status
	                       // icon keeps whatever visibility the last bind gave it.
	                       finalViewHolder.tvProgress.setText("");
	                       finalViewHolder.tvProgress.setVisibility(View.GONE);
	                   }
	               });
	           }
	       });
	       holder.ivUploadStatus.setVisibility(View.VISIBLE);
	   }
	   else {
	       // Both views are hidden explicitly because a recycled cell may have shown another
	       // photo's upload state.
	       holder.ivUploadStatus.setVisibility(View.GONE);
	       holder.tvProgress.setVisibility(View.GONE);
	   }

      String photoUrl = photolist.get(position).url;
      if(photoUrl.startsWith("http://") || photoUrl.startsWith("https://")){
          imageLoader.displayImage(photoUrl.replace("/600/", "/large/"), holder.ivPicture, imageOptions);
      }else {
    	  photoUrl = "file://"+photoUrl;
          imageLoader.displayImage(photoUrl, holder.ivPicture, imageOptions);
      }
      return view;
  }
  
  
  /**
   * Only replaces the reference; the grid redraws with the new list only after the caller calls
   * notifyDataSetChanged.
   */
  public void setDataSet(List <PhotoInfoEntity> photolist){
	   this.photolist=photolist;
  }
  /**
   * Rebinds one cell in place by passing its on-screen child to getView as convertView. getChildAt
   * counts from the first visible cell: with cells 10 to 21 on screen, item 12 maps to child 2,
   * and item 30 is skipped until it scrolls into view.
   */
  public void updateView(int itemIndex){

      int visiblePosition = gridView.getFirstVisiblePosition();
      int lastVisiblePosition = gridView.getLastVisiblePosition();

      // 如果刷新的ItemView在显示的itemView界面，执行更新
      if (itemIndex >= visiblePosition && itemIndex <= lastVisiblePosition){

          // adapterview的getChildAt()，得到的是相对位置的ItemView，即第一个就是索引0
          View itemView = gridView.getChildAt(itemIndex
                  - visiblePosition);

          getView(itemIndex, itemView, gridView);
      }
  }
}
