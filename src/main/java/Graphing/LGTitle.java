/*
 * Draws the pane name as a title in the pane color. For locations 0 and 2 it runs horizontally
 * across the whole pane; for 1 and 3 it runs vertically in a strip one text height wide at the
 * left or right. A SetName or SetGraphics call made while not printing switches to a bold font
 * three points above the default, and mCustomFont records that this was done.
 */
package Graphing;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;

public class LGTitle extends LGBorderPane implements Serializable{

   public LGTitle( ) {
   }

   public LGTitle( int location, String name ) {
      setLocation( location );
      SetName( name );
      // Cleared after SetName, so the next SetName or SetGraphics outside printing applies the
      // bold font again.
      mCustomFont = false;
   }
   public LGTitle(LGTitle  lgTitle)
   {
       mName = lgTitle.getName();
       mHidden = lgTitle.getHidden();
       mLocation = lgTitle.getLocation();
   }
   public void Draw() {
      if( mHidden || mTempHidden )
         return;

      super.Draw();
      LGPixRect rect = new LGPixRect();

      LGApplyColor(getPaneColor( ) );

      int titleHeight = LGStringHeight(mName);
      int titleWidth = LGStringWidth(mName);
      switch( mLocation ) {
      case 0:
         rect.top = LGPixTop();
         rect.left = LGPixLeft();
         rect.bottom = LGPixBottom();
         rect.right = LGPixRight();
         LGHorizString(mName, rect );
         break;
      case 1:
         rect.top = LGPixTop();
         rect.left = LGPixLeft();
         rect.bottom = LGPixBottom();
         // A vertical title needs a strip as wide as one text line, so the strip width is the
         // title height.
         rect.right = LGPixLeft() + (titleHeight);
         LGVertString(mName, rect );
         break;
      case 2:
         rect.top = LGPixTop();
         rect.left = LGPixLeft();
         rect.bottom = LGPixBottom();
         rect.right = LGPixRight();
         LGHorizString(mName, rect );
         break;
      case 3:
         rect.top = LGPixTop();
         rect.left = LGPixRight() - (titleHeight);
         rect.bottom = LGPixBottom();
         rect.right = LGPixRight();
         LGVertString(mName, rect );
         break;
      }
      LGRestoreColor( );
   }

   public void SetCustomFont() {
      SetFont(new Font(m_strDefaultFont, Font.BOLD, DEF_FONT_SIZE+3));
   }
   public void SetName( String s ) {
      super.setName(s);
      if ( !mCustomFont && !IsPrinting() ) {
         mCustomFont = true;
         SetCustomFont();
      }
   }   
   
   public void SetGraphics( Graphics2D _g2 ) {
      g2 = _g2;
      if ( !mCustomFont && !IsPrinting() ) {
         mCustomFont = true;
         SetCustomFont();
      }

      // Both semi-static dimensions are taken from the text height, measured with the graphics
      // just set.
      mSemiStaticHeight = LGStringHeight(mName);
      mSemiStaticWidth = LGStringHeight(mName);
   }
}
