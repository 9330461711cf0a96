/*
 * Starts the game: the first startApp stores this MIDlet, a form, an alert and the canvas M in
 * static fields, gives M an off-screen image of its size with its graphics, then runs M on its own
 * thread.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet{
	public static FW fw;
	public static Form F;
	public static Alert A;
	public static Displayable CD;
	public void startApp(){
		//resumed after pauseApp: show again what the engine last made current
		if (fw != null) {Display.getDisplay(fw).setCurrent(CD); return;}
		fw = this;
		F = new Form("Book game");
		A = new Alert(null, null, null, AlertType.ALARM);
		M.T = new M();
		M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
		M.G = M.I.getGraphics();
		new Thread(M.T).start();
	}
	public void pauseApp(){}
	public void destroyApp(boolean unconditional){notifyDestroyed();}
}
