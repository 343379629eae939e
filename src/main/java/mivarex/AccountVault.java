package mivarex;

import java.io.Serializable;
import java.util.Vector;

final class AccountVault 
implements Serializable {


	static final long serialVersionUID = 1L;
	
	private Vector<KvMAccount> AccountList = null;
	private String CurrentAccountName;

	AccountVault()
	{
		AccountList = new Vector<KvMAccount>();
		CurrentAccountName = null;
	}
	
	public void SetCurrentAccountName(String NewCurrentName)
	{
		CurrentAccountName = NewCurrentName;
	}
	
	/**
	 * Null until a current name is set, or when no account matches it.
	 */
	public KvMAccount GetCurrentAccount()
	{
		return GetAccount(CurrentAccountName);
	}
	
	public KvMAccount[] GetAccountList()
	{
		return (AccountList.toArray(new KvMAccount[AccountList.size()]));
	}
	
	// add an element to the list, method fails and returns false if element is already present
	public boolean AddAccount(KvMAccount NewElement)
	{
		// see if we already have that element in the list
		KvMAccount TempAct = GetAccount(NewElement.AccountName);
		// if we did, return false
		if (TempAct != null)
			return false;
			
		// Names that differ only in case count as duplicates, because the check above goes through
		// GetAccount.
		return AccountList.add(NewElement);
	}
	
	public boolean RemoveAccount(String ActName)
	{
		KvMAccount TempAct = GetAccount(ActName);
		
		if (TempAct == null)
			return false;
		
		return AccountList.remove(TempAct);
	}
	
	/**
	 * Names match ignoring case and the first match wins. A null or unknown name returns null,
	 * since equalsIgnoreCase(null) is false.
	 */
	public KvMAccount GetAccount(String ActName)
	{
		// start search on account list	
		KvMAccount AccArray[] = AccountList.toArray(new KvMAccount[AccountList.size()]);
		for (int idx=0; idx< AccArray.length; idx++)
		{
			if (AccArray[idx].AccountName.equalsIgnoreCase(ActName))
			{
				return AccArray[idx];
			}
		}
		return null;		
	}
	
}
