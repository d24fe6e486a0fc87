/*
 * Shows the device's heap figures and system properties on one form, with the three memory lines
 * refreshed from a background thread. startApp builds the items and form, then starts a thread
 * running run(), which keeps writing into the shared memory StringItems while refreshThread still
 * names it. pauseApp and destroyApp clear that field to stop the loop, and the exit command does
 * the same before ending the MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet implements CommandListener, Runnable {
	Display d;
	Alert info;
	Alert min_heap;
	StringItem total;
	StringItem free;
	StringItem used;
	StringItem confg;
	StringItem profile;
	StringItem locale;
	StringItem platform;
	StringItem encod;
	
	Command exitCommand = new Command("Выход", Command.EXIT, 1);
	Command aboutCommand = new Command("О программе", Command.OK, 2);
	
	/**
	 * Volatile so the refresh thread sees the field cleared or replaced by the lifecycle methods.
	 */
	volatile Thread refreshThread;
	
	long totalh;
	long freeh;
	long usedh;
	long totalhn;
	long freehn;
	long prcfree;
	long prcused;
	
	public main() {
		d = Display.getDisplay(this);
	}

	public void run() {
		// The loop ends once startApp hands the refresh to a new thread, or pauseApp or
		// destroyApp clears it.
		while(refreshThread == Thread.currentThread()) {
			try {
				// Asks for a collection first, so the free figure leaves out reclaimable garbage
				// where the VM honours the request.
				System.gc();
				totalh = Runtime.getRuntime().totalMemory();
				freeh = Runtime.getRuntime().freeMemory();
				
				// Divides by 1000, not 1024, so 2,048,000 bytes shows as 2048 Кбайт.
				totalhn = totalh/1000;
				freehn = freeh/1000;
				
				// Integer arithmetic truncates: 700 free of 2048 gives 70000/2048 = 34%. Used is
				// then 66%, so the two always sum to 100.
				prcfree = freehn*100/totalhn;
				prcused = 100 - prcfree;
				
				total.setText(""+totalhn+" Кбайт"+"(100%)");
				free.setText(""+freehn+" Кбайт"+"("+prcfree+"%)");
				used.setText(""+(totalhn-freehn)+" Кбайт"+"("+prcused+"%)");
				
				// Readings refresh about four times a second.
				Thread.sleep(250);
			} catch (InterruptedException ie) {
				// An interrupt only skips the sleep; the loop condition still decides whether to
				// stop.
				continue;
			}
		}
	}
	
	public void startApp() {	
		String configuration = System.getProperty("microedition.configuration");
		String profiles = System.getProperty("microedition.profiles");
		String platforms = System.getProperty("microedition.platform");
		String locales = System.getProperty("microedition.locale");
		String encodings = System.getProperty("microedition.encoding");
		
		total = new StringItem("Выделен. памяти: ", null);
		free = new StringItem("Свободн. памяти: ", null);
		used = new StringItem("Использ. памяти: ", null);
		confg = new StringItem("Конфигурация: ", null);
		confg.setText(configuration);
		profile = new StringItem("Профиль: ", null);
		profile.setText(profiles);
		locale = new StringItem("Язык: ", null);
		locale.setText(locales);
		platform = new StringItem("Платформа: ", null);
		platform.setText(platforms);
		encod = new StringItem("Кодировка: ", null);
		encod.setText(encodings);
		
		// getProperty returns null for an undefined property, so those items show "Неопределено"
		// instead of empty text.
		if (configuration == null) {
			confg.setText("Неопределено");
		}
		if (profiles == null) {
			profile.setText("Неопределено");
		}
		if (platforms == null) {
			platform.setText("Неопределено");
		}
		if (locales == null) {
			locale.setText("Неопределено");
		}
		if (encodings == null) {
			encod.setText("Неопределено");
		}
		
		Form form = new Form("Info Phone v2.1");
		form.append(total);
		form.append(free);
		form.append(used);
		form.append(confg); // Конфигурация
		form.append(profile); // Профиль
		form.append(platform); // Платформа
		form.append(locale); // Язык
		form.append(encod); // Кодировка
		form.addCommand(aboutCommand);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(form);
		// Started only after the items exist, since run() writes to total, free and used. A later
		// startApp replaces the thread, and the old one exits at its next check.
		refreshThread = new Thread (this);
		refreshThread.start();

      		info = new Alert("О программе", null, null, AlertType.INFO);
	        // FOREVER keeps the about text up until the user dismisses it.
	        info.setTimeout(Alert.FOREVER);  
	        info.setString("InfoPhone - программа позволяющая узнать некоторые характеристики вашего телефона.\n"
	                     + "Автор: SampleDev (Иванов Пётр)\n"
	                     + "Текущая версия: 2.1\n"
	                     + "Офф. Сайт: http://site.example/\n"
	                      );
	}
 
	public void pauseApp() {
		refreshThread = null;
	}

	public void destroyApp(boolean unconditional){
		refreshThread = null;
	}
 
	public void commandAction(Command c, Displayable s) {
		if (c == exitCommand) {
			// Clears refreshThread so the loop stops before the MIDlet reports itself destroyed.
			destroyApp(false);
			notifyDestroyed();
		}
		if (c == aboutCommand) {
			d.setCurrent(info);
		}
	}
}
