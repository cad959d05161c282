/*
 * Gives the share screen its fixed list of targets and checks whether an app package is installed.
 * getShareAppByCustom builds a new list of ShareEntity objects on each call. Each entry carries a
 * label, a drawable and, for app targets, a package name and an activity class name. checkAppExist
 * takes such a package name and asks the PackageManager whether it is present, so a caller can
 * hide or disable targets that are missing.
 */
package net.calririo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.ShareEntity;
import net.calririo.student.R;

public class ShareUtils {

    public static final String SMS = "短信息";
    private final static String COM_TENCENT_MM = "com.tencent.mm";
    private final static String COM_TENCENT_MOBILEQQ = "com.tencent.mobileqq";
    private final static String COM_QZONE = "com.qzone";
    private final static String COM_SINA_WEIBO = "com.sina.weibo";

    /**
     * The returned list order is the order of the add calls below: two entries for the same
     * package, then two more app targets, then copy link. Callers that pick an entry by position
     * depend on this order.
     */
    public static List<ShareEntity> getShareAppByCustom(Context context) {
        List<ShareEntity> mApps = new ArrayList<>();

        ShareEntity appInfoEntityWechat = new ShareEntity();
        appInfoEntityWechat.name = context.getString(R.string.wechat_friends);
        appInfoEntityWechat.ico = context.getResources().getDrawable(R.drawable.ico_share_weixin_selector);
        appInfoEntityWechat.pName = COM_TENCENT_MM;
        // pName and cName together name a package and a fully qualified activity class inside it,
        // enough to build an explicit component target.
        appInfoEntityWechat.cName = "com.tencent.mm.ui.tools.ShareImgUI";
        ShareEntity appInfoEntityMoments = new ShareEntity();
        appInfoEntityMoments.name = context.getString(R.string.wechat_moments);
        appInfoEntityMoments.ico = context.getResources().getDrawable(R.drawable.ico_share_weixin_friend_selector);
        appInfoEntityMoments.pName = COM_TENCENT_MM;
        appInfoEntityMoments.cName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        ShareEntity appInfoEntityQq = new ShareEntity();
        appInfoEntityQq.name = context.getString(R.string.mobile_phone_QQ);
        appInfoEntityQq.ico = context.getResources().getDrawable(R.drawable.ico_share_qq_selector);
        appInfoEntityQq.pName = COM_TENCENT_MOBILEQQ;
        appInfoEntityQq.cName = "com.tencent.mobileqq.activity.JumpActivity";
        ShareEntity appInfoEntityQzone = new ShareEntity();
        appInfoEntityQzone.name = context.getString(R.string.qqspace);
        appInfoEntityQzone.ico = context.getResources().getDrawable(R.drawable.ico_share_qzone_selector);
        appInfoEntityQzone.pName = COM_QZONE;
        appInfoEntityQzone.cName = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
        ShareEntity appInfoEntitySina = new ShareEntity();
        appInfoEntitySina.name = context.getString(R.string.sina_Weibo);
        appInfoEntitySina.ico = context.getResources().getDrawable(R.drawable.ico_share_sina_selector);
        appInfoEntitySina.pName = COM_SINA_WEIBO;
        appInfoEntitySina.cName = "com.sina.weibo.EditActivity";
        // The copy-link entry sets only a name and an icon. No package or class is assigned here.
        ShareEntity appInfoEntityCopy = new ShareEntity();
        appInfoEntityCopy.name = context.getString(R.string.copy_link);
        appInfoEntityCopy.ico = context.getResources().getDrawable(R.drawable.ico_share_link_selector);
        mApps.add(appInfoEntityWechat);
        mApps.add(appInfoEntityMoments);
        mApps.add(appInfoEntityQq);
        mApps.add(appInfoEntityQzone);
        mApps.add(appInfoEntityCopy);
        return mApps;
    }

    /**
     * Returns true only when getApplicationInfo finds the package. NameNotFoundException is
     * printed and turned into false; any other exception reaches the caller.
     */
    public static boolean checkAppExist(Context context, String pname) {
        // Empty names return false before the PackageManager is queried.
        if (Utils.isEmptyString(pname)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data, so such a package also counts as existing.
            context.getPackageManager().getApplicationInfo(pname, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
