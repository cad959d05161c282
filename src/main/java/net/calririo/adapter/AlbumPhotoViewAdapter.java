/*
 * Feeds a pager of zoomable full-screen photos, inflating one page per position and loading its
 * image through ImageLoader while a LoadingView covers it. All pages share one isBlack flag: a tap
 * on any page flips it, recolours that page and sends a broadcast, and pages created afterwards
 * start in the new colour. Pinch zoom drives the pager's setLocked calls. Because getItemPosition
 * answers POSITION_NONE, setData followed by notifyDataSetChanged rebuilds every page from the new
 * list.
 */
package net.calririo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

import net.calririo.common.LoadingView;
import net.calririo.entities.PhotoInfoEntity;
import net.calririo.student.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

public class AlbumPhotoViewAdapter extends PagerAdapter {

    private Context mContext;
    private List<PhotoInfoEntity> photoList;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private HackyViewPager viewPager;
    /**
     * Background choice for pages: true means opaque black, false opaque white; shared by every
     * page of this adapter.
     */
    private boolean  isBlack = false;


    public AlbumPhotoViewAdapter(Context context, HackyViewPager viewPager, List<PhotoInfoEntity> photoList) {
        this.mContext = context;
        this.photoList = photoList;
        this.viewPager = viewPager;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
		// Unlike the grid, full-size pictures are not kept in the memory cache, only on disc,
		// which limits how much memory each page holds.
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false)
				.considerExifParams(true)
				.cacheOnDisc(true).build();
    }


	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view itself (see instantiateItem), so it can be removed
        // directly.
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return photoList == null ? 0 :photoList.size();
    }


    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final View photoView = mInflater.inflate(R.layout.item_photo_view, container, false);
     
    	final PhotoView	imageView = (PhotoView)photoView.findViewById(R.id.gesture_image);

        final  FrameLayout frameLayout = (FrameLayout)photoView.findViewById(R.id.layout);
        if(isBlack){
        	frameLayout.setBackgroundColor(0xFF000000);
        }else{
        	frameLayout.setBackgroundColor(0xFFFFFFFF);
        }
        // While a pinch is in progress setLocked(true) is called. It stays locked if the pinch
        // ends zoomed in (factor above 1) and is unlocked at a factor of 1 or below.
        imageView.setOnScaleListener(new PhotoView.OnPageScaleListener() {

            @Override
            public void onScaleBegin() {
                viewPager.setLocked(true);
            }

            @Override
            public void onScaleEnd(float scaleFactor) {
                if (scaleFactor > 1){
                    viewPager.setLocked(true);
                }else{
                    viewPager.setLocked(false);
                }
            }
        });
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){

            @Override
            public void onViewTap(View view, float x, float y) {
            	// Only this page's frame is recoloured now; other pages already created keep their
            	// colour until they are rebuilt.
            	if(isBlack){
            		isBlack = false;
            		frameLayout.setBackgroundColor(0xFFFFFFFF);
            		
            	}else{
            		isBlack = true;
            		frameLayout.setBackgroundColor(0xFF000000);
            	}
            	// Notifies any registered receiver that a tap happened; the intent carries no
            	// extras.
            	Intent i =  new Intent("net.abaobao.photoview.operator");
            	mContext.sendBroadcast(i);

            }
        });
        final LoadingView loadingView = (LoadingView)photoView.findViewById(R.id.loadingview);
        loadingView.setLoadingGoing();

        String url = photoList.get(position).url;
    	if(!url.startsWith("http://") && !url.startsWith("https://")){
    		url = "file://"+ url;
    	}
    	imageLoader.displayImage(url, imageView ,displayImageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The picture stays hidden until loading ends, so only the loading view shows
                // meanwhile.
                imageView.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // The page keeps the failure message. Each photo's url in the list is then evicted
                // from the memory cache and a garbage collection is requested.
                loadingView.setLoadingFailure(mContext.getString(R.string.picture_download_failed));
            	for ( PhotoInfoEntity p : photoList){
                    MemoryCacheUtils.removeFromCache(p.url, imageLoader.getMemoryCache());
                }
            	System.gc();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                loadingView.setLoadingSuccess();
                imageView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load is handled like a success: the indicator stops and the picture
                // view is shown.
                loadingView.setLoadingSuccess();
                imageView.setVisibility(View.VISIBLE);
            }
        });

        // The inflated page is both added to the container and returned as the key that
        // isViewFromObject compares against.
        container.addView(photoView, 0);
        return photoView;

    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state across configuration changes.
        return null;
    }

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}
	public void setData(List<PhotoInfoEntity> photoList){
		this.photoList = photoList;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed on notifyDataSetChanged, so the pager destroys and
		// re-instantiates all pages.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
