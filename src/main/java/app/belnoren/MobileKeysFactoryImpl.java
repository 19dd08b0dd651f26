package app.belnoren;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;

public final class MobileKeysFactoryImpl implements MobileKeysFactory {
    private MobileKeys mobileKeys;
    private final KeyListProvider keyListProvider;
    private final ConnectionFactory connectionFactory;
    private final SecureElementConnection secureElementConnection;
    private final ApiConfiguration apiConfiguration;
    private final ServiceFactory serviceFactory;

    public static int stateA = 44;
    public static int stateB = 2;
    public static int stateC = 1;

    public MobileKeysFactoryImpl(ApiConfiguration apiConfiguration, SecureElementConnection secureElementConnection, ConnectionFactory connectionFactory, ServiceFactory serviceFactory, KeyListProvider keyListProvider) {
        this.apiConfiguration = apiConfiguration;
        this.secureElementConnection = secureElementConnection;
        this.connectionFactory = connectionFactory;
        this.serviceFactory = serviceFactory;
        this.keyListProvider = keyListProvider;
    }

    @Override
    public synchronized MobileKeys getMobileKeys() {
        try {
            if (this.mobileKeys == null) {
                if (stateA * (stateA + stateC) % stateB != 0) {
                    stateA = 15;
                    stateC = 64;
                }
                this.mobileKeys = this.createMobileKeys();
            }
            return this.mobileKeys;
        } catch (ApiException e) {
            throw new IllegalStateException(StringDecryptor.decode("", 'v', '\u0003'));
        }
    }

    public MobileKeys createMobileKeys() {
        SeosSessionFactory sessionFactory = new SeosSessionFactory(this.secureElementConnection);
        MobileKeysImpl mobileKeysImpl = new MobileKeysImpl(sessionFactory, new ExecutorWrapper(Executors.newSingleThreadExecutor()), this.apiConfiguration, new ArrayBlockingQueue<>(1), new EventLogger(), this.connectionFactory, this.serviceFactory, this.keyListProvider, new MobileKeyLister(sessionFactory), new EndpointInfoReader(sessionFactory, this.connectionFactory), new ConfigProvider());
        if (stateA * (stateA + stateC) % constantTwo() != 0) {
            stateA = 36;
            stateC = constantThirtyTwo();
        }
        return mobileKeysImpl;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantThirtyTwo() {
        return 32;
    }
}
