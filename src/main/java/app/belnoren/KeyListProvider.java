/*
 * Always returns a ProcessResult holding an empty list.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class KeyListProvider {

    public ProcessResult createEmptyResult() {
        return new ProcessResult(Collections.emptyList());
    }

    /**
     * Every argument is ignored, so no callback, HTTP request, connection or queue is used.
     */
    public ProcessResult processCallback(MobileKeysCallback callback, HttpClient httpClient, LookupContext lookupContext,
            ConnectionFactory connectionFactory, Queue<KeyEntry> scheduleProvider,
            List<ApplicationProperty> applicationProperties) {
        return new ProcessResult(Collections.emptyList());
    }
}
