/*
 * Shows a four-page swipeable introduction. A ViewPager draws one background image per page, while
 * a single title view, a single description view and four dot indicators are rewritten whenever a
 * page is selected. The backgroundIds, titles, descriptions and dots arrays are all indexed by the
 * same page position, so each must hold at least the 4 entries that getCount reports. The skip
 * button hides while the user drags, slides back in as the pager settles, and stays visible on the
 * last page. Pressing skip either starts a new intent or closes this screen, depending on an int
 * extra read at startup.
 */
package com.telraTor.us;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolia.utils.UserInfo;
import com.melnoliaLib.R;

public class AboutUs extends Activity{

	ViewPager viewPager;
	TextView skipButton;
	int origin;
	/**
	 * One indicator per page, filled in initViews; index i belongs to page i.
	 */
	ImageView dots[] = new ImageView[4];
	TextView titleText;
	TextView descriptionText;
	
	int[] backgroundIds = new int[]{
			R.drawable.tutorial_1_bg,
			R.drawable.tutorial_2_bg,
			R.drawable.tutorial_3_bg,
			R.drawable.tutorial_4_bg
	};
	
	 String titles[] = new String[] {"Beacon-Geofence", "Augmented Reality", "Coupon Wallet", "Share with Anyone"};
	 
	 /**
	  * Built once when the activity is constructed, so the app name is read at that moment and not
	  * refreshed later.
	  */
	 String descriptions[] = new String[] {"Merchants send out offers around their premises that " + UserInfo.getAppName() +" detects and " +
		 		"buzzes you when you are in the vicinity.", "View fliers or print Ads through the app and watch promotions unlock." +
		 				" Marketers reveal exciting content and deals behind their print campaigns.", 
		 				"No more carrying coupons in your wallet and forgetting to redeem that special when you are near " +
		 				"that store!", "Share deals with your friends and family and enjoy more savings when brands rewards you with loyalty offers."};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.about);
	
		initViews();
	}
	

	
	private void initViews()
	{
		// The launching intent must carry an extras bundle. If the key is absent, getInt returns
		// 0, which sends the skip button down the plain finish path.
		origin = getIntent().getExtras().getInt("Hello");
		skipButton =(TextView)findViewById(R.id.skip_btn);
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		
		dots[0] =(ImageView)findViewById(R.id.imageviewerdot1);
		dots[1] =(ImageView)findViewById(R.id.imageviewerdot2);
		dots[2] =(ImageView)findViewById(R.id.imageviewerdot3);
		dots[3] =(ImageView)findViewById(R.id.imageviewerdot4);
		
		titleText = (TextView)findViewById(R.id.about_text_title);
		descriptionText = (TextView)findViewById(R.id.about_text_description);
		
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Origin 1 starts an activity for the action string and closes this screen. Any
				// other value only closes it, using the reverse transition.
				if(origin==1)
				{
					Intent homeIntent=new Intent("ff");
					 startActivity(homeIntent);
					 finish();
				}
				else
				{
					
				finish();
				overridePendingTransition(R.anim.reverse_in, R.anim.reverse_out);
				}
			}
		});
		
		
		viewPager.setAdapter(new PageAdapter());
		// The page-change listener is not called for the initial page, so page 0's dots and text
		// are set here directly.
		updateDots(0);
		showPage(0);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
				showPage(position);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// The checks run in order, so the last-page check at the end wins. For example,
				// dragging while on page 3 first hides the button, then immediately shows it
				// again, so it never disappears on the last page.
				if(state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					skipButton.setVisibility(View.GONE);
				}
				if(state == ViewPager.SCROLL_STATE_SETTLING)
				{
					slideIn(skipButton, 0, 200);
				}
				
				if(viewPager.getCurrentItem()==3)
				{
					skipButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Marks the dot at the given position active and all others passive; the position must be 0 to
	 * 3.
	 */
	private void updateDots(int postion)
	{
		for (int i = 0; i < 4; i++) {
			
			if(i == postion)
			{
				dots[postion].setBackgroundResource(R.drawable.active_round);
			}
			else
			{
				dots[i].setBackgroundResource(R.drawable.passive_round);
			}
		}
	}

	/**
	 * Copies the title and description for the page into the shared text views; the position must
	 * be a valid index into both arrays.
	 */
	void showPage(int postion)
	{
		System.out.println("ABOUT::"+titles[postion]);
		titleText.setText(titles[postion]);
		descriptionText.setText(descriptions[postion]);
	}
	
	/**
	 * Builds a fresh ImageView for each page and returns that view as the page key, which is why
	 * isViewFromObject can compare by identity.
	 */
	class PageAdapter extends PagerAdapter
	{
		
		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(AboutUs.this);
			view.setBackgroundResource(backgroundIds[position]);
			
			container.addView(view, 0);
			return view;
			
			
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	/**
	 * Makes the skip button visible, then slides the given view from 1.5 times its own width to
	 * the right back to its resting place, after the given delay and over the given duration.
	 */
	private void slideIn(final View view, long offset, long duration) {
		
		 skipButton.setVisibility(View.VISIBLE);
		TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.5f, 
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0, 
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slide.setStartOffset(offset);
		slide.setDuration(duration);
		slide.setInterpolator(this, android.R.anim.accelerate_interpolator);
		slide.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		}
		});
		view.startAnimation(slide);
		
		}
	

}
