/*
 * Boots the main MIDlet headlessly in MicroEmulator, with an in-memory record store and the system
 * class loader, then drives it through its display, commands and lifecycle calls. start runs
 * before each test, so every test gets a fresh MIDlet in m and its Form in form, which shown and
 * text read. The heap and lifecycle tests depend on the MIDlet's refresh thread, so they use
 * sleeps and joins with fixed timeouts.
 */
import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts InfoPhone in MicroEmulator, as its host does, and checks each of its jobs.
 */
public class mainTest {
	main m;
	Form form;

	@Before
	public void start() throws InterruptedException {
		// Fixes the locale so item 6 reads ru-RU, and clears the configuration so that item 3
		// falls back to Неопределено.
		System.setProperty("microedition.locale", "ru-RU");
		System.clearProperty("microedition.configuration");
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "main"});
		m = (main) MIDletBridge.getCurrentMIDlet();
		form = (Form) shown(Form.class);
	}

	/** The host sets a screen current on its own thread, so this waits up to two seconds for it. */
	Displayable shown(Class<?> screen) throws InterruptedException {
		// 200 tries of 10 ms each give the two seconds; if the type never shows, whatever is
		// current is returned, and the caller's cast then fails.
		for (int i = 0; i < 200 && !screen.isInstance(m.d.getCurrent()); i++) {
			Thread.sleep(10);
		}
		return m.d.getCurrent();
	}

	String text(int i) {
		return ((StringItem) form.get(i)).getText();
	}

	@Test
	public void startShowsTheFormWithItsEightItems() {
		String[] labels = {"Выделен. памяти: ", "Свободн. памяти: ", "Использ. памяти: ", "Конфигурация: ",
				"Профиль: ", "Платформа: ", "Язык: ", "Кодировка: "};
		assertEquals("Info Phone v2.1", form.getTitle());
		assertEquals(labels.length, form.size());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], form.get(i).getLabel());
		}
	}

	@Test
	public void propertiesShowTheirValueOrНеопределено() {
		assertEquals("ru-RU", text(6));
		assertEquals("Неопределено", text(3));
	}

	long[] heap(int i) {
		String shown = text(i);
		// For "512 Кбайт(25%)", group 1 is 512 and group 2 is 25; any other text fails the
		// assertion, with that text as its message.
		Matcher line = Pattern.compile("(\\d+) Кбайт\\((\\d+)%\\)").matcher(shown);
		assertTrue(shown, line.matches());
		return new long[]{Long.parseLong(line.group(1)), Long.parseLong(line.group(2))};
	}

	@Test
	public void heapLinesAreFilledAndRefreshed() throws InterruptedException {
		// Gives the refresh thread time to fill the heap lines before they are parsed.
		Thread.sleep(500);
		long[] total = heap(0), free = heap(1), used = heap(2);
		assertEquals(100, total[1]);
		assertEquals(total[0] - free[0], used[0]);
		assertEquals(100, free[1] + used[1]);
		((StringItem) form.get(1)).setText("x");
		// The refresh thread must overwrite the "x" within this second, or heap(1) fails its
		// match.
		Thread.sleep(1000);
		heap(1);
	}

	@Test
	public void aboutShowsModalAlert() throws InterruptedException {
		m.commandAction(m.aboutCommand, form);
		Alert about = (Alert) shown(Alert.class);
		assertEquals("О программе", about.getTitle());
		assertEquals(Alert.FOREVER, about.getTimeout());
		assertTrue(about.getString().contains("Текущая версия: 2.1"));
	}

	@Test
	public void pauseAndResumeLeaveOneRefreshThread() throws Exception {
		Thread first = m.refreshThread;
		MIDletBridge.getMIDletAccess(m).pauseApp();
		MIDletBridge.getMIDletAccess(m).startApp();
		// Pausing must end the old thread within a second, while resuming must leave a new one
		// running.
		first.join(1000);
		assertFalse(first.isAlive());
		assertTrue(m.refreshThread.isAlive());
	}

	@Test
	public void exitEndsTheMIDletAndShowsTheLauncher() throws InterruptedException {
		Thread refresh = m.refreshThread;
		m.commandAction(m.exitCommand, form);
		// Exit must leave no MIDlet context and hand the display back to the launcher.
		assertNull(MIDletBridge.getMIDletContext(m));
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		refresh.join(1000);
		assertFalse(refresh.isAlive());
	}
}
