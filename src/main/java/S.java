import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class S{
	//the resource at that absolute path in the jar, null when there is none
	public static InputStream r(String name){return S.class.getResourceAsStream(name);}
	public static void close(InputStream is){try {is.close();}catch(Exception e){;}}
	//the next line, bytes up to LF, CR dropped, each byte cast to char; empty at the end and on null
	public static String nl(InputStream is) throws Exception{
		StringBuffer sb = new StringBuffer();
		int b;
		while (is != null && (b = is.read()) != -1 && b != 10) if (b != 13) sb.append((char)(byte)b);
		return sb.toString();
	}
	//the next byte, signed
	public static int rb(InputStream is) throws Exception{return (byte)is.read();}
	//get the char at i; set it to c in a new string
	public static int gc(String s, int i){return s.charAt(i);}
	/**
	 * i must be below s.length(). For example, sc("abc", 'X', 1) gives "aXc".
	 */
	public static String sc(String s, int c, int i){return s.substring(0, i) + (char)c + s.substring(i + 1);}
	/**
	 * Surrounding whitespace is trimmed first; anything else that is not a number throws.
	 */
	public static int parseInt(String s){return Integer.parseInt(s.trim());}
	//a new image cut out of the off-screen image
	public static Image cut(int x, int y, int w, int h){return Image.createImage(M.I, x, y, w, h, Sprite.TRANS_NONE);}
}
