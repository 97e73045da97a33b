/*
 * Robolectric tests of the ingreso screen against the stubs/verifica.java server, run as a
 * separate process for each test. The JVM proxy properties send the app's HTTP requests to that
 * process, which serves terminals 1, 2 and 3 and remembers which are in use. espera lets pending
 * background requests finish and their results reach the views before each check. The tests cover
 * the terminal list, where "*" marks a terminal in use, choosing a free or busy terminal, the code
 * checks on entering, and a failed connection.
 */
package com.rv.atental;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ingreso against stubs/verifica.java, reached through the HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class ingresoTest {
	Process servidor;
	int puerto;

	@Before
	public void arranca() throws Exception {
		// Binding port 0 gets a free port from the OS; the socket is closed so the server process
		// can take it.
		try (ServerSocket s = new ServerSocket(0)) {puerto = s.getLocalPort();}
		// The server gets the port and terminal names 1, 2, 3; inheritIO puts its output in the
		// test log.
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/verifica.java", "" + puerto, "1", "2", "3").inheritIO().start();
		// Polls every 100 ms until the server accepts; after 302 failed tries, about 30 s, the
		// last error is thrown.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", puerto)) {break;}
			catch (IOException e) {if (i > 300) throw e; Thread.sleep(100);}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + puerto);
	}

	@After
	public void para() throws Exception {
		// waitFor holds the next test back until the process has ended.
		servidor.destroy();
		servidor.waitFor();
	}

	void espera() throws Exception {
		// SERIAL_EXECUTOR runs tasks in order, so this empty task completes only after earlier
		// AsyncTasks' background work; idling the main looper then delivers their results to the
		// UI.
		FutureTask<Void> f = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(f);
		f.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	ingreso abre() throws Exception {
		ingreso in = Robolectric.buildActivity(ingreso.class).setup().get();
		espera();
		return in;
	}

	void toma_otro(String term) throws Exception {
		// Marks a terminal in use straight on the server; term_ant "n" names no listed terminal,
		// so nothing is freed.
		new URL("http://127.0.0.1:" + puerto + "/demo_atental/verifica.php?modo=cambiar&term_ant=n&term_sel=" + term).openStream().readAllBytes();
	}

	void elige(ingreso in, int pos) throws Exception {
		((ListView) in.findViewById(R.id.listView1)).performItemClick(null, pos, pos);
		espera();
	}

	String lista(ingreso in) {
		ListView l = (ListView) in.findViewById(R.id.listView1);
		String s = "";
		// A "@" follows each item, so three items with 2 in use give "1@2*@3@".
		for (int i = 0; i < l.getCount(); i++) {s += l.getItemAtPosition(i) + "@";}
		return s;
	}

	String texto(ingreso in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	@Test
	public void abre_y_lista_los_terminales() throws Exception {
		toma_otro("2");
		ingreso in = abre();
		assertEquals(" Listo ", texto(in, R.id.textView2));
		assertEquals("1@2*@3@", lista(in));
		// "n" means no terminal is chosen yet.
		assertEquals("n", texto(in, R.id.TextView_nro_term));
	}

	@Test
	public void elige_un_terminal_libre_y_no_uno_en_uso() throws Exception {
		toma_otro("2");
		ingreso in = abre();
		elige(in, 1);
		assertEquals("El Terminal seleccionado est\u00e1 en uso", texto(in, R.id.textView5));
		assertEquals("n", texto(in, R.id.TextView_nro_term));
		((ListView) in.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		elige(in, 1); // while the answer for 1 is on its way
		// Clicking busy terminal 2 while the first answer is pending does not override it:
		// terminal 1 is taken.
		assertEquals("1", texto(in, R.id.TextView_nro_term));
		assertEquals("1*@2*@3@", lista(in));
		// Moving from 1 to 3 frees 1 and takes 3 on the server, giving "1@2*@3*@".
		elige(in, 2);
		assertEquals("3", texto(in, R.id.TextView_nro_term));
		assertEquals("1@2*@3*@", lista(in));
	}

	@Test
	public void entrar_pide_terminal_y_codigo_y_el_servidor_lo_rechaza() throws Exception {
		ingreso in = abre();
		// Entering checks for a terminal first, then for a code, before any request is sent.
		in.findViewById(R.id.entrar).performClick();
		assertEquals("Seleccione el Terminal", texto(in, R.id.textView2));
		elige(in, 0);
		in.findViewById(R.id.entrar).performClick();
		assertEquals("Ingrese el c\u00f3digo", texto(in, R.id.textView2));
		((EditText) in.findViewById(R.id.editText1)).setText("1234");
		in.findViewById(R.id.entrar).performClick();
		espera();
		// The server refuses every code, so nothing is started and the screen stays open.
		assertEquals(" C\u00f3digo incorrecto ", texto(in, R.id.textView2));
		assertNull(shadowOf(in).getNextStartedActivity());
		assertFalse(in.isFinishing());
		((ListView) in.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
		in.findViewById(R.id.entrar).performClick(); // while the answer for 3 is on its way
		espera();
		assertEquals("1@2@3*@", lista(in));
		assertEquals(" C\u00f3digo incorrecto ", texto(in, R.id.textView2));
	}

	@Test
	public void sin_servidor_error_al_conectar() throws Exception {
		// Kills the server before opening, so the first request fails; calling para again after
		// the test finds the process already ended.
		para();
		assertEquals(" Error al conectar ", texto(abre(), R.id.textView2));
	}
}
