/*
 * Holds eight frame-piece images loaded from the local data folder and draws a rectangular border
 * from them. loadImages must run before drawFrame, because drawFrame reads the corner sizes and
 * passes every piece to the MainCanvas tiling helpers: first each side strip between its corners,
 * then the bottom and top rows with their corners as end pieces.
 */
package galmeVia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Eight edge and corner images that are tiled to draw a rectangular frame.
 */

public final class FrameImages
{
   protected Image bottomEdge;
   protected Image topEdge;
   protected Image leftSide;
   protected Image bottomLeft;
   protected Image topLeft;
   protected Image rightSide;
   protected Image bottomRight;
   protected Image topRight;

   /**
    * Each side strip starts below its top corner and runs for the height left between the two
    * corners; for example h 100 with corners 8 and 10 high gives 82. The side image is passed as
    * all three tile pieces.
    */
   public final void drawFrame( Graphics g, int x, int y, int w, int h )
   {
      MainCanvas.tileVertical( g, x, y + this.topLeft.getHeight(), h
            - ( this.topLeft.getHeight() + this.bottomLeft.getHeight() ),
            this.leftSide, this.leftSide, this.leftSide );
      MainCanvas.tileVertical( g, x + w - this.topRight.getWidth(), y
            + this.topRight.getHeight(), h
            - ( this.topRight.getHeight() + this.bottomRight.getHeight() ),
            this.rightSide, this.rightSide, this.rightSide );
      MainCanvas.tileHorizontal( g, x, y + h, w, this.bottomLeft,
            this.bottomEdge, this.bottomRight );
      MainCanvas.tileHorizontal( g, x, y + this.topLeft.getHeight(), w,
            this.topLeft, this.topEdge, this.topRight );
   }

   public final void loadImages( String bottomRightPath, String bottomEdgePath,
         String bottomLeftPath, String topRightPath, String topEdgePath,
         String topLeftPath, String rightSidePath, String leftSidePath )
   {
      // Every path is taken relative to local:/data/, and the parameter order differs from the
      // field order.
      this.bottomRight = MainCanvas.loadImage( "local:/data/" + bottomRightPath,null );
      this.bottomEdge = MainCanvas.loadImage( "local:/data/" + bottomEdgePath,null);
      this.bottomLeft = MainCanvas.loadImage( "local:/data/" + bottomLeftPath,null);
      this.topRight = MainCanvas.loadImage( "local:/data/" + topRightPath,null);
      this.topEdge = MainCanvas.loadImage( "local:/data/" + topEdgePath,null);
      this.topLeft = MainCanvas.loadImage( "local:/data/" + topLeftPath,null);
      this.rightSide = MainCanvas.loadImage( "local:/data/" + rightSidePath,null);
      this.leftSide = MainCanvas.loadImage( "local:/data/" + leftSidePath,null);
   }
}
