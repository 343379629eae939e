/*
 * Runs a KvM client: a Swing setup dialog lists saved switcher configurations from a serialized
 * vault file, and a maximized, borderless frame holds the KvMPad work surface. The constructor
 * reads the vault and exits if it cannot. It then reapplies the stored current account, fills the
 * list and blocks in the setup dialog until a current account is set or the user exits.
 * SetCurrentAccount checks the switcher over HTTP, using two form paths in turn, and queries every
 * remote desktop agent. It asks for an encryption password when the agents use encryption, then
 * hands the account, the command manager and the password to KvMPad. Buttons and pad commands
 * arrive in actionPerformed as action command strings, and exit writes the vault back to the same
 * file. CurrentKvMAccount, the vault and the list's selected item are the state shared across
 * these steps; the selected item names the account that every button acts on.
 */
package mivarex;

import com.renberen.cmdmngr.ProductConfiguration;
import com.renberen.cmdproc.RemoteDesktopHandler;
import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.TCmdProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.TitledBorder;

//-----------------------------------------------------------------------------------
// KvMController object supposed to interact with the user using the dialog to manage 
// available accounts and to set the current account, so it is ready to handle the user 
// input at any time
//-----------------------------------------------------------------------------------
final class KvMController implements ActionListener
{
 static final boolean fAdminMode               = true;
 static final String  CURRENT_KVM_ACCOUNT_KEY_STR = "CURRENT_KVM_ACCOUNT";
 /**
  * Action commands set on the four list buttons and matched in actionPerformed, which tests the
  * KvMPad exit and setup strings first, so these values must differ from those.
  */
 static final String  LDBTN_ACTSTR                = "_ldbactstr_";
 static final String  EDITBTN_ACTSTR              = "_editbactstr_";
 static final String  NEWBTN_ACTSTR               = "_newbactstr_";
 static final String  DELBTN_ACTSTR               = "_delbactstr_";
 /**
  * A relative name, so it resolves against the working folder; it is read in the constructor and
  * written only on exit.
  */
 static final String  ACNTVAULT_FILENAME          = "acntvlt.kvm";
 /**
  * Set by SetCurrentAccount before the password prompt and reset to null by its catch, so it is
  * null whenever no configuration is fully applied; ShowSetupDialog will not return while it is
  * null.
  */
 KvMAccount         CurrentKvMAccount;
//-------------------------
 KvMAccountManager  pAccountManager;
 KvMPad             pKvMPad;
 JFrame             PadFrame;
 /**
  * Show the current configuration name, switcher model and switcher IP; SetCurrentAccount fills
  * the last two, callers fill the name, and DismissCurrentAccount blanks all three.
  */
 JLabel             AcntFileNameLabel     = new JLabel(); // Account file name label
 JLabel             AcntSwitcherLabel     = new JLabel(); 
 JLabel             AcntIPAddressLabel    = new JLabel();
 /**
  * This is java.awt.List, not a collection; each item is an account name, and getSelectedItem is
  * used as the lookup key into the vault.
  */
 List               AccountList; // list of the names of available accounts
 JPanel             DlgPanel;
 /**
  * Never null once the constructor returns, because a failed load ends the process.
  */
 private AccountVault pAccountVault;

//-----------------------------------
 KvMController() 
  {
  // Create UI objects
  AcntFileNameLabel.setHorizontalAlignment(JLabel.RIGHT);
  AcntSwitcherLabel.setHorizontalAlignment(JLabel.RIGHT);
  AcntIPAddressLabel.setHorizontalAlignment(JLabel.RIGHT);
  AcntFileNameLabel.setForeground(LinxDVI.FLabelColor);
  AcntSwitcherLabel.setForeground(LinxDVI.FLabelColor);
  AcntIPAddressLabel.setForeground( LinxDVI.FLabelColor );
  // Two-column grid: the captions sit in column 0 and the value labels in column 1, rows 0 to 2.
  JPanel P1 = new JPanel(new GridBagLayout());
  P1.setBorder(new TitledBorder( BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)), " Current configuration " ));
  P1.add( new JLabel("Confuguration:"), new GridBagConstraints(0, 0,1, 1,100.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5, 5, 5, 5), 0, 0));
  P1.add( new JLabel("Switcher:")     , new GridBagConstraints(0, 1,1, 1,100.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5, 5, 5, 5), 0, 0));
  P1.add( new JLabel("IP address:") , new GridBagConstraints(0, 2,1, 1,100.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5, 5, 10, 5), 0, 0));
  P1.add( AcntFileNameLabel, new GridBagConstraints(1, 0,1, 1,100.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5, 5, 5, 5), 0, 0));
  P1.add( AcntSwitcherLabel, new GridBagConstraints(1, 1,1, 1,100.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5, 5, 5, 5), 0, 0));
  P1.add( AcntIPAddressLabel, new GridBagConstraints(1, 2,1, 1,100.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5, 5, 10, 5), 0, 0));
  //----------------------------------------------------------------------------------
  AccountList = new List();
  JPanel P2 = new JPanel(new GridBagLayout());
  P2.setBorder(new TitledBorder( BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)), " Available configurations " ));
  JButton LoadBtn = new JButton("Set Current");
  JButton NewBtn  = new JButton("New");
  JButton EditBtn = new JButton("Edit");
  JButton DelBtn  = new JButton("Delete");
  LoadBtn.setActionCommand( LDBTN_ACTSTR );
  NewBtn.setActionCommand( NEWBTN_ACTSTR );
  EditBtn.setActionCommand( EDITBTN_ACTSTR );
  DelBtn.setActionCommand( DELBTN_ACTSTR );
  LoadBtn.addActionListener(this);
  NewBtn.addActionListener(this);
  EditBtn.addActionListener(this);
  DelBtn.addActionListener(this);  
  // The list spans the four button rows and takes all extra space (weights 1.0), while the buttons
  // keep weight 0 and stay their natural size.
  P2.add( AccountList, new GridBagConstraints(0, 0,1, 4,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5, 5, 10, 10), 0, 0));
  P2.add( LoadBtn    , new GridBagConstraints(1, 0,1, 1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5, 5, 5, 10), 0, 0));
  P2.add( NewBtn , new GridBagConstraints(1, 1,1, 1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5, 5, 5, 10), 0, 0));
  P2.add( EditBtn, new GridBagConstraints(1, 2,1, 1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5, 5, 10, 10), 0, 0));
  P2.add( DelBtn , new GridBagConstraints(1, 3,1, 1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5, 5, 10, 10), 0, 0));
  //----------------------------------------------------------------------------------
  DlgPanel = new JPanel(new GridBagLayout());
  // The current-configuration panel has weighty 0 and the list panel weighty 1, so extra dialog
  // height goes only to the list.
  DlgPanel.add( P1, new GridBagConstraints(0, 0,1, 1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0, 5, 5, 0), 0, 0));
  DlgPanel.add( P2, new GridBagConstraints(0, 1,1, 1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0, 5, 5, 0), 0, 0));
  //----------------------------------------------------------------------------------
  pKvMPad = new KvMPad(this);
  // The pad frame is shown maximized and borderless before the vault is read, so every dialog that
  // follows opens over it.
  PadFrame = new JFrame();
  PadFrame.setUndecorated(true);
  PadFrame.getContentPane().add(pKvMPad,BorderLayout.CENTER);
  PadFrame.setExtendedState( JFrame.MAXIMIZED_BOTH );
  PadFrame.setVisible(true);

  pAccountManager = new KvMAccountManager(); 
  // A null result covers a missing file, an unreadable stream or an object that is not an
  // AccountVault; the client cannot run without the vault, so it exits with code 1.
  pAccountVault   = LoadAccountVaultFromFile( ACNTVAULT_FILENAME );
  if (pAccountVault==null)
   {
   JOptionPane.showMessageDialog(null,"Failed to open the account storage file: "+ACNTVAULT_FILENAME+"\nApplication will exit now"," Account storage ",JOptionPane.WARNING_MESSAGE);
   System.exit(1);
   }
  // A failure here is only reported; startup goes on with no current account, and the setup dialog
  // then demands one.
  KvMAccount CurrentAcount = pAccountVault.GetCurrentAccount();
  if (CurrentAcount!=null)
   {
   // SetCurrentAccount does not set the name label, so the caller fills it on success.
   String Result = SetCurrentAccount( CurrentAcount );  
   if (Result!=null) JOptionPane.showMessageDialog(null,Result," Failed to set current configuration ",JOptionPane.WARNING_MESSAGE);
   else AcntFileNameLabel.setText(CurrentAcount.AccountName);
   }
  // A failure to fill the list is shown but does not stop startup.
  String ErrorCode = InitAccountList();
  if (ErrorCode!=null) JOptionPane.showMessageDialog(null,ErrorCode," Error ",JOptionPane.WARNING_MESSAGE);
  // Blocks until OK is pressed with a current account set; the Exit path ends the process, so the
  // constructor returns only in the first case.
  ShowSetupDialog();
  }

//----------------------------------------------------------------------------------
// Starts the program: the resource jar the build makes, then the controller. The
// vault and the jar are looked up from the working folder (the repository root)
//----------------------------------------------------------------------------------
 public static void main(String[] args)
 {
 // The ResourceManager is built only for its side effect; its argument is a file URL made from
 // "target/swres.jar" resolved against the working folder.
 new ResourceManager( "file:"+new java.io.File("target/swres.jar").getAbsolutePath() );
 new KvMController();
 }

//----------------------------------------------------------------------------------
// Connects to the switcher and to the remote desktop agents of the account and
// initializes KvMPad. Returns an error message on failure (the current account is
// cleared), null on success
//----------------------------------------------------------------------------------
 public String SetCurrentAccount(KvMAccount AKvMAccount)
 {
 // Every failure, including an unknown device, an unreachable or refusing agent, mixed encryption
 // and a cancelled password prompt, is thrown and turned into the returned message; the vault
 // records the account only if the whole block completes.
 try
 {
 TCmdProcessor MainCmdProcessor = new TCmdProcessor( LinxDVI.CreateSwitcherCmdVector() );
 // A 7 s connect timeout, shorter than the 25 s used when creating a configuration, since the
 // switcher is expected to be known here.
 MainCmdProcessor.SetConnectTimeout(7000);
 // A null SYSTEM_MODEL_NAME after reading the properties means this form path did not answer, so
 // the same processor is pointed at the second path and read again.
 MainCmdProcessor.SetFullPath("http://"+AKvMAccount.SwitcherIPAddress+"/goform/DVS1650GoForm/DVS1650GoForm",-1);

 SwitchCmdManager Manager = new SwitchCmdManager( MainCmdProcessor );
 Manager.ReadAllProperties();
 String SwitcherModelName = Manager.GetSystemPropertyStr( "SYSTEM_MODEL_NAME" );

 if (SwitcherModelName == null)
  { // First attempt unsuccessful, try the other form path
  MainCmdProcessor.SetFullPath("http://"+AKvMAccount.SwitcherIPAddress+"/goform/MORTONGoForm/MORTONGoForm",-1);
  Manager.ReadAllProperties();
  SwitcherModelName = Manager.GetSystemPropertyStr( "SYSTEM_MODEL_NAME" );
  if (SwitcherModelName==null) throw new Exception("Unknown device at "+AKvMAccount.SwitcherIPAddress);
  }

 ProductConfiguration pConfig = new ProductConfiguration();
 // One window per grid cell, for example 2 rows by 3 columns gives 6.
 pConfig.TotalWindows = AKvMAccount.RowCount*AKvMAccount.ColCount;
 RemoteDesktopHandler RDHandler = new RemoteDesktopHandler( pConfig, null );
 RDHandler.SetConnectTimeout(5000);
 int EncryptedCount=0;
 int UnencryptedCount=0;
 // Agents are checked in order and the first failure stops the loop; any RDA_PBE value other than
 // "ON" counts as unencrypted. For example, ON, ON, OFF gives counts 2 and 1 after the third
 // agent, which throws.
 for(int i1=0;i1<AKvMAccount.SwitchableIpAddressBuf.length;i1++)
  {
  Properties pInfo = RDHandler.ObtainRDAInfo( AKvMAccount.SwitchableIpAddressBuf[i1] );
  if (pInfo==null) throw new Exception("Connection to "+AKvMAccount.SwitchableIpAddressBuf[i1]+" failed");  
  if (pInfo.getProperty("RDA_CONNECTION_ACCEPTED").equals("NO")) throw new Exception("Connection from this IP address is denied by remote desktop agent at: "+AKvMAccount.SwitchableIpAddressBuf[i1]);
  String EncryptionState = pInfo.getProperty("RDA_PBE");
  if (EncryptionState==null) throw new Exception("Connection to "+AKvMAccount.SwitchableIpAddressBuf[i1]+" failed");
  if (EncryptionState.equals("ON")) EncryptedCount++;
  else                              UnencryptedCount++;
  if (EncryptedCount>0 && UnencryptedCount>0) throw new Exception("Encryption must be enabled( and the same password is used ) or disabled for ALL target computers");
  }
 // Assigned before the prompt because the check loop reads the addresses from it; a cancel throws,
 // and the catch resets it.
 CurrentKvMAccount = AKvMAccount;
 char[] pAgentPassword = null;

 // Reached only when every agent reported "ON", since a mix was rejected above.
 if (EncryptedCount>0)
  {  
  boolean AllPwdAreOk = false;
  JPanel  Pan = new JPanel(new FlowLayout(FlowLayout.CENTER,10,0));
  JPasswordField PasswBox = new JPasswordField();
  PasswBox.setPreferredSize(new Dimension(90,21));
  Pan.add( new JLabel("Encryption is required by remote desktop agents. Enter encryption password:") );
  Pan.add( PasswBox );
  // The prompt repeats until every agent accepts the password; the same field is reused, so the
  // last entry is still filled in on retry, and Cancel ends the loop by throwing.
  do
  {
  int DialogResult = JOptionPane.showConfirmDialog( null, Pan, " Set current configuration: "+AKvMAccount.AccountName, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
  if (DialogResult==JOptionPane.CANCEL_OPTION) throw new Exception("Encryption password is not set");
  RDHandler.SetAgentPassword( PasswBox.getPassword() );   
  RDHandler.SetEncryptionEnabled(true);
  AllPwdAreOk = true;             
  for(int i1=0;i1<CurrentKvMAccount.SwitchableIpAddressBuf.length;i1++)
   {
   // A reply starting with "Error" is taken as a wrong password for that agent; the loop goes on
   // through all agents, so the user sees a warning for each failing address.
   String Response = RDHandler.ExecuteCommand(CurrentKvMAccount.SwitchableIpAddressBuf[i1],"RDAGetInfo",true);
   if (Response.startsWith("Error")) 
    {
    JOptionPane.showMessageDialog( null, "Password is invalid for the remote desktop agent at "+CurrentKvMAccount.SwitchableIpAddressBuf[i1]," Validate connection ", JOptionPane.WARNING_MESSAGE );
    AllPwdAreOk = false;
    }
   }
  }while(!AllPwdAreOk);
  // Save password
  pAgentPassword = PasswBox.getPassword();
  }// if (EncryptedCount>0)

 // The pad gets the manager bound to whichever form path answered, plus the password, or null when
 // the agents are unencrypted.
 pKvMPad.SetKvMAccount( CurrentKvMAccount, Manager, pAgentPassword );  
 AcntSwitcherLabel.setText(SwitcherModelName);
 AcntIPAddressLabel.setText(CurrentKvMAccount.SwitcherIPAddress);
 }// try
 catch( Exception e )
 {
 // The labels are left as they are, so callers that show the error also call
 // DismissCurrentAccount; a message-less exception is reported as "internal error".
 CurrentKvMAccount = null;
 String SwitchError = e.getMessage();
 if (SwitchError==null) return("internal error");
 else                   return(SwitchError);
 }
 // The vault remembers the name only after success, so the next startup reapplies the last account
 // that worked, but only once the vault is saved on exit.
 pAccountVault.SetCurrentAccountName( CurrentKvMAccount.AccountName );
 return(null);
 }

//----------------------------------------------------
 private void DismissCurrentAccount()
 {
 // Leaves the vault's stored current name untouched; only this run's state and labels are cleared.
 CurrentKvMAccount = null;
 AcntSwitcherLabel.setText(null);
 AcntIPAddressLabel.setText(null);
 AcntFileNameLabel.setText(null);
 }

//----------------------------------------------------------------------------------
// Creates new or edits existing configuration
//----------------------------------------------------------------------------------
 private void EditKvMAccount( KvMAccount SrcKvMAccount )
 {  
 // A null source means create: ask for the switcher IP, probe it, build the input and output
 // number lists, let the account manager build the account, then ask for a unique name and add it
 // to the vault. Otherwise the given account is edited in place under its list name.
 if (SrcKvMAccount==null)
  {
  String TrgIPStr = JOptionPane.showInputDialog(null,"Enter IP address of the DVI Switcher and press \"OK\" to connect."," Create new KvM configuration ",JOptionPane.PLAIN_MESSAGE);      
  // Cancelling the IP prompt returns null, and nothing changes.
  if (TrgIPStr==null) return;
  // Besides the warning, an invalid address also dismisses the current configuration.
  if (TCmdProcessor.IPAddressParser(TrgIPStr)==null) 
   {
   JOptionPane.showMessageDialog(null,"Invalid IP address"," Create new KvM configuration ",JOptionPane.WARNING_MESSAGE);
   DismissCurrentAccount();
   return;
   }
  int SwitchDevNo=0;
  int PCCount=0;
  // MAX_VALUE has all 31 low bits set, so on the first form path every number from 1 to the count
  // is offered.
  int ValidInputMask=Integer.MAX_VALUE;  
  int ValidOutputsMask=Integer.MAX_VALUE;
  TCmdProcessor MainCmdProcessor = new TCmdProcessor( LinxDVI.CreateSwitcherCmdVector() );
  // A 25 s timeout for the first contact with a new switcher.
  MainCmdProcessor.SetConnectTimeout(25000);
  MainCmdProcessor.SetFullPath("http://"+TrgIPStr+"/goform/DVS1650GoForm/DVS1650GoForm",-1);
  SwitchCmdManager Manager = new SwitchCmdManager(MainCmdProcessor);
  Manager.ReadAllProperties();
  String TargetDevice = Manager.GetSystemPropertyStr("SYSTEM_MODEL_NAME");
  if (TargetDevice!=null)
   {
   // The first form path reports a single matrix size, which is used for both the input and the
   // output count.
   SwitchDevNo = Manager.GetSwitchProperty( "SWITCH_MATRIX_SIZE" ); 
   PCCount = SwitchDevNo;
   }
  else
   { // First attempt unsuccessful, try the other form path
   MainCmdProcessor.SetFullPath("http://"+TrgIPStr+"/goform/MORTONGoForm/MORTONGoForm",-1);
   Manager.ReadAllProperties();
   TargetDevice = Manager.GetSystemPropertyStr("SYSTEM_MODEL_NAME");
   if (TargetDevice==null)
    {
    JOptionPane.showMessageDialog(null,"Unknown device at "+TrgIPStr," Create new KvM configuration ",JOptionPane.WARNING_MESSAGE);      
    return; 
    }
   // The second form reports "inputs outputs" in one string. For example, "8 4" gives PCCount 8
   // and SwitchDevNo 4. SWITCH_CARD_LAYOUT holds the input and output card masks in the same
   // order.
   StringTokenizer st1 = new StringTokenizer(Manager.GetSwitchPropertyStr("SWITCH_MATRIX_SIZE")," ");
   PCCount     = Integer.parseInt(st1.nextToken());
   SwitchDevNo = Integer.parseInt(st1.nextToken());
   st1 = new StringTokenizer(Manager.GetSwitchPropertyStr("SWITCH_CARD_LAYOUT")," ");
   int InputCardsMask = Integer.parseInt(st1.nextToken());
   int OutputCardsMask = Integer.parseInt(st1.nextToken());
   // Calculate input mask
   int SCMask = 3;
   // Each set bit i of a card mask sets the bit pair 2i and 2i+1 in the port mask. For example,
   // InputCardsMask 5 with PCCount 3 sets pairs 0 and 2, so 3 | 48 = 51.
   ValidOutputsMask = ValidInputMask = 0;
   for(int i1=0;i1<PCCount;i1++)
    {
    if ((InputCardsMask & (1<<i1)) != 0) ValidInputMask |= SCMask;
    SCMask <<= 2;
    }
   // Calculate output mask   
   SCMask = 3;
   // The same pair expansion for outputs, over SwitchDevNo card bits.
   for(int i1=0;i1<SwitchDevNo;i1++)
    {
    if ((OutputCardsMask & (1<<i1)) != 0) ValidOutputsMask |= SCMask;
    SCMask <<= 2;
    }
   } 
  // Create array list
  Vector pInputsList = new Vector();
  Vector pOutputsList = new Vector();  
  // The lists hold 1-based numbers for the set mask bits below the count. For example, mask 51
  // with PCCount 3 gives inputs 1 and 2. The MAX_VALUE masks of the first path keep every number
  // up to the count.
  for(int i1=0;i1<PCCount;i1++)
   if ((ValidInputMask & (1<<i1)) != 0)  pInputsList.add( new Integer(1+i1) ); 
  // Outputs follow the same rule as the inputs above, using SwitchDevNo and ValidOutputsMask.
  for(int i1=0;i1<SwitchDevNo;i1++)
   if ((ValidOutputsMask & (1<<i1)) != 0) pOutputsList.add( new Integer(1+i1) );   
  // The new account is built with a null source; a null result ends creation without touching the
  // vault.
  KvMAccount NewKvMAccount = pAccountManager.CreateKvMAccount( PadFrame, null, TargetDevice, TrgIPStr, pInputsList, pOutputsList );
  if (NewKvMAccount==null) return;
  // The IP and model found by the probe are written onto the returned account.
  NewKvMAccount.SwitcherIPAddress = TrgIPStr;
  NewKvMAccount.SwitcherModelName = TargetDevice;
  String AccountName;
  // Repeats until the vault's GetAccount finds no account with the entered name, or the user
  // cancels.
  do
  {
  AccountName = JOptionPane.showInputDialog(null,"Enter a new name to save the created configuration"," Create new KvM configuration ",JOptionPane.PLAIN_MESSAGE);          
  if (AccountName==null ||  pAccountVault.GetAccount(AccountName)==null) break;
  JOptionPane.showMessageDialog(null,"Configuration with such name already exists"," Create new KvM configuration ",JOptionPane.WARNING_MESSAGE);          
  }while(true);
  if (AccountName==null) return;
  NewKvMAccount.AccountName = AccountName;  
  // The list is refreshed after the attempt whether or not AddAccount succeeded.
  if (!pAccountVault.AddAccount( NewKvMAccount ))
   {
   JOptionPane.showMessageDialog(null,"Failed to save new configuration"," Internal error ",JOptionPane.WARNING_MESSAGE);
   }
  InitAccountList();
  }// if (SrcKvMAccount==null)
 else
  { // edit 
  // Editing passes the source account and null number lists; a null result leaves the vault
  // unchanged.
  KvMAccount KvMCfg = pAccountManager.CreateKvMAccount( PadFrame, SrcKvMAccount, SrcKvMAccount.SwitcherModelName, SrcKvMAccount.SwitcherIPAddress, null, null );
  if (KvMCfg==null) return;
  // actionPerformed fetched the source by this same selected item, so the edited account keeps its
  // name, and remove-then-add replaces the entry under that name.
  KvMCfg.AccountName = AccountList.getSelectedItem(); 
  pAccountVault.RemoveAccount( KvMCfg.AccountName );
  if (pAccountVault.AddAccount( KvMCfg ))  
   {
   JOptionPane.showMessageDialog(null,"Configuration file "+KvMCfg.AccountName+" has been updated"," Edit KvM configuration ",JOptionPane.INFORMATION_MESSAGE);                
   InitAccountList();
   //----------------------------------------------------------------
   // The current configuration, if any, is applied again as it now stands in the vault
   String Result = (CurrentKvMAccount==null) ? null : SetCurrentAccount( pAccountVault.GetAccount( CurrentKvMAccount.AccountName ) );
   // A failed reapply leaves no current configuration and blank labels.
   if (Result!=null) 
    {
    JOptionPane.showMessageDialog(null,Result," Failed to set current configuration ",JOptionPane.WARNING_MESSAGE);
    DismissCurrentAccount();
    }
   }
  else
   {
   JOptionPane.showMessageDialog(null,"Failed to save changes to the configuration"," Internal error ",JOptionPane.WARNING_MESSAGE);
   DismissCurrentAccount();
   }
  }// edit
 }
 
//----------------------------------------------------------------------------------
// Loads the application account vault from file
//----------------------------------------------------------------------------------
public static AccountVault LoadAccountVaultFromFile(String FileName)
 {
 // Any exception yields null, so callers cannot tell a missing file from a corrupt or incompatible
 // one.
 AccountVault pVault = null;
 try ( FileInputStream FStream = new FileInputStream( FileName ) )
 {
 ObjectInputStream HStream = new ObjectInputStream( FStream );
 // Standard Java deserialization; a stored object of another class fails the cast and also ends as
 // null.
 pVault = (AccountVault) HStream.readObject();
 HStream.close();
 }
 catch( Exception e ){ pVault=null;}
 return( pVault );
 }

//----------------------------------------------------------------------------------
// Saves the account vault to file
//----------------------------------------------------------------------------------
public static String SaveAccountVaultToFile(AccountVault pVault,String FileName)
 {
 // Returns null on success, otherwise a message with the exception text; opening the stream
 // replaces the existing file content before the object is written.
 String ErrorMessage = null;
 try ( FileOutputStream FStream = new FileOutputStream( FileName ) )
 {
 ObjectOutputStream HStream = new ObjectOutputStream( FStream );
 HStream.writeObject(pVault);
 HStream.close();
 }catch( Exception e )
  {
  ErrorMessage = "Failed to save account vault, reason: "+e.getMessage();  
  }
 return(ErrorMessage);
 }

//-------------------------------------------------------------------------------------------------
 public void ShowSetupDialog()
 {
 // showOptionDialog returns 0 for OK, 1 for Exit and CLOSED_OPTION (-1) when the window is closed;
 // -1 takes the else branch, like OK.
 Object[] options = { "OK","Exit" };
 do
 {
 int TargetAction = JOptionPane.showOptionDialog( null, DlgPanel, " Switcher KvM Client v.0.1 ", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null ); 
 if (TargetAction==1) 
  {
  // Exit goes through actionPerformed so the vault is saved first; System.exit there means the
  // loop never resumes.
  actionPerformed( new ActionEvent(this,ActionEvent.ACTION_PERFORMED,KvMPad.EXIT_HANDLER_ACTSTR) );
  }
 else                    
  {
  if (CurrentKvMAccount==null) JOptionPane.showMessageDialog(null,"The current configuration is not set. Please select current configuration to start KvM operation"," Setup ", JOptionPane.WARNING_MESSAGE);      
  else
   { // Enter main operation mode
   // The dialog is left only with a current account, and the pad's flash frame is enabled on the
   // way out.
   pKvMPad.SetShowFlashFrameEnabled(true);   
   return;
   }
  }
 }while(true);
 }

//-------------------------------------------------------------------------------------------------
 private String InitAccountList()  
 {
 try
 {
  // Rebuilt from scratch in the vault's order, so any selection is lost after each add, edit or
  // delete.
  AccountList.removeAll();
  KvMAccount pAvbAccounts[] = pAccountVault.GetAccountList();
  for(int i1=0;i1<pAvbAccounts.length;i1++) AccountList.add( pAvbAccounts[i1].AccountName );
 }catch( Exception e )
  {
  return("Can not initialize the list of available configurations, reason: "+e.getMessage());
  }
 return(null);
 }

//-----------------
public void actionPerformed( ActionEvent e )
{
// Commands come from the four buttons, from ShowSetupDialog's synthetic exit event and from the
// KvMPad exit and setup strings.
String ActionStr = e.getActionCommand();
//--- Exit command processing
if (ActionStr.equals(KvMPad.EXIT_HANDLER_ACTSTR))
 {
 // Writing the vault before exit keeps added, edited and removed configurations and the current
 // account name. A failed write is shown, and the process then ends with exit code 1.
 String SaveError = SaveAccountVaultToFile(pAccountVault,ACNTVAULT_FILENAME);
 if (SaveError!=null) JOptionPane.showMessageDialog(null,SaveError," Account storage ",JOptionPane.WARNING_MESSAGE);
 System.exit(SaveError==null ? 0 : 1);
 }
else if (ActionStr.equals(KvMPad.SETUP_HANDLER_ACTSTR))
 {
 ShowSetupDialog();  
 }
else if (ActionStr.equals(DELBTN_ACTSTR))
 {
 // Deleting the current configuration dismisses it first, so the dialog cannot be left with OK
 // until another one is set.
 if (JOptionPane.showConfirmDialog(null,"Are you sure you want to permanently remove selected configuration","Delete configuration",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
  {
  if (CurrentKvMAccount!=null) 
   {
   if (CurrentKvMAccount.AccountName.equals(AccountList.getSelectedItem())) DismissCurrentAccount();
   }
  pAccountVault.RemoveAccount( AccountList.getSelectedItem() );
  InitAccountList();
  }
 }
else if (ActionStr.equals(EDITBTN_ACTSTR))
 {
 // Edit and Set Current look up the selected name; no selection or an unknown name makes
 // GetAccount return null, and the button then does nothing.
 KvMAccount pAccount = pAccountVault.GetAccount( AccountList.getSelectedItem() );
 if (pAccount!=null) EditKvMAccount(pAccount);
 }
else if (ActionStr.equals(NEWBTN_ACTSTR))
 {
 EditKvMAccount(null);
 }
else if (ActionStr.equals(LDBTN_ACTSTR))
 {
 KvMAccount pAcnt = pAccountVault.GetAccount( AccountList.getSelectedItem() );
 if (pAcnt!=null) 
  {
  // On success the name label is taken from the list selection, since SetCurrentAccount fills only
  // the switcher and IP labels.
  String Result = SetCurrentAccount( pAcnt );  
  if (Result!=null) 
   {
   JOptionPane.showMessageDialog(null,Result," Failed to set current configuration ",JOptionPane.WARNING_MESSAGE);
   DismissCurrentAccount();
   }
  else AcntFileNameLabel.setText(AccountList.getSelectedItem());
  }
 }

}// actionPerformed  
}
