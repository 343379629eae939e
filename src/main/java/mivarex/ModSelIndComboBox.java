package mivarex;

import javax.swing.JComboBox;

//-----------------------------------------------------------------------------------
// Combo box whose items are 1-based numbers; the index is taken from the item text
//-----------------------------------------------------------------------------------
class ModSelIndComboBox extends JComboBox
{
static final long serialVersionUID = 1L;

/**
 * Selects the item whose text is Index+1, so Index is zero-based. Non-numeric item text selects the
 * first item.
 */
public void SetSelIndex( int Index )
 {
 try
 {
 int IndCount = getItemCount();
 for(int i2=0;i2<IndCount;i2++)
  {
  if (Integer.parseInt( ((String)getItemAt(i2)).trim() )==(Index+1)) setSelectedIndex(i2);
  }
 }
 catch(Exception e){ super.setSelectedIndex(0);}
 }

//----------------------------------
public int getSelectedIndex()
 {
 // The index is the item's number minus one, not its position. It is -1 when nothing is selected
 // or the text is not numeric.
 try
 {
 return( Integer.parseInt( ((String)getSelectedItem()).trim() )-1 );
 }catch( Exception e ) {return(-1);}
 }

}
