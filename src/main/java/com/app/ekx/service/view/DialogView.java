/*
 * Wraps an Android dialog built from one layout with title, content and button areas, filling each
 * area by looking up its child view by id. Callers fill the parts they need, then call show();
 * after dismiss() the instance can't be reused.
 */
package com.app.ekx.service.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ekx.service.R;

public class DialogView { 
	// Each instance has its own dialog, kept until dismissed.
	private Dialog dialog;
	Context context;
	/**
	 * Builds this instance's dialog on the caller's context, so the screen that makes it owns it.
	 */
	public DialogView(Context con){
        context = con;
		dialog = new Dialog(con, R.style.dialog);
		dialog.setContentView(R.layout.custom_dailog);
		// Touching outside the dialog does not cancel it.
		dialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * This clears this instance's dialog. Afterwards show() does nothing and the setters throw.
	 */
	public void dismiss(){
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
						
	}
	
	public void show(){
		if (dialog != null){
			dialog.show();			
		}
	}
	
	public void setContent(View view){
		LinearLayout content_layout = (LinearLayout)dialog.findViewById(R.id.dialog_content_l);
		// Clearing first makes each call replace the previous content view instead of stacking
		// views.
		content_layout.removeAllViews();
		content_layout.addView(view);				
	}
		
	TextView content;	
	public void setContent(String string){
		content = (TextView)dialog.findViewById(R.id.dialog_content);
		content.setText(string);				
	}
		
	public void setButtons(View view){
		LinearLayout button_layout = (LinearLayout)dialog.findViewById(R.id.button_l);
		button_layout.removeAllViews();
		button_layout.addView(view);
	}
	
	/**
	 * Returns the container itself, so callers can look up their buttons inside it.
	 */
	public View getButtons(){
		return dialog.findViewById(R.id.button_l);		
	}
	
	public void setTitle(String string){
		TextView tiltle = (TextView)dialog.findViewById(R.id.title);
        tiltle.setText(string);
	}
	
	public void setTitleIco(int icoId){
		TextView tiltle = (TextView)dialog.findViewById(R.id.title);
 		Resources res=context.getResources(); 
        Drawable img = res.getDrawable(icoId);   
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to its
        // minimum width and height.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());   
        tiltle.setCompoundDrawables(img,null,null, null);		
	}
}
