package mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start and Exit of the KVM program, each session in a child JVM run from its own folder holding a
 * copy of the shipped vault and the resource jar, as the README says to run it (Exit ends the
 * process and writes the vault in the working folder).
 */
public class KvMStartExitTest
{
	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	@BeforeClass
	public static void StartStandIns() throws Exception
	{
		KvMDriver.StartStandIns();
	}

	/** Runs a KvMDriver session in a child JVM in the folder; returns what it printed */
	static String Child(File Dir, String Session) throws Exception
	{
		return Child(Dir, Session, 0);
	}

	static String Child(File Dir, String Session, int Code) throws Exception
	{
		File Log = new File(Dir, Session + ".log");
		Process P = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
		                               new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath(),
		                               "mivarex.KvMDriver", Session).directory(Dir).redirectErrorStream(true).redirectOutput(Log).start();
		if(!P.waitFor(60, TimeUnit.SECONDS)) P.destroyForcibly().waitFor();
		String Out = new String(Files.readAllBytes(Log.toPath()));
		assertEquals(Out, Code, P.exitValue());
		return Out;
	}

	/** The folder to run from: the shipped vault and the resource jar */
	File RunFolder() throws Exception
	{
		Folder.newFolder("target");
		Files.copy(new File("acntvlt.kvm").toPath(), new File(Folder.getRoot(), "acntvlt.kvm").toPath());
		Files.copy(new File("target/swres.jar").toPath(), new File(Folder.getRoot(), "target/swres.jar").toPath());
		return Folder.getRoot();
	}

	@Test
	public void StartFromShippedVaultShowsItsConfigurations() throws Exception
	{
		assertTrue(Child(RunFolder(), "start").contains("LIST=[] CURRENT=\n"));
	}

	@Test
	public void StartWithoutResourceJarStillPaintsPad() throws Exception
	{
		Files.copy(new File("acntvlt.kvm").toPath(), new File(Folder.getRoot(), "acntvlt.kvm").toPath());
		assertTrue(Child(Folder.getRoot(), "start").contains("LIST=[] CURRENT=\n"));
	}

	@Test
	public void ExitSavesVaultAndNextStartRestoresCurrentConfiguration() throws Exception
	{
		File Run = RunFolder();
		Child(Run, "exit");
		assertEquals("Saved", KvMController.LoadAccountVaultFromFile(new File(Run, "acntvlt.kvm").getPath()).GetCurrentAccount().AccountName);
		assertTrue(Child(Run, "start").contains("LIST=[Saved] CURRENT=Saved\n"));
	}

	@Test
	public void ExitReportsVaultThatCannotBeWrittenAndEndsWithError() throws Exception
	{
		Child(RunFolder(), "unwritable", 1);
	}
}
