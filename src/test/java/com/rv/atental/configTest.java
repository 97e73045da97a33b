/*
 * Robolectric tests for the config screen: the radio choices on first launch, saving to the
 * private "ConfigAl" preferences on accept and restoring them on reopen, the notifications choice
 * switching the vibration group on and off, and the back key leaving without saving. Each test
 * builds a new activity through abre and reads radios with marcado. ConfigAl opens the same
 * preferences file the activity writes, so the tests can check stored keys directly.
 */
package com.rv.atental;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class configTest {

	config abre() {
		// setup() runs the activity through create, start and resume, so views exist and any saved
		// choices are already applied when the test looks.
		return Robolectric.buildActivity(config.class).setup().get();
	}

	boolean marcado(config c, int id) {
		return ((RadioButton) c.findViewById(id)).isChecked();
	}

	SharedPreferences ConfigAl(config c) {
		return c.getSharedPreferences("ConfigAl", Context.MODE_PRIVATE);
	}

	@Test
	public void abre_con_las_opciones_de_la_primera_vez() {
		config c = abre();
		// On first launch, option 0 of every group is checked.
		assertTrue(marcado(c, R.id.radio_T0) && marcado(c, R.id.radio_P0) && marcado(c, R.id.radio_V0) && marcado(c, R.id.radio_N0));
		assertFalse(marcado(c, R.id.radio_T1) || marcado(c, R.id.radio_P1) || marcado(c, R.id.radio_V1) || marcado(c, R.id.radio_N1));
	}

	@Test
	public void aceptar_guarda_y_reabre_lo_guardado() {
		config c = abre();
		c.findViewById(R.id.radio_T2).performClick();
		c.findViewById(R.id.radio_P1).performClick();
		c.findViewById(R.id.radio_V1).performClick();
		c.findViewById(R.id.radio_N1).performClick();
		c.findViewById(R.id.acepta).performClick();

		SharedPreferences p = ConfigAl(c);
		// Each radio is stored as 1 or 0 under its own id name, and a group's derived values are
		// stored beside them: here radio_T2 gives T_act 1, P1 gives "pre", V1 and N1 give "no".
		assertEquals(1, p.getInt("radio_T2", -1));
		assertEquals(0, p.getInt("radio_T0", -1));
		assertEquals(0, p.getInt("radio_N0", -1));
		assertEquals(1, p.getInt("T_act", -1));
		assertEquals("pre", p.getString("P_modo", ""));
		assertEquals("no", p.getString("Vib", ""));
		assertEquals("no", p.getString("Noti_config", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());

		// A second activity reading the same preferences must show the four saved choices, not the
		// defaults.
		config otra = abre();
		assertTrue(marcado(otra, R.id.radio_T2) && marcado(otra, R.id.radio_P1) && marcado(otra, R.id.radio_V1) && marcado(otra, R.id.radio_N1));
		assertFalse(marcado(otra, R.id.radio_T0) || marcado(otra, R.id.radio_P0) || marcado(otra, R.id.radio_V0) || marcado(otra, R.id.radio_N0));
	}

	@Test
	public void notificaciones_habilitan_la_vibracion() {
		config c = abre();
		// Choosing N1 disables both vibration radios and grays label textView7; N0 undoes both.
		c.findViewById(R.id.radio_N1).performClick();
		assertFalse(c.findViewById(R.id.radio_V0).isEnabled() || c.findViewById(R.id.radio_V1).isEnabled());
		assertEquals(Color.GRAY, ((TextView) c.findViewById(R.id.textView7)).getCurrentTextColor());
		c.findViewById(R.id.radio_N0).performClick();
		assertTrue(c.findViewById(R.id.radio_V0).isEnabled() && c.findViewById(R.id.radio_V1).isEnabled());
		assertEquals(Color.BLACK, ((TextView) c.findViewById(R.id.textView7)).getCurrentTextColor());
	}

	@Test
	public void atras_vuelve_sin_guardar() {
		config c = abre();
		c.findViewById(R.id.radio_T1).performClick();
		// Only an ACTION_DOWN back event is sent, and that is enough to leave.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());
		// T1 was clicked, yet nothing was written, so leaving by back discards the change.
		assertTrue(ConfigAl(c).getAll().isEmpty());
	}
}
