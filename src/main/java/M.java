import com.telrivia.fullscreen.FullCn;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Spacer;
import javax.microedition.rms.RecordStore;

public class M extends FullCn implements Runnable{
	public M(){}
	public static M T;
	/**
	 * Off-screen buffer that G draws into; paint copies it to the screen at the origin.
	 */
	public static Image I;
	public static Graphics G;
	public static int monotype;
	public static String fn;
	/**
	 * Paints a 16-pixel-row strip at row*16 with green-on-black text, then blocks until it is on
	 * screen and delay milliseconds have passed; used for debug traces and for the buffer-full and
	 * save/load notices.
	 */
	static public void dbg(String s, int row, int delay) throws Exception{
		G.setColor(0,0,0);
		G.fillRect(0, row*16, screenw, row*16+16);
		G.setColor(0,255,0);
		G.drawString(s, 0, row*16, Graphics.TOP|Graphics.LEFT);
		T.repaint(); 
		T.serviceRepaints();
		Thread.sleep(delay);
	}
	static public void drawtext8 (String s1, int xx, int yy) throws Exception{
		// font_2 is set per line by scrolltext; both calls clip to the size of I.
		if (font_2==1) font.outlongcaret(s1, xx, yy, I.getWidth(), I.getHeight());
		else font.outlongstr(s1, xx, yy, I.getWidth(), I.getHeight());
	}
	static public int getstringwidth8(String s1) throws Exception{
		int	stringwidth=0;
		int	capitalswidth=0;
		//characters 33..255 are drawn with the 6 pixel bitmap font, the rest with the system font
		for(int j = 0; s1.length()-1>=j; j++) {
			if ((S.gc(s1, j)>32)&&(S.gc(s1, j)<256)) {
				capitalswidth++;
				}
			else 
				{
			String wstr = String.valueOf((char)S.gc(s1, j));
			stringwidth = stringwidth + G.getFont().stringWidth(wstr);
			}
		}
		// Adds 2 pixels of spacing per character; for "Hi 5" the characters H, i and 5 give 18,
		// the space gives its font width w, and the four characters give 8, so 26 + w.
		return stringwidth+(capitalswidth*6)+(s1.length()*2);
	}
	static public int getstringheight8(String s1) throws Exception{
		// Fixed line height; scrolltext advances y by it for every drawn line.
		return 9;
		}
	static public String getrusw (String s1) throws Exception{ 
		//remap characters above 127
		for(int j=0; s1.length()-1>=j; j=j+1) {
		if (S.gc(s1, j)>127) {
			// Subtracts 65280 in total from each value above 127, so 65408 becomes 128; applied to
			// every page line, caption, target name and settings line.
			s1 = S.sc(s1, S.gc(s1, j)-64432-(53*16), j);
			}
		}
		return s1;
	}
	//wraps str into alines, breaking at spaces and hyphens
	static public void alignstringsa(String str, int size) throws Exception {
		// fw is where the current output line starts, ls the last space or hyphen seen, j the scan
		// position; alstra counts lines already in alines and is shared with readpage and
		// scrolltext.
		int fw, ls, j;
		// A string that fits in size pixels is stored whole; only wider strings are scanned for
		// breaks.
		if ( getstringwidth8(str)>size){
			fw=0;
			ls=0;
			j=0;
			do{
				// Once j passes the last character the remainder is stored as one line, or split
				// at ls into two lines when it is still too wide and a break was seen.
				if (j==str.length()) {
					if ((ls==0)||(ls==fw-1)) {
						alstra++;
						// alines holds 900 entries; past that the line is not stored and a notice
						// is drawn instead.
						if (alstra>900) dbg("Buffer overflow!", 1, 1);
						else alines[alstra-1]=str.substring(fw,str.length());
					}
					else 
						if ( getstringwidth8(str.substring(fw,str.length()))>size){
							alstra++;
							if (alstra>900) dbg("Buffer overflow!", 1, 1);
							else alines[alstra-1]=str.substring(fw,ls);
							alstra++;
							if (alstra>900) dbg("Buffer overflow!", 1, 1);
							else alines[alstra-1]=str.substring(ls+1,str.length());
						}
						else {
							alstra++;
							if (alstra>900) dbg("Buffer overflow!", 1, 1);
							else alines[alstra-1]=str.substring(fw,str.length());
						}
				}
				else if ((S.gc(str, j)==32)||(S.gc(str, j)==45)){//45 = "-"
					// Leading spaces and hyphens are skipped so the first line does not start with
					// them.
					if (j==0) while ((S.gc(str, j)==32)||(S.gc(str, j)==45)) j++;
					// When the text up to this break no longer fits, the line ends at the previous
					// break and the next starts just after it, so the break character is in
					// neither line; "aaa bbb ccc" with size 40 (8 pixels per letter) becomes
					// "aaa", "bbb", "ccc".
					if ( getstringwidth8(str.substring(fw,j))>size){
							alstra++;
							if (alstra>900) dbg("Buffer overflow!", 1, 1);
							else alines[alstra-1]=str.substring(fw,ls);
						fw=ls+1;
						ls=j;}
					else ls=j;
				}
				j++;
			} while (j!=str.length()+1);
			} 
		else{
		alstra++;
		if (alstra>900) dbg("Buffer overflow!", 1, 1);
		else alines[alstra-1]=str;}
	}
	/**
	 * Redraws the text panel background, then draws 1-based entries first..first+count-1 of
	 * alines, skipping those past alstra; the picture above bgtexty is left untouched.
	 */
	static public void scrolltext(int first, int count, int x, int y) throws Exception{
		G.drawImage(bgtext, 0, bgtexty, Graphics.TOP | Graphics.LEFT);
		for(int j = first; first+count-1>=j; j++){
			//lines after the page text (the actions) use the caret font
			if (j>alinescount) font_2=1;
			else font_2=0;
			if (j<=alstra){
				drawtext8(alines[j-1],x,y);
				y+=getstringheight8(alines[j-1]);
			}
		}
	}
	static public RecordStore rs;
	public static InputStream res;
	public static int txty, txtx, screenw, screenh, bgtexty, imgx, imgy;
	public static String line;
	public static String text;
	public static Image bgimg, bgtext, imga;
	public static String imgfn;
	public static String actions_capt[], actions_file[], alines[];
	public static Random RNG;
	public static int IC[];
	public static int KC, KP, font_2, actioncount, linescount, alinescount, linevisible, linestodraw, 
	bool, dbg_b, key, spare, sectionIndex, lbl_id, saveResult;
	public static int alstra;
	public static int width;
	public void paint(Graphics g){g.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT);}
	/**
	 * Any exception ends the game thread without a message.
	 */
	public void run(){try {R();}catch(Exception e){;}}
	
	/**
	 * KC holds the last press until the game loop takes it; KP tracks the held key and is cleared
	 * on release.
	 */
	public void keyPressed(int keyCode){M.KC=keyCode; M.KP=keyCode;}
	
	public void keyReleased(int keyCode) {M.KP = 0;}
	
	public static void readpage(String resFileName) throws Exception {
		res = S.r(resFileName);
		if (res == null) dbg("Resource fail: " + resFileName, 1, 2000);
			// Each page starts with an empty line list; text and action captions both append to
			// alines.
			alstra = 0;
			sectionIndex = 1;
			// Three header lines are read, one per pass, and an unknown header uses up its pass;
			// after a section is parsed, line holds a caption or a count, so no second header
			// matches in the same pass.
			while (3>=sectionIndex){
				line = S.nl(res);
				if (line.toUpperCase().compareTo("[ACTIONS]")==0){
					line = S.nl(res);
					actioncount=S.parseInt(line); 
					if (actioncount>0)
						for(int m2 = 1; m2<=actioncount; m2++){
							// Captions are numbered to match their selecting key and wrapped after
							// the text, so scrolltext treats lines past alinescount as actions
							// when [TEXT] comes before [ACTIONS].
							actions_capt[m2-1] = "" + m2 + ". " + getrusw(S.nl(res));
							line = actions_capt[m2-1];
							alignstringsa(line,width);
							actions_file[m2-1] = getrusw(S.nl(res));
						}
				}
				if (line.toUpperCase().compareTo("[TEXT]")==0){
					line = S.nl(res);
					linescount=S.parseInt(line); 
					if (linescount>100) linescount=100;
					if (linescount>0)
					for(int m2 = 1; m2<=linescount; m2++){
						alignstringsa(getrusw(S.nl(res)),width);
					}
					// Marks where the page text ends in alines; scrolltext switches to the caret
					// font after it.
					alinescount = alstra;
				}
				if (line.toUpperCase().compareTo("[IMAGE]")==0){
					line = S.nl(res);
					// An unchanged image name keeps the picture already drawn; a new one clears
					// the picture area with bgimg and centers the image in it.
					if(imgfn.compareTo(line)!=0) {
						imgfn = line;
						imga = Image.createImage(imgfn);
						G.drawImage(bgimg, 0, 0, Graphics.TOP | Graphics.LEFT);
						imgx=bgimg.getWidth()/2-imga.getWidth()/2;
						imgy=bgimg.getHeight()/2-imga.getHeight()/2;
						G.drawImage(imga, imgx, imgy, Graphics.TOP | Graphics.LEFT);
					}
				}
					sectionIndex = sectionIndex + 1;
			} 
			S.close(res);
	}
	public static void processaction(int selectedaction) throws Exception{
		// Numbers above actioncount, such as key 7 on a page with 3 actions, do nothing.
		if (selectedaction<=actioncount){
			// A target containing .PNG in any case only replaces the picture, centered on screen
			// width; text, actions and fn stay as they were.
			if (actions_file[selectedaction-1].toUpperCase().indexOf(".PNG")>-1) {
				imgfn = actions_file[selectedaction-1];
				if (dbg_b != 0) dbg("IMG: " + imgfn, 1, 1);
				imga = Image.createImage(actions_file[selectedaction-1]);
				G.drawImage(bgimg, 0, 0, Graphics.TOP | Graphics.LEFT);
				imgx = screenw / 2 - imga.getWidth() / 2;
				imgy = bgimg.getHeight() / 2 - imga.getHeight() / 2;
				G.drawImage(imga, imgx, imgy, Graphics.TOP | Graphics.LEFT);
			}
			else if (actions_file[selectedaction-1].toUpperCase().compareTo("ENDGAME")==0) {
				FW.fw.destroyApp(true); 
				// Joining the running thread waits for itself, so this thread blocks here unless
				// interrupted.
				Thread.currentThread().join();
				Thread.sleep(1000);
			}
			else if (actions_file[selectedaction-1].toUpperCase().compareTo("SAVEGAME")==0) {
				// Hands fn, the page being shown, to RS.add under the name "save"; LOADGAME later
				// takes fn from RS.get(rs, 1) and rebuilds that page.
				RS.delete("save");
				rs = RS.open("save");
				saveResult = RS.add(rs, M.fn);
				Thread.sleep(2000);
				RS.close(rs);
				FW.A.getType().playSound(Display.getDisplay(FW.fw));
				dbg("ИГРА СОХРАНЕНА", 1, 100);
			}
			else if (actions_file[selectedaction-1].toUpperCase().compareTo("LOADGAME")==0) {
				dbg("ЗАГРУЗКА...", 1, 100);
				rs = RS.open("save");
				fn = RS.get(rs, 1);
				RS.close(rs);
				readpage(fn);
				linevisible=1;
				scrolltext(linevisible, linestodraw, txtx, txty);
				FW.A.getType().playSound(Display.getDisplay(FW.fw));
			}
			else if (actions_file[selectedaction-1].toUpperCase().compareTo("GOBACK")==0) {
				// The star-key menu load leaves fn unchanged, so this rereads the last page
				// reached by an action or a load.
				readpage(fn);
				linevisible=1;
				scrolltext(linevisible, linestodraw, txtx, txty);
			}
			else{
				// Storing the target in fn first lets SAVEGAME and GOBACK refer to this page.
				fn = actions_file[selectedaction-1];
				if (dbg_b != 0) dbg("TXT: " + fn, 1, 500);
				readpage(actions_file[selectedaction-1]);
				linevisible=1;
				scrolltext(linevisible, linestodraw, txtx, txty);
			} 
			T.repaint(); 
			T.serviceRepaints();
		}
	}
	public static void welcomescreen() throws Exception {
		readpage("/begin.txt");
		
		G.setColor(0,255,0);
		
		T.repaint(); 
		T.serviceRepaints();
		linevisible=1;
		scrolltext(linevisible, linestodraw, txtx, txty);
		T.repaint(); 
		T.serviceRepaints();
		// ~bool is nonzero for every value except -1, and bool stays 0 here, so the loop runs
		// until a handler does not return.
		for(bool = 0; ~bool != 0; ){
			Thread.sleep(100);
			// KC is read and cleared each 100 ms tick, so a press is handled once and only the
			// last press between ticks counts.
			key = KC;
			KC = 0;
			//keys 1..9 and 0 select actions 1..10
			if (key==Canvas.KEY_NUM1) processaction(1);
			if (key==Canvas.KEY_NUM2)processaction(2);
			if (key==Canvas.KEY_NUM3)processaction(3);
			if (key==Canvas.KEY_NUM4)processaction(4);
			if (key==Canvas.KEY_NUM5)processaction(5);
			if (key==Canvas.KEY_NUM6)processaction(6);
			if (key==Canvas.KEY_NUM7)processaction(7);
			if (key==Canvas.KEY_NUM8)processaction(8);
			if (key==Canvas.KEY_NUM9)processaction(9);
			if (key==Canvas.KEY_NUM0)processaction(10);
			
			if(key != 0 && T.getGameAction(key) == Canvas.DOWN) {
				linevisible++;
				// Keeps the window's last line at alstra: with alstra 12 and linestodraw 5 the top
				// line stops at 8, and a page shorter than the window stays at 1.
				if (linevisible+linestodraw>alstra+1) linevisible=(alstra-linestodraw+1);
				if (linevisible<1) linevisible=1;
				scrolltext(linevisible, linestodraw, txtx, txty);
				T.repaint(); 
				T.serviceRepaints();
			}
			if(key != 0 && T.getGameAction(key) == Canvas.UP) {
				linevisible--;
				if (linevisible<1) linevisible=1;
				scrolltext(linevisible, linestodraw, txtx, txty);
				T.repaint(); 
				T.serviceRepaints();
			}
			if(key != 0 && T.getGameAction(key) == Canvas.LEFT) {
				// LEFT and RIGHT move by a whole window rather than one line.
				linevisible-=linestodraw;
				if (linevisible<1) linevisible=1;
				scrolltext(linevisible, linestodraw, txtx, txty);
				T.repaint(); 
				T.serviceRepaints();
			}
			
			if(key != 0 && T.getGameAction(key) == Canvas.RIGHT) {
				linevisible+=linestodraw;
				if (linevisible+linestodraw>alstra+1) linevisible=(alstra-linestodraw+1);
				if (linevisible<1) linevisible=1;
				scrolltext(linevisible, linestodraw, txtx, txty);
				T.repaint(); 
				T.serviceRepaints();
			}
			if(key == Canvas.KEY_STAR){
				// The star key shows the menu page without changing fn.
				readpage("/menu.txt");
				linevisible=1;
				scrolltext(linevisible, linestodraw, txtx, txty);
				scrolltext(linevisible, linestodraw, txtx, txty);
				T.repaint(); 
				T.serviceRepaints();
				FW.A.getType().playSound(Display.getDisplay(FW.fw));
			}
		}
		T.repaint();
		T.serviceRepaints();
	}
	public static void readsettings() throws Exception {
		res = S.r("/settings.ini");
		// Reads at most six lines, matching each key name anywhere in the line; the value is
		// parsed after the first '=', or from the whole line when there is none since indexOf
		// gives -1. Debug=1 and MonoType=1 store -1, other values 0; a missing resource skips the
		// loop.
		for(int m2 = 0; res!=null && 5>=m2; m2++){
			line = getrusw(S.nl(res));
			if (line.indexOf("txtX")>-1) txtx=S.parseInt(line.substring(line.indexOf(String.valueOf('=')) + 1,line.length()));
			if (line.indexOf("txtY")>-1) txty=S.parseInt(line.substring(line.indexOf(String.valueOf('=')) + 1,line.length()));
			if (line.indexOf("LinesToDraw")>-1) linestodraw=S.parseInt(line.substring(line.indexOf(String.valueOf('=')) + 1,line.length()));
			if (line.indexOf("width")>-1) width=S.parseInt(line.substring(line.indexOf(String.valueOf('=')) + 1,line.length()));
			if (line.indexOf("Debug")>-1) 
				if (S.parseInt(line.substring(line.indexOf(String.valueOf('=')) + 1,line.length()))==1)
					dbg_b=-1;
				else dbg_b=0;
			if (line.indexOf("MonoType")>-1) 
				if (S.parseInt(line.substring(line.indexOf(String.valueOf('=')) + 1,line.length()))==1)
					monotype=-1;
				else monotype=0;
		}
		S.close(res);
	}
	public static void R()	throws Exception {
		RNG = new Random();
		IC = new int[25];
		KC = 0;
		KP = 0;
		bool = 0;
		monotype = 0;
		fn = new String();
		line = new String();
		text = new String();
		imgfn = new String();
		saveResult = 0;
		alstra=0;
		key = 0;
		spare = 0;
		sectionIndex = 0;
		linescount = 0;
		alinescount=0;
		actioncount = 0;
		linevisible = 0;
		lbl_id = 0;
		res = null;
		// Every slot gets an empty string so later string calls on unfilled entries never meet
		// null.
		alines = new String[900];
		IC[0] = 0;
		do{
			alines[IC[0]] = new String();
			IC[0]++;
		} 
		while(IC[0] <= 899);
		actions_capt = new String[10];
		IC[0] = 0;
		do{
			actions_capt[IC[0]] = new String();
			IC[0]++;
		} 
		while(IC[0] <= 9);
		actions_file = new String[10];
		IC[0] = 0;
		do {
			actions_file[IC[0]] = new String();
			IC[0]++;
		} while (IC[0] <= 9);
		// 1x1 placeholders until the real images load.
		bgimg = Image.createImage(1,1);
		bgtext = Image.createImage(1,1);
		imga = Image.createImage(1,1);
		txtx=0;
		txty=0;
		imgx=0;
		imgy=0;
		bgtexty=0;
		linestodraw=0;
		width=0;
		screenw=0; screenh=0;
		font_2=0;
		dbg_b=0;
		// Screen size comes from the off-screen image I, which must exist before R runs.
		screenw = I.getWidth ();
		screenh = I.getHeight();
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			lbl_id = FW.F.append("Автор движка: Kx9              ");
			lbl_id = FW.F.append(new Spacer(10, 10));
			lbl_id = FW.F.append("http://engine-author.example");
			// Progress labels go to the form shown while loading; the canvas becomes current only
			// for the logo.
			Display.getDisplay(FW.fw).setCurrent(FW.F);
			FW.CD=FW.F;
			font.fontinit("font.bin", 6, 9, 0, 255, 0, 71, 71, 71);
			lbl_id = FW.F.append("Чтение параметров...");
			T.repaint(); 
			T.serviceRepaints();
			readsettings();

			lbl_id = FW.F.append("Загрузка интерфейса...");
			T.repaint(); 
			T.serviceRepaints();
			
			bgimg = Image.createImage("/bgImg.png");
			bgtext = Image.createImage("/bgText.png");
			// The text panel is drawn directly below the picture background.
			bgtexty=bgimg.getHeight();
			imga = Image.createImage("/big_logo.png");

			G.setColor(0,0,0);
			G.fillRect(0,0,screenw,screenh);
			G.drawImage(imga, screenw / 2 - imga.getWidth() / 2, screenh / 2 - imga.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			G.setColor(0,255,0);
			
			font_2=0;
			Display.getDisplay(FW.fw).setCurrent(T);
			FW.CD=T;
			//wait for any key on the logo screen
			while (true){
				int i = KC;
				KC = 0;
				if (i == 0) {
					Thread.sleep(100);
				} else {
					break;
				}
			}
			G.drawImage(bgimg, 0, 0, Graphics.TOP	| Graphics.LEFT);
			G.drawImage(bgtext, 0, bgtexty, Graphics.TOP	| Graphics.LEFT);
			
			// fn starts at the first page so SAVEGAME and GOBACK work before any action is taken.
			fn = "/begin.txt";
			welcomescreen();
			T.repaint(); 
			T.serviceRepaints();
			// Reached only if welcomescreen returns.
			FW.fw.destroyApp(true);
	}
	
}
