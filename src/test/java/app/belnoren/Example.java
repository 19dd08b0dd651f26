/*
 * Runs the library end to end from main. It builds the MobileKeys API over a SecureElementDevice,
 * personalizes the device by executing a server script of APDUs, lists the resulting keys, reads
 * the first key's OTP value and counter, and sends a reader SELECT through an HCE session. The
 * same device object backs both the factory and the session factory, so the later steps see the
 * changes the script made.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.device.SecureElementDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The library as an app uses it, over the secure-element device stand-in: personalize it with a
 * server script, list the keys, read one key's OTP value and counter, and answer a reader's select.
 * Argument: the key's secret (text, 20 characters by default "12345678901234567890").
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        byte[] secret = (args.length > 0 ? args[0] : "12345678901234567890").getBytes(StandardCharsets.UTF_8);
        SecureElementDevice device = new SecureElementDevice();
        MobileKeysFactoryImpl factory = new MobileKeysFactoryImpl(new ApiConfiguration("example", "Example app"),
                device, null, new ServiceFactory("example-user"), new KeyListProvider());
        MobileKeysApi.getInstance().initialize(factory);
        MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        SeosSessionFactory sessions = new SeosSessionFactory(device);

        // initialize the file system, create one key (OID 2B0601) with the secret, set the endpoint's id
        byte[] oid = {0x2B, 0x06, 0x01};
        // keyData is a length-prefixed OID followed by a length-prefixed secret; with the default
        // 20-byte secret it comes to 1 + 3 + 1 + 20 = 25 bytes.
        byte[] keyData = new byte[2 + oid.length + secret.length];
        keyData[0] = (byte) oid.length;
        System.arraycopy(oid, 0, keyData, 1, oid.length);
        keyData[1 + oid.length] = (byte) secret.length;
        System.arraycopy(secret, 0, keyData, 2 + oid.length, secret.length);
        List<ApduCommand> script = new ArrayList<>();
        script.add(ApduCommand.parse(HexUtils.toBytes("80E2000004A1A2A3A4")));
        // The header 80 E1 00 00 is followed by Lc as two hex digits (19 for 25 bytes) and then
        // keyData in hex, so keyData must stay below 256 bytes for Lc to remain one byte.
        script.add(ApduCommand.parse(HexUtils.toBytes("80E10000" + String.format("%02X", keyData.length) + HexUtils.toHex(keyData))));
        script.add(ApduCommand.parse(HexUtils.toBytes("80DB010304CAFE0001")));
        ScriptResult personalized = sessions.executeServerScript(new ServerScript(script));
        // Prints overall success and each command's status, so a failing step in the script can be
        // spotted.
        System.out.println("Server script: " + (personalized.isSuccess() ? "personalized" : "failed") + " " + personalized.getResults().stream().map(r -> r.status()).collect(Collectors.toList()));

        List<MobileKey> keys = new MobileKeyLister(sessions).listKeys();
        System.out.println("Keys: " + keys);

        // keys.get(0) needs a non-empty list, which the key created by the script provides.
        SeosOtpReader otp = new SeosOtpReader(sessions, keys.get(0));
        System.out.println("OTP value: " + otp.getOtpValue());
        System.out.println("OTP counter: " + otp.getOtpCounter());

        SeosHceReader reader = new SeosHceReader(mobileKeys);
        reader.openSession();
        // A SELECT by name: the header 00 A4 04 00, Lc 07, a seven-byte AID and a trailing Le of
        // 00.
        SeosHceReader.ApduResponse answer = reader.processApdu(HexUtils.toBytes("00A4040007F053454F53010100"));
        System.out.println("Reader select: " + HexUtils.toHex(answer.getData()) + " (" + answer.getStatus() + ")");
        reader.closeSession();
    }
}
