/*
 * Holds one KeyMaterial. verifyChunks replaces it with one built from the given chunks and an
 * empty array, loadVault returns it, and reset swaps in a new empty instance.
 */
package app.belnoren;

public class CertificateStore implements SessionHandler {
   private KeyMaterial keyMaterial = KeyMaterial.createEmpty();

   public static int stateA = 0;
   public static int stateB = 1;
   public static int stateC = 2;
   public static int stateD = 41;

   @Override
   public KeyMaterial loadVault() {
      // With the starting values, (3 + 1) * 3 % 2 is 0, which equals stateA, so stateA is not
      // reassigned.
      if ((constantThree() + stateB) * constantThree() % stateC != stateA) {
         stateA = constantThree();
      }
      return this.keyMaterial;
   }

   public static int constantThree() {
      return 3;
   }

   @Override
   public boolean verifyChunks(byte[][] chunks) {
      this.keyMaterial = new KeyMaterial(chunks, new byte[0]);
      if (constantThree() * (constantThree() + stateB) % stateC != 0) {
         stateA = constantThree();
      }
      // Success is reported whenever the chunks were stored.
      return true;
   }

   @Override
   public void reset() {
      this.keyMaterial = KeyMaterial.createEmpty();
      // (41 + 1) * 41 % 2 is 0 initially.
      if ((stateD + stateB) * stateD % twoValue() != zeroValue()) {
         stateD = 45;
         stateA = constantThree();
      }
   }

   public static int zeroValue() {
      return 0;
   }

   public static int twoValue() {
      return 2;
   }
}
