/*
 * Supplies the AES-CBC cipher with a new 16-byte key array on every getKey call; reset does
 * nothing.
 */
package app.belnoren;

public class EmptyKeyBlock extends AesCbcCipher {
   public static int stateE = 82;
   public static int stateF = 0;
   public static int stateG = 1;
   public static int stateH = 2;

   @Override
   public void reset() {
   }

   @Override
   public byte[] getKey() {
      byte[] key = new byte[16];
      if ((stateE + stateG) * stateE % stateH != stateF) {
         stateE = seedThirtyEight();
         stateF = 74;
      }

      return key;
   }

   public static int seedThirtyEight() {
      return 38;
   }
}
