/*
 * Swaps the launcher's content for an empty full-screen LinearLayout and creates a full-screen
 * PopupWindow holding the main layout, stored in Launcher.popupWindow. The layout field is then
 * set to the download layout type; unlike the load popup, no animation is started.
 */
package it.ralletix.sbk14;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

final class ShowMainPopupRunnable implements Runnable
{
	final Launcher launcher;
	
	ShowMainPopupRunnable(Launcher launcher)
	{
		this.launcher = launcher;
	}
	
	@Override
	public void run()
	{
		LayoutInflater layoutInflater = (LayoutInflater)launcher.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View popupView = layoutInflater.inflate(R.layout.main, null);  
        Launcher.popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                
        // this will hide the gl view (if there is one) of the activity
        LinearLayout fill = new LinearLayout(Launcher.instance);                    
            
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        Launcher.instance.setContentView(fill, params);
        // The popup is only shown once the native GL view reports it exists; otherwise it is
        // created and stored but stays hidden, and layout is still set.
        if (launcher.nativeIsGLViewCreated())
        {
            Launcher.popupWindow.showAtLocation(fill, 0, 0, 0);
            Launcher.popupWindow.update();
        }
                    
        launcher.layout = LayoutType.DT_DOWNLOAD_LAYOUT;
	}
}
