import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//the MIDlet is started once, as the host starts it; M's state is static, so the tests play one game in order
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MTest {
	/**
	 * Conditions may throw, which a plain boolean lambda could not.
	 */
	interface C {boolean ok() throws Exception;}
	static Thread engine;

	/**
	 * Checks every 10 ms and fails after 15 seconds.
	 */
	static void until(C c) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !c.ok(); Thread.sleep(10))
			if (System.currentTimeMillis() > end) fail("timed out");
	}
	//the engine thread is asleep in method m, polling its key
	static boolean idle(String m) {
		// The thread running M.run is looked up once and kept for all later tests.
		if (engine == null) for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace()) if (e.getMethodName().equals("run") && e.getClassName().equals("M")) engine = t;
		// Only a sleeping engine counts as idle; a running one is still handling a key.
		if (engine == null || engine.getState() != Thread.State.TIMED_WAITING) return false;
		// The topmost frame outside java.* decides, which skips Thread.sleep itself.
		for (StackTraceElement e : engine.getStackTrace()) if (!e.getClassName().startsWith("java.")) return e.getMethodName().equals(m);
		return false;
	}
	//a key as the host hands it on, then the engine back at its key loop
	static void key(int k) throws Exception {
		M.T.keyPressed(k);
		// Asserts then see the state after the key was fully handled.
		until(() -> M.KC == 0 && idle("welcomescreen"));
	}
	static boolean lit(Image im, int x, int y, int w, int h, int rgb) {
		int p[] = new int[w * h];
		im.getRGB(p, 0, w, x, y, w, h);
		// Alpha is forced opaque, so rgb must carry 0xff in its top byte.
		for (int i = 0; i < p.length; i++) if ((p[i] | 0xff000000) == rgb) return true;
		return false;
	}

	@BeforeClass public static void start() throws Exception {
		// Runs on its own thread so that start can keep polling.
		new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "FW"})).start();
		// Ready once M.T is the shown screen and the engine sleeps in R.
		until(() -> FW.CD == M.T && idle("R"));
	}

	@Test public void a_start() throws Exception {
		assertEquals(5, FW.F.size());
		assertEquals(11, M.linestodraw);
		assertEquals(106, M.txty);
		assertEquals(168, M.width);
		assertEquals(104, M.bgtexty);
		assertTrue(lit(font.fnt['A' - 32], 0, 0, 6, 9, 0xff00ff00));
		assertTrue(lit(font.caret['A' - 32], 0, 0, 6, 9, 0xfffcfc00));
		assertTrue(lit(M.I, 88, 106, 1, 1, 0xff802020));
		// 53 is Canvas.KEY_NUM5; 49, 50, 51 and 52 are keys 1 to 4, and 42 is the star key.
		key(53);
		assertEquals("/begin.txt", M.fn);
		assertEquals("/gate.png", M.imgfn);
		assertEquals(1, M.linevisible);
	}

	/**
	 * Turns each Windows-1251 byte into a char of the same code, the form the engine keeps.
	 */
	static String cp(String s) throws Exception {return new String(s.getBytes("windows-1251"), "ISO-8859-1");}

	@Test public void b_page() throws Exception {
		//the text wrapped to width, Windows-1251 bytes as their codes, then the numbered actions in the caret font
		assertEquals(14, M.alinescount);
		assertEquals(2, M.actioncount);
		assertEquals(16, M.alstra);
		String t = "";
		for (int i = 0; i < M.alinescount; i++) {
			assertTrue(M.getstringwidth8(M.alines[i]) <= M.width);
			t += (i > 0 ? " " : "") + M.alines[i];
		}
		assertTrue(t.startsWith(cp("Book game engine sample. Вы стоите перед старой башней.")));
		assertTrue(t.endsWith(cp("* opens the menu. Куда пойти?")));
		// The actions follow the text lines, so alines[14] is the first action.
		assertEquals(cp("1. Войти в башню"), M.alines[14]);
		assertTrue(lit(M.I, 0, 106, 176, 99, 0xff00ff00));
	}

	@Test public void c_scroll() throws Exception {
		key(M.T.getKeyCode(Canvas.DOWN));
		assertEquals(2, M.linevisible);
		key(M.T.getKeyCode(Canvas.UP));
		key(M.T.getKeyCode(Canvas.UP));
		assertEquals(1, M.linevisible);
		assertFalse(lit(M.I, 0, 106, 176, 99, 0xfffcfc00));
		key(M.T.getKeyCode(Canvas.RIGHT));
		assertEquals(6, M.linevisible);
		assertTrue(lit(M.I, 0, 106, 176, 99, 0xfffcfc00));
		key(M.T.getKeyCode(Canvas.DOWN));
		assertEquals(6, M.linevisible);
		key(M.T.getKeyCode(Canvas.LEFT));
		assertEquals(1, M.linevisible);
	}

	@Test public void d_choose() throws Exception {
		key(50);
		assertEquals("/map.png", M.imgfn);
		assertEquals("/begin.txt", M.fn);
		key(49);
		assertEquals("/tower.txt", M.fn);
		assertEquals("/hall.png", M.imgfn);
		assertEquals(cp("1. Выйти из башни"), M.alines[M.alinescount]);
		key(49);
		assertEquals("/begin.txt", M.fn);
		assertEquals("/gate.png", M.imgfn);
	}

	@Test public void e_rules() throws Exception {
		//wrapping breaks at hyphens as at spaces
		M.alstra = 0;
		M.alignstringsa("aaaaaaaaaa-bbbbbbbbbb cc", 100);
		assertEquals(3, M.alstra);
		assertEquals("aaaaaaaaaa", M.alines[0]);
		assertEquals("bbbbbbbbbb", M.alines[1]);
		assertEquals("cc", M.alines[2]);
		//past 900 lines nothing more is stored
		M.alstra = 900;
		M.alignstringsa("x", M.width);
		// The count still grows past 900.
		assertEquals(901, M.alstra);
	}

	@Test public void f_errors() throws Exception {
		//a missing page lays out nothing; the engine goes on
		M.actions_file[1] = "/missing.txt";
		key(50);
		assertEquals("/missing.txt", M.fn);
		assertNull(M.res);
		assertEquals(0, M.alstra);
		//LOADGAME before any save finds nothing, and the engine goes on
		key(42);
		assertEquals(4, M.actioncount);
		key(50);
		assertEquals("", M.fn);
		// Restores action 1 so that key 49 leads back to the first page.
		M.actions_file[0] = "/begin.txt";
		key(49);
		assertEquals(16, M.alstra);
	}

	@Test public void g_menu() throws Exception {
		key(M.T.getKeyCode(Canvas.DOWN));
		key(42);
		assertEquals("SAVEGAME", M.actions_file[0]);
		assertEquals("/big_logo.png", M.imgfn);
		key(49);
		assertEquals(1, M.saveResult);
		//GOBACK: the current page again, from its first line
		key(51);
		assertEquals("/begin.txt", M.fn);
		assertEquals(1, M.linevisible);
		assertEquals(16, M.alstra);
		key(49);
		assertEquals("/tower.txt", M.fn);
		key(42);
		key(50);
		assertEquals("/begin.txt", M.fn);
		assertEquals("Book game engine", M.alines[0]);
		assertEquals("/gate.png", M.imgfn);
	}

	@Test public void z_end() throws Exception {
		key(42);
		assertSame(FW.fw, MIDletBridge.getCurrentMIDlet());
		// This bypasses key(), because the engine never returns to welcomescreen after this key.
		M.T.keyPressed(52);
		until(() -> engine.getState() == Thread.State.WAITING && MIDletBridge.getCurrentMIDlet() != FW.fw);
	}
}
