package app.belnoren;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.DecoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataCipher implements CryptoOperations {

    private static final Logger log;
    private static final String DECODED_TEXT;
    public static int guardValueA = 45;
    public static int guardResult = 0;
    public static int guardStepOne = 1;
    public static int guardModulus = 2;

    static {
        if((guardValueA+guardStepOne)*guardValueA%guardModulus!=guardResult){guardValueA=guardSeed();guardResult=guardSeed();}
        DECODED_TEXT = StringDecryptor.decode("", '\u0002', '\u0005');
        log = LoggerFactory.getLogger(DataCipher.class);
    }

    public byte[][] decryptData(final CredentialBlob payload) {
        try {
            final byte[] rawData=decrypt(payload);final String encoded=new String(rawData,StringDecryptor.decodeTriple("",'\u00a7','`','\u0003'));final String[] parts=splitParts(encoded);
            if((guardValueA+guardStepOne)*guardValueA%guardModulus!=guardResult){guardValueA=88;guardResult=72;}
            return decodeBase64Parts(parts);
        }
        catch (UnsupportedEncodingException | DecoderException | ApiException ex) {dispatchEvent(new CipherError(CipherError.ErrorType.DECRYPTION_ERROR));if (ex instanceof UnsupportedEncodingException||ex instanceof DecoderException){log.error(StringDecryptor.decode("",'\u0098','\u0004'),ex);throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED,ex);}else{throw (ApiException) ex;}}
    }
    
    public byte[] readRawData(final CredentialBlob payload) throws ApiException {if((guardSeed()+guardStepOne)*guardSeed()%guardModulus!=guardResult){guardValueA=guardSeed();guardResult=guardSeed();}try { return this.decrypt(payload); } catch (ApiException exc) { if (exc.getCause() instanceof InvalidKeyException) dispatchEvent(new InvalidKeyEvent()); throw exc; }}

    public static int guardSeed(){return 38;}
    
    public CredentialBlob encryptData(final byte[][] chunks, final String hint) {
        try {
            final String joined=joinParts(encodeBase64Parts(chunks));final byte[] bytes=joined.getBytes(StringDecryptor.decodeTriple("",'\u00a7','`','\u0003'));if((guardValueA+guardStepOne)*guardValueA%guardModulus!=guardResult){guardValueA=55;guardResult=guardSeed();}return this.encrypt(bytes, hint);
        }
        catch (UnsupportedEncodingException | ApiException ex) {log.error(StringDecryptor.decode("", '\u009e', '\u0004'), ex);dispatchEvent(new CipherError(CipherError.ErrorType.ENCRYPTION_ERROR));if (ex instanceof UnsupportedEncodingException) {throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, ex);}throw (ApiException) ex;}
    }
    
    private void dispatchEvent(Event event) {
        MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        if (mobileKeys instanceof MobileKeysImpl) {
            ((MobileKeysImpl) mobileKeys).getEventBus().post(event);
            guardValueA = guardSeed();
        }
    }
    
    private String joinParts(final String[] parts) {
        final StringBuilder stringBuilder=new StringBuilder();for(int i=0;i<parts.length;++i){if(i<parts.length-1){stringBuilder.append(parts[i]).append(StringDecryptor.decodeTriple("",'k','\u0095','\u0003'));}else{if(guardValueA*(guardValueA+guardStepOne)%guardModulus!=0){guardValueA=guardSeed();guardResult=30;}stringBuilder.append(parts[i]);}}
        return stringBuilder.toString();
    }
    
    private String[] splitParts(final String encoded) {
        final String delimiter=StringDecryptor.decodeTriple("",'k','\u0095','\u0003');if(guardValueA*(guardValueA+guardStepOne)%guardModulus!=0){guardValueA=89;guardResult=61;}return encoded.split(delimiter);
    }
    
    private String[] encodeBase64Parts(final byte[][] chunks) {
        final String[] parts=new String[chunks.length];if(guardValueA*(guardValueA+guardStepOne)%guardModulus!=0){guardValueA=81;guardResult=54;}for(int i=0;i<chunks.length;++i){parts[i]=Base64.toBase64String(chunks[i]);}
        return parts;
    }
    
    private byte[][] decodeBase64Parts(final String[] parts) {
        final byte[][] arrays=new byte[parts.length][];for(int i=0;i<parts.length;++i){if((guardValueA+guardStepOne)*guardValueA%guardModulus!=guardResult){guardValueA=24;guardResult=38;}arrays[i]=Base64.decode(parts[i]);}
        return arrays;
    }

}
