/*
 * Gives a list an elastic overscroll: dragging past the top or bottom edge shifts the list's
 * content by a capped amount, and releasing animates it back. onTouch accumulates the offset in
 * totalMove on the main thread. On release, a worker thread computes eased offsets and posts each
 * one through a Handler on the main Looper, where handleMessage applies it with scrollTo.
 * totalMove is shared by both threads, and the worker resets it to 0 when the return finishes.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;

 public class StretchScrollEffect implements View.OnTouchListener{
	
		
	  
	 /**
	  * Bound to the main Looper, so scrollTo always runs on the UI thread even when messages come
	  * from the release thread.
	  */
	 final MyHandler handler = new MyHandler(Looper.getMainLooper());
	 
	 

	 class MyHandler extends Handler {

	        
	       public  MyHandler(Looper looper){

	          super(looper);

	       }

	      

	       @Override

	       public void handleMessage(Message msg){

	          // The what field of the message carries the vertical scroll offset itself, possibly
	          // negative, not a message code.
	          adapterView.scrollTo(0, msg.what);

	       }

	 }

	      
	 private AdapterView adapterView;

	 /**
	  * Length of the return animation in milliseconds, set to 250 in the constructor.
	  */
	 private final long DURATION;

	      
	 public StretchScrollEffect(Context context, AdapterView listview) {
	      
	          DURATION = 250;
	          adapterView = listview;

	 }

	      
	 private int lastY;

	 private int curY;

	      
	 /**
	  * Signed stretch in pixels: positive after pulling down at the top, negative after pulling up
	  * at the bottom. The content is scrolled to -totalMove.
	  */
	 private int totalMove=0;

	 /**
	  * True until the first edge MOVE of a gesture records the baseline. It is reset on ACTION_UP
	  * and ACTION_CANCEL.
	  */
	 private boolean firstDown=true;

	      
	 public boolean onTouch(View view, MotionEvent motionEvent) {
	      
	      switch (motionEvent.getAction()) {

	      case MotionEvent.ACTION_DOWN:
	    	  
	    	  break;
	    	  
	      case MotionEvent.ACTION_UP:  
	      case MotionEvent.ACTION_CANCEL:
	    	  
	    	  // An empty list never stretches, so there is nothing to reset or animate.
	    	  if(adapterView.getCount() > 0){
	    		  
	    		  lastY = 0;    		
	    		  firstDown=true;	    		  

	    	  
	    		  if(totalMove != 0){
	    		  
	    			  // animate the stretched list back to its rest position
	    			  new Thread()
	    
	    			  {
				  
	    				  public void run()
				  
	    				  {
					  
	    					  boolean isRun = true;
	    			  
	    					  // Starting at -totalMove and moving by +totalMove ends at 0. For
	    					  // example, totalMove 300 gives startY -300; at eased x 0.5 currY is
	    					  // -150, and at x 1 it is 0.
	    					  int startY=-totalMove;	    					  
	    			  
	    					  int finalY=0;
	    			  
	    					  int deltaY=totalMove;
	    			  
	    					  // Multiplying elapsed time by this value gives the fraction, from 0
	    					  // to 1, of the 250 ms run.
	    					  float durationReciprocal =(float) (1.0 / DURATION);
	    	    				
	    	    				    	
	    					  AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
	    									                        
	    					  long startTime = System.currentTimeMillis();

	    					  while(isRun){
	    	                    
	    	                    long currentTime = System.currentTimeMillis();
	    							                        
	    	                    long timePassed = currentTime-startTime;
	    	    				
	    	    				if(timePassed < DURATION ){
	    	    					
	    	    					 float x = timePassed * durationReciprocal;

	    	                         x = interpolator.getInterpolation(x);

	    	                         int currY = startY + Math.round( deltaY * x );
	    	                        
	    	                         handler.sendEmptyMessage(currY);
	    	                         
	    	                         // Rounding can land on 0 before the time is up, which ends
	    	                         // the loop early.
	    	                         if(currY == finalY){
	    	                        	 
	    	                        	 isRun = false;
	    	                        	 
	    	                        	 totalMove = 0;
			    	    				
	    	                         }
	    	    					 
	    	                        // Posts one offset about every 20 ms, so a 250 ms return sends
	    	                        // roughly a dozen offsets.
	    	                        SystemClock.sleep(20);	    	    					
	    	    				}else{
	    	    					// Once the time is up, the exact rest position 0 is sent, so
	    	    					// the list does not stay a few pixels off.
	    	    					handler.sendEmptyMessage(finalY);
	    	    					
	    	    					isRun = false;
	    	    					
	    	    					totalMove = 0;
	    	    				}
	    	                }
						  
					
					}
					
				}.start();       
			}
	    }
	      break;

	          case MotionEvent.ACTION_MOVE:
	  
	        	  
	          	// Top edge: the first item is showing. When this condition holds, the bottom-edge
	          	// branch is not checked, even on a short list that shows both ends.
	          	if(adapterView.getCount() > 0 && adapterView.getFirstVisiblePosition() == 0){	          	

	          		View itemView=adapterView.getChildAt(0);

	          		if(itemView != null){

	          			// check first pressed
	          			
	          			if(firstDown){
	        			
	          				// The baseline is taken on the first edge move rather than on
	          				// ACTION_DOWN, so motion made before reaching the edge does not count.
	          				lastY = (int) motionEvent.getY();
	          				
	          				totalMove = 0;
	        				
	          				firstDown = false;
	        			
	          			}
	        		
	          			curY = (int) motionEvent.getY();  
	        		
	          			int deltaY= curY-lastY;
	        		    	
	        		// if move down (drag down)
	        			
	          			if(deltaY > 0){        				
	        				
	          				// Only downward motion adds to the stretch; moving back up leaves it
	          				// unchanged until release.
	          				totalMove += deltaY;
	        				
	          				// Caps the stretch at a third of the list height. For example, a
	          				// height of 900 caps at 300, so a 400 px drag scrolls to -300.
	          				if(Math.abs(totalMove) > adapterView.getHeight()/3){
	        	            
	          					totalMove = adapterView.getHeight()/3;
	        					
	          				}	  
	          				
	          				adapterView.scrollTo(0, -totalMove);
	        					
	          				// lastY advances only when the motion is accepted.
	          				lastY = curY;      				
	        				
	          			}
	          		}	
	          			break;
	          			}else if(adapterView.getLastVisiblePosition() == adapterView.getCount()-1){	        	

	        		int sub=adapterView.getLastVisiblePosition()-adapterView.getFirstVisiblePosition();	        		

	        		View itemView=adapterView.getChildAt(sub);
	        		
	        		// The bottom edge counts only when the last item lies fully inside the list.
	        		if(itemView != null && itemView.getBottom() <= adapterView.getHeight()){

	        			if(firstDown){
	          				
	        				lastY = (int) motionEvent.getY();
	        				
	        				totalMove = 0; 
	        				
	        				firstDown = false;
	        			
	        			}
	          			
	        			curY = (int) motionEvent.getY();  
	          			
	        			int deltaY= curY-lastY;
	        		    	
	        			// if move up (drag up)
	          			
	        			if(deltaY < 0){        				
	          				
	        				totalMove += deltaY;
	        				
	        				if(Math.abs(totalMove) > adapterView.getHeight()/3){

	        					// Mirrors the top cap with a negative sign, so the content scrolls
	        					// up by at most a third of the height.
	        					totalMove = -adapterView.getHeight()/3;

	        				}
	        				
	        				adapterView.scrollTo(0, -totalMove);
	          				
	        				lastY = curY;      				
	        			}
	        			break;
	          		}
	          	}
	          	default:
	          		break;
	          }     

	        
	        // Returning false leaves the event unconsumed, so the list still handles its own
	        // touches and scrolling.
	        return false;

	      }

	 }
