/*
 * Settings screen that shows and saves alarm-style options as groups of radio buttons, kept in the
 * "ConfigAl" SharedPreferences. Each time the screen starts, abre_guarda("abre") reads a 0/1 flag
 * per button and checks the matching buttons. acepta calls abre_guarda("guarda") to write those
 * flags back, together with values derived from them (T_act, P_modo, Vib, Noti_config), and then
 * returns to MainActivity. The back key returns to MainActivity without saving, and hab_vib and
 * inhab_vib switch the vibration pair on and off.
 */
package com.rv.atental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public class config extends Activity{
	RadioButton radio_N0;
	RadioButton radio_N1;
	RadioButton radio_P0;
	RadioButton radio_P1;
	RadioButton radio_T0;
	RadioButton radio_T1;
	RadioButton radio_T2;
	RadioButton radio_T3;
	RadioButton radio_V0;
	RadioButton radio_V1;
	TextView textView7;
	
	/**
	 * Per-button 0/1 flags filled from preferences in the "abre" branch; 1 means the button should
	 * appear checked.
	 */
	int estado_radio_T0=0;
	int estado_radio_T1=0;
	int estado_radio_T2=0;
	int estado_radio_T3=0;
	int estado_radio_P0=0;
	int estado_radio_P1=0;
	int estado_radio_V0=0;
	int estado_radio_V1=0;
	int estado_radio_N0=0;
	int estado_radio_N1=0;
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.vent_config);
	  }
	
	@Override
	  protected void onStart() {
	    super.onStart();

	  // Runs on every start, not only on creation, so the checked state is reloaded from
	  // preferences whenever the screen becomes visible again.
	  abre_guarda("abre");	
	  }
	
	public void acepta(View v)
	  {
		// The save must finish before the screen is replaced, and commit() writes synchronously,
		// so MainActivity reads the new values.
		abre_guarda("guarda");
	  	Intent ac = new Intent(this,MainActivity.class);
	  	startActivity(ac);
	  	this.finish();     
	  }
	
	/**
	 * Click handler that makes the vibration choice usable again: both V buttons are enabled and
	 * label textView7 is shown in black.
	 */
	public void hab_vib(View v)
	{
	RadioButton radio_V0 = (RadioButton) findViewById(R.id.radio_V0);
	RadioButton radio_V1 = (RadioButton) findViewById(R.id.radio_V1);
	TextView textView7 = (TextView) findViewById(R.id.textView7);
	radio_V0.setEnabled(true);
	radio_V1.setEnabled(true);
	textView7.setTextColor(Color.BLACK);
	}
	
	/**
	 * Disables both vibration buttons and grays the label; their checked state is left as it is,
	 * so the "guarda" branch still saves whichever one is checked.
	 */
	public void inhab_vib(View v)
	{
	RadioButton radio_V0 = (RadioButton) findViewById(R.id.radio_V0);
	RadioButton radio_V1 = (RadioButton) findViewById(R.id.radio_V1);
	TextView textView7 = (TextView) findViewById(R.id.textView7);
	radio_V0.setEnabled(false);
	radio_V1.setEnabled(false);
	textView7.setTextColor(Color.GRAY);
	}
	
	public boolean onKeyDown(int keyC,KeyEvent event) {
	    boolean res = false;
	   	    	    	    	    	    	     	    	    	            	         
	        // Only the first back event (repeat count 0) is handled, so holding the key does not
	        // open MainActivity several times; other keys go to the default handling.
	        if (keyC == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	        {     
	          	Intent ac = new Intent(this,MainActivity.class);
	          	startActivity(ac);
	          	this.finish();  
	            res = true;
	        }
	        else
	        	{                        
	        res = super.onKeyDown(keyC, event);
	        }
	        return res;
	    }
	
	
	/**
	 * m selects the direction: "abre" copies preferences into the buttons, "guarda" copies the
	 * buttons into preferences, and any other value changes nothing.
	 */
	public void abre_guarda(String m){ 
		SharedPreferences ConfigAl=getSharedPreferences("ConfigAl",Context.MODE_PRIVATE);
		SharedPreferences.Editor EdiConfigAl=ConfigAl.edit();
		
		RadioButton radio_T0 = (RadioButton) findViewById(R.id.radio_T0);
		RadioButton radio_T1 = (RadioButton) findViewById(R.id.radio_T1);
		RadioButton radio_T2 = (RadioButton) findViewById(R.id.radio_T2);
		RadioButton radio_T3 = (RadioButton) findViewById(R.id.radio_T3);
		RadioButton radio_P0 = (RadioButton) findViewById(R.id.radio_P0);
		RadioButton radio_P1 = (RadioButton) findViewById(R.id.radio_P1);
		RadioButton radio_V0 = (RadioButton) findViewById(R.id.radio_V0);
		RadioButton radio_V1 = (RadioButton) findViewById(R.id.radio_V1);
		RadioButton radio_N0 = (RadioButton) findViewById(R.id.radio_N0);
		RadioButton radio_N1 = (RadioButton) findViewById(R.id.radio_N1);
		
		if(m.equals("abre")){
		// Only the first button of each group defaults to 1, so on a first run T0, P0, V0 and N0
		// come up checked.
		estado_radio_T0=ConfigAl.getInt("radio_T0", 1);
		estado_radio_T1=ConfigAl.getInt("radio_T1", 0);
		estado_radio_T2=ConfigAl.getInt("radio_T2", 0);
		estado_radio_T3=ConfigAl.getInt("radio_T3", 0);
		estado_radio_P0=ConfigAl.getInt("radio_P0", 1);
		estado_radio_P1=ConfigAl.getInt("radio_P1", 0);
		estado_radio_V0=ConfigAl.getInt("radio_V0", 1);
		estado_radio_V1=ConfigAl.getInt("radio_V1", 0);
		estado_radio_N0=ConfigAl.getInt("radio_N0", 1);
		estado_radio_N1=ConfigAl.getInt("radio_N1", 0);
		
		// Buttons are only ever set to checked here, never cleared, and a stored 0 leaves the
		// button as the layout created it.
		if(estado_radio_T0==1){radio_T0.setChecked(true);}
		if(estado_radio_T1==1){radio_T1.setChecked(true);}
		if(estado_radio_T2==1){radio_T2.setChecked(true);}
		if(estado_radio_T3==1){radio_T3.setChecked(true);}
		if(estado_radio_P0==1){radio_P0.setChecked(true);}
		if(estado_radio_P1==1){radio_P1.setChecked(true);}
		if(estado_radio_V0==1){radio_V0.setChecked(true);}
		if(estado_radio_V1==1){radio_V1.setChecked(true);}
		if(estado_radio_N0==1){radio_N0.setChecked(true);}
		if(estado_radio_N1==1){radio_N1.setChecked(true);}
		}
		
		if(m.equals("guarda")){
		// Besides the flag, each checked button writes its group's derived value, e.g. radio_T1
		// checked stores radio_T1=1 and T_act=30, and radio_T2 stores T_act=1.
		if(radio_T0.isChecked()){EdiConfigAl.putInt("radio_T0", 1); EdiConfigAl.putInt("T_act", 15);}
    	if(radio_T1.isChecked()){EdiConfigAl.putInt("radio_T1", 1); EdiConfigAl.putInt("T_act", 30);}
    	if(radio_T2.isChecked()){EdiConfigAl.putInt("radio_T2", 1); EdiConfigAl.putInt("T_act", 1);}
    	if(radio_T3.isChecked()){EdiConfigAl.putInt("radio_T3", 1); EdiConfigAl.putInt("T_act", 5);}
    	if(radio_P0.isChecked()){EdiConfigAl.putInt("radio_P0", 1); EdiConfigAl.putString("P_modo", "enc");}
    	if(radio_P1.isChecked()){EdiConfigAl.putInt("radio_P1", 1); EdiConfigAl.putString("P_modo", "pre");}
    	if(radio_V0.isChecked()){EdiConfigAl.putInt("radio_V0", 1); EdiConfigAl.putString("Vib", "si");}
    	if(radio_V1.isChecked()){EdiConfigAl.putInt("radio_V1", 1); EdiConfigAl.putString("Vib", "no");}
    	if(radio_N0.isChecked()){EdiConfigAl.putInt("radio_N0", 1); EdiConfigAl.putString("Noti_config", "si");}
    	if(radio_N1.isChecked()){EdiConfigAl.putInt("radio_N1", 1); EdiConfigAl.putString("Noti_config", "no");}
    	
    	// Unchecked buttons are written as 0 so a button checked on an earlier save does not keep
    	// a stale 1.
    	if(!radio_T0.isChecked()){EdiConfigAl.putInt("radio_T0", 0);}
    	if(!radio_T1.isChecked()){EdiConfigAl.putInt("radio_T1", 0);}
    	if(!radio_T2.isChecked()){EdiConfigAl.putInt("radio_T2", 0);}
    	if(!radio_T3.isChecked()){EdiConfigAl.putInt("radio_T3", 0);}
    	if(!radio_P0.isChecked()){EdiConfigAl.putInt("radio_P0", 0);}
    	if(!radio_P1.isChecked()){EdiConfigAl.putInt("radio_P1", 0);}
    	if(!radio_V0.isChecked()){EdiConfigAl.putInt("radio_V0", 0);}
    	if(!radio_V1.isChecked()){EdiConfigAl.putInt("radio_V1", 0);}
    	if(!radio_N0.isChecked()){EdiConfigAl.putInt("radio_N0", 0);}
    	if(!radio_N1.isChecked()){EdiConfigAl.putInt("radio_N1", 0);}
		// commit() stores every put above in one write and blocks until it is done.
		EdiConfigAl.commit();	
		}
	}
	

}
