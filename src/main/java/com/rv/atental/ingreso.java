/*
 * Screen where the user picks a terminal from a list sent by the server and enters an access code.
 * Each network call runs on an asinc_conex_red task. The task calls conectar with the mode in
 * modo_desc, which fills the fields contenido and error on the background thread. On the UI thread
 * the result then goes to descargado (for "descargar" and "cambiar") or conectado (for
 * "conectar"). Terminals marked with "*" can't be picked unless they match term_ant, and a code of
 * "demo_hab" from the server opens MainActivity and is remembered so later visits skip this
 * screen.
 */
package com.rv.atental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ingreso extends Activity{
	TextView TextView_nro_term; 
	int error; 
	/**
	 * term_ant holds the terminal taken at the last successful list load, and "n" marks that none
	 * is chosen; nro_term, clave and modo_desc are set before each task is started.
	 */
	String contenido,clave,modo_desc,nro_term,term_ant="n";
	asinc_conex_red red_imp; ArrayAdapter<String> adaptador;
	TextView textView2;
	TextView textView5;
	EditText editText1;
	ListView listView1;
	
	/**
	 * Base address that conectar adds verifica.php and its query parameters to.
	 */
	String dir_http = "http://app-server.example/demo_atental";
    ArrayList<String> arrayList = new ArrayList<String>();
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.vent_ingreso);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
	    final TextView textView5 = (TextView) findViewById(R.id.textView5);
	    final TextView TextView_nro_term = (TextView) findViewById(R.id.TextView_nro_term);
	    final ListView listView1 = (ListView) findViewById(R.id.listView1);
	    adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayList);
	    listView1.setAdapter(adaptador); 
	    
	    
	    // Tapping an item may ask the server to move from term_ant to the chosen terminal, then
	    // shows the new number.
	    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
	    	textView5.setText("");  
	    	String item_sel = listView1.getItemAtPosition(pos).toString();
	    	// Stripping "*" gives the bare number, e.g. "4*" becomes "4", so it can be compared
	    	// with term_ant.
	    	String prov_nro_term=item_sel.replace("*", "");
	    	
	    	// A starred item is refused only if it is not the current terminal, so the user's own
	    	// terminal, starred by the server, can still be tapped.
	    	if((item_sel.indexOf("*", 0)!=-1) && (!prov_nro_term.equals(term_ant)))
	  	  	{textView5.setText("El Terminal seleccionado est\u00e1 en uso");}
	    	else{
	    		// Tapping the current terminal does nothing; the item got here either has no "*"
	    		// or equals term_ant, so nro_term never holds a star.
	    		if(!prov_nro_term.equals(term_ant)){	
	    	    	nro_term = item_sel;
	    	    	modo_desc="cambiar";  
	    	        red_imp = new asinc_conex_red();
	    	        red_imp.execute();   
	    	    	TextView_nro_term.setText(nro_term);	    		
	    		}
	    	}   
	    	  }

	    	});
		    
	  }

	@Override
	  protected void onStart() {
	    super.onStart(); 	
	  }
	
	@Override
	  protected void onResume() {
	    super.onResume(); 
	    final TextView TextView_nro_term = (TextView) findViewById(R.id.TextView_nro_term);
	    final EditText editText1 = (EditText) findViewById(R.id.editText1);
	    	
	    SharedPreferences ConfigAl=getSharedPreferences("ConfigAl",Context.MODE_PRIVATE);
	    String viene_de=ConfigAl.getString("viene_de", "");
	    clave = ConfigAl.getString("clv","");
	    
	    // With no viene_de marker and a stored demo_hab code, the screen hands over to
	    // MainActivity at once; the code below still runs before the finish takes effect.
	    if (viene_de.equals("") && clave.equals("demo_hab")){Intent in = new Intent(this,MainActivity.class); startActivity(in); this.finish();}
	    
	    // Defaults: "n" for no terminal and an empty code field.
	    nro_term=ConfigAl.getString("nro_term","n");
	    String cod_clv = ConfigAl.getString("cod_clv","");
		TextView_nro_term.setText(nro_term);
		editText1.setText(cod_clv);
		SharedPreferences.Editor EdiConfigAl=ConfigAl.edit();
		// viene_de is cleared after each read, so it affects only this one resume.
		EdiConfigAl.putString("viene_de", "");
		EdiConfigAl.commit();
		
		// A terminal list is fetched on every resume.
		modo_desc="descargar";
        red_imp = new asinc_conex_red();
        red_imp.execute();    
	  }
	
	public void descargado(String contenido) {
		// The adapter was built on arrayList, so clearing it also empties arrayList before the new
		// items are added directly to the list.
		adaptador.clear();		
		  String[] cont_sep = contenido.split("@");
		  for(int cant=0;cant<cont_sep.length;cant++){
			  arrayList.add(cont_sep[cant]);
		  }
		  adaptador.notifyDataSetChanged();
		  // After a load or a change, the terminal in nro_term becomes the one the next "cambiar"
		  // request moves away from.
		  term_ant=nro_term;	
  	}
	
	/**
	 * Handles the reply to the code check; only the exact text "demo_hab" counts as a success.
	 */
	public void conectado(String contenido) {
		final TextView textView2 = (TextView) findViewById(R.id.textView2);
		final EditText editText1 = (EditText) findViewById(R.id.editText1);
		
		SharedPreferences ConfigAl=getSharedPreferences("ConfigAl", MODE_PRIVATE);
		SharedPreferences.Editor EdiConfigAl=ConfigAl.edit();		
		
		// Saves the typed code, the access flag and the terminal, then opens MainActivity, which
		// is what onResume checks to skip this screen later.
		if (contenido.equals("demo_hab")) {
			EdiConfigAl.putString("cod_clv", editText1.getText().toString());
			EdiConfigAl.putString("clv", "demo_hab");
			EdiConfigAl.putString("clv", "demo_hab");
			EdiConfigAl.putString("nro_term", nro_term);
			EdiConfigAl.commit();
			Intent ac = new Intent(this, MainActivity.class);
			startActivity(ac);    
			this.finish();     
		}
		if (!contenido.equals("demo_hab")) {	
				textView2.setText(" C\u00f3digo incorrecto ");
			}
	
		}

	
	/**
	 * Runs on the worker thread and returns nothing; results go to the fields contenido and error
	 * (0 ok, 1 stream ended before "###", 2 IOException).
	 */
	public void conectar(String modo_desc) {	
	       int num_1,num_2,num_3,num_4,prov_dat;
			 
	        // Four random digits, each 0 to 8, are added to the query so that the request URLs
	        // usually differ.
	        num_1=(int) (Math.random()*9);
			num_2=(int) (Math.random()*9);
			num_3=(int) (Math.random()*9);
			num_4=(int) (Math.random()*9);
			
			try {
				error = 0;
				contenido = "";
				
				if(modo_desc.equals("descargar")){
				URL dir = new URL(dir_http + "/verifica.php?modo=terms&"
				+ num_1 + num_2 + num_3 + num_4);
				HttpURLConnection conect_dir = (HttpURLConnection) dir.openConnection();
				InputStream entrada=new BufferedInputStream(conect_dir.getInputStream());
                 // Reads one byte at a time, casting each to a char, until the text so far
                 // contains the "###" end marker.
                 do{
                 prov_dat=entrada.read(); 
                 // If the stream ends before the marker, error becomes 1 and the method returns,
                 // leaving contenido with the partial text.
                 if (prov_dat==-1){ error=1;return;}
                 contenido=contenido+Character.toString((char)prov_dat);                                      
                 }while(contenido.indexOf("###", 0)==-1);
                 entrada.close();
				}
				
				if(modo_desc.equals("conectar")){
				URL dir = new URL(dir_http + "/verifica.php?modo=clave&clave="+URLEncoder.encode(clave, "UTF-8")+"&"
				+ num_1 + num_2 + num_3 + num_4);
				HttpURLConnection conect_dir = (HttpURLConnection) dir.openConnection();
				InputStream entrada=new BufferedInputStream(conect_dir.getInputStream());
                 do{
                 prov_dat=entrada.read(); 
                 if (prov_dat==-1){ error=1;return;}
                 contenido=contenido+Character.toString((char)prov_dat);
                 }while(contenido.indexOf("###", 0)==-1);
                 entrada.close();
				}
				
				if(modo_desc.equals("cambiar")){
				URL dir = new URL(dir_http + "/verifica.php?modo=cambiar&term_ant="+
				term_ant+"&term_sel="+nro_term+"&"+
				num_1 + num_2 + num_3 + num_4);			
				HttpURLConnection conect_dir = (HttpURLConnection) dir.openConnection();
				InputStream entrada=new BufferedInputStream(conect_dir.getInputStream());
                 do{
                 prov_dat=entrada.read(); 
                 if (prov_dat==-1){ error=1;return;}
                 contenido=contenido+Character.toString((char)prov_dat);                                  
                 }while(contenido.indexOf("###", 0)==-1);	
                 entrada.close();
				}
				// Removes the marker, e.g. "5@6*###" becomes "5@6*".
				contenido=contenido.replaceAll("###", "");				
                } catch (IOException e) {
					// Any network or URL failure inside the try ends up here, and contenido keeps
					// whatever was read before it.
					error=2;
				}	
	}	
	
	/**
	 * Each instance runs once; its field initializers run in the constructor on the UI thread.
	 */
	private class asinc_conex_red extends AsyncTask<Void, Integer, Boolean> {
		final TextView textView2 = (TextView) findViewById(R.id.textView2);
		/**
		 * The mode is captured when the task is created, so a later change to modo_desc does not
		 * redirect a task that is already running.
		 */
		final String modo = modo_desc;
		String cont; int err;

		@Override
		protected Boolean doInBackground(Void... params) {
			conectar(modo);
			// Copies the shared fields right after conectar, before onPostExecute runs on the UI
			// thread.
			cont = contenido; err = error;
			return true;
		}

		@Override
		protected void onPreExecute() {
			textView2.setText(" Conectando... ");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			  	  
			// Only success or failure matters here; error codes 1 and 2 both show the same
			// message.
			if (err == 0) {
				textView2.setText(" Listo ");
               
				if(modo.equals("conectar")){ conectado(cont);}
				if(modo.equals("descargar")){descargado(cont);}
				if(modo.equals("cambiar")){descargado(cont);}	
			}
			if (err != 0) {
				textView2.setText(" Error al conectar ");
				
			}
	 
		}

	}
	
	/**
	 * Login button: it needs a chosen terminal and a non-empty code before the "conectar" check is
	 * started.
	 */
	public void entrar(View v) {
		final EditText editText1 = (EditText) findViewById(R.id.editText1);
		final TextView textView2 = (TextView) findViewById(R.id.textView2);
		final TextView TextView_nro_term = (TextView) findViewById(R.id.TextView_nro_term);
		
		// "n" is the text shown when no terminal has been stored or picked.
		if (TextView_nro_term.getText().equals("n")) {
			textView2.setText("Seleccione el Terminal");
		}
		else {
			if(editText1.getText().toString().equals("")){
				textView2.setText("Ingrese el c\u00f3digo");
			}
			else{
			clave = editText1.getText().toString();  
			modo_desc="conectar";
			red_imp = new asinc_conex_red();
			red_imp.execute();
			}
		}
		
	}

}
