/*
 * Replaces the launcher's content with an empty full-screen LinearLayout and shows the load layout
 * over it in a full-screen PopupWindow. The popup is stored in Launcher.popupWindow, where
 * DownloadTask and ProgressHandler look up the progress views. The gear image then spins with a
 * rotation animation, and the launcher's layout field is set to the splash layout type.
 */
package it.ralletix.sbk14;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

final class ShowLoadPopupRunnable implements Runnable
{
	final Launcher launcher;
	
	ShowLoadPopupRunnable(Launcher launcher)
	{
		this.launcher = launcher;
	}
	
	@Override
	public void run()
	{
		LayoutInflater layoutInflater = (LayoutInflater)launcher.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View popupView = layoutInflater.inflate(R.layout.load, null);  
        Launcher.popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                
        // this will hide the gl view (if there is one) of the activity
        LinearLayout fill = new LinearLayout(Launcher.instance);                    
            
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        // The empty layout becomes the content view first because it is the anchor view passed to
        // showAtLocation.
        Launcher.instance.setContentView(fill, params);
        Launcher.popupWindow.showAtLocation(fill, 0, 0, 0);
        Launcher.popupWindow.update();
                    
        
        Animation rotation = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.rotation);
		// INFINITE repeats keep the gear turning for as long as this popup stays up.
		rotation.setRepeatCount(Animation.INFINITE);
		ImageView gear = popupView.findViewById( R.id.gear ); 
        gear.startAnimation(rotation);
        
        launcher.layout = LayoutType.DT_SPLASH_LAYOUT;
	}
}
