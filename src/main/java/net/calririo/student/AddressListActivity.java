/*
 * Hosts two fragment pages in one container and switches between them from a segmented radio
 * control. Switching hides the current page and then adds or shows the target, so each page keeps
 * its view state. Fragments are first looked up by the tags "0" and "1", so fragments the fragment
 * manager restored are reused instead of created twice. Page 1 is shown at start.
 */
package net.calririo.student;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import net.calririo.student.fragments.AddressListFragment;
import net.calririo.student.fragments.MessagesFragment;

public class AddressListActivity extends FragmentActivity {
	private Fragment mCurContent;
	/**
	 * The position in this list is both the page number and the tag the fragment gets when it is
	 * first added.
	 */
	private List mContentList = new ArrayList();
	private int mCurIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		SegmentedGroup segmented2 = (SegmentedGroup) this.findViewById(R.id.segmented);
		segmented2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn_msg:
					switchToPage(0);
					break;
				case R.id.btn_contacts:
					switchToPage(1);
					break;
				}
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment restoredMsg = fm.findFragmentByTag("0");
		Fragment restoredContacts = fm.findFragmentByTag("1");
		mContentList.add(restoredMsg != null ? restoredMsg : MessagesFragment.newInstance(0));
		mContentList.add(restoredContacts != null ? restoredContacts : AddressListFragment.newInstance(1));
		
		// Because mCurIndex starts at -1, this first call always passes the guard and adds or
		// shows the contacts page.
		switchToPage(1);
	}

	private void switchToPage(int index) {
		if (mCurIndex == index) {
			return;
		}

		switchContent(index);
	}
	

	private void switchContent(int index) {
		if (mCurIndex != index) {
			mCurIndex = index;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			Fragment from = mCurContent;
			Fragment to = (Fragment) mContentList.get(index);
			mCurContent = to;

			if (from != null) {
				transaction.hide(from);
			}

			// The first switch to a page adds it with its index as tag, which lets the tag lookup
			// in onCreate find it again. Later switches only show it.
			if (!to.isAdded()) {
				transaction.add(R.id.address_list_container, to, "" + index);
			} else {
				transaction.show(to);
			}
			transaction.commit();
		}
	}
}
