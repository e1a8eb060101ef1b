/*
 * Shows short toasts and a picture dialog. toPictureContent sets the dialog's view to an ImageView
 * that ImageLoader fills asynchronously, showing the gallery placeholder until the image arrives.
 */
package com.zendavex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.velbenix.app.R;
import com.velbenix.entity.Picture;

public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/** Opens a picture: a dialog with its title and its image. */
	public static void toPictureContent(Context context, Picture pic) {
		ImageView image = new ImageView(context);
		ImageLoader.getInstance().loadImageAsyn(image, pic.getImg(), R.drawable.default_gallery_pic);
		new AlertDialog.Builder(context).setTitle(pic.getTitle()).setView(image).show();
	}
}
