package mivarex;

//-----------------------------------------------------------------------------------
// Implemented by the object which is interested to monitor matrix switcher
//-----------------------------------------------------------------------------------
public interface MatrixChangeListener
{
/**
 * Reports that output DstIndex is now routed from source SrcIndex.
 */
public void OutputRoutingChanged( int DstIndex, int SrcIndex );
// Enable/disable entire output line set
public void OutputLineSetEnabled( int DSTIndex, boolean fEnable );
};
