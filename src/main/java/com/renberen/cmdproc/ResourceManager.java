/*
 * Opens a jar file from a URL once and keeps it in a static field, and serves resource bytes
 * either from that jar or from the classpath. The constructor must run before any String-based
 * lookup, or GetResource finds no jar and returns null.
 */
package com.renberen.cmdproc;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarFile;

public class	ResourceManager
{
    /**
     * Static and shared by every instance; the last constructor to succeed decides which jar is
     * used.
     */
    static JarFile 				RsrcFile = null;

    public ResourceManager( String rsrcFilePath )
    {
        try
        {
            long startTime;

            startTime = System.currentTimeMillis();

            System.out.print( "Getting resource file..." );
            URL rsrcURL = new URL( "jar:" + rsrcFilePath + "!/" );
            JarURLConnection jconn = (JarURLConnection)rsrcURL.openConnection();
            RsrcFile = jconn.getJarFile();

            // Whole seconds from integer division, so 1500 ms prints 1.
            System.out.println( "done. (" + ( ( System.currentTimeMillis() - startTime ) / 1000 ) + " sec.)" );
        }
        catch( Exception ex )
        {
            System.out.println( "Resource manager intialization error: " + ex.getMessage() );
        }
    }

    /**
     * A String loaderRef is a prefix joined to the path, for example "img/" + "a.png" becomes
     * "img/a.png"; any other object is cast to Class for a classpath lookup. Any exception returns
     * null.
     */
    public static byte[] GetResource( Object loaderRef, String sRelativePath )
    {
        byte[] retBytes = null;
        java.io.BufferedInputStream		rsrcInStream = null;

        try
        {
            if( loaderRef instanceof String )
                rsrcInStream = new java.io.BufferedInputStream( RsrcFile.getInputStream( RsrcFile.getEntry( ( (String)loaderRef ) + sRelativePath) ) );
            else
                rsrcInStream = new java.io.BufferedInputStream(((Class)loaderRef).getResourceAsStream(sRelativePath));

            // The size comes from available() and is read in a single call; an empty stream
            // returns null.
            retBytes = new byte[rsrcInStream.available()];

            if( retBytes.length == 0 )
            {
                retBytes = null;
            }
            else
            {
                rsrcInStream.read( retBytes, 0, retBytes.length );
            }

            rsrcInStream.close();
        }
        catch( Exception ioex )
        {
            retBytes = null;
        }

        return retBytes;
    }
}
