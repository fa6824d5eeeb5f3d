/*
 * Draws a fixed-size key hint cell. The cell has a top or bottom background icon, chosen by the
 * inherited anchor, with one glyph chosen by labelKind drawn over it. Drawing happens inside a
 * clip narrowed to the cell's 41-pixel width. Positions are the widget's x and y minus the scroll
 * offsets passed to draw, and the clip's x and width are put back before draw returns.
 */
package garmelix.help;

import javax.microedition.lcdui.Graphics;

import garmelix.forms.Gfx;
import garmelix.ui.forms.Widget;
import garmelix.unit.Unit;

/**
 * Widget drawing a key hint icon with its label.
 */
public final class KeyLabel extends Widget {
         /**
          * Selects the glyph drawn over the icon: values 1 to 7 each have a case in draw, and any
          * other value draws the icon alone.
          */
         private short labelKind;

         public KeyLabel(short labelKind, short x, short y) {
                 super();
                 this.labelKind = labelKind;
                 this.x = x;
                 this.y = y;
         }

         /**
          * mode is not read. sx and sy are subtracted from x and y, so a widget at x=100 drawn
          * with sx=40 lands at 60.
          */
         public final void draw(Graphics g, short sx, short sy, byte mode) {
                 /* Limit drawing to the label's width, the clip is restored afterwards. */
                 short width = (short) Gfx.getClipWidth(g);
                 short clipX = (short) Gfx.getClipX(g);
                 // Only x and width change here. Y and height are read back from the current clip,
                 // so the vertical clip stays as it was. Width 41 matches getWidth.
                 g.setClip((short) (x - sx), Gfx.getClipY(g),
                               41,
                               Gfx.getClipHeight(g));

                 // anchor is inherited from Widget: 1 picks the top icon, and any other value
                 // picks the bottom one.
                 if (anchor == 1) {
                         ViewHelp.drawTopIcon(g, (short) (x - sx),
                                              (short) (y - sy));
                 } else {
                         ViewHelp.drawBottomIcon(g, (short) (x - sx),
                                                 (short) (y - sy));
                 }

                 // The glyph is drawn after the icon so that it lands on top of it.
                 switch (labelKind) {
                 case 6: {
                         // Kinds 6 and 7 both draw an arrow at the cell origin, with the two
                         // boolean flags swapped.
                         Icons.drawArrow(g, (short) (x - sx),
                                              (short) (y - sy), false,
                                              true);
                         break;
                 }
                 case 7: {
                         Icons.drawArrow(g, (short) (x - sx),
                                              (short) (y - sy), true,
                                              false);
                         break;
                 }
                 case 1: {
                         Unit.drawRightText(g, (short) (x - sx),
                                                (short) (y - sy), "7");
                         break;
                 }
                 case 4: {
                         Unit.drawFooterText(g, (short) (x - sx),
                                                 (short) (y - sy), "142");
                         break;
                 }
                 case 2: {
                         Unit.drawCenteredText(g, (short)
                                                       (x - sx), (short) (
                             y - sy),
                                               "12");

                         break;
                 }
                 case 5: {
                         Unit.drawTagText(g, (short) (x - sx),
                                               (short) (y - sy),
                                                   "3");
                         break;
                 }
                 case 3: {
                         Unit.drawRankBadge(g, (short) (x - sx),
                                                (short) (y - sy), (byte) 2);
                         break;
                 }
                 default: {
                         break;
                 }
                 }
                 // Puts back the saved x and width. Y and height were never changed, so reading
                 // them again gives the values from before draw.
                 g.setClip(clipX, Gfx.getClipY(g), width,
                               Gfx.getClipHeight(g));
         }

         /**
          * These fixed sizes do not depend on labelKind.
          */
         public final short getHeight() {
                 return 42;
         }

         public final short getWidth() {
                 return 41;
         }
 }
