/*
 * Subclasses start in full-screen mode and report a fixed 176 by 212 canvas size.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

   public int getWidth() { return 176; }
 public int getHeight() { return 212; }
  
  
  protected FullCn() {
		setFullScreenMode(true);
	}
}
