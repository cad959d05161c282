/*
 * Album record whose public fields are filled by callers; isNew reports whether the last-update
 * date udate lies within the past three days.
 */
package net.calririo.entities;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * userID :用户id，sRealName : 姓名，，,mSchoolCode:园所代码，,nType:相册类型>_HeadUrl:相册图片地址，
 * mServerUrl
 * : 点击跳转地址：内部地址，则APP实现跳转，外部地址则有BS实现,mTitle:相册标题,mIdentity:相册用户标识，nID:相册ID，,mClassCode:班级代码
 * 查询到ID
 * 
 * 相册类型：0日常相册，1主题相册，2校园相册，默认为0，
 * */
public class AlbumInfoEntity implements Serializable {
	public String id;           //相册编号    ID
	public String name;         //相册名称    mName
	public String logo;         //相册标识    mHeadurl
	public int    count;        //图片数量    nCount
	public String sid;          //园所编号    mSchoolCode
	public String cid;          //班级编号    mClassCode
	public String uid;          //上传人编号  mIdentity
	public String uname;        //上传人名称  sRealName
	public String cdate;        //上传时间    mAddTime
	public String udate;        //最后上传时间     mLastUpdateTime
	public int	lh;				//记录图片高度
	public int	lw;				//记录图片宽度

	/**
	 * 是否价值N天内上传图片的相册
	 * */
	@SuppressLint("SimpleDateFormat")
	public boolean isNew(){
		// The cutoff keeps the current time of day. Example: at 15:00 the cutoff is 15:00 three
		// days earlier, and a udate three days back parses to that day's midnight, which is
		// earlier, so it is not new; a udate two days back is new.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int days = -3;
		c.add(Calendar.DAY_OF_MONTH,days);//相册近3天有跟新
		try {
			// parse reads from the start of the text and ignores anything after the date, so a
			// value with a time part still parses. Text that does not start with a date returns
			// false.
			Date d = sdf.parse(udate);
			long darllDate = c.getTime().getTime();
			long albumDate = d.getTime();
			return darllDate <= albumDate;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String toString() {
		return "AlbumInfoEntity{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", logo='" + logo + '\'' +
				", count=" + count +
				", sid='" + sid + '\'' +
				", cid='" + cid + '\'' +
				", uid='" + uid + '\'' +
				", uname='" + uname + '\'' +
				", cdate='" + cdate + '\'' +
				", udate='" + udate + '\'' +
				", lh=" + lh +
				", lw=" + lw +
				'}';
	}
}
