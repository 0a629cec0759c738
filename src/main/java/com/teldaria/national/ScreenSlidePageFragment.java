/*
 * Renders one page of an introductory slide pager, chosen by the page index passed to newInstance.
 * Pages 0 and 1 share one layout with different text, and only page 0 sets an image. Page 2 uses a
 * second layout whose buttons depend on whether a user id is stored. Button taps go straight to
 * the host through OnButtonClickeddListener, which the host must implement. Each page makes its
 * own paginator view visible.
 */
package com.teldaria.national;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 */
public class ScreenSlidePageFragment extends Fragment 
{
	
	
	/**
	 * The host activity, cast in onAttach. Every button handler calls into it.
	 */
	private OnButtonClickeddListener listener;
	private Context context;
	private ViewGroup rootLayout;
	
	/**
	 * Argument key for the page index. newInstance stores it in the arguments so the index survives
	 * recreation.
	 */
	public static String INDEX = "INDEX";
	
	public static ScreenSlidePageFragment newInstance(int index)
	{
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(INDEX, index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		
		this.context = context;
		try
		{
			// Attaching fails with a ClassCastException when the host doesn't implement
			// OnButtonClickeddListener.
			listener = (OnButtonClickeddListener) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Inflate the layout for this fragment
		int index = this.getArguments().getInt(INDEX);
		
		// Only newInstance sets the arguments that hold the index, so the fragment must be created
		// through it.
		switch (index) 
		{
			case 0:
				rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_promotion_1, container, false);
				
				((TextView)rootLayout.findViewById(R.id.title)).setText(R.string.slide_promo_title_1);
				((TextView)rootLayout.findViewById(R.id.description)).setText(R.string.slide_promo_description_1);
				((ImageView)rootLayout.findViewById(R.id.feature_image)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.welcome_1));
				rootLayout.findViewById(R.id.paginator_1).setVisibility(View.VISIBLE);
				
			break;
	
			case 1:
				rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_promotion_1, container, false);
				
				((TextView)rootLayout.findViewById(R.id.title)).setText(R.string.slide_promo_title_2);
				((TextView)rootLayout.findViewById(R.id.description)).setText(R.string.slide_promo_description_2);
				rootLayout.findViewById(R.id.paginator_2).setVisibility(View.VISIBLE);
				
			break;
			
			case 2:
				rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_promotion_2, container, false);
				
				((TextView)rootLayout.findViewById(R.id.title)).setText(R.string.slide_promo_title_3);
				rootLayout.findViewById(R.id.paginator_3).setVisibility(View.VISIBLE);
				
				final SharedPreferences prefs = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				final String userId = prefs.getString("UserId", "0");
				
				// Only "0" selects the sign-in buttons. Any other stored value, including "no",
				// shows the signed-in version.
				if(userId.equals("0"))
				{
					setupSignInButtons();
				}
				else
				{
					setupSignedInButtons();
				}
			break;
	
			// Any other index leaves rootLayout null, so no view is returned.
			default:
			break;
		}
		
		return rootLayout;
	}
	
	
	private void setupSignedInButtons() 
	{
		// The two button groups are switched by visibility, so exactly one of them is shown.
		rootLayout.findViewById(R.id.final_layout).setVisibility(View.GONE);
		rootLayout.findViewById(R.id.final_layout_user_signed_in).setVisibility(View.VISIBLE);
		
		final  Button getOffersButton = (Button) rootLayout.findViewById(R.id.button_get_offers); 
		final  Button skipButton = (Button) rootLayout.findViewById(R.id.button_skip);
		
		getOffersButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				listener.onGetOffersClicked();
			}
		});
		
		skipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				listener.onSkipClicked();
			}
		});
	}

	private void setupSignInButtons() 
	{
		
		rootLayout.findViewById(R.id.final_layout).setVisibility(View.VISIBLE);
		rootLayout.findViewById(R.id.final_layout_user_signed_in).setVisibility(View.GONE);
		
		
		final  Button signInButton = (Button) rootLayout.findViewById(R.id.button_sign_in); 
		final  Button createAccountButton = (Button) rootLayout.findViewById(R.id.button_create_account); 
		// Skip is a text view here, but it calls the same onSkipClicked as the signed-in version's
		// button.
		final  TextView skipForNowText = (TextView) rootLayout.findViewById(R.id.button_skip_for_now);
		
		signInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				listener.onSigninClicked();
			}
		});
		
		createAccountButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				listener.onSignupClicked();
			}
		});
		
		skipForNowText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				listener.onSkipClicked();
			}
		});
	}
	
	
	/**
	 * Implemented by the host. onSigninClicked and onSignupClicked come only from the signed-out
	 * buttons, onGetOffersClicked only from the signed-in ones, and onSkipClicked from both.
	 */
	public interface OnButtonClickeddListener 
	{
		public void onSigninClicked();
		public void onSignupClicked();
		public void onGetOffersClicked();
		public void onSkipClicked();
	}
	
}
