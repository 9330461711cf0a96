/*
 * Builds two 227-slot glyph tables from a run-length pixel file and draws wrapped text with them.
 * fontinit reads the file twice, and every sh rows yield sixteen sw-wide glyphs, first for fnt and
 * then for caret in another colour. outlongstr and outlongcaret wrap at mxx, stop past mxy and
 * store the next free y in new_y. Before fontinit runs, every slot is a 1x1 placeholder.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class font{
public static Image fnt[]=new Image[227];
public static Image caret[];
public static InputStream res=null;
static{
for (M.IC[0]=0;M.IC[0]<=226;M.IC[0]++) fnt[M.IC[0]]=Image.createImage(1,1);
caret=new Image[227];
for (M.IC[0]=0;M.IC[0]<=226;M.IC[0]++) caret[M.IC[0]]=Image.createImage(1,1);
}
public static void fontinit(String path,int sw,int sh,int r,int g,int b,int r1,int g1,int b1)throws Exception{
int
x=0,y=1;
int newy=0;
int ff=0;
{
x=0;
y=1;
newy=0;
// each byte is a pixel step along the row, -1 starts the next row, 0 ends the data
ff=49;
res=S.r("/"+path);
M.G.setColor(0x47,0x47,0x47);
M.G.fillRect(0,0,128,sh+1);
M.G.setColor(0,0xff,0);
while(!(ff==0)){
ff=S.rb(res);
if((ff==-1)){
x=0;
y++;
if(((y-1)==sh)){
// a strip of 16 glyphs is complete, cut it into single images
for(int k=0;k<=15;k++){
// Glyph k of strip newy lands in slot newy*16+k, so strip 2, glyph 5 fills slot 37.
fnt[newy*16+k]=S.cut(1+k*6,1,sw,sh);
}
M.G.setColor(0x47,0x47,0x47);
M.G.fillRect(0,0,128,sh+1);
M.G.setColor(0,0xff,0);
y=1;
x=0;
newy++;
}
}else{
x+=ff;
M.G.fillRect(x,y,1,1);
}
}
S.close(res);
M.G.setColor(r1,g1,b1);
M.G.fillRect(0,0,M.I.getWidth(),M.I.getHeight());
M.G.setColor(r,g,b);

x=0;
y=1;
newy=0;
ff=49;
res=S.r("/"+path);
M.G.setColor(0x47,0x47,0x47);
M.G.fillRect(0,0,128,sh+1);
M.G.setColor(0xfc,0xfc,0);
while(!(ff==0)){
ff=S.rb(res);
if((ff==-1)){
x=0;
y++;
if(((y-1)==sh)){
for(int k=0;k<=15;k++){
caret[newy*16+k]=S.cut(1+k*6,1,sw,sh);
}
M.G.setColor(0x47,0x47,0x47);
M.G.fillRect(0,0,128,sh+1);
M.G.setColor(0xfc,0xfc,0);
y=1;
x=0;
newy++;
}
}else{
x+=ff;
M.G.fillRect(x,y,1,1);
}
}
}
M.G.setColor(r,g,b);
S.close(res);
M.G.fillRect(0,0,M.I.getWidth(),M.I.getHeight());
M.G.setColor(r1,g1,b1);
}
public static int new_y=0;
public static int outlongstr(String s,int x,int y,int mxx,int mxy)throws Exception{
int fx=x,fy=y;
int poss=-1;
int chr=0;
int colw=0;
x=0;
for(int i=0;i<=s.length()-1;i++){
chr=S.gc(s,i);
// map Cyrillic code points into the 8-bit glyph range
if((chr>255)) chr-=848;
colw=fx+x*fnt[0].getWidth();
if((chr==13)){
fy+=fnt[0].getHeight();
colw=fx;
x=0;
}
// Wrapping moves down one glyph height and back to the starting x before the row check below.
if((colw>mxx-4)){
fy+=fnt[0].getHeight();
colw=fx;
x=0;
}
if((fy>mxy)){
// The index of the first character left undrawn lets the caller continue from it; -1 means the
// whole string fit.
poss=i;
break;
}
if(!(chr==13)){
// Code 32 maps to slot 0; a carriage return draws nothing and does not advance the column.
M.G.drawImage(fnt[chr-32],colw,fy,Graphics.TOP|Graphics.LEFT);
x++;
}
}
new_y=fy+fnt[0].getHeight();
return poss;
}
public static int outlongcaret(String s,int x,int y,int mxx,int mxy)throws Exception{
int fx=x,fy=y;
int poss=-1;
int chr=0;
int colw=0;
x=0;
for(int i=0;i<=s.length()-1;i++){
chr=S.gc(s,i);
if((chr>255)) chr-=848;
if((chr==13)){
fy+=caret[0].getHeight();
colw=fx;
x=0;
}
colw=fx+x*caret[0].getWidth();
if((colw>mxx-4)){
fy+=caret[0].getHeight();
colw=fx;
x=0;
}
if((fy>mxy)){
poss=i;
break;
}
if(!(chr==13)){
M.G.drawImage(caret[chr-32],colw,fy,Graphics.TOP|Graphics.LEFT);
x++;
}
}
new_y=fy+caret[0].getHeight();
return poss;
}
}
