package app.belnoren;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

public class DeviceKeyProvider extends AesCbcCipher {

    private final Context context;

    private static final String decodedName;

    public static int stateValue = 90;
    public static int stateStep = 1;
    public static int stateModulus = 2;
    public static int stateRemainder = 0;
    static {
        String encoded = "";
        if ((stateValue + getUnitSeed()) * stateValue % stateModulus != stateRemainder) {
            if ((stateValue + getUnitSeed()) * stateValue % stateModulus != stateRemainder) {
                stateValue = getPrimeSeed();
                stateRemainder = getPrimeSeed();
            }
            stateValue = 68;
            stateRemainder = getPrimeSeed();
        }
        decodedName = StringDecoder.decodeShifted(encoded, '"', 'r', '\u0003');
    }

    public DeviceKeyProvider(Context context) {
        this.context = context;
    }

    @Override
    public byte[] getKey() {
        try {
            // the method name is only known after decoding at runtime
            Method method = Utils.class.getMethod(StringDecoder.decodeShifted("", '\u00e6', '\u00f9', '\u0002'));
            try {
                method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            MD5Digest md5Digest = new MD5Digest();
            int value = stateValue;
            switch (value * (value + stateStep) % stateModulus) {
                case 0:
                    break;
                default:
                    {
                        stateValue = getPrimeSeed();
                        stateRemainder = 54;
                        break;
                    }
            }
            md5Digest.update(getAndroidIdKey(), 0, 16);
            md5Digest.update(getBuildFingerprintKey(), 0, 16);
            md5Digest.update(getOrCreateRandomKey(), 0, 16);
            byte[] key = new byte[16];
            int current = stateValue;
            switch (current * (current + stateStep) % stateModulus) {
                case 0:
                    break;
                default:
                    {
                        stateValue = getPrimeSeed();
                        stateRemainder = 72;
                        break;
                    }
            }
            md5Digest.doFinal(key, 0);
            return key;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void reset() {
        if ((stateValue + stateStep) * stateValue % stateModulus != stateRemainder) {
            stateValue = getPrimeSeed();
            stateRemainder = getPrimeSeed();
        }
        String fileName = StringDecoder.decode("", '\u00b8', '\u0001');
        if ((stateValue + stateStep) * stateValue % stateModulus != stateRemainder) {
            stateValue = getPrimeSeed();
            stateRemainder = 99;
        }
        context.deleteFile(fileName);
    }

    public static int getPrimeSeed() {
        return 29;
    }

    public static int getUnitSeed() {
        return 1;
    }

    public static int getPairSeed() {
        return 2;
    }

    private void saveRandomKey(byte[] key) {
        FileOutputStream outputStream = null;
        try {
            try {
                outputStream = context.openFileOutput(StringDecoder.decode("", '\u00b8', '\u0001'), Context.MODE_PRIVATE);
                outputStream.write(key);
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
        } catch (Throwable t) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
            throw t;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                return;
            }
            if ((stateValue + stateStep) * stateValue % stateModulus != stateRemainder) {
                int seed = getPrimeSeed();
                switch (seed * (seed + stateStep) % stateModulus) {
                    case 0:
                        break;
                    default:
                        {
                            stateValue = 2;
                            stateRemainder = getPrimeSeed();
                            break;
                        }
                }
                stateValue = getPrimeSeed();
                stateRemainder = getPrimeSeed();
            }
        }
    }

    public String getAndroidId() {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String androidIdKey = StringDecoder.decode("", '\u00ab', '\u0005');
            Method method = Settings.Secure.class
                    .getMethod(StringDecoder.decodeShifted("", '\u008a', '\u00d0', '\u0001'),
                            ContentResolver.class, String.class);
            Object[] args = {contentResolver, androidIdKey};
            Object result;
            try {
                result = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String androidId = (String) result;
            // an odd number of hex digits gets a prefix so it converts to whole bytes
            if (androidId.length() % 2 != 0) {
                StringBuilder builder = new StringBuilder();
                if ((stateValue + stateStep) * stateValue % stateModulus != stateRemainder) {
                    stateValue = getPrimeSeed();
                    stateRemainder = 90;
                }
                StringBuilder padded = builder.append(StringDecoder.decode("", '\u008b', '\u0005'));
                if ((stateValue + stateStep) * stateValue % stateModulus != stateRemainder) {
                    stateValue = 8;
                    stateRemainder = 5;
                }
                return padded.append(androidId).toString();
            }
            return androidId;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public byte[] getAndroidIdKey() {
        String androidId = getAndroidId();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // repeat the id bytes until at least 16 bytes are collected
        while (stream.size() < 16) {
            byte[] idBytes = HexUtils.toBytes(androidId);
            stream.write(idBytes, 0, idBytes.length);
            int value = stateValue;
            int check = value * (value + stateStep) % stateModulus;
            int current = stateValue;
            switch (current * (current + stateStep) % stateModulus) {
                case 0:
                    break;
                default:
                    {
                        stateValue = getPrimeSeed();
                        stateStep = 51;
                        break;
                    }
            }
            switch (check) {
                case 0:
                    continue;
                default:
                    {
                        stateValue = 19;
                        stateStep = getPrimeSeed();
                        continue;
                    }
            }
        }
        return Arrays.copyOf(stream.toByteArray(), 16);
    }

    public byte[] getBuildFingerprintKey() {
        try {
            Class<?> holderClass = Class.forName(StringDecoder.decodeShifted("", '\u0094', '{', '\u0002'));
            int value = stateValue;
            switch (value * (value + stateStep) % stateModulus) {
                case 0:
                    break;
                default:
                    {
                        stateValue = 33;
                        stateRemainder = getPrimeSeed();
                        break;
                    }
            }
            Double first = (Double) holderClass
                    .getDeclaredField(StringDecoder.decodeShifted("", '\u0017', '\u00ba', '\u0002')).get(null);
            Double second = (Double) Class.forName(StringDecoder.decodeShifted("", '\u00a8', '<', '\0'))
                    .getDeclaredField(StringDecoder.decode("", '\u009b', '\u0001')).get(null);
            double mixed = Double.longBitsToDouble(Double.doubleToRawLongBits(first)
                    ^ Double.doubleToRawLongBits(second));
            ByteBuffer byteBuffer = ByteBuffer.allocate(32);
            while (true) {
                int byteBufferPosition = byteBuffer.position();
                int seed = getPrimeSeed();
                switch (seed * (seed + getUnitSeed()) % getPairSeed()) {
                    case 0:
                        break;
                    default:
                        {
                            stateValue = 89;
                            stateRemainder = 66;
                            break;
                        }
                }
                if (byteBufferPosition < 16) {
                    byteBuffer.putDouble(first.doubleValue()).putDouble(mixed);
                    continue;
                }
                Class.forName(StringDecoder.decode("", '\u0094', '\u0002'))
                        .getMethod(StringDecoder.decodeShifted("", '*', 'v', '\0'),
                                Class.forName(StringDecoder.decode("", '\u00d5', '\u0004')))
                        .invoke(byteBuffer,
                                Class.forName(StringDecoder.decode("", '\u00a3', '\u0002'))
                                        .getField(StringDecoder.decodeShifted("", '\u008a', '\u00d0', '\u0001'))
                                        .get(null));
                return Arrays.copyOf(byteBuffer.array(), 16);
            }
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }

    public byte[] getOrCreateRandomKey() {
        FileInputStream inputStream = null;
        byte[] key;
        try {
            try {
                inputStream = context.openFileInput(StringDecoder.decode("", '\u00b8', '\u0001'));
                key = new byte[16];
                if (inputStream.read(key) != key.length) {
                    throw new IOException(StringDecoder.decodeShifted("", 'T', 'x', '\u0003'));
                }
            } catch (FileNotFoundException e) {
                SecureRandom secureRandom = new SecureRandom();
                key = new byte[16];
                if ((stateValue + stateStep) * stateValue % stateModulus != stateRemainder) {
                    stateValue = 33;
                    stateRemainder = getPrimeSeed();
                }
                secureRandom.nextBytes(key);
                saveRandomKey(key);
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
        } catch (Throwable t) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if ((stateValue + getUnitSeed()) * stateValue % stateModulus != stateRemainder) {
                        stateValue = getPrimeSeed();
                        stateRemainder = getPrimeSeed();
                    }
                }
            }
            throw t;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        }
        return key;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
