/*
 * Shows a nested address list, starting from the top-level entries stored with parent id "0". Each
 * tap records the tapped entry's id and name and, if that entry has children, drills down at most
 * two levels. On first use the local CAddress table is filled from the bundled city XML on a
 * background thread. Every list change goes through addresshandler, which swaps in a new adapter.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.calririo.adapter.ChooseAddressAdapter;
import net.calririo.db.CAddress;
import net.calririo.entities.Join_CAddressEntity;

public class ChooseAddressActivity extends BaseActivity {
    private ListView addresslist;
    private ImageView ivBack;
    private ArrayList<Join_CAddressEntity> list_address;
    /**
     * what-code used for every list-replacement message sent to addresshandler.
     */
    private final int UPDATEADDRESS = 0;
    private CAddress caddress;
    /**
     * The path of chosen [cid, name] pairs, with one pair added on every tap, plus an empty pair
     * when there is no third level.
     */
    private ArrayList<String[]> checkaddress = new ArrayList<String[]>();
    /**
     * How many levels the user has drilled down: 0 is the top list, and it is capped at 2.
     */
    private int depth=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseaddress);
        addresslist = (ListView) findViewById(R.id.addresslist);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        InitValues();
        initViewsEvent();
    }

    /**
     * 初始化事件
     */
    private void initViewsEvent() {
        addresslist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                String cid=list_address.get(position).getCid();
                String [] temp={list_address.get(position).getCid(),list_address.get(position).getName()};
                checkaddress.add(temp);
                ArrayList<Join_CAddressEntity> children=caddress.getAddressList(cid);
                // Children are loaded synchronously for every tap. A new list is posted only while
                // depth is 0 or 1. Tapping at depth 0 shows level 1 (depth becomes 1), and tapping
                // again shows level 2 (depth becomes 2). After that, taps only add to
                // checkaddress.
                if(children!=null&&children.size()>0&&depth<2){
                    Message msg=new Message();
                    msg.what=UPDATEADDRESS;
                    msg.obj=children;
                    addresshandler.sendMessage(msg);
                    depth++;
                }else if(depth==1){
                    String [] nochoose={"",""};
                    checkaddress.add(nochoose);
                }
            }
            
        });
        ivBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
            
        });
    }

    /**
     * 初始化从数据库里面获取省市
     */
    private void InitValues() {
        caddress=new CAddress(dbHelper);
        // When caddress.exits() returns true, the top level is loaded straight from the database.
        // handleMessage is called directly rather than posted, so the adapter is set before
        // onCreate returns.
        boolean isexits=caddress.exits();
        if(isexits){
            list_address=getAddressList("0");
            addresshandler.handleMessage(addresshandler.obtainMessage(UPDATEADDRESS, list_address));
        }else{
            // Any exception from parsing is printed and swallowed, so after a failed load the list
            // is simply never filled.
            showProgressDialog(ChooseAddressActivity.this, "", getResources().getString(R.string.loaddingdata), new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        getCity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            }));
        }
    }
    /**
     * Rebuilds the address table from R.xml.city by streaming parser events. Each "I" element's
     * attribute 0 becomes Cid and attribute 1 becomes Name, read by position. Nesting depth
     * decides the parent. Depth 2 gets PCid "0", depth 3 gets the most recent depth-2 Cid, and
     * depth 4 gets the most recent depth-3 Cid, so the parent links depend on document order. For
     * example, root > I(a) > I(b) > I(c) saves (a,"0"), (b,a) and (c,b).
     */
    public void getCity() throws Exception   
    {   
        
        XmlResourceParser xpp  =  getResources().getXml(R.xml.city);
        int eventtype=xpp.getEventType();
        String pcid="";
        String ccid="";
        while(eventtype!=XmlResourceParser.END_DOCUMENT){
            switch(eventtype) {   
                case XmlResourceParser.START_TAG:
                    String tag=xpp.getName();
                    if("I".equals(tag)&&xpp.getDepth()==2){
                        Join_CAddressEntity addresscity=new Join_CAddressEntity();
                        addresscity.Cid = xpp.getAttributeValue(0); 
                        addresscity.Name = xpp.getAttributeValue(1); 
                        addresscity.PCid = "0";
                        pcid=xpp.getAttributeValue(0); 
                        caddress.saveCaddress(addresscity);
                    }else if("I".equals(tag)&&xpp.getDepth()==3){
                        Join_CAddressEntity addresscity=new Join_CAddressEntity();
                        addresscity.Cid = xpp.getAttributeValue(0); 
                        addresscity.Name = xpp.getAttributeValue(1); 
                        ccid=xpp.getAttributeValue(0); 
                        addresscity.PCid = pcid;
                        caddress.saveCaddress(addresscity);
                    }else if("I".equals(tag)&&xpp.getDepth()==4){
                        Join_CAddressEntity addresscity=new Join_CAddressEntity();
                        addresscity.Cid = xpp.getAttributeValue(0); 
                        addresscity.Name = xpp.getAttributeValue(1); 
                        addresscity.PCid = ccid;
                        caddress.saveCaddress(addresscity);
                    }
                    break;
            }
            xpp.next();
            eventtype=xpp.getEventType();
        }
        // Reads the saved top level back from the database and posts it, so the list is shown on
        // the UI thread through addresshandler.
        ArrayList<Join_CAddressEntity> list= getAddressList("0");
        if(topProgressDialog != null)
            topProgressDialog.dismiss(); 
        Message msg=new Message();
        msg.what=UPDATEADDRESS;
        msg.obj=list;
        addresshandler.sendMessage(msg);
    }
    @SuppressLint("HandlerLeak")
    Handler addresshandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The message object is cast without a check, and it always replaces list_address,
            // which onItemClick then indexes. A null payload shows the failure toast and leaves
            // the old adapter in place.
            list_address=(ArrayList<Join_CAddressEntity>) msg.obj;
            if(list_address!=null){
                ChooseAddressAdapter adapter=new ChooseAddressAdapter(list_address,ChooseAddressActivity.this);
                addresslist.setAdapter(adapter);
            }else{
                Toast.makeText(ChooseAddressActivity.this, "获取地址失败", Toast.LENGTH_SHORT).show();
            }
        };
    };
    private ArrayList<Join_CAddressEntity> getAddressList(String pcid){
        return caddress.getAddressList(pcid);
    }
}
