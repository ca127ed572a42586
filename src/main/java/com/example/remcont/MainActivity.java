/*
 * Turns touches, key presses, button taps and menu choices on the phone into short text commands
 * and hands each to the shared Var instance, which writes them to its socket. Every command takes
 * the same two steps: SetMsg stores the text, then SendMsg queues it, so the pair must stay
 * together and in that order. One-finger movement sends rounded positions as "x:y.", a short tap
 * sends a left click, and a two-finger vertical drag sends scroll commands. Sensitivity lives in
 * Var and is resent as "XS"/"YS" messages whenever it changes or this screen is created.
 */
package com.example.remcont;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.ZalvoDex.remcont.R;

import java.io.DataOutputStream;
import java.net.Socket;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	
	Socket sock;
	DataOutputStream outS;
	float scrollY1;
	float scrollY2;
	float saveX;
	float saveY;
	int lastX;
	int lastY;
	
	private static final String TAG = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        Log.e(TAG, "@ Auf Landscape umgeschaltet");
	    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        Log.e(TAG, "@ Auf Portrait umgeschlatet");
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Only a fresh start adds the fragment; on a recreation the fragment manager brings back
		// the one it saved, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}

		Button lc = (Button) findViewById(R.id.but1);
		lc.setOnClickListener(this);
		
		Button rc = (Button) findViewById(R.id.but2);
		rc.setOnClickListener(this);
		
		Button kb = (Button) findViewById(R.id.but3);
		kb.setOnClickListener(this);
		
		//Send current x and y Sensitivity
		Var.GetInstance().SetMsg("XS" + Integer.toString(Var.GetInstance().xSpeed));
		Var.GetInstance().SendMsg();
		
		Var.GetInstance().SetMsg("YS" + Integer.toString(Var.GetInstance().ySpeed));
		Var.GetInstance().SendMsg();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving this screen closes the connection. A pause keeps it, and so does a recreation
		// for a configuration change, as the new screen goes on with it.
		if (isFinishing()) {
			Var.GetInstance().CleanUp();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate Menu from xml Resource
		getMenuInflater().inflate(R.menu.options, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every command item returns true to mark the selection handled, and any other id goes to
		// the superclass.
		switch(item.getItemId()) {
		case R.id.cut:
			Var.GetInstance().SetMsg("Cut");
			Var.GetInstance().SendMsg(); 
		return true;
		case R.id.copy:
			Var.GetInstance().SetMsg("Copy");
			Var.GetInstance().SendMsg();
		return true;
		case R.id.paste:
			Var.GetInstance().SetMsg("Paste");
			Var.GetInstance().SendMsg();
		return true;
		case R.id.mark:
			Var.GetInstance().SetMsg("Mark");
			Var.GetInstance().SendMsg();
		return true;
		case R.id.mouseUp:
			// Sensitivity moves between 2 and 4: at xSpeed 3, mouseUp raises both speeds to 4 and
			// sends "XS4" then "YS4", while at 4 nothing is sent. Only xSpeed is checked, and
			// ySpeed is changed with it.
			if (Var.GetInstance().xSpeed < 4) {
				Var.GetInstance().xSpeed += 1;
				Var.GetInstance().SetMsg("XS" + Integer.toString(Var.GetInstance().xSpeed));
				Var.GetInstance().SendMsg();
				
				Var.GetInstance().ySpeed += 1;
				Var.GetInstance().SetMsg("YS" + Integer.toString(Var.GetInstance().ySpeed));
				Var.GetInstance().SendMsg();
			}
		return true;
		
		case R.id.mouseDown:
			// Lowers the speeds the same way: from 3 to 2, and at 2 nothing changes or is sent.
			if (Var.GetInstance().xSpeed > 2) {
				Var.GetInstance().xSpeed -= 1;
				Var.GetInstance().SetMsg("XS" + Integer.toString(Var.GetInstance().xSpeed));
				Var.GetInstance().SendMsg();
				
				Var.GetInstance().ySpeed -= 1;
				Var.GetInstance().SetMsg("YS" + Integer.toString(Var.GetInstance().ySpeed));
				Var.GetInstance().SendMsg();
			}
		return true;
		case R.id.power:
			Var.GetInstance().SetMsg("Power");
			Var.GetInstance().SendMsg(); 
		return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed = false;
        // Back opens the login screen and closes this one. Other keys return false without being
        // handled here.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent myIntent = new Intent(this, LoginMainActivity.class);
        	startActivity(myIntent);
        	finish();
        	eventConsumed = true;
        }
        return eventConsumed;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// getUnicodeChar gives 0 for keys with no printable character, such as delete, so delete
    	// sends only "Delete".
    	int signCode = event.getUnicodeChar();
    	char Sign = (char) signCode;
    	
    	if(keyCode == KeyEvent.KEYCODE_DEL) {
    		Var.GetInstance().SetMsg("Delete");
			Var.GetInstance().SendMsg();
    	}
    	
    	// 10 is the newline character
    	if(signCode == 10) {
    		Var.GetInstance().SetMsg("Enter");
    		Var.GetInstance().SendMsg();
    	}
    	
    	// Any other printable character is sent as a one-character string: 'a' sends "a". Newline
    	// is left out here so Enter goes only as "Enter".
    	if((signCode != 0) && (signCode != 10)) {
			Var.GetInstance().SetMsg(Character.toString(Sign));
			Var.GetInstance().SendMsg(); 
    	}
    	
    	// Returning true marks every key-up as consumed, including keys that sent nothing.
    	return true;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventConsumed = false;
		
		// Exactly two pointers take the scroll path, and any other pointer count falls to the
		// single-pointer path.
		if(event.getPointerCount() == 2) {
			
			int action = event.getAction();
			// Masking removes the pointer index bits, so ACTION_POINTER_DOWN matches whichever
			// finger lands second.
			int actionCode = action & MotionEvent.ACTION_MASK;
			
			if(actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				scrollY1 = event.getY(0);
				scrollY2 = event.getY(1);
			}
			
			if(actionCode == MotionEvent.ACTION_MOVE) {
				float y1 = event.getY(0);
				float y2 = event.getY(1);
				
				// A finger moving from y 100 to 105 gives 5 > 3 and sends ScrollDown. Fingers
				// moving opposite ways can send both commands in one event. The baseline is reset
				// after each move, so movement of 3 or less per event sends nothing.
				if(y1 - scrollY1 > 3 || y2 - scrollY2 > 3) {
					Var.GetInstance().SetMsg("ScrollDown");
					Var.GetInstance().SendMsg();
				}
				
				if(y1 - scrollY1 < -3 || y2 - scrollY2 < -3) {
					Var.GetInstance().SetMsg("ScrollUp");
					Var.GetInstance().SendMsg();
				}
				
				scrollY1 = y1;
				scrollY2 = y2;
			}
			
			eventConsumed = true;
		}
		else {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				saveX = event.getX();
				saveY = event.getY();
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP) {
				// A press at (100, 200) released at (105, 196) gives -5 and 4, both strictly
				// within 8 of zero, so it counts as a tap and sends LClick.
				float checkX = saveX - event.getX();
				float checkY = saveY - event.getY();
				
				if(checkX < 8 && checkX > -8 && checkY < 8 && checkY > -8) {
					Var.GetInstance().SetMsg("LClick");
					Var.GetInstance().SendMsg();
				}
			}
			
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				float tempX = event.getX();
				float tempY = event.getY();
				
				int tempXint = Math.round(tempX);
				int tempYint = Math.round(tempY);
				
				// A position is sent only when its rounded value changes: (120.4, 80.6) sends
				// "120:81.", and a next event at (120.2, 81.3) rounds to the same point and sends
				// nothing. The dot closes each position message.
				if(tempXint != lastX || tempYint != lastY) {
					lastX = tempXint;
					lastY = tempYint;
					
					String sX = Integer.toString(tempXint);
					sX += ":";
					sX += Integer.toString(tempYint);
					sX += ".";
					
					Var.GetInstance().SetMsg(sX);
					Var.GetInstance().SendMsg();
				}
				
				// In the single-pointer path only move events report the touch as consumed.
				eventConsumed = true;
			}
		}
		return eventConsumed;
	}
	
	public void ShowKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
		// but3 switches it, and typed keys then arrive through onKeyUp.
		imm.toggleSoftInput(0, 0);
	}

	@Override
	public void onClick(View view) {
		// but1 and but2 send clicks directly, the same commands a tap or menu would send.
		if(view.getId() == R.id.but1) {
			Var.GetInstance().SetMsg("LClick");
			Var.GetInstance().SendMsg();
		}
		if(view.getId() == R.id.but2) {
			Var.GetInstance().SetMsg("RClick");
			Var.GetInstance().SendMsg();
		}
		if(view.getId() == R.id.but3) {
			ShowKb();
		}
	}
	
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}
}
