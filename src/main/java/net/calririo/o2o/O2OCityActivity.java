/*
 * Lists the cities read from an XML resource. When one is tapped, it stores the chosen city id,
 * announces the choice and closes. onCreate fills the parallel names and ids lists through
 * loadCities before building the adapter, so list position i maps to names.get(i) and ids.get(i).
 */
package net.calririo.o2o;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.utils.RetentionValue;
import net.calririo.student.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * 选择城市: 城市取自 res/xml/city (省 &gt; 市 &gt; 区 三层 &lt;I i=编码 n=名称&gt;, 取第二层的市).
 * 选中后记入 RetentionValue.SAVE_CITY, 发出 O2OServiceFragment 接收的 "UPDATECITY" 广播
 * (name, cityID), 同时作为结果返回, 然后关闭.
 */
public class O2OCityActivity extends Activity {

	/**
	 * Kept in step with ids: both are appended together, so one index identifies a city in each.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<Integer> ids = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2ocity);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.o2o_select_city);
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadCities();
		ListView listView = (ListView) findViewById(R.id.city_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity(names.get(position), ids.get(position));
			}
		});
	}

	private void selectCity(String name, int cityId) {
		RetentionValue.SAVE_CITY = cityId;
		Intent data = new Intent("UPDATECITY");
		data.putExtra("name", name);
		data.putExtra("cityID", cityId);
		// setPackage limits the broadcast to receivers in this app. The same Intent is also
		// returned as the result to a caller that used startActivityForResult.
		data.setPackage(getPackageName());
		sendBroadcast(data);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 读取第二层(市)的编码和名称. 地区编号用 6 位行政区划码(如深圳 440300), 文件中市的编码是
	 * 4 位前缀(4403), 不足 6 位的在末尾补 0.
	 */
	private void loadCities() {
		XmlResourceParser xpp = getResources().getXml(R.xml.city);
		try {
			for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
				if (type == XmlPullParser.START_TAG && "I".equals(xpp.getName()) && xpp.getDepth() == 3) {
					String code = xpp.getAttributeValue(null, "i");
					String name = xpp.getAttributeValue(null, "n");
					if (code == null || name == null) {
						// continue still runs xpp.next() in the for header, so a city with a
						// missing attribute is simply skipped.
						continue;
					}
					// Example: 4403 becomes 440300; a code that is already six or more digits long
					// is kept as is.
					while (code.length() < 6) {
						code += "0";
					}
					names.add(name);
					// A non-numeric code throws here, and the catch then ends loading, keeping the
					// cities read before it.
					ids.add(Integer.parseInt(code));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			xpp.close();
		}
	}
}
