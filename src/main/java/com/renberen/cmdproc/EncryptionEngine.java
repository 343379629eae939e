package com.renberen.cmdproc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the remote desktop agent commands. The key is derived from the password by PBKDF2
 * (HMAC-SHA256, fixed salt, so both ends derive the same key); each message is AES-GCM encrypted
 * with a fresh 12 byte IV and sent as Base64 of IV followed by the cipher text.
 */
public class EncryptionEngine
{
    public static final String CIPHER_NAME = "AES/GCM/NoPadding";
    public static final int    IV_LENGTH   = 12;
    public static final int    TAG_BITS    = 128;

    private static final byte[] KEY_SALT   = "RDA key salt".getBytes( StandardCharsets.US_ASCII );
    private static final int    KEY_ROUNDS = 10000;

    private byte[]              SK;
    private SecureRandom        IVSource = new SecureRandom();

    public EncryptionEngine( char[] Password ) throws Exception
    {
        PBEKeySpec KeySpec = new PBEKeySpec( Password, KEY_SALT, KEY_ROUNDS, 128 );
        SK = SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA256" ).generateSecret( KeySpec ).getEncoded();
        KeySpec.clearPassword();
    }

    public EncryptionEngine( byte[] Password ) throws Exception
    {
        this( new String( Password, StandardCharsets.UTF_8 ).toCharArray() );
    }

    /**
     * The secret key derived from the password.
     */
    public byte[] GetSK()
    {
        return SK.clone();
    }

    public String EncryptMessage( String Message )
    {
        byte[] IV = new byte[IV_LENGTH];
        IVSource.nextBytes( IV );

        try
        {
            Cipher Engine = Cipher.getInstance( CIPHER_NAME );
            Engine.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( SK, "AES" ), new GCMParameterSpec( TAG_BITS, IV ) );
            byte[] CipherText = Engine.doFinal( Message.getBytes( StandardCharsets.UTF_8 ) );

            return Base64.getEncoder().encodeToString( ByteBuffer.allocate( IV_LENGTH + CipherText.length ).put( IV ).put( CipherText ).array() );
        }
        catch( Exception ex )
        {
            throw new IllegalStateException( "Message encryption failed: " + ex.getMessage() );
        }
    }
}
