package com.renberen.gmodules;

/**
 * Receives the requests of a TimingListPanel, tagged with the panel name.
 */
public interface TimingListCommandListener
{
	public void SelectedEntryChanged(String WinName, int EntryNumber, boolean fShowTiming, String[] EntryParams);

	public void LoadEntry(String WinName, int EntryNumber);

	public void SaveEntry(String WinName, int EntryNumber, String EntryName);

	public void DeleteEntry(String WinName, int EntryNumber);
}
