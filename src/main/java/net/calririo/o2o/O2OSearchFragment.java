/*
 * Search tab that runs a delayed product search as the user types and opens the description of a
 * tapped result. The textWatcher stores the text in likeName and reposts message 38 after
 * WAIT_TIME. On 38, loadSearchItem skips empty text and calls initSearchItem. That method shows a
 * progress bar and fetches on a worker thread into listo2oItems, then posts 39. On 39,
 * updateListView closes the bar and refreshes the adapter. Because each change removes any pending
 * 38 first, fast typing leads to one search for the latest text.
 */
package net.calririo.o2o;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.adapter.O2OItemAdapter;
import net.calririo.o2o.entities.O2OItem;
import net.calririo.o2o.utils.Display;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.o2o.utils.O2OMessage;
import net.calririo.o2o.utils.RetentionValue;
import net.calririo.student.R;

public class O2OSearchFragment extends Fragment {

	private  View rootView;
	private  TextView tvTitle;
	private  ImageView ivBack;
	
	private  ListView search_listView;//search listing list view.
	
	private  EditText o2osearch;
	private O2OItemAdapter adapter;
	private List<O2OItem>  listo2oItems = new ArrayList<O2OItem>();
	private O2OBizImpl o2oBizImpl;
	
	protected static final String TAG = "net.calririo.o2o.O2OSearchFragment";
	private final int  MAX_LENGTH =10;			//	 max length for input.
	/**
	 * Remaining characters; typing 12 characters gives 10 - 12 = -2, so no new search is
	 * scheduled.
	 */
	private int Rest_Length = MAX_LENGTH;		// rest length for input.
	private String likeName="";
	
	/**
	 * The Init Views method. 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. On reuse it is first detached from its old
		// parent, because a view may have only one parent and adding it again would throw.
		if(rootView == null){
			rootView=inflater.inflate(R.layout.o2osearch_layout, container,false);
		}else{
			ViewGroup viewGroup = (ViewGroup)rootView.getParent();
			if(viewGroup!=null){
				viewGroup.removeView(rootView);
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity, so this must run after the fragment's view is
		// attached, as it is in onActivityCreated.
		tvTitle = (TextView) getActivity().findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.o2o_tabsearch));

		search_listView=(ListView)getActivity().findViewById(R.id.search_listView);
		search_listView.setOnItemClickListener(itemClickListener);
		
		ivBack=(ImageView)getActivity().findViewById(R.id.ivBack);
		o2osearch=(EditText)getActivity().findViewById(R.id.o2osearch);
		
		o2oBizImpl=O2OBizImpl.getO2OBizImpl();  
		
		o2osearch.addTextChangedListener(textWatcher);
		ivBack.setOnClickListener(listener);
			
		//set list item view
		adapter = new O2OItemAdapter(getActivity(), listo2oItems);
		search_listView.setAdapter(adapter);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ivBack:
				getActivity().finish();
				break;

			}
		}
	};
	
	/**
	 * The search EditText textChangeListener.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Rest_Length is recomputed on every change, and a search is scheduled while the
			// text is at most MAX_LENGTH characters long.
			Rest_Length=MAX_LENGTH-o2osearch.getText().length();
			// "abc" gives 7 and schedules a search. An 11th character gives -1 and schedules
			// nothing, so a search still pending runs with the older likeName.
			if(Rest_Length>=0){
				likeName=o2osearch.getText().toString();
				// Restarts the delay, so only the last change within WAIT_TIME triggers a search.
				handler.removeMessages(38);
				handler.sendEmptyMessageDelayed(38, O2OMessage.WAIT_TIME);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 38: // search text changed
				loadSearchItem();
				break;
			case 39: // search results loaded
				updateListView();
				break;
			}
		}

		
	};

	/**
	 * Load search Item.
	 * @param pName
	 * @param cityID
	 * @param x
	 * @param y
	 * @param presentPage
	 * @param pageCount
	 */
	private void initSearchItem(final String pName,final int cityID,final String x,final String y,
			final int presentPage,final int pageCount){
		
		Display.showProgressBar(getActivity());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Two overlapping searches can each post 39; each delivery shows whatever list
				// listo2oItems holds at that moment.
				handler.removeMessages(39);
				listo2oItems=o2oBizImpl.getSearchO2OItem(pName, cityID, x, y, presentPage, pageCount);
				handler.sendEmptyMessageDelayed(39, O2OMessage.WAIT_TIME);
			}
		}).start();
	}
	
	private void updateListView(){
		// Closes the progress bar opened in initSearchItem.
		Display.closeProgressBar();
		adapter.updateListView(listo2oItems);
	}
	
	private void loadSearchItem(){
		String pName=likeName;
		// Cleared text starts no search and opens no progress bar, so the list keeps its previous
		// results.
		if(pName.length()!=0){
			// Uses the saved city, empty coordinates, page 1 and a page size of 10.
			initSearchItem(pName, RetentionValue.SAVE_CITY, "", "", 1, 10);
		}
	}
	/**
	 * This Listener opens the description of the clicked product.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			FragmentActivity c=getActivity();
			Object o = search_listView.getItemAtPosition(position);
			Intent intent = new Intent(c,O2OProductDescriptionActivity.class);
			O2OItem item=null;
			// If the adapter gives no item, the activity starts without pid and sid, and
			// O2OProductDescriptionActivity reads both as 0.
			item = (O2OItem)o;
			if(item!=null){
				intent.putExtra("pid", item.getItemId());
				intent.putExtra("sid", item.getShopId());
			}
			startActivity(intent);
		}
	};
	
}
