/*
 * Implements MobileKeys around collaborators passed to the constructor, most of which it only
 * stores. openReaderSession asks the session factory for a session on the applet whose AID that
 * factory gives, and turns its failures into the checked MobileKeysException. scheduleReadback
 * puts a readback task into the shared queue and runs it on the executor; the queue's capacity
 * decides how many tasks can wait at once, and each task removes itself when done. The readback
 * lists the keys and passes their count, with the configured environment, to the event sink.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SessionException;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SDK's {@link MobileKeys}: holds the parts that {@link MobileKeysFactoryImpl} gives it, opens
 * reader sessions on the credential applet and reads the keys back in the background, one
 * readback at a time, reporting their count to the event sink.
 */
public class MobileKeysImpl implements MobileKeys {

    private static final Logger LOG = LoggerFactory.getLogger(MobileKeysImpl.class);

    private final SeosSessionFactory sessionFactory;
    private final ExecutorWrapper executor;
    private final ApiConfiguration apiConfiguration;
    private final BlockingQueue<Runnable> readbackQueue;
    private final EventSink eventSink;
    private final ConnectionFactory connectionFactory;
    private final ServiceFactory serviceFactory;
    private final KeyListProvider keyListProvider;
    private final MobileKeyLister keyLister;
    private final EndpointInfoReader endpointInfoReader;
    private final ConfigProvider configProvider;
    private final EventBus eventBus;

    public MobileKeysImpl(SeosSessionFactory sessionFactory, ExecutorWrapper executor,
            ApiConfiguration apiConfiguration, BlockingQueue<Runnable> readbackQueue, EventSink eventSink,
            ConnectionFactory connectionFactory, ServiceFactory serviceFactory, KeyListProvider keyListProvider,
            MobileKeyLister keyLister, EndpointInfoReader endpointInfoReader, ConfigProvider configProvider) {
        this.sessionFactory = sessionFactory;
        this.executor = executor;
        this.apiConfiguration = apiConfiguration;
        this.readbackQueue = readbackQueue;
        this.eventSink = eventSink;
        this.connectionFactory = connectionFactory;
        this.serviceFactory = serviceFactory;
        this.keyListProvider = keyListProvider;
        this.keyLister = keyLister;
        this.endpointInfoReader = endpointInfoReader;
        this.configProvider = configProvider;
        // The event bus is the only collaborator built here, and it wraps the same sink that
        // readBack reports to.
        this.eventBus = new EventBus(eventSink);
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        try {
            // ApiException and SecureElementException are both unchecked, so they are caught by
            // name and wrapped with their cause kept, giving callers the checked
            // MobileKeysException.
            return sessionFactory.openReaderSession(sessionFactory.getSeosAppletAid(), false);
        } catch (ApiException | SecureElementException e) {
            throw new MobileKeysException("Failed to open reader session", e);
        }
    }

    @Override
    public void scheduleReadback() {
        // The same reference object is offered, run and then removed, so the removal matches the
        // entry this call added.
        Runnable readback = this::readBack;
        // offer returns false without blocking when the queue has no room, which turns a call away
        // while earlier tasks fill the queue; an unbounded queue would accept every call.
        if (readbackQueue.offer(readback)) {
            executor.execute(() -> {
                try {
                    readback.run();
                } finally {
                    // Removal sits in finally so that a readback that throws still frees its
                    // place; otherwise the queue would stay full and every later call would only
                    // log.
                    readbackQueue.remove(readback);
                }
            });
        } else {
            LOG.debug("Readback already scheduled");
        }
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Runs on the executor thread; SessionException and runtime exceptions stop here and are
     * logged, not passed on to the executor.
     */
    private void readBack() {
        try {
            List<MobileKey> keys = keyLister.listKeys();
            // Only the number of keys is reported; an empty list reports a count of zero.
            eventSink.onStartupEvent(configProvider.getEnvironment(), keys.size());
        } catch (SessionException | RuntimeException e) {
            LOG.warn("Readback of the keys failed", e);
        }
    }
}
