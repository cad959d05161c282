/*
 * Lets the user write a notice with optional photos, pick recipient groups or students, and send
 * it from a background thread. Sensitive words are read from the local FinalDb store, or fetched
 * from the server and saved there when the store is empty. They are then built into a character
 * trie of nested HashMaps. When the SMS box is checked, the text is scanned against that trie
 * before sending. Worker threads post result codes to the handler, which does the UI work on the
 * main thread. Selected photo paths live in the static Bimp lists, which are cleared whenever the
 * screen is left.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.net.tsz.afinal.FinalDb;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.calririo.adapter.WriteGridAdapter;
import net.calririo.adapter.WriteRoleGridAdapter;
import net.calririo.common.PopupWindows;
import net.calririo.entities.Sensitive;
import net.calririo.entities.WriteRole;
import net.calririo.http.AbaobaoGet2ApiImpl;
import net.calririo.image.util.Bimp;
import net.calririo.impl.WriteNotifyImpl;
import net.calririo.utils.ConversionStr;
import net.calririo.utils.DebugLog;
import net.calririo.view.utils.MyGridView;

import org.apache.http.message.BasicNameValuePair;

/**
 * 写通知界面
 */
public class WriteNotifyActivity extends BaseActivity {
	/**
	 * Compared with the matchType argument of CheckSensitiveWord: a match stops at the first
	 * complete word only when the argument equals this value. Any other value keeps walking the
	 * trie for longer matches.
	 */
	public static int minMatchTYpe = 1;
	private EditText sendComent;
	private CheckBox check_top,check_sms;
	private static final int TAKE_PICTURE = 0x000000;
	private String path = "";
	/**
	 * Root of the sensitive-word trie. It stays null until initKeyWord succeeds, and until then
	 * CheckSensitiveWord finds nothing.
	 */
	public HashMap sensitiveWordMap;
	/**
	 * Caps the camera path at one added photo: onActivityResult adds the captured file only while
	 * Bimp.drr holds fewer than this.
	 */
	private static final int MAX_IMG = 1;
	private MyGridView writeGridView;
	private MyGridView sendpersonListGridView;
	private TextView t_writenotifysend;
	private WriteRoleGridAdapter writeRoleGridAdapter;
	private List<WriteRole> writeRoles;
	private WriteNotifyImpl notifyImpl;
	private WriteGridAdapter adapter; // 图片Adapter
	private ImageView ivIco;
	private TextView tv_select_person;
	/**
	 * Comma-free string of student ids returned by the selection screen. A non-empty value lets a
	 * notice be sent without any group selected, and it is sent as the uids.
	 */
	private String mSelectedStuIds;
	private List<String> mList = new ArrayList<String>();
	FinalDb db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_writenotify);
		db = FinalDb.create(this);
		// With nothing stored yet, the words are fetched from the server and the trie is built
		// later, when the handler gets message 5. Until then no text is flagged.
		if(db.findAll(Sensitive.class).size()==0){
			getSensitive();
		}else{
			initKeyWord(db.findAll(Sensitive.class));
		}
		initView();
	}

	private void initView() {
		writeGridView = (MyGridView) findViewById(R.id.writeGridView);
		writeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		sendComent = (EditText) findViewById(R.id.sendComent);
		sendComent.setOnTouchListener(onTouchListener);
		adapter = new WriteGridAdapter(WriteNotifyActivity.this);
		adapter.update();
		writeGridView.setAdapter(adapter);
		writeGridView.setOnItemClickListener(itemClickListener);
		sendpersonListGridView = (MyGridView) findViewById(R.id.sendpersonListGridView);
		notifyImpl = WriteNotifyImpl.getinstanceAttendance();
		// The role list is fetched on a worker thread. The grid is refreshed only when the handler
		// gets message 19, so the adapter starts with an empty list.
		initWriteRole();
		writeRoles = new ArrayList<WriteRole>();
		writeRoleGridAdapter = new WriteRoleGridAdapter(this, writeRoles);
		sendpersonListGridView.setAdapter(writeRoleGridAdapter);
		t_writenotifysend = (TextView) findViewById(R.id.t_writenotifysend);
		t_writenotifysend.setOnClickListener(clickListener);
		ivIco = (ImageView) findViewById(R.id.ivIco);
		ivIco.setOnClickListener(clickListener);
		check_top = (CheckBox) findViewById(R.id.check_top);
		check_sms = (CheckBox) findViewById(R.id.check_sms);
		tv_select_person = (TextView) findViewById(R.id.tv_select_person);
		tv_select_person.setOnClickListener(clickListener);
	}

	/**
	 * 判断是否可以发送
	 * @return  true 可发，false 不可发
	 */
	private boolean isCanSend(){
		//发送内容
		String content = sendComent.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(this, R.string.message_not_null, Toast.LENGTH_LONG).show();
			return false;
		}
		//是否给家长发送短信提醒 当 发送给家长短信提醒时才会检测是否有敏感字
		if (check_sms.isChecked()&&isContaintSensitiveWord(content, 3)) {
			String words = getSensitiveWord(content, 3);
			// The words string starts with a comma, for example ",ab,cd", as built by
			// getSensitiveWord.
			AbaobaoApplication.showShortToast(getString(R.string.text_message)+words+getText(R.string.is_sensitive_words));
			return false;
		}
		
		return true;
	}
	
	
	
	/* 
	* 异步向服务器获取敏感字
	*/
	private void getSensitive() {
		new Thread(new Runnable() {
					public void run() {

						List<BasicNameValuePair> paraList = new ArrayList<BasicNameValuePair>();
						try {
							paraList.add(new BasicNameValuePair("Token", token));
							
							// On failure or no network no message is posted, so the trie stays
							// empty for this session, and the server is asked again on the next
							// onCreate.
							if(!BaseActivity.isNetConnect(WriteNotifyActivity.this)){
								AbaobaoApplication.showShortToast(R.string.connect_failuer_toast);
							}else{
								// The result is kept in the field so that saveSensitiveData, run
								// on the main thread for message 5, can persist it.
								mList = new AbaobaoGet2ApiImpl().getMessageSensitiveWord(paraList);
								handler.sendEmptyMessage(5);
							}
							

						} catch (Exception e) {
						}
					}
				}).start();
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.t_writenotifysend:
                //没网不允许发送
		         if(!isNetConnect(WriteNotifyActivity.this)){
		        	 Toast.makeText(WriteNotifyActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
		        	 return;
			      }			
				if (isCanSend()){
					sendNotifyService();
					MobclickAgent.onEvent(WriteNotifyActivity.this, "ABB_NoticeSend");
				}
				break;
			case R.id.ivIco:
				// Leaving through the back icon clears the shared Bimp state, so the next compose
				// screen starts with no photos.
				clearPhotoImgUri();
				finish();
				break;
			case 1:
				break;
			case R.id.tv_select_person:
				Intent intent = new Intent(WriteNotifyActivity.this,GrowupSelectActivity.class);
				// The chosen students come back in onActivityResult under request code 3.
				intent.putExtra("from_flag", 12);
				startActivityForResult(intent, 3);
				break;
			default:
				break;
			}
			
			
		}
	};
	
	
	private void startOtherActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		// Reloads the image grid from the shared Bimp state after another screen, such as
		// LocalPhotoActivity, may have changed it.
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// resultCode -1 is Activity.RESULT_OK. path was set by photo() before the camera
			// started, so it names the file the camera wrote.
			if (Bimp.drr.size() < MAX_IMG && resultCode == -1) {
				Bimp.drr.add(path);
				adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if(data!=null){
				// The ids replace any earlier selection. names is shown in place of the select
				// prompt.
				int count = data.getIntExtra("count", 1);
				mSelectedStuIds = data.getStringExtra("ids");
				String names = data.getStringExtra("names");
				String classid = data.getStringExtra("cid");
				DebugLog.s("count = "+count);
				DebugLog.s("ids = "+mSelectedStuIds);
				DebugLog.s("name = "+names);
				DebugLog.s("classid = "+classid);
				tv_select_person.setText(names);
				
			}
			break;

		}
	}
	
	

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only a tap on the cell at index bmp.size(), one past the last loaded bitmap, opens
			// the photo source popup. Taps on existing images do nothing.
			if (Bimp.bmp != null && Bimp.bmp.size() > -1) {
				if (Bimp.bmp != null && position == Bimp.bmp.size()) {
					new PopupWindows(WriteNotifyActivity.this, writeGridView,handler);
				}
			}
		}
	};

	/**
	 * Message codes: 5 saves and loads the fetched words, 17 opens the camera, 18 opens the local
	 * photo picker, 19 shows the fetched roles, and 20 ends a finished send. This handler is also
	 * passed to PopupWindows.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				saveSensitiveData();
				break;
			case 17:
				photo();
				break;
			case 18:
				startOtherActivity(LocalPhotoActivity.class);
				break;
			case 19:
				updateWriteRole();
				break;
			case 20:
				if (topProgressDialog != null) {
					topProgressDialog.dismiss();
				}
				// Bimp.drr has been uploaded by now. It is cleared before moving to NotifyActivity
				// so the photos do not carry over.
				clearPhotoImgUri();
				startOtherActivity(NotifyActivity.class);
				finish();
				break;
			}
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			// Stops the parent from taking the gesture while the finger is down, so the EditText
			// can scroll its own text. Returning false leaves normal text handling to the
			// EditText.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
			}
			return false;
		}
	};

	private void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Every capture writes to its own file on external storage. path is kept so
		// onActivityResult can add that file.
		File file = new File(Environment.getExternalStorageDirectory(),"temp_" + System.currentTimeMillis() + ".jpg");
		path = file.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	
	private void saveSensitiveData(){
		Gson gson = new Gson();
        // The list is kept as one JSON array in a single Sensitive row. The trie is then rebuilt
        // from the store, the same way onCreate does on later launches.
        String sensitiveJson = gson.toJson(mList);
        Sensitive sensitive = new Sensitive();
        sensitive.setSs(sensitiveJson);
		db.save(sensitive);
		initKeyWord(db.findAll(Sensitive.class));
	}
	
	private void initWriteRole() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				writeRoles = notifyImpl.getWriteRole();
				handler.sendEmptyMessage(19);
			}
		}).start();
	}

	private void updateWriteRole() {
		// Runs on the main thread via message 19, after initWriteRole's worker has replaced
		// writeRoles.
		writeRoleGridAdapter.update(writeRoles);
	}

	private void sendNotifyService() {
		try {
			List<WriteRole> _SelroList = new ArrayList<WriteRole>();
			WriteRole _sendWriteRole = new WriteRole();
			String _senMsg = sendComent.getText().toString();
			if (!TextUtils.isEmpty(_senMsg)) {
				_sendWriteRole.setSenMsg(_senMsg);
			}
			final List<String> drrimgs = Bimp.drr;
			if (drrimgs != null && drrimgs.size() > 0) {
				String _imgs = ConversionStr.getImgs(drrimgs);
				if (!TextUtils.isEmpty(_imgs)) {
					_sendWriteRole.setImgs(_imgs);
				}
			}
			// Flags are sent as 1 or 0.
			_sendWriteRole.setTop(check_top.isChecked()?1:0);
			_sendWriteRole.setSms(check_sms.isChecked()?1:0);
			// Only the name, id and type of each checked group are copied into the payload. The
			// other fields of the listed role are dropped.
			for (WriteRole writeRole : writeRoles) {
				if (writeRole.isSelected()) {
					WriteRole writeRole2 = new WriteRole();
					writeRole2.setGroupName(writeRole.getGroupName());
					writeRole2.setGrpId(writeRole.getGrpId());
					writeRole2.setGrpType(writeRole.getGrpType());
					_SelroList.add(writeRole2);
				}
			}
			_sendWriteRole.setRoles(_SelroList);
			// The images set above are replaced after upload in checkSendContent by the values
			// that sendImge returns.
			checkSendContent(_SelroList, _sendWriteRole, _senMsg, drrimgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkSendContent(List<WriteRole> _SelroList, final WriteRole _sendWriteRole, String _senMsg, final List<String> drrimgs) {
		// A notice needs at least one group or some selected students, and also needs text or at
		// least one image.
		if (_SelroList.size() == 0&&TextUtils.isEmpty(mSelectedStuIds)) {
			Toast.makeText(WriteNotifyActivity.this, R.string.isEmptyPerson, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(_senMsg)&& drrimgs.size()==0) {
			Toast.makeText(WriteNotifyActivity.this, R.string.isEmpty, Toast.LENGTH_SHORT).show();
		}else {
			// The send button stays disabled from here on, which blocks a second tap while the
			// upload runs. The screen is finished on message 20.
			t_writenotifysend.setEnabled(false);
			showProgressDialog(this, null, getString(R.string.sending), new Thread(new Runnable(){
				public void run() {
					List<String> imgs = new ArrayList<String>();
					// Each local path is uploaded in order, and the value sendImge returns for it
					// takes its place in the joined image string.
					for (String img : drrimgs) {
						imgs.add(notifyImpl.sendImge(img));
					}
					_sendWriteRole.setImgs(ConversionStr.getImgs(imgs));
					_sendWriteRole.setUids(mSelectedStuIds);
					notifyImpl.sendNotifyService(_sendWriteRole);
					handler.sendEmptyMessage(20);
				}
			}));
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back also clears the shared photo state, as the back icon does.
			clearPhotoImgUri();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void clearPhotoImgUri(){
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max=0;
	}
	
	
	/**
	 * 初始化敏感词库，将敏感词加入到HashMap中，构建DFA算法模型
	 * @param data
	 */
	public Map initKeyWord(List<Sensitive> data) {
		try {
			
			List<String> keyWordSet = new ArrayList<String>();  
            Gson gson = new Gson();  
            
            // Only the first stored row is read. An empty list throws here, the exception is
            // caught, and sensitiveWordMap keeps its old value.
            keyWordSet = gson.fromJson(data.get(0).getSs().toString(),new TypeToken<List<String>>(){}.getType());
			//将敏感词库加入到HashMap中  
            addSensitiveWordToHashMap(turnListtoSet(keyWordSet));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sensitiveWordMap;
	}

	/**
	 * 把List转换成Set
	 * @param list
	 * @return
	 */
	public Set<String> turnListtoSet(List<String> list){
		Set<String> mSet = new HashSet<String>();
	    for(int i = 0; i < list.size(); i++){
	    	mSet.add(list.get(i));
	    }
	    return mSet;
	}
	
	/**
	 * 读取敏感词库，将敏感词放入HashSet中，构建一个DFA算法模型：<br>
	 * 中 = {
	 *      isEnd = 0
	 *      国 = {<br>
	 *      	 isEnd = 1
	 *           人 = {isEnd = 0
	 *                people = {isEnd = 0}
	 *           }
	 *           男  = {
	 *           	   isEnd = 0
	 *           	   人 = {
	 *           	   	   isEnd = 1
	 *           	   }
	 *           }
	 *      }
	 *  }
	 * @param keyWordSet  敏感词库
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addSensitiveWordToHashMap(Set<String> keyWordSet) {
        // Each node maps a Character to its child node. The String key "isEnd" holds "1" when a
        // word ends at that node and "0" otherwise. Because the key types differ, they never
        // collide.
        sensitiveWordMap = new HashMap(keyWordSet.size());     //初始化敏感词容器，减少扩容操作
        String key = null;  
        Map nowMap = null;
        Map<String, String> newWorMap = null;
        //迭代keyWordSet
        Iterator<String> iterator = keyWordSet.iterator();
        while(iterator.hasNext()){
            key = iterator.next();    //关键字
            nowMap = sensitiveWordMap;
            for(int i = 0 ; i < key.length() ; i++){
                char keyChar = key.charAt(i);       //转换成char型
                // Example: with "ab" and "abc" in the set, in any order, the tree becomes a={isEnd
                // 0, b={isEnd 1, c={isEnd 1}}}. A later word walks the nodes already there and
                // only adds what is missing.
                Object wordMap = nowMap.get(keyChar);       //获取
                
                if(wordMap != null){        //如果存在该key，直接赋值
                    nowMap = (Map) wordMap;
                }
                else{     //不存在则，则构建一个map，同时将isEnd设置为0，因为他不是最后一个
                    newWorMap = new HashMap<String,String>();
                    newWorMap.put("isEnd", "0");     //不是最后一个
                    nowMap.put(keyChar, newWorMap);
                    nowMap = newWorMap;
                }
                
                // A node reached by an existing path is still marked "1" here when it ends this
                // word. So a short word added after a longer one sharing its prefix is still
                // recorded.
                if(i == key.length() - 1){
                    nowMap.put("isEnd", "1");    //最后一个
                }
            }
        }
    }
	
	/**
	 * 判断文字是否包含敏感字符
	 *
	 * @param txt       文字
	 * @param matchType    匹配规则 1：最小匹配规则，2：最大匹配规则
	 * @return 若包含返回true，否则返回false
	 */
	public boolean isContaintSensitiveWord(String txt,int matchType){
	    boolean flag = false;
	    // Scanning does not stop at the first hit. Every start index is checked, and the result is
	    // true if any of them matches.
	    for(int i = 0 ; i < txt.length() ; i++){
	        int matchFlag = this.CheckSensitiveWord(txt, i, matchType); //判断是否包含敏感字符
	        if(matchFlag > 0){    //大于0存在，返回true
	            flag = true;
	        }
	    }
	    return flag;
	}
	
	
	/**
	 * 检查文字中是否包含敏感字符
	 * @param txt
	 * @param beginIndex
	 * @param matchType
	 * @return 如果存在，则返回敏感词字符的长度，不存在返回0
	 */
	@SuppressWarnings({ "rawtypes" })
	public int CheckSensitiveWord(String txt,int beginIndex,int matchType){
	    boolean  flag = false;    //敏感词结束标识位：用于敏感词只有1位的情况
	    int matchFlag = 0;     //匹配标识数默认为0
	    char word = 0;
	    Map nowMap = sensitiveWordMap;
	    if(nowMap == null){
	        return 0;
	    }
	    // Walks the trie from beginIndex one character at a time, counting each character found.
	    // It stops at the first character with no child node.
	    for(int i = beginIndex; i < txt.length() ; i++){
	        word = txt.charAt(i);
	        nowMap = (Map) nowMap.get(word);     //获取指定key
	        if(nowMap != null){     //存在，则判断是否为最后一个
	            matchFlag++;     //找到相应key，匹配标识+1 
	            if("1".equals(nowMap.get("isEnd"))){       //如果为最后一个匹配规则,结束循环，返回匹配标识数
	                flag = true;       //结束标志位为true   
	               // Example with "ab" and "abc" stored and text "abcx": with matchType 1 it stops
	               // after b and returns 2. With matchType 3 it walks on to c and returns 3.
	               if(minMatchTYpe == matchType){    //最小规则，直接返回,最大规则还需继续查找
	                    break;
	               }
	            }
	        }
	        else{     //不存在，直接返回
	            break;
	        }
	    }
	    // Single-character matches are never reported, and a walk that never passed a word end
	    // returns 0.
	    if(matchFlag < 2 || !flag){        //长度必须大于等于2，或者没有匹配到结尾，返回0
	        matchFlag = 0;
	    }
	    return matchFlag;
	}
	
	
	/**
	 * 
	 * 获取文字中的敏感词
	 * 
	 * @param txt
	 * @param matchType
	 * @return
	 */
	public String getSensitiveWord(String txt , int matchType){
	    Set<String> sensitiveWordList = new HashSet<String>();
	    String words = "";
	    for(int i = 0 ; i < txt.length() ; i++){
	        int length = CheckSensitiveWord(txt, i, matchType);    //判断是否包含敏感字符
	        if(length > 0){    //存在,加入list中
	            // The found length is cut from the text. The index then jumps past it, so
	            // overlapping matches starting inside a found word are skipped.
	            sensitiveWordList.add(txt.substring(i, i+length));
	            i = i + length - 1;    //减1的原因，是因为for会自增
	        }
	    }
	    Iterator<String> iterator = sensitiveWordList.iterator();
        while(iterator.hasNext()){
        	// A Set keeps each word once. Every word, including the first, gets a leading comma,
        	// and text with no match returns "".
        	words = words+","+iterator.next();
        }
	    return words;
	}
	
	
	
}
