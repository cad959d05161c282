/*
 * Builds a dialog with no title bar, as wide as the screen, with a transparent background and the
 * custom input layout, writes the given title into it, and returns it already showing, so it can't
 * be dismissed by touching outside it.
 */
package net.calririo.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.calririo.student.AbaobaoApplication;
import net.calririo.student.R;

public class DialogUtils {
    public static Dialog getCustomInputDialog(Context context,String title) {
        final Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        // The feature request has to come before setContentView below, which Android requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown first; its width, background and content are set on the visible
        // window afterwards.
        dialog.show();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AbaobaoApplication.screenWidth;
        dialog.getWindow().setAttributes(lp);
        // Colour value zero is fully transparent ARGB, so only the layout's own background shows.
        ColorDrawable dw = new ColorDrawable(0000000000);
        dialog.getWindow().setBackgroundDrawable(dw);
        dialog.getWindow().setContentView(R.layout.dialog_custom_input);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_dialog = (TextView)dialog.getWindow().findViewById(R.id.tv_title);
        tv_dialog.setText(title);
        return dialog;
    }

}
