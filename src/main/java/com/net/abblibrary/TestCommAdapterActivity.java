/*
 * A demo activity that fills a ListView through TestAdapter, passing the row layout
 * item_test_comm_adapter and a list of generated Model objects.
 */
package com.net.abblibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.net.abblibrary.test.Model;
import com.net.abblibrary.test.TestAdapter;

import java.util.ArrayList;

public class TestCommAdapterActivity extends Activity {

    private ListView mListView;
    private TestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_comm_adapter);
        mListView=(ListView) findViewById(R.id.comm_adapter_listview);
       adapter = new TestAdapter(this,getData(),R.layout.item_test_comm_adapter);
        mListView.setAdapter(adapter);
    }

    private ArrayList<Model> getData() {
        ArrayList<Model> datas = new ArrayList<Model>();
        // Builds 20 models named with the suffixes 0 to 19, all sharing the same info text.
        for (int i = 0; i < 20; i++) {
            Model model = new Model();
            model.setName("测试名" + i);
            model.setInfo("this is test info show");
            datas.add(model);
        }
        return datas;
    }
}
