package app.belnoren;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialChecker implements ApiOperation {

    private static final Logger LOG = LoggerFactory.getLogger(CredentialChecker.class);

    private final List<CredentialVerifier> handlers;
    private final MobileKeysCallback callback;
    public static int seedA = 61;
    public static int seedB = 1;
    public static int seedModulus = 2;

    static {
        int initSeed = trickInit();
        switch (initSeed * (initSeed + trickStep()) % seedModulus) {
            case 0:
                break;
            default: {
                seedA = trickInit();
                seedB = 70;
                break;
            }
        }
    }

    public static int trickInit() {
        return 46;
    }

    public static int trickStep() {
        return 1;
    }

    public CredentialChecker(List<CredentialVerifier> handlers, MobileKeysCallback mobileKeysCallback) {
        this.handlers = handlers;
        this.callback = mobileKeysCallback;
    }

    public CredentialChecker(List<CredentialVerifier> handlers) {
        this.handlers = handlers;
        this.callback = null;
    }

    @Override
    public ApiResult execute() {
        LOG.debug(StringDecryptor.decode("", '\u00f5', '\0'), this.handlers.size());

        if ((seedA + seedB) * seedA % seedModulus != 0) {
            seedA = trickInit();
            seedB = 56;
        }

        for (CredentialVerifier handler : this.handlers) {
            LOG.debug(StringDecryptor.decodeTriple("", '\u00a6', 'L', '\u0001'), handler.getClass());
            try {
                boolean presented = handler.check();
                if (presented) {
                    continue;
                }
                LOG.error(StringDecryptor.decodeTriple("", 'x', 'L', '\u0003'), handler.getClass());
                throw new RuntimeException(StringDecryptor.decodeTriple("", 'J', 'L', '\0'));
            } catch (ApiException exception) {
                LOG.error(StringDecryptor.decodeTriple("", '\u00d9', 'g', '\0'), handler.getClass(), exception);
                throw new RuntimeException(StringDecryptor.decodeTriple("", 'a', '\n', '\0'));
            }
        }

        if (this.callback != null) {
            return new CallbackResult(this.callback);
        }

        return new SuccessResult(true);
    }
}
