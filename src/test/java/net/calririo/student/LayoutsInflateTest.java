/*
 * Inflates every layout id found as a field of R.layout and fails once at the end, listing every
 * layout that threw, so one broken layout does not hide the others.
 */
package net.calririo.student;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout the code names inflates, with the view classes it declares. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		List<String> failed = new ArrayList<String>();
		for (Field f : R.layout.class.getFields()) {
			try {
				// A FrameLayout parent with attachToRoot false lets the root layout attributes
				// resolve without adding the view anywhere.
				inflater.inflate(f.getInt(null), new FrameLayout(RuntimeEnvironment.getApplication()), false);
			} catch (Exception e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
