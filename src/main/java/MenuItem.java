/*
 * Implements a menu component that acts as one of five kinds, fixed by the constructor used, and
 * measures, paints, ticks, focuses and handles keys for that kind. The entry points the container
 * calls (handleKey, draw, tick, getComponentHeight, getComponentWidth, isFocusable, focusGained,
 * focusLost) serve the list kind directly and otherwise fall through a chain: image, then row,
 * then label, then the binding methods. Each step handles its own kind and passes the rest on. The
 * fields are shared by all kinds and hold different things per kind, so a field's role must be
 * read from that kind's constructor and methods. The binding and label kinds blink by adding tick
 * deltas to a timer and testing which 300-unit half it is in.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One item class for several kinds, chosen by "kind":
// -1 label, 0 key binding, 1 table row, 2 image, 3 list.
final public class MenuItem
extends GameCanvas
{ public int width;
  /**
   * Binding: item height; label: font height; row: background colour, negative for none; list:
   * number of visible rows.
   */
  public int height;
  /**
   * Binding: font height; label: blink timer; row: top border colour, negative for none; list:
   * index of the first visible item.
   */
  public int topEdge;
  public String text;
  /**
   * Binding: x of the value column; label: measured text width; row: bottom border colour; list:
   * selected index, -1 for none.
   */
  public int leftEdge;
  public int lineLength;
  private boolean focused;
  /**
   * Binding: last key read, -1 before the first read; label: text width plus 3; row: row height;
   * list: list width in pixels.
   */
  public int cachedKey;
  public String cachedText;
  /**
   * Binding: pixel width of the key name; label and row: text colour.
   */
  public int textHeight;
  /**
   * Binding: waiting for a new key; label: blinking on; list: has focus.
   */
  public boolean active;
  /**
   * Binding: prompt blink timer; label: font index; row: column alignment mode.
   */
  public int blinkTimer;
  public int kind;
  public int[] values;
  public String[] labels;
  public Image image;
  public Game font;
  public Vector items;
  /**
   * Key binding item, with kind left at 0. leftEdge and lineLength place the value column, width
   * is their sum plus 3, and itemHeight becomes height. For example, 60 and 40 give width
   * 103.
   */
  public MenuItem( int id, int valueLeft, int valueWidth, int itemHeight )
  { super( id );
    this.focused = false;
    this.cachedKey = -1;
    this.active = false;
    this.blinkTimer = 0;
    this.text = Game.getActionName( id );
    this.leftEdge = valueLeft;
    this.lineLength = valueWidth;
    this.width = ( valueLeft + valueWidth ) + 3;
    this.height = itemHeight;
    Game gamefont = Navigator.getFont( 1 );
    // Font height sets both the vertical centring in getBindingTextTop and the height of the focus
    // frame.
    this.topEdge = gamefont.getFontHeight();
    // Primes the key name and its width so the first paint can centre it.
    this.updateCache( gamefont );
  }

  public int getHeight()
  { return this.height;
  }

  public int getWidth()
  { return this.width;
  }

  public boolean isSelectable()
  { return true;
  }

  /**
   * While waiting, key 7 is swallowed, key 8 ends waiting on release, and any other press becomes
   * the new binding. Otherwise a press of 2 or 3 moves container focus and 4 starts waiting.
   * Unlisted keys and releases outside waiting return false.
   */
  public final boolean handleKeyPress( int key, boolean pressed )
  { boolean consumed = false;
    if( this.active )
    { if( key == 7 )
      consumed = true;
      else if( key == 8 )
      { if( !pressed )
        this.setWaiting( false );
        consumed = true;
      }
      else if( pressed )
      { this.assignKey( key );
        consumed = true;
      }
    }
    else if( pressed )
    { switch( key )
      { case 2:
        { this.getContainer().focusPrevious();
          consumed = true;
        }
        break;
        case 3:
        { this.getContainer().focusNext();
          consumed = true;
        }
        break;
        case 4:
        { this.setWaiting( true );
          consumed = true;
        }
        break;
      }
    }
    return consumed;
  }

  private void assignKey( int key )
  { Game.setKeyBinding( id, key );
    this.setWaiting( false );
  }

  /**
   * Zeroing the timer makes the prompt start in its visible half, and the item repaints only when
   * the state actually changes.
   */
  private void setWaiting( boolean waiting )
  { this.blinkTimer = 0;
    if( this.active != waiting )
    { this.active = waiting;
      this.invalidate();
    }
  }

  /**
   * Repaints only when visibility flips. For example, timer 290 plus delta 20 gives 310, which
   * enters an odd half and hides the prompt.
   */
  public void tickBinding( int delta )
  { if( this.active )
    { boolean visible = this.isPromptVisible();
      this.blinkTimer += delta;
      if( visible ^ this.isPromptVisible() )
      this.invalidate();
    }
  }

  /**
   * Shown only while focused and in even halves: timer 0 to 299 shows, 300 to 599 hides.
   */
  private boolean isPromptVisible()
  { if( this.focused && ( ( this.blinkTimer / 300 ) & 1 ) == 0 )
    return true;
    return false;
  }

  public final void focusBinding()
  { this.focused = true;
    this.invalidate();
  }

  public final void blurBinding()
  { this.focused = false;
    this.setWaiting( false );
    this.invalidate();
  }

  /**
   * Centres text vertically. Height 20 with font height 12 gives top 4.
   */
  private int getBindingTextTop()
  { return ( this.height - this.topEdge ) >> 1;
  }

  /**
   * Key name and width are recomputed only on first use or when the stored binding differs from
   * the cached key.
   */
  private void updateCache( Game gamefont )
  { int key = Game.getKeyBinding( id );
    if( ( this.cachedKey == -1 ) || ( key != this.cachedKey ) )
    { this.cachedKey = key;
      this.cachedText = Game.getKeyName( id );
      this.textHeight = gamefont.stringWidth( Game.localize( this.cachedText ) );
    }
  }

  public void paintBinding( Graphics graphics )
  { int top = this.getBindingTextTop();
    if( this.focused )
    { graphics.setColor( 0xdc7c00 );
      graphics.drawRect( this.leftEdge, top - 1, this.lineLength, this.topEdge + 1 );
    }
    Game gamefont = Navigator.getFont( 1 );
    graphics.setColor( 0xffffff );
    gamefont.drawString( graphics, 0, top, Game.localize( this.text ) );
    // Midpoint of the value column. leftEdge 60 and lineLength 40 give 60 + 21 = 81.
    int center = this.leftEdge + ( ( this.lineLength + 2 ) >> 1 );
    // While waiting, a blinking "?" replaces the key name. In the hidden half the column is left
    // empty.
    if( this.active )
    { if( this.isPromptVisible() )
      { graphics.setColor( 0xffff80 );
        gamefont.drawString( graphics, center - ( gamefont.charWidth( '?' ) >> 1 ), top, "?" );
        return;
      }
    }
    else
    { this.updateCache( gamefont );
      graphics.setColor( 0xffffff );
      gamefont.drawString( graphics, center - ( this.textHeight >> 1 ), top, Game.localize( this.cachedText ) );
    }
  }

  public MenuItem( int id, String label, int labelHeight )
  { this( id, label, labelHeight, 2 );
  }

  /**
   * Label kind: width stores labelHeight as the item height, blinkTimer the font index, textHeight
   * the colour (white unless set), and topEdge starts the blink timer at 0.
   */
  public MenuItem( int id, String label, int labelHeight, int fontIndex )
  { super( id );
    this.kind = -1;
    this.cachedText = null;
    this.active = false;
    this.topEdge = 0;
    this.textHeight = 0xffffff;
    this.width = labelHeight;
    this.blinkTimer = fontIndex;
    this.setText( label );
  }

  /**
   * Repaints only when the text is in its visible phase, since a hidden label draws nothing.
   */
  public void setTextColor( int color )
  { this.textHeight = color;
    if( this.isTextVisible() )
    this.invalidate();
  }

  /**
   * Neither resets the blink timer nor repaints; the next tickLabel applies the change.
   */
  public void setBlinking( boolean blinking )
  { this.active = blinking;
  }

  public void setFont( int fontIndex )
  { this.blinkTimer = fontIndex;
    this.measure( true );
    if( this.isTextVisible() )
    this.invalidate();
  }

  public synchronized void setText( String label )
  { this.text = label;
    this.measure( true );
    if( this.isTextVisible() )
    this.invalidate();
  }

  /**
   * Text is run through Game.expand and its width measured in the label font. Null or empty text
   * gives width 0, so the label width becomes 3. Height always becomes the font height.
   */
  public void measure( boolean force )
  { if( ( this.text != null ) && ( this.text.length() > 0 ) )
    { String resolved = Game.expand( this.text );
      // Compares references, so an equal string returned as a new object also triggers
      // re-measuring.
      if( force || ( resolved != this.cachedText ) )
      { this.leftEdge = this.getLabelFont().stringWidth( resolved );
        this.cachedText = resolved;
      }
    }
    else
    this.leftEdge = 0;
    // Adds a 3-pixel margin: text 50 wide gives a label width of 53.
    this.cachedKey = this.leftEdge + 3;
    this.height = this.getLabelFont().getFontHeight();
  }

  /**
   * Measures for the side effect, then returns the height given at construction.
   */
  public final synchronized int getLabelHeight()
  { this.measure( false );
    return this.width;
  }

  public int heightFromLabel()
  { if( this.kind != -1 )
    return this.getHeight();
    return this.getLabelHeight();
  }

  public final synchronized int getLabelWidth()
  { this.measure( false );
    return this.cachedKey;
  }

  public int widthFromLabel()
  { if( this.kind != -1 )
    return this.getWidth();
    return this.getLabelWidth();
  }

  public final boolean isLabelSelectable()
  { return false;
  }

  public boolean selectableFromLabel()
  { if( this.kind != -1 )
    return this.isSelectable();
    return this.isLabelSelectable();
  }

  public Game getLabelFont()
  { return Navigator.getFont( this.blinkTimer );
  }

  /**
   * Same flip test as tickBinding, but on the topEdge timer and isTextVisible.
   */
  public final void tickLabel( int delta )
  { if( this.active )
    { boolean visible = this.isTextVisible();
      this.topEdge += delta;
      if( visible ^ this.isTextVisible() )
      this.invalidate();
    }
  }

  public void tickFromLabel( int delta )
  { if( this.kind != -1 )
    { this.tickBinding( delta );
      return;
    }
    this.tickLabel( delta );
  }

  /**
   * Hidden only while blinking and in an odd half: timer 450 gives 450 / 300 = 1, so the text is
   * hidden.
   */
  public boolean isTextVisible()
  { if( this.active && ( ( this.topEdge / 300 ) & 1 ) != 0 )
    return false;
    return true;
  }

  /**
   * Centres the font in the item: item height 20 and font height 10 give top 5.
   */
  public int getLabelTextTop()
  { return ( this.width - this.height ) >> 1;
  }

  public final void paintLabel( Graphics graphics )
  { int top = this.getLabelTextTop();
    if( this.isTextVisible() )
    { Game gamefont = this.getLabelFont();
      graphics.setColor( this.textHeight );
      // Expands the text again on each paint, so the drawn text can change without setText.
      gamefont.drawString( graphics, 1, top, Game.expand( this.text ) );
    }
  }

  public void paintFromLabel( Graphics graphics )
  { if( this.kind != -1 )
    { this.paintBinding( graphics );
      return;
    }
    this.paintLabel( graphics );
  }

  public boolean keyFromLabel( int key, boolean pressed )
  { if( this.kind != -1 )
    return this.handleKeyPress( key, pressed );
    return super.handleKey( key, pressed );
  }

  public void focusFromLabel()
  { if( this.kind != -1 )
    { this.focusBinding();
      return;
    }
    super.focusGained();
  }

  public void blurFromLabel()
  { if( this.kind != -1 )
    { this.blurBinding();
      return;
    }
    super.focusLost();
  }

  /**
   * Row kind: background and borders off (-1), white text, centred columns (blinkTimer 0),
   * cachedKey the fixed row height. The columnWidths array is shared by reference, not copied, and
   * labels gets one slot per column.
   */
  public MenuItem( int id, int rowHeight, int[] columnWidths )
  { super( id );
    this.kind = 1;
    this.height = -1;
    this.leftEdge = -1;
    this.topEdge = -1;
    this.textHeight = 0xffffff;
    this.blinkTimer = 0;
    this.cachedKey = rowHeight;
    this.values = columnWidths;
    this.labels = new String[ columnWidths.length ];
    this.setColumnCount( columnWidths.length );
  }

  public int getColumnCount()
  { return this.lineLength;
  }

  /**
   * Clamps to 0..values.length and marks the cached row width stale with -1.
   */
  public void setColumnCount( int count )
  { this.width = -1;
    if( count < 0 )
    count = 0;
    else if( count > this.values.length )
    count = this.values.length;
    this.lineLength = count;
  }

  /**
   * Column must lie within the labels array, or an ArrayIndexOutOfBoundsException is thrown. A
   * null label leaves the column blank.
   */
  public void setColumnText( int column, String label )
  { this.labels[ column ] = label;
  }

  public void setRowColor( int color )
  { this.textHeight = color;
  }

  public void setBackgroundColor( int color )
  { this.height = color;
  }

  public void setBottomBorderColor( int color )
  { this.leftEdge = color;
  }

  public void setTopBorderColor( int color )
  { this.topEdge = color;
  }

  public int heightFromRow()
  { if( this.kind != 1 )
    return this.heightFromLabel();
    return this.cachedKey;
  }

  /**
   * Sums the shown columns once and caches the result. Widths {30, 50} with count 2 give 83.
   */
  public final int getRowWidth()
  { if( this.width < 0 )
    { int total = 0;
      for( int col = 0; col < this.getColumnCount(); col++ )
      total += this.values[ col ];
      this.width = total + 3;
    }
    return this.width;
  }

  public int widthFromRow()
  { if( this.kind != 1 )
    return this.widthFromLabel();
    return this.getRowWidth();
  }

  public final boolean isRowSelectable()
  { return false;
  }

  public boolean selectableFromRow()
  { if( this.kind != 1 )
    return this.selectableFromLabel();
    return this.isRowSelectable();
  }

  /**
   * Background first, then text, then borders, so the border lines draw over any text. Columns
   * advance by their width even when their label is null.
   */
  public final void paintRow( Graphics graphics )
  { Game gamefont = Navigator.getFont( 1 );
    int w = this.getComponentWidth();
    int h = this.getComponentHeight();
    if( this.height >= 0 )
    { graphics.setColor( this.height );
      graphics.fillRect( 0, 0, w, h );
    }
    int x = 1;
    int top = ( h - gamefont.getFontHeight() ) >> 1;
    for( int col = 0; col < this.getColumnCount(); col++ )
    { String label;
      if( ( label = this.labels[ col ] ) != null )
      { graphics.setColor( this.textHeight );
        String localized = Game.localize( label );
        int labelWidth = gamefont.stringWidth( localized );
        int xpos = x;
        // 0 centres the text in its column, 1 aligns it right
        if( this.blinkTimer == 0 )
        xpos += ( this.values[ col ] - labelWidth ) >> 1;
        else if( this.blinkTimer == 1 )
        xpos += this.values[ col ] - labelWidth;
        gamefont.drawString( graphics, xpos, top, localized );
      }
      x += this.values[ col ];
    }
    // Top border uses pixel row 0, bottom border row h - 1.
    if( this.topEdge >= 0 )
    { graphics.setColor( this.topEdge );
      graphics.fillRect( 0, 0, w, 1 );
    }
    if( this.leftEdge >= 0 )
    { graphics.setColor( this.leftEdge );
      graphics.fillRect( 0, h - 1, w, 1 );
    }
  }

  public void paintFromRow( Graphics graphics )
  { if( this.kind != 1 )
    { this.paintFromLabel( graphics );
      return;
    }
    this.paintRow( graphics );
  }

  public boolean keyFromRow( int key, boolean pressed )
  { if( this.kind != 1 )
    return this.keyFromLabel( key, pressed );
    return super.handleKey( key, pressed );
  }

  public void tickFromRow( int delta )
  { if( this.kind != 1 )
    { this.tickFromLabel( delta );
      return;
    }
    super.tick( delta );
  }

  public void focusFromRow()
  { if( this.kind != 1 )
    { this.focusFromLabel();
      return;
    }
    super.focusGained();
  }

  public void blurFromRow()
  { if( this.kind != 1 )
    { this.blurFromLabel();
      return;
    }
    super.focusLost();
  }

  /**
   * Image kind: size comes from the picture, so it must be non-null before it is measured or
   * painted.
   */
  public MenuItem( int id, Image picture )
  { super( id );
    this.kind = 2;
    this.image = picture;
  }

  public final int getImageHeight()
  { return this.image.getHeight();
  }

  public int heightFromImage()
  { if( this.kind != 2 )
    return this.heightFromRow();
    return this.getImageHeight();
  }

  public final int getImageWidth()
  { return this.image.getWidth();
  }

  public int widthFromImage()
  { if( this.kind != 2 )
    return this.widthFromRow();
    return this.getImageWidth();
  }

  public final boolean isImageSelectable()
  { return false;
  }

  public boolean selectableFromImage()
  { if( this.kind != 2 )
    return this.selectableFromRow();
    return this.isImageSelectable();
  }

  public final void paintImage( Graphics graphics )
  { graphics.drawImage( this.image, 0, 0, 20 );
  }

  public void paintFromImage( Graphics graphics )
  { if( this.kind != 2 )
    { this.paintFromRow( graphics );
      return;
    }
    this.paintImage( graphics );
  }

  public boolean keyFromImage( int key, boolean pressed )
  { if( this.kind != 2 )
    return this.keyFromRow( key, pressed );
    return super.handleKey( key, pressed );
  }

  public void tickFromImage( int delta )
  { if( this.kind != 2 )
    { this.tickFromRow( delta );
      return;
    }
    super.tick( delta );
  }

  public void focusFromImage()
  { if( this.kind != 2 )
    { this.focusFromRow();
      return;
    }
    super.focusGained();
  }

  public void blurFromImage()
  { if( this.kind != 2 )
    { this.blurFromRow();
      return;
    }
    super.focusLost();
  }

  /**
   * List kind: cachedKey is the pixel width, height the visible rows, and width the pixel height.
   * With a title, 4 rows and font height 10 give (4 + 1) * 10 + 3 = 53.
   */
  public MenuItem( String label, int id, int listWidth, int visibleRows )
  { super( id );
    this.kind = 3;
    this.text = "LABEL";
    this.items = new Vector();
    this.active = false;
    this.leftEdge = -1;
    this.topEdge = 0;
    this.text = label;
    this.cachedKey = listWidth;
    this.height = visibleRows;
    this.font = Navigator.getFont( 2 );
    this.width = ( ( visibleRows + ( label != null ? 1 : 0 ) ) * this.font.getFontHeight() ) + 2 + 1;
  }

  public int getItemCount()
  { return this.items.size();
  }

  /**
   * When unfocused, scrolls to the new last item unless the container reports this item as
   * focused. When focused, it only repaints. The items lock is the same one paintComponent holds.
   */
  public void addItem( String item )
  { synchronized( this.items )
    { this.items.addElement( item );
      if( !this.active )
      { Game parent = getContainer();
        if( ( parent == null ) || !parent.isFocused( this ) )
        this.ensureVisible( this.getItemCount() - 1 );
      }
      else
      this.invalidate();
    }
  }

  /**
   * Emptying a focused list passes focus on, since an empty list reports itself unfocusable.
   * Otherwise the selection is clamped to the new last index.
   */
  public void removeItem( int item )
  { synchronized( this.items )
    { this.items.removeElementAt( item );
      if( this.items.isEmpty() )
      { if( this.active )
        { Game parent = getContainer();
          if( parent != null )
          parent.focusNext();
        }
      }
      else
      { if( this.leftEdge >= this.getItemCount() )
        this.setSelectedIndex( this.getItemCount() - 1 );
        this.invalidate();
      }
    }
  }

  /**
   * Does nothing on an already empty list. The selection goes with the items, and focus follows
   * the same rule as in removeItem.
   */
  public void clearItems()
  { synchronized( this.items )
    { if( !this.items.isEmpty() )
      { this.items.removeAllElements();
        this.leftEdge = -1;
        if( this.active )
        { Game parent = getContainer();
          if( parent != null )
          parent.focusNext();
        }
        else
        this.invalidate();
      }
    }
  }

  public void setSelectedIndex( int index )
  { this.leftEdge = index;
    this.ensureVisible( index );
  }

  /**
   * At the last item, focus moves to the next component instead of wrapping around.
   */
  public void selectNext()
  { if( this.leftEdge < ( this.getItemCount() - 1 ) )
    { this.setSelectedIndex( this.leftEdge + 1 );
      return;
    }
    Game parent = getContainer();
    if( parent != null )
    parent.focusNext();
  }

  /**
   * At the first item, or with no selection, focus moves to the previous component.
   */
  public void selectPrevious()
  { if( this.leftEdge > 0 )
    { this.setSelectedIndex( this.leftEdge - 1 );
      return;
    }
    Game parent = getContainer();
    if( parent != null )
    parent.focusPrevious();
  }

  /**
   * Scrolls as little as needed. Top 0 with 4 rows and index 6 gives top 3. It repaints even when
   * no scroll was needed.
   */
  public void ensureVisible( int index )
  { if( index < this.topEdge )
    this.topEdge = index;
    else if( index >= ( this.topEdge + this.height ) )
    { this.topEdge = ( index - this.height ) + 1;
      if( this.topEdge < 0 )
      this.topEdge = 0;
    }
    this.invalidate();
  }

  public String getItem( int item )
  { return (String)this.items.elementAt( item );
  }

  public void copyItems( String[] array )
  { this.items.copyInto( array );
  }

  /**
   * Presses of 2 and 3 move the selection. A press of 4 reports the item id and the selected index
   * to Game.onItemSelected. Releases are never consumed.
   */
  public final boolean handleListKey( int key, boolean pressed )
  { boolean consumed = false;
    if( pressed )
    { switch( key )
      { case 2:
        { this.selectPrevious();
          consumed = true;
        }
        break;
        case 3:
        { this.selectNext();
          consumed = true;
        }
        break;
        case 4:
        { Game.onItemSelected( id, this.leftEdge );
          consumed = true;
        }
        break;
      }
    }
    return consumed;
  }

  public boolean handleKey( int key, boolean pressed )
  { if( this.kind != 3 )
    return this.keyFromImage( key, pressed );
    return this.handleListKey( key, pressed );
  }

  /**
   * List height is the precomputed pixel height. Image returns the picture height, row its fixed
   * height, and both label and binding the height given to their constructor.
   */
  public int getComponentHeight()
  { if( this.kind != 3 )
    return this.heightFromImage();
    return this.width;
  }

  /**
   * List width is fixed. Image returns the picture width, row the column sum plus 3, label the
   * text width plus 3, and binding the column end plus 3.
   */
  public int getComponentWidth()
  { if( this.kind != 3 )
    return this.widthFromImage();
    return this.cachedKey;
  }

  public final boolean hasItems()
  { if( !this.items.isEmpty() )
    return true;
    return false;
  }

  /**
   * An empty list cannot take focus.
   */
  public boolean isFocusable()
  { if( this.kind != 3 )
    return this.selectableFromImage();
    return this.hasItems();
  }

  public final int getListLayout()
  { return super.getLayout();
  }

  public int getLayout()
  { if( this.kind != 3 )
    return super.getLayout();
    return this.getListLayout();
  }

  /**
   * First focus selects item 0. Later focus keeps the previous selection and scrolls it into view.
   */
  public final void activate()
  { this.active = true;
    if( this.leftEdge < 0 )
    { this.setSelectedIndex( 0 );
      return;
    }
    this.ensureVisible( this.leftEdge );
  }

  public void focusGained()
  { if( this.kind != 3 )
    { this.focusFromImage();
      return;
    }
    this.activate();
  }

  public final void deactivate()
  { this.active = false;
  }

  public void focusLost()
  { if( this.kind != 3 )
    { this.blurFromImage();
      return;
    }
    this.deactivate();
  }

  /**
   * Holds the items lock so items added or removed elsewhere cannot change the size mid-paint. The
   * title is centred, yellow when focused and grey otherwise. The highlight bar is drawn only
   * while focused.
   */
  public final void paintComponent( Graphics graphics )
  { int x = 0;
    int y = 0;
    int lineHeight = this.font.getFontHeight();
    synchronized( this.items )
    { 
      if( this.text != null )
      { String title = Game.localize( this.text );
        int titleWidth = this.font.stringWidth( title );
        int xpos = 1 + ( ( this.cachedKey - titleWidth ) >> 1 );
        graphics.setColor( this.active ? 0xffff80 : 0xa0a0a0 );
        this.font.drawString( graphics, xpos, y, title );
        y += lineHeight + 1;
      }
      graphics.setColor( 0xdc7c00 );
      graphics.drawRect( x, y, this.cachedKey - 1, ( lineHeight * this.height ) + 1 );
      y++;
      // Draws only the visible window from topEdge: at most height rows, and fewer near the end of
      // the list.
      for( int i = this.topEdge, end = Math.min( this.topEdge + this.height, this.getItemCount() ); i < end; i++ )
      { if( this.active && ( i == this.leftEdge ) )
        { graphics.setColor( 0xdc7c00 );
          graphics.fillRect( x + 1, y, this.cachedKey, lineHeight );
        }
        graphics.setColor( 0xffffff );
        String item = this.getItem( i );
        // only the part before '@' is shown
        int separator = item.indexOf( 64 );
        int itemWidth;
        // An item beginning with '@' has nothing before the separator, so three question marks are
        // drawn at the left edge.
        if( separator == 0 )
        { itemWidth = this.font.charWidth( '?' ) * 3;
          this.font.drawString( graphics, x + 1, y, "???" );
        }
        else
        { if( separator < 0 )
          separator = item.length();
          itemWidth = this.font.substringWidth( item, 0, separator - 1 );
        }
        int xpos = 1 + ( ( this.cachedKey - itemWidth ) >> 1 );
        this.font.drawSubstring( graphics, xpos, y, item, 0, separator - 1 );
        y += lineHeight;
      }
    }
  }

  public void draw( Graphics graphics )
  { if( this.kind != 3 )
    { this.paintFromImage( graphics );
      return;
    }
    this.paintComponent( graphics );
  }

  public void tick( int delta )
  { if( this.kind != 3 )
    { this.tickFromImage( delta );
      return;
    }
    super.tick( delta );
  }
}
