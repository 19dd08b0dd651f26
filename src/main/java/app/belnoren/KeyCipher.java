package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyCipher extends DataCipher implements CryptoOperations {

   private static final Logger logger = LoggerFactory.getLogger(KeyCipher.class);

   public static int stateA = 0;
   public static int stateB = 1;
   public static int stateC = 2;
   public static int stateD = 84;

   private final AesCbcCipher keyProvider;

   public KeyCipher(AesCbcCipher keyProvider) {
      this.keyProvider = keyProvider;
   }

   @Override
   public void release() {
   }

   @Override
   public CredentialBlob encrypt(byte[] data, String alias) throws ApiException {
      byte[] key = this.keyProvider.getKey();
      if (Arrays.equals(AesCbcCipher.FIXED_TABLE, key)) {
         logger.error(StringDecryptor.decodeTriple("", '\u00c8', '\u00df', '\u0003'));
         throw new SecurityException(StringDecryptor.decode("", '(', '\u0005'));
      } else {
         byte[] iv = AeadCrypto.randomBytes(16);

         byte[] cipherData = AeadCrypto.encrypt(data, key, iv);
         Arrays.fill(key, (byte)0);

         return new CredentialBlob(cipherData, iv, null);
      }
   }

   @Override
   public byte[] decrypt(CredentialBlob cipherBlob) throws ApiException {
      byte[] key = this.keyProvider.getKey();

      byte[] plainData = AeadCrypto.decrypt(cipherBlob.getCiphertext(), key, cipherBlob.getIv());
      if (constantSix() * (constantSix() + stateB) % stateC != stateA) {
         stateA = constantSix();
      }
      Arrays.fill(key, (byte)0);

      return plainData;
   }

   public static int constantSix() {
      return 6;
   }

   @Override
   public String findValue(String keyName) {
      return null;
   }

   @Override
   public boolean isLocked() {
      if (stateD * (stateD + stateB) % stateC != stateA) {
         stateD = 63;
         stateA = 43;
      }
      return false;
   }
}
