/*
 * Shows a three-page welcome pager whose images come from the drawables welcome_0 to welcome_2,
 * found by reflection on R.drawable and decoded through Utils.readBitMap. Only the last page
 * reacts to a tap: when opened with is_from_about true it just closes, otherwise it opens
 * LoginActivity and then closes.
 */
package net.calririo.student;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.utils.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.MpageAdapter;
import net.calririo.utils.Utils;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_viewpage);
        Log.LOG=true;
        final boolean isFromAbout = this.getIntent().getBooleanExtra("is_from_about", false);
        List<View> mDatas = new ArrayList<View>();
        // Only the array length, 3, is used; it sets both the page count and the resource names
        // tried.
        int[] imgs = new int[3];


        for(int i=0;i<imgs.length;i++){
            Class cl = R.drawable.class;
            int int_obj = 0;
            try {
                Field field = cl.getDeclaredField("welcome_" + i);
                try {
                    // The field is static, so the argument passed to getInt is ignored. If either
                    // lookup fails, int_obj stays 0 and that id goes to Utils.readBitMap.
                    int_obj = field.getInt(R.drawable.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageView view = new ImageView(this);
            Bitmap bitmap= Utils.readBitMap(this, int_obj);
            view.setImageBitmap(bitmap);
            mDatas.add(view);
            //如果是最后一个图片，添加点击事件
            if(i==imgs.length-1){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isFromAbout){
                            WelcomeActivity.this.finish();
                        }else{
                            startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
                            WelcomeActivity.this.finish();
                        }
                    }
                });

            }
        }
        MpageAdapter adapter = new MpageAdapter(this,mDatas);
        ViewPager welcomeViewpager = (ViewPager) findViewById(R.id.welcome_viewpager);
        welcomeViewpager.setAdapter(adapter);
    }
}
