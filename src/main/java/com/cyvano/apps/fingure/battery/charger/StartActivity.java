/*
 * Shows a finger-hold charging screen built from view animations and text. Holding a finger on the
 * thumb image for half a second starts a sliding highlight and a 60-second thermometer rise. If
 * the finger is still down when that rise ends, the screen moves to ResultActivity. Releasing or
 * cancelling the touch resets the text and hides and stops both animations. The fast-charge button
 * instead disables the thumb image and runs a 30-second rise that opens ResultActivity without any
 * hold check, a banner ad loads on creation, and back returns to StartApp.
 */
package com.cyvano.apps.fingure.battery.charger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class StartActivity extends Activity {
	TextView txt;
	Button fastchaking; 
    ImageView Thumbbar,thermo,slider;
    /**
     * animation drives the slider, animation2 the held-finger thermometer rise, and animation3 the
     * fast-charge rise.
     */
    Animation  animation,animation2,animation3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.activity_main);
        AdView bw = (AdView) findViewById(R.id.adView1);
        AdRequest ar = new AdRequest.Builder().build();
        bw.loadAd(ar);
       
        thermo=(ImageView)findViewById(R.id.thermo);
        slider=(ImageView)findViewById(R.id.slider);
        Thumbbar=(ImageView)findViewById(R.id.tunbbar);
        txt=(TextView)findViewById(R.id.Text1);
        
        fastchaking=(Button)findViewById(R.id.fastchaking);
        
        // Moves the slider above its siblings in drawing order, so its animation passes over the
        // thumb image.
        slider.bringToFront();
      
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        Thumbbar.setOnTouchListener(new View.OnTouchListener() {
      	
            // Shared by this listener, the delayed start and the end callback; it is true only
            // while a finger is down.
            Boolean pressed = false;
             @SuppressLint("NewApi")
			@Override
             
             public boolean onTouch(View v, MotionEvent event) {
                 // Release, or a cancelled gesture, hides and stops both animations and re-enables
                 // fast charging, returning the screen to its idle state.
                 if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                     pressed = false;
                     
                     txt.setText("Put your finger on the finger position and waiting a second...");
                     
                     slider.setVisibility(View.INVISIBLE);
                     slider.clearAnimation();
                     
                     thermo.setVisibility(View.INVISIBLE);
                     thermo.clearAnimation();
                    
                     fastchaking.setEnabled(true);
                 }
                 // A press only schedules the charge. The 500 ms delay plus the pressed check mean
                 // that a tap released within half a second starts nothing.
                 if(event.getAction() == MotionEvent.ACTION_DOWN) {
                	 txt.setText("Charging...Hold on your finger please");
                 pressed = true;
                
                 
                 slider.postDelayed(new Runnable() {
                     public void run() {
                         // only start charging if the finger is still held down
                         if(pressed) {
                        	 
                        	 slider.setVisibility(View.VISIBLE);
                        	 // Moves the slider down from an offset equal to the thumb's Y to that
                        	 // offset plus 120 px plus the slider's height; Y 200 and height 50
                        	 // move it from 200 to 370. Two repeats play it three times, 1.5 s in
                        	 // all, and fill-after holds the last frame.
                        	 animation = new TranslateAnimation(0, 0, 0+Thumbbar.getY(), 120+(Thumbbar.getY()+slider.getHeight()));
                        	 animation.setDuration(500);
                     		 animation.setFillAfter(true);
                     		 animation.setRepeatCount(2);
                     		 // Fast charging stays disabled while the hold animation runs;
                     		 // ACTION_UP or ACTION_CANCEL enables it again.
                     		 fastchaking.setEnabled(false);
                     		
                     		 slider.startAnimation(animation);
                     		 
                     		 
                     		thermo.setVisibility(View.VISIBLE);
                     		// The thermometer rises from 370 px below its layout position to that
                     		// position over 60 s, played once.
                     		animation2 = new TranslateAnimation(0, 0, 0+370, 0);
                     		animation2.setDuration(60000);
                     		animation2.setFillAfter(true);
                     		animation2.setRepeatCount(0);
                     		
                     	    animation2.setAnimationListener(new Animation.AnimationListener() {

                     			@Override
                     			public void onAnimationEnd(Animation animation2) {
                     			
                     			// A release sets pressed to false first, so only a finger held for
                     			// the whole minute reaches ResultActivity; finish() removes this
                     			// screen from the back stack.
                     			if(pressed){
                     				Intent intent = new Intent(StartActivity.this, ResultActivity.class);
                     				startActivity(intent);
                     				
                                    finish();
                                    }
                     				
                     			}

                     			@Override
                     			public void onAnimationRepeat(Animation arg0) {
                     			}

                     			@Override
                     			public void onAnimationStart(Animation arg0) {
                     			}});
                     		thermo.startAnimation(animation2);
                        	 
                         }
                     }
                 }, 500);
                 }
                 
               // Returning true consumes the DOWN event, which keeps the later UP and CANCEL
               // events coming to this listener.
               return true;
             }
             });
        fastchaking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txt.setText("Fast Charging... please wait");
				
				slider.postDelayed(new Runnable() {
	                 public void run() {
	                	// A disabled view no longer passes touches to its OnTouchListener, so a
	                	// hold cannot start during fast charging.
	                	Thumbbar.setEnabled(false);
	                		thermo.setVisibility(View.VISIBLE);
	                		// Same rise as the hold path but over 30 s, and its end opens
	                		// ResultActivity without checking pressed.
	                		animation3 = new TranslateAnimation(0, 0, 0+370, 0);
	                		animation3.setDuration(30000);
	                		animation3.setFillAfter(true);
	                		animation3.setRepeatCount(0);
	                		
	                	    animation3.setAnimationListener(new Animation.AnimationListener() {

	                			@Override
	                			public void onAnimationEnd(Animation animation3) {
	                			
	                			
	                				Intent intent = new Intent(StartActivity.this, ResultActivity.class);
	                				startActivity(intent);
	                				
	                               finish();
	                               
	                				
	                			}

	                			@Override
	                			public void onAnimationRepeat(Animation arg0) {
	                			}

	                			@Override
	                			public void onAnimationStart(Animation arg0) {
	                			}});
	                		thermo.startAnimation(animation3);
	                	
	                     }
	                 }, 500);
				
			}});
        
        
    }
    @Override
    public void onBackPressed() {
    
    	// Back opens StartApp and closes this screen in place of the default behaviour.
    	Intent intent = new Intent(StartActivity.this, StartApp.class);
		startActivity(intent);
    	finish();
    }
}
