package net.calririo.o2o;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.adapter.O2OComentAdapter;
import net.calririo.o2o.entities.O2OComment;
import net.calririo.o2o.entities.O2OItem;
import net.calririo.o2o.entities.O2OShops;
import net.calririo.o2o.utils.Conversion;
import net.calririo.o2o.utils.Display;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.o2o.utils.O2OMessage;
import net.calririo.o2o.utils.ScrollViewWithListView;
import net.calririo.student.R;

/**
 * Shows one product chosen by the "pid" and "sid" extras. The item is loaded first, and comments
 * and shops are requested only once it arrives (message 19), because both requests need the item
 * id and shop id.
 */
public class O2OProductDescriptionActivity extends Activity {

	private static final String TAG = "net.calririo.o2o.O2OProductDescriptionActivity";

	
	/* View Header */
	private TextView tvTitle;				// view header title.
	private ImageView ivBack;				// go back the above Activity.
	
	/* Product Photo*/
	private ImageView productphoto;				//product main picture.
	private TextView totalphoto;				//mark the total count of product picture.
	private String[] uris;					// store the product pictures.
	
	/* Product name */
	private TextView itemName;				// show the product name.
	
	/* Product Content */
	private TextView itemContent;			// show the product Introduction.
	
	/* Product Price or SalePrice */
	private TextView productOldPrice;		// show the product orginal price.
	private TextView productPrice;			// show the product  sale price.
	
	/* Product storeInfor*/
	private TextView productshop;			// opens the order confirmation.
	private TextView shopinfor_itemName;	// show the first store name.
	private TextView shop_address;			// show the first store address.
	private ImageView imagePhone;			// make a phone call to the first store.
	private TextView t_stores;				// show the All product  store count.

	/* Product Other Information */
	private TextView servicedate;			// product service date (Start - stop).
	private TextView service_content;		// product service content.
	private TextView purchase_notes;		// item buying note.
	
	private TextView totalpoint;			// show the product score.
	private RatingBar ratingBar;			// show the scoreBar.
	
	private RelativeLayout storeLayout;		// hidden when the product has only one store.
	private TextView addorcancelFavor;		// add or cancel product Favor.
	
	// -----------------------------------
	private ScrollViewWithListView store_commen_list;   // the all Shop  comments.
	private O2OComentAdapter evalutionAdapter;			// All Shop Comment Adapter. 
	
	private List<O2OComment> comments = new ArrayList<O2OComment>();
	private final int  ITEMCOMMENT=0;
	
	//------------------------------------------------------
	private O2OItem  o2oItem;
	private O2OBizImpl o2oBizImpl;		// load data
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2oproductdescription);
		initViews();
	}
	
	private void initViews(){
		
		Intent i = getIntent();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(clickListener);

		tvTitle.setText(getResources().getString(R.string.productDescription));
		
		productphoto = (ImageView) findViewById(R.id.productphoto);
		productphoto.setOnClickListener(clickListener);
		totalphoto=(TextView)findViewById(R.id.totalphoto);
		
		itemName=(TextView)findViewById(R.id.itemName);
		itemContent=(TextView)findViewById(R.id.itemContent);
		
		productOldPrice=(TextView)findViewById(R.id.productOldPrice);
		productPrice=(TextView)findViewById(R.id.productPrice);
		
		productshop=(TextView)findViewById(R.id.productshop);
		shopinfor_itemName=(TextView)findViewById(R.id.shopinfor_itemName);
		shop_address=(TextView)findViewById(R.id.shop_address);
		
		imagePhone=(ImageView)findViewById(R.id.imagePhone);
		imagePhone.setOnClickListener(clickListener);
		t_stores=(TextView)findViewById(R.id.t_stores);
		t_stores.setOnClickListener(clickListener);
		servicedate=(TextView)findViewById(R.id.servicedate);
		service_content=(TextView)findViewById(R.id.service_content);
		purchase_notes=(TextView)findViewById(R.id.purchase_notes);
		
		totalpoint=(TextView)findViewById(R.id.totalpoint);
		ratingBar=(RatingBar)findViewById(R.id.ratingBar);
		
		storeLayout=(RelativeLayout)findViewById(R.id.storeLayout);

		addorcancelFavor=(TextView)findViewById(R.id.addorcancelFavor);
		addorcancelFavor.setOnClickListener(clickListener);
		
		// init comment list
		store_commen_list=(ScrollViewWithListView)findViewById(R.id.store_commen_list);
		
		o2oBizImpl=O2OBizImpl.getO2OBizImpl();
		if(i!=null){
			// A missing extra gives 0, which is still sent to getO2OItem.
			int pID=i.getIntExtra("pid",0);
			int shopID=i.getIntExtra("sid", 0);
			getProductDeScription(pID, shopID);
			// Closed in initProductDescription once the item request returns.
			Display.showProgressBar(O2OProductDescriptionActivity.this);
		}
		
		//	init the comment
		evalutionAdapter = new O2OComentAdapter(O2OProductDescriptionActivity.this, comments);
		store_commen_list.setAdapter(evalutionAdapter);
	}
	
	
	/**
	 * 	Get Product Description.
	 * @param pid
	 * @param sid
	 */
	private void getProductDeScription(final int pid,final int sid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				o2oItem=o2oBizImpl.getO2OItem(pid, sid);
				// Dropping a pending 19 first keeps at most one queued render of the item.
				handler.removeMessages(19);
				handler.sendEmptyMessage(19);
			}
		}).start();
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes: 19 item loaded, 20 favourite toggled, 22 shops loaded, 35 comments
			// loaded.
			case 19: // Init the product Information.
				initProductDescription();
				break;

			case 20:  //favor the fav
				// obj holds the new favourite state as a Boolean. true means the product is now a
				// favourite; a toast is shown.
				boolean favor=(Boolean)msg.obj;
				updateTextValue(favor,true); 
				break;
		    case 35: // comments loaded
		    	updateComment();
		    	break;
		    
		    case 22: // shops loaded
		    	showStoreInformation();
		    	break;
			}
		}
	};


	/**
	 * Show the product Description .
	 */
	private void initProductDescription() {
		// When the item is null nothing is filled in, the progress bar is closed, and comments
		// and shops are never requested.
		if(o2oItem!=null){
			ImageLoader.getInstance().displayImage(o2oItem.getThumbName(), productphoto);
			if(o2oItem.getImgList()!=null){
				uris=Conversion.stringToArray(o2oItem.getImgList());
				// The picture count is shown only when the image list yields at least one URI.
				if(uris.length>0){
					totalphoto.setText(""+uris.length);
				}
			}
			itemName.setText(o2oItem.getItemName());
			itemContent.setText(o2oItem.getIntroduce());
			productOldPrice.setText(getString(R.string.o2o_rmb)+o2oItem.getOriginalPrice());
			productPrice.setText(getString(R.string.o2o_rmb)+o2oItem.getPresentPrice());
			// Strikes through the original price so it reads as replaced by the present price.
			productOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			productshop.setOnClickListener(clickListener);
			// Hidden for a single store; showStoreInformation shows it again if more than one shop
			// is returned.
			if(o2oItem.getScount()==1){
				storeLayout.setVisibility(View.GONE);
			}
			servicedate.setText(o2oItem.getStartTime()+"-"+o2oItem.getEndTime());
			service_content.setText(o2oItem.getService());
			purchase_notes.setText(o2oItem.getNotice());
			totalpoint.setText(o2oItem.getScore()+getString(R.string.o2o_point));
			ratingBar.setRating(3);
			// isFavor 1 means favourited. No toast is shown on first display, only the label is
			// set.
			updateTextValue(o2oItem.getIsFavor()==1,false);
			Display.closeProgressBar();
			// Comment type 0, page 1, ten comments per page.
			initComment(o2oItem.getItemId(), 0, 1, 10);
			initShops(o2oItem.getItemId(), o2oItem.getShopId());
		}else{
			Display.closeProgressBar();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.productphoto:
				startImageActivity(O2OImagePagerActivity.class);
				break;
			case R.id.productshop:
				startParameterActivity(O2OConfirmOrderActivity.class);
				break;
			case R.id.t_stores:
				startOtherActivity(O2OStoreActivity.class);
				break;
			case R.id.addorcancelFavor:
				addOrCancelFavor();
				break;
			case R.id.imagePhone:
				showCallPhoneDialog();
				break;
				
			}
		}
	};

	
    /**
     *  Start A Image Activity  To show Product picture. 
     * @param activity
     */
	private void startImageActivity(Class<?> activity) {
		Intent intent = new Intent(this, activity);
		// The viewer opens only when image URIs were parsed; otherwise the tap does nothing.
		if (uris != null && uris.length != 0) {
			intent.putExtra("urls", uris);
			startActivity(intent);
		}
	}
	
	/**
	 * Start a Order Confirm.
	 * @param clazz
	 */
	private void startParameterActivity(Class<?> clazz){
		Intent i = new Intent(this,clazz );
		// Before the item loads, the order screen is started without any extras.
		if(o2oItem!=null){
			i.putExtra("isObligation", 0);    // send the ISObligation.
			i.putExtra("itemName", o2oItem.getItemName());
			i.putExtra("price", o2oItem.getPresentPrice());
			i.putExtra("pid", o2oItem.getItemId());
			i.putExtra("sid", o2oItem.getShopId());
		}
		startActivity(i);
	}
	
	/**
	 * Start a New Other Activity.
	 * @param Ac
	 */
	private void startOtherActivity(Class<?> Ac){
		Intent i = new Intent(this,Ac);
		if(o2oItem!=null){
			i.putExtra("scount", o2oItem.getScount());
			i.putExtra("pid", o2oItem.getItemId());
			i.putExtra("sid", o2oItem.getShopId());
		}
		startActivity(i);
	}
	
	
	/**
	 * Add Or Cancel Favor
	 */
	private void addOrCancelFavor(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(o2oItem!=null){
					// Toggles from the current flag. A result of getIsSuccess() == 0 counts as
					// success; any other result sends no message and leaves the flag unchanged.
					if(o2oItem.getIsFavor()==1){
						
						if(o2oBizImpl.deleteFavorite(o2oItem.getItemId()).getIsSuccess()==0){
							Message msg = new Message();
							msg.obj=false;
							msg.what=20;
							// Removing a pending 20 means rapid toggles deliver only the latest
							// state, WAIT_TIME after the last successful call. The flag itself
							// changes right away, before that message is handled.
							handler.removeMessages(20);
							handler.sendMessageDelayed(msg, O2OMessage.WAIT_TIME);
							o2oItem.setIsFavor(0);
						}
					}else{
						if(o2oBizImpl.addFavorite(o2oItem.getItemId(),o2oItem.getShopId()).getIsSuccess()==0){
							Message msg = new Message();
							msg.obj=true;
							msg.what=20;
							handler.removeMessages(20);
							handler.sendMessageDelayed(msg, O2OMessage.WAIT_TIME);
							o2oItem.setIsFavor(1);
						}
					}
				}
				
			}
		}).start();
	}
	
	
	/**
	 * update Favor Text Value.
	 * @param favor
	 * @param istoast
	 */
	private void updateTextValue(boolean favor,boolean istoast){
		// A favourited product shows the cancel label; otherwise it shows the add label.
		String favorValue=favor==true?
				getResources().getString(R.string.productCancelFavor):
					getResources().getString(R.string.productFavor);
		addorcancelFavor.setText(favorValue);
		if(istoast){
			String toastMessage = favor==true?
					getString(R.string.o2o_product_success):getString(R.string.o2o_product_cancel);
			Display.showToast(getApplicationContext(), toastMessage);
		}
	}
	/**
	 * Init the product Comment.
	 * @param itemID
	 * @param type
	 * @param presentPage
	 * @param pageCount
	 */
	private void initComment(final int itemID,final int type,final int presentPage,final int pageCount){

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Replaces the field on the worker thread; message 35 then passes it to the
				// adapter on the main thread.
				comments=o2oBizImpl.getListO2OComment(itemID, type, presentPage, pageCount);
				handler.sendEmptyMessage(35);
			}
		}).start();
	}
	
	private void updateComment(){
		evalutionAdapter.updateListView(comments);
	}
	
	
	private List<O2OShops>  o2oShops =new ArrayList<O2OShops>();
	
	/**
	 * Get Shop Information to init Shop View.
	 * @param pid
	 * @param shopId
	 */
	private void initShops(final int pid,final int shopId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				o2oShops=o2oBizImpl.getListO2OShops(pid, shopId);
				// Keeps at most one queued shop refresh.
				handler.removeMessages(22);
				handler.sendEmptyMessage(22);
			}
		}).start();
	}
	
	/**
	 * Init the Shop View
	 */
	private void showStoreInformation(){
		
		if(o2oItem!=null){
			// The store count comes from the item's scount, not from the size of the shops list.
			t_stores.setText(getString(R.string.o2o_select_all)+o2oItem.getScount()+getString(R.string.o2o_a_stores));
		}
		if(o2oShops!=null){
			if(o2oShops.size()>1){
				storeLayout.setVisibility(View.VISIBLE);
			}
			if(o2oShops.size()>0){
				// Only the first shop's name and address are shown.
				shopinfor_itemName.setText(o2oShops.get(0).getName());  // show Shop Name.		
				shop_address.setText(o2oShops.get(0).getAddress());		// show Shop address.
			}
		}
	}
	
	/**
	 * show the callPhoneDialog.  when show call phone.
	 */
	private void showCallPhoneDialog(){
		// Calls the first shop only; with no shops loaded the tap does nothing.
		if(o2oShops!=null && o2oShops.size()>0){
			String phone = o2oShops.get(0).getPhone();
			Display.sendCallDialog(this, String.format(getString(R.string.confirm_call_phone), phone),phone);
		}
	}
}
