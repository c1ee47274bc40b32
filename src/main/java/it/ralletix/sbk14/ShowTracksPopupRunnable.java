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

/**
 * Swaps the launcher's content for an empty full-screen LinearLayout and shows the load_tracks
 * layout over it in a full-screen PopupWindow, stored in Launcher.popupWindow. The gear image
 * spins with an endlessly repeating rotation, and the launcher's layout field is set to the
 * tracks-loading layout type.
 */
final class ShowTracksPopupRunnable implements Runnable
{
	final Launcher launcher;
	
	ShowTracksPopupRunnable(Launcher launcher)
	{
		this.launcher = launcher;
	}
	
	@Override
	public void run()
	{
		LayoutInflater layoutInflater = (LayoutInflater)launcher.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View popupView = layoutInflater.inflate(R.layout.load_tracks, null);  
        Launcher.popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                
        // this will hide the gl view of the activity
        LinearLayout fill = new LinearLayout(Launcher.instance);                    
            
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        // The empty layout is set as content before showAtLocation because it is the anchor the
        // popup is shown on.
        Launcher.instance.setContentView(fill, params);
        Launcher.popupWindow.showAtLocation(fill, 0, 0, 0);
        Launcher.popupWindow.update();
                    
        
        Animation rotation = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.rotation);
		// INFINITE repeats keep the gear turning for as long as this popup stays up.
		rotation.setRepeatCount(Animation.INFINITE);
		ImageView gear = popupView.findViewById( R.id.gear ); 
        gear.startAnimation(rotation);
        
        launcher.layout = LayoutType.DT_LOADING_TRACKS_LAYOUT;
	}
}
