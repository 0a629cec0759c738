/*
 * Settings screen with two toggles, one for proximity alerts and one for sound mode, both backed
 * by the static UserInfo store. The host must be a MainActivity, whose manager starts and stops
 * the proximity service as the proximity toggle changes. onCreateView also shows a back arrow in
 * the action bar and then wires up the toggles in setupViews.
 */
package com.teldaria.national;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.melnolia.utils.UserInfo;

public class NearbyOffersAlertsFragment extends Fragment {

    private final String tag = NearbyOffersAlertsFragment.class.getSimpleName();

    private View rootView;
    private FragmentActivity activity;
 
    private ToggleButton proximityToggle, whisperModeToggle;
    
    public static NearbyOffersAlertsFragment newInstance(){
        return new NearbyOffersAlertsFragment();
    }
    
    public NearbyOffersAlertsFragment(){
        // empty
    }
    
    @Override
    public void onAttach(Context activity) {
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nearby_offers_alerts, container, false);
    	 // The cast fails with ClassCastException unless the host is a MainActivity.
    	 MainActivity act = (MainActivity)getActivity();
    	 

		    // Starts the proximity service whenever the view is created with the setting on and a manager.
		    if(UserInfo.isProximity() && act.getMelnoliaManager() != null)
		    {
		    	act.getMelnoliaManager().StartProximityService();
		    }


       
        ((AppCompatActivity)getActivity()).getSupportActionBar()
        .setDisplayHomeAsUpEnabled(true);
        
        
        ((AppCompatActivity)getActivity()).getSupportActionBar()
        .setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);
        
        setupViews();
        return rootView;
    }
    
    private void setupViews(){
        proximityToggle = (ToggleButton) rootView.findViewById(R.id.allow_proximity);
        whisperModeToggle = (ToggleButton) rootView.findViewById(R.id.whisper_mode);
        
        // The initial states are set before the listeners are attached, so these setChecked calls
        // don't start or stop the service.
        proximityToggle.setChecked(UserInfo.isProximity());
        whisperModeToggle.setChecked(UserInfo.isSoundMode());
        
        final MainActivity mainActivity = (MainActivity) getActivity();
        
        proximityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// The setting is saved first, so it changes even when no manager exists or the
            	// service call throws.
            	UserInfo.setProximity(isChecked);
                if(mainActivity.getMelnoliaManager() != null){
                    try{
                        if(isChecked){
                            mainActivity.getMelnoliaManager().StartProximityService();
                        }
                        else{
                            mainActivity.getMelnoliaManager().StopProximityService();
                        }
                    }
                    catch(Exception e){
                        // A failure from starting or stopping the service is printed and dropped,
                        // and the toggle keeps its new state.
                        e.printStackTrace();
                    }
                }
            }
        });
        
        whisperModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only stores the mode; nothing else here reacts to it.
                UserInfo.setSoundMode(isChecked);                
            }
        });
    }


}
