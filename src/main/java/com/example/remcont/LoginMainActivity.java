/*
 * Connects to the PC at the typed address and opens the touchpad screen once Var reports the
 * socket connected. A Connect press clears Var's connected flag, gives Var the address and starts
 * the connection, then polls on the UI thread's Handler. The poll starts Var's reader once the
 * socket exists and gives up after 100 checks.
 */
package com.example.remcont;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ZalvoDex.remcont.R;

/**
 * The connect screen: takes the PC's address and opens the touchpad screen once the PC answered.
 */
public class LoginMainActivity extends ActionBarActivity implements View.OnClickListener {
	
	EditText ip;
	Handler handler = new Handler();
	/**
	 * Set once Recv has been called for the current Connect, so each connection gets a single
	 * reader.
	 */
	boolean recvStarted;
	int checks;
	
	// Var connects and reads on its own threads, so the UI thread only looks at its flags every
	// 100 ms, for at most 10 seconds a Connect.
	Runnable check = new Runnable() {
		public void run() {
			if (Var.GetInstance().sockConnected) {
				// The touchpad screen opens a new login screen on Back.
				startActivity(new Intent(LoginMainActivity.this, MainActivity.class));
				finish();
				return;
			}
			// Recv reads from the input stream that exists only once sockCreate is true.
			if (Var.GetInstance().sockCreate && !recvStarted) {
				recvStarted = true;
				Var.GetInstance().Recv();
			}
			// At 100 polls of 100 ms the polling stops, and the connect screen stays open with no
			// message.
			if (++checks < 100) {
				handler.postDelayed(this, 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		ip = (EditText) findViewById(R.id.ip);
		Button con = (Button) findViewById(R.id.connect);
		con.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Drops a poll left from an earlier press, so two polls never share checks and
		// recvStarted.
		handler.removeCallbacks(check);
		// Only the answer to this connection counts, not one left from an earlier connection.
		Var.GetInstance().sockConnected = false;
		Var.GetInstance().SetString(ip.getText().toString());
		Var.GetInstance().Con();
		
		recvStarted = false;
		checks = 0;
		handler.post(check);
	}
}
