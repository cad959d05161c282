/*
 * Lets the user name a new album, pick a class for it, and submit it to the server. The class list
 * is fetched at start for roles "2", "3" and "4", and otherwise when the class row is tapped while
 * the list is empty; tapping an entry sets currentCid and closes the list. The text watcher and
 * item clicks enable the complete button only when both a name and a class are set; submitting
 * disables it and shows a progress dialog. On success the activity broadcasts a local create-album
 * intent, opens the timeline for the new album and finishes; leaving with a typed name asks for
 * confirmation first.
 */
package net.calririo.student;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calririo.entities.AlbumInfoEntity;
import net.calririo.entities.BaseEntity;
import net.calririo.entities.ClassAlbumEntity;
import net.calririo.entities.ReturnClassAlbumEntity;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.NetWorkUtils;
import net.calririo.utils.Utils;
import net.calririo.view.utils.DoubleButtonDialog;

public class CreateAlbumActivity extends AlbumBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private final static String REQUEST_TAG = "CreateAlbumActivity";
    private RelativeLayout rlSelectClass;
    private EditText etAlbumName;
    private ImageView ivIndicator;
    private TextView tvClassName;
    private TextView tvTitle;
    private Button btnComplete;
    private ListView lvClass;
    private View divider;
    private ImageView ivBack;
    /**
     * Replaced, not mutated, by each successful fetch; positions from onItemClick index into it.
     */
    private List<ClassAlbumEntity> mClassList = new ArrayList<ClassAlbumEntity>();
    // 数据
    private String currentCid = "";
    private String currentCname = "";
    /* dialog */
    DoubleButtonDialog mDoubleDialog;
    /**
     * Created once by showProgressDialog and reused; closeProgressDialog only cancels it.
     */
    private ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_album);
        initFindViews();
        initViewsEvent();
        initViewsValue();
    }

    public void initFindViews() {
        rlSelectClass = (RelativeLayout) findViewById(R.id.rl_albumclass);
        etAlbumName = (EditText) findViewById(R.id.et_albumname);
        ivIndicator = (ImageView) findViewById(R.id.iv_indicator);
        tvClassName = (TextView) findViewById(R.id.tv_select_class);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnComplete = (Button) findViewById(R.id.btn_complete);
        lvClass = (ListView) findViewById(R.id.listview);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        divider  = findViewById(R.id.divider3);
    }

    public void initViewsValue() {
        tvTitle.setText("创建相册");
        
        Intent intent = getIntent();
        currentCid = intent.getStringExtra("cid");
        currentCname = intent.getStringExtra("cname");
        
        // Both branches show the same views; only roles "2", "3" and "4" start the class fetch
        // here, the rest wait until the class row is tapped.
        if(AbaobaoApplication.get_role.equals("3")||AbaobaoApplication.get_role.equals("4")||AbaobaoApplication.get_role.equals("2")){
        	getClassList();
        	tvClassName.setText(getString(R.string.not_albumclass));
        	rlSelectClass.setVisibility(View.VISIBLE);
        	lvClass.setVisibility(View.VISIBLE);
        	divider.setVisibility(View.VISIBLE);
        	lvClass.setSelection(0); //设置初始选择位置
        	lvClass.setScrollingCacheEnabled(false); //禁用滚动缓存
        }else{
        	tvClassName.setText(getString(R.string.not_albumclass));
        	rlSelectClass.setVisibility(View.VISIBLE);
        	lvClass.setVisibility(View.VISIBLE);
        	divider.setVisibility(View.VISIBLE);
        	lvClass.setSelection(0); //设置初始选择位置
        	lvClass.setScrollingCacheEnabled(false); //禁用滚动缓存
        }
    }

    public void initViewsEvent() {
        rlSelectClass.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        lvClass.setOnItemClickListener(this);
        
        etAlbumName.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable pwdEditable) {
                // A name alone is not enough: the button also needs a selected class, so typing
                // after a class is chosen is what enables it.
                if(!Utils.isEmptyString(etAlbumName.getText().toString()) && !Utils.isEmptyString(currentCid)){
                    setCompleteButtonState(true);
                }else {
                    setCompleteButtonState(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.equals(ivBack)) {
            hideInputManager(this);
            // An empty name means nothing to lose, so back leaves at once; otherwise the user must
            // confirm.
            if(Utils.isEmptyString(etAlbumName.getText().toString())) {
                finish();
            } else {
                showExitDialog();
            }
        }else if(v.equals(btnComplete)) {
            // Disabled before the request so repeated taps can't post the album twice; every
            // outcome of postCreateAlbumRequest (offline, response, error) turns it back on.
            btnComplete.setEnabled(false);
            hideInputManager(this);
            showProgressDialog();
            postCreateAlbumRequest();
        }else if(v.equals(rlSelectClass)) {
            hideInputManager(this);
            // Each tap flips the list and divider between shown and gone, and flips the
            // indicator's selected state independently.
            if(lvClass.getVisibility() == View.VISIBLE){
                lvClass.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }else{
                lvClass.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
            if(ivIndicator.isSelected()) {
                ivIndicator.setSelected(false);
            }else {
                ivIndicator.setSelected(true);
            }
            // Reuses an already fetched list with a fresh adapter; with none loaded it fetches,
            // and the fetch's callback installs the adapter.
            if(mClassList.size() > 0){
                ClassAdapter adapter = new ClassAdapter(getApplicationContext(), mClassList);
                lvClass.setAdapter(adapter);
            }else{
                getClassList();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // position indexes mClassList directly, which matches the rows because the adapter is
        // always built from mClassList.
        tvClassName.setText(mClassList.get(position).cname);
        // Concatenation turns cid into text; with a class now set, only the name decides the
        // button state below.
        currentCid = mClassList.get(position).cid+"";
        
        
        if(ivIndicator.isSelected()) {
            ivIndicator.setSelected(false);
        }else {
            ivIndicator.setSelected(true);
        }
        
        if( !Utils.isEmptyString(etAlbumName.getText().toString())){
            setCompleteButtonState(true);
        } else {
            setCompleteButtonState(false);
        }
        lvClass.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }
    
    /**
     * Pairs the enabled flag with a text color so the button looks inactive whenever it can't be
     * used.
     */
    public void setCompleteButtonState(boolean enabled){
        if(enabled) {
            btnComplete.setEnabled(true);
            btnComplete.setTextColor(getResources().getColor(R.color.font_menu_selected));
        }else {
            btnComplete.setEnabled(false);
            btnComplete.setTextColor(getResources().getColor(R.color.font_menu_unselected));
        }
    }

    public void postCreateAlbumRequest(){
        // The offline path undoes what onClick just did, closing the progress dialog that
        // onClick showed before calling this method.
        if( !NetWorkUtils.isNetConnect(getApplicationContext())) {
          show_prompt(getResources().getString(R.string.common_connect_fail));
          btnComplete.setEnabled(true);
          closeProgressDialog();
          return;
        }
        Map<String,String> params = getTokenParams();
        params.put("name", etAlbumName.getText().toString());
        params.put("cid",""+currentCid );
        Map<String, String> requestParams = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_CREATEALBUM_POST, params);
        
        GsonRequest<BaseEntity> jsObjRequest = new GsonRequest<BaseEntity>(getApiURL(HttpConstants.URL_ALBUM_CREATEALBUM_POST), BaseEntity.class, new Response.Listener<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity entity) {
                closeProgressDialog();
                btnComplete.setEnabled(true);
                // result 0 is success: the create-album action is broadcast locally with result 0,
                // and the timeline opens with an AlbumInfoEntity built here, its id taken from the
                // reply's query field, its date from today, and its uname from the stored account
                // name or a fallback literal.
                if (entity.result==0) {
                    Intent intent = new Intent("net.abaobao.intent.action.create.album");
                    intent.putExtra("result", 0);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    Intent it = new Intent(CreateAlbumActivity.this, AlbumPhotoTimelineActivity.class);
                    AlbumInfoEntity albumInfoEntity = new AlbumInfoEntity();
                    albumInfoEntity.name = etAlbumName.getText().toString();
                    albumInfoEntity.cid = currentCid;
                    albumInfoEntity.id = entity.query;
                    albumInfoEntity.cdate =  Utils.getDateFormatString(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    albumInfoEntity.uname = preferences.getString("accountName", "未知");
                    it.putExtra("entity", albumInfoEntity);
                    startActivity(it);
                    finish();
                } else{
                    show_prompt(getString(R.string.create_album_fail));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                btnComplete.setEnabled(true);
                closeProgressDialog();
               show_prompt(getString(R.string.create_album_fail));
            }
        }, requestParams);
        // This request is queued under "createAlbum", not REQUEST_TAG, so onDestroy cancels it
        // under that tag as well.
        AbaobaoApplication.getInstance().addToRequestQueue(jsObjRequest, "createAlbum" );
        
    }
    
    /**
     * Sends the application token and, on result 0, replaces mClassList and installs a new
     * adapter; a nonzero result changes nothing and shows no prompt, while a network error shows
     * get_classdata_fail. Offline, it only prompts and sends no request.
     */
    public void getClassList(){
        if( !NetWorkUtils.isNetConnect(getApplicationContext())) {
            show_prompt(getResources().getString(R.string.common_connect_fail));
            return;
        }
        
        Map<String,String> params = new HashMap<String, String>();
        params.put("Token", AbaobaoApplication.token);
        Map<String, String> requestParams = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST, params);
        
        GsonRequest<ReturnClassAlbumEntity> jsObjRequest = new GsonRequest<ReturnClassAlbumEntity>(getApiURL(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST), ReturnClassAlbumEntity.class, new Response.Listener<ReturnClassAlbumEntity>() {
            @Override
            public void onResponse(ReturnClassAlbumEntity entity) {
                if (entity.result==0) {
                    mClassList = entity.classAlbumList;
                    ClassAdapter adapter = new ClassAdapter(getApplicationContext(), mClassList);
                    lvClass.setAdapter(adapter);
                    
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                
                show_prompt(getString(R.string.get_classdata_fail));
            }
        }, requestParams);
        AbaobaoApplication.getInstance().addToRequestQueue(jsObjRequest, REQUEST_TAG );
        
    }

    /**
     * Keeps the list it was given for getView but reads mClassList for count and items; every
     * construction passes mClassList as it is at that moment, and each reassignment in
     * getClassList is followed by a new adapter, so both refer to the same list.
     */
    class ClassAdapter extends BaseAdapter{
        private Context context;
        private List<ClassAlbumEntity> classList;
        
        ClassAdapter(Context context, List<ClassAlbumEntity> classList){
            this.context = context;
            this.classList = classList;
        }
        
        @Override
        public int getCount() {
            return mClassList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mClassList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder vh;
            // Inflates only when there is no recycled row, and keeps the TextView in a ViewHolder
            // tag so reused rows skip findViewById.
            if (convertView == null){
                vh = new ViewHolder();  
                convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_text, null);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            
            vh.tvName.setText(classList.get(position).cname);
            return convertView;
        }
        
        class ViewHolder{
            TextView tvName;
        }
    }
	
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // The check ignores the key action, so a key-down and a key-up reaching it both call
	    // showExitDialog; its dismissExitDialog call keeps repeated calls to one open dialog.
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && !Utils.isEmptyString(etAlbumName.getText().toString())){
	        showExitDialog();
	        return true;
	    }
	    return super.dispatchKeyEvent(event);
	}
	
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Session resume and pause are reported to MobclickAgent in these two callbacks.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses both dialogs so neither stays attached to the destroyed activity's window, and
        // cancels pending requests under both tags.
        super.onDestroy();
        dismissExitDialog();
        AbaobaoApplication.getInstance().cancelPendingRequests(REQUEST_TAG);
        AbaobaoApplication.getInstance().cancelPendingRequests("createAlbum");
        closeProgressDialog();
    }

   protected void showExitDialog(){
       // Any earlier confirm dialog is dismissed first, so mDoubleDialog tracks at most one;
       // confirming finishes the activity.
       dismissExitDialog();
       mDoubleDialog = new DoubleButtonDialog(this);
       mDoubleDialog.showDialog(getString(R.string.cancel_create_album), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void dismissExitDialog(){
        // Clears the reference even when the dialog was already closed or never shown.
        if (mDoubleDialog != null && mDoubleDialog.isShowing()) {
            mDoubleDialog.dismiss();
        }
        mDoubleDialog = null;
    }
    
    public void showProgressDialog(){
        // The first call creates and shows a non-cancelable indeterminate dialog; later calls
        // reshow the same instance if it was cancelled.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(CreateAlbumActivity.this, getString(R.string.prompt_information),
                    getString(R.string.information_submission), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if( !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog(){
        // Cancels rather than discarding the instance, so showProgressDialog can reuse it; a null
        // or hidden dialog is left alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
