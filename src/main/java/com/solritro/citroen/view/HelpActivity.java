/*
 * Shows a help screen of five rows, each of which opens or closes its own answer text and flips an
 * arrow between down and up, plus a back button that closes the screen. onCreate sets the layout
 * and then calls setupview, which binds every view, starts all answers hidden with down arrows and
 * sets the title. One shared click listener handles all six clickable views by switching on the
 * clicked view's id. Each pause writes the user data back to preferences.
 */
package com.solritro.citroen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;

public class HelpActivity extends BaseActivity {
	
	private RelativeLayout btn_help1;
	private RelativeLayout btn_help2;
	private RelativeLayout btn_help3;
	private RelativeLayout btn_help4;
	private RelativeLayout btn_help5;
	
	private ImageView image_help1;
	private ImageView image_help2;
	private ImageView image_help3;
	private ImageView image_help4;
	private ImageView image_help5;
	
	private TextView text_help1;
	private TextView text_help2;
	private TextView text_help3;
	private TextView text_help4;
	private TextView text_help5;
	private ImageButton btn_back;
	
	private TextView txtTitleView;
	
	/**
	 * Set to the application context on each create and shared by every instance of the class.
	 */
	private static Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.help_setting);
		setupview();
	}
	
	
	/**
	 * Decodes an encoded image held in a byte array into a Bitmap, returning null for an empty
	 * array; BitmapFactory also returns null for bytes it cannot decode.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {  
        if (b.length != 0) {  
            return BitmapFactory.decodeByteArray(b, 0, b.length);  
        }  
        else {  
            return null;  
        }  
    }  
	
	/**
	 * Must run after setContentView, because each lookup searches the help_setting layout and
	 * would return null before it is set.
	 */
	private void setupview(){
		btn_help1 = (RelativeLayout) findViewById(R.id.btn_software);
		btn_help2 = (RelativeLayout) findViewById(R.id.btn_link);
		btn_help3 = (RelativeLayout) findViewById(R.id.btn_find);
		btn_help4 = (RelativeLayout) findViewById(R.id.btn_ditu);
		btn_help5 = (RelativeLayout) findViewById(R.id.btn_mudidi);
		
		image_help1 = (ImageView) findViewById(R.id.chevron1);
		image_help2 = (ImageView) findViewById(R.id.chevron2);
		image_help3 = (ImageView) findViewById(R.id.chevron3);
		image_help4 = (ImageView) findViewById(R.id.chevron4);
		image_help5 = (ImageView) findViewById(R.id.chevron5);
		
		text_help1 = (TextView) findViewById(R.id.text_help1);
		text_help2 = (TextView) findViewById(R.id.text_help2);
		text_help3 = (TextView) findViewById(R.id.text_help3);
		text_help4 = (TextView) findViewById(R.id.text_help4);
		text_help5 = (TextView) findViewById(R.id.text_help5);
		
		// All five rows and the back button share btnClickListener, which tells them apart by view
		// id rather than by listener.
		btn_help1.setOnClickListener(btnClickListener);
		btn_help2.setOnClickListener(btnClickListener);
		btn_help3.setOnClickListener(btnClickListener);
		btn_help4.setOnClickListener(btnClickListener);
		btn_help5.setOnClickListener(btnClickListener);
		
		btn_back = (ImageButton)findViewById(R.id.btn_navibar_left);
		btn_back.setOnClickListener(btnClickListener);
		
		// Starting state: every answer collapsed with a down arrow, which is what the listener's
		// GONE test expects when it decides the direction to toggle.
		text_help1.setVisibility(View.GONE);
		text_help2.setVisibility(View.GONE);
		text_help3.setVisibility(View.GONE);
		text_help4.setVisibility(View.GONE);
		text_help5.setVisibility(View.GONE);
		
		image_help1.setImageResource(R.drawable.ic_help_arrow_down);
		image_help2.setImageResource(R.drawable.ic_help_arrow_down);
		image_help3.setImageResource(R.drawable.ic_help_arrow_down);
		image_help4.setImageResource(R.drawable.ic_help_arrow_down);
		image_help5.setImageResource(R.drawable.ic_help_arrow_down);
		
		txtTitleView = (TextView)findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_help));
	}
	
	/**
	 * Each row case flips its text between GONE and VISIBLE and sets the arrow to match: GONE
	 * becomes VISIBLE with the up arrow, and any other visibility becomes GONE with the down
	 * arrow. Rows toggle independently, so several answers can be open at once, e.g. opening row 1
	 * and then row 3 leaves both showing.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int tag = v.getId();
            switch (tag) {
            	case R.id.btn_software:
            		if(text_help1.getVisibility() == View.GONE){
            			text_help1.setVisibility(View.VISIBLE);
            			image_help1.setImageResource(R.drawable.ic_help_arrow_up);
            		}else{
            			text_help1.setVisibility(View.GONE);
            			image_help1.setImageResource(R.drawable.ic_help_arrow_down);
            		}
            		break;
            	case R.id.btn_link:
            		if(text_help2.getVisibility() == View.GONE){
            			text_help2.setVisibility(View.VISIBLE);
            			image_help2.setImageResource(R.drawable.ic_help_arrow_up);
            		}else{
            			text_help2.setVisibility(View.GONE);
            			image_help2.setImageResource(R.drawable.ic_help_arrow_down);
            		}
            		break;
            	case R.id.btn_find:
            		if(text_help3.getVisibility() == View.GONE){
            			text_help3.setVisibility(View.VISIBLE);
            			image_help3.setImageResource(R.drawable.ic_help_arrow_up);
            		}else{
            			text_help3.setVisibility(View.GONE);
            			image_help3.setImageResource(R.drawable.ic_help_arrow_down);
            		}
            		break;
            	case R.id.btn_ditu:
            		if(text_help4.getVisibility() == View.GONE){
            			text_help4.setVisibility(View.VISIBLE);
            			image_help4.setImageResource(R.drawable.ic_help_arrow_up);
            		}else{
            			text_help4.setVisibility(View.GONE);
            			image_help4.setImageResource(R.drawable.ic_help_arrow_down);
            		}
            		break;
            	case R.id.btn_mudidi:
            		if(text_help5.getVisibility() == View.GONE){
            			text_help5.setVisibility(View.VISIBLE);
            			image_help5.setImageResource(R.drawable.ic_help_arrow_up);
            		}else{
            			text_help5.setVisibility(View.GONE);
            			image_help5.setImageResource(R.drawable.ic_help_arrow_down);
            		}
            		break;
            	// The navigation bar's left button only closes this screen; it changes no help
            	// state.
            	case R.id.btn_navibar_left:
            		finish();
            		break;
        }
		}
	};
	
	@Override
	protected void onPause() {
		// Runs on every pause, so user data is written to preferences whenever the screen is
		// covered or closed, before the superclass pause.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
