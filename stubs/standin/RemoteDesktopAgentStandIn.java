// Stands for: the remote desktop agent that runs on each computer behind the switcher (a web form on
// port 80, path /goform/RDAGoForm/RDAGoForm; see shared/notes/kvm-protocol.md). It answers
// RDAGetInfo, decrypts SCRYPT commands with the EncryptionEngine scheme and prints every command it
// receives instead of moving a real pointer or pressing real keys.
// Run: java -cp target/classes standin.RemoteDesktopAgentStandIn <loopback address> [password]
package standin;

import com.renberen.cmdproc.EncryptionEngine;
import com.renberen.cmdproc.RemoteDesktopHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RemoteDesktopAgentStandIn
{
    /** Every command line accepted, in arrival order (decrypted when it came as SCRYPT). */
    public final List<String> ReceivedCmds = new CopyOnWriteArrayList<String>();

    private final String     Address;
    private final byte[]     SK;       // null: PBE off
    private final HttpServer pServer;

    private RemoteDesktopAgentStandIn( String Address, String Password ) throws Exception
    {
        this.Address = Address;
        SK = ( Password == null ) ? null : new EncryptionEngine( Password.toCharArray() ).GetSK();
        pServer = HttpServer.create( new InetSocketAddress( Address, 80 ), 0 );
        pServer.createContext( RemoteDesktopHandler.RDA_GOFORM_PATH, this::Serve );
        pServer.start();
    }

    /** Listens on port 80 at Address; a null Password means the agent does not encrypt. */
    public static RemoteDesktopAgentStandIn Start( String Address, String Password ) throws Exception
    {
        return new RemoteDesktopAgentStandIn( Address, Password );
    }

    public void Stop()
    {
        pServer.stop( 0 );
    }

    private void Serve( HttpExchange Exchange ) throws IOException
    {
        String Body = new String( Exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII );
        int    Eq   = Body.indexOf( '=' );
        String Cmd  = URLDecoder.decode( Body.substring( Eq + 1 ), StandardCharsets.UTF_8 );
        String Answer;

        if( Body.startsWith( "SCRYPT=" ) )
            Cmd = Decrypt( Cmd );
        else if( SK != null && !Cmd.equals( RemoteDesktopHandler.GET_RDAINFO_CMD ) )
            Cmd = null;  // with PBE on only the plain info probe is taken

        if( Cmd == null )
            Answer = "Error: password is invalid or encryption is required";
        else
        {
            ReceivedCmds.add( Cmd );
            System.out.println( Address + ": " + Cmd );
            Answer = !Cmd.equals( RemoteDesktopHandler.GET_RDAINFO_CMD ) ? "OK" :
                     RemoteDesktopHandler.KEY_RDA_CONNECTION_ALLOWED + "=YES\n" +
                     RemoteDesktopHandler.KEY_RDA_PBE + "=" + ( SK == null ? "OFF" : "ON" ) + "\n" +
                     RemoteDesktopHandler.KEY_RDA_COMPUTER_NAME + "=" + Address + "\n";
        }
        // The client keeps what follows the first ';' of the whole response
        byte[] Reply = ( "<html>;" + Answer ).getBytes( StandardCharsets.US_ASCII );
        Exchange.getResponseHeaders().set( "Content-Type", "text/html" );
        Exchange.sendResponseHeaders( 200, Reply.length );
        try( OutputStream Out = Exchange.getResponseBody() ) { Out.write( Reply ); }
    }

    /** Base64( IV + cipher text ) as EncryptionEngine makes it; null when this agent's key does not open it. */
    private String Decrypt( String Message )
    {
        try
        {
            byte[]  Data   = Base64.getDecoder().decode( Message );
            Cipher  Engine = Cipher.getInstance( EncryptionEngine.CIPHER_NAME );
            Engine.init( Cipher.DECRYPT_MODE, new SecretKeySpec( SK, "AES" ),
                         new GCMParameterSpec( EncryptionEngine.TAG_BITS, Arrays.copyOf( Data, EncryptionEngine.IV_LENGTH ) ) );
            return new String( Engine.doFinal( Data, EncryptionEngine.IV_LENGTH, Data.length - EncryptionEngine.IV_LENGTH ), StandardCharsets.UTF_8 );
        }
        catch( Exception ex )
        {
            return null;
        }
    }

    public static void main( String[] args ) throws Exception
    {
        Start( args[0], args.length > 1 ? args[1] : null );
        System.out.println( "Remote desktop agent stand-in on " + args[0] + ":80" + ( args.length > 1 ? ", encrypted" : "" ) );
    }
}
