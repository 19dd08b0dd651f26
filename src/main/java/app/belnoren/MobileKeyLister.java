/*
 * Lists the keys on a secure element. It opens an admin session, runs a list-ADF command and wraps
 * each returned OID and metadata pair as a MobileKey. listKeys and listAllKeys differ only in the
 * forPor flag passed to the command. Both go through fetchKeys, which closes any session it
 * opened, even when the query fails.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobileKeyLister {

    private final SeosSessionFactory sessionFactory;

    public MobileKeyLister(SeosSessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public List<MobileKey> listKeys() throws SessionException {
        return fetchKeys(false);
    }

    public List<MobileKey> listAllKeys() throws SessionException {
        return fetchKeys(true);
    }

    private List<MobileKey> fetchKeys(boolean forPor) throws SessionException {
        Session session = null;

        try {
            // If openSession throws, session stays null, nothing is closed and the
            // SessionException reaches the caller.
            session = sessionFactory.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            return toMobileKeys(queryAdf(session, forPor));
        } finally {
            if (session != null) { session.close(); }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Oid, Metadata> queryAdf(Session session, boolean forPor) {
        try {
            CommandResult result =
                    session.execute(Commands.listAdf(true, forPor));
            // The result is checked before its data is cast to the map.
            ResultChecker.checkResult(result, "List keys");
            return (Map<Oid, Metadata>) result.responseData();
        } catch (SeosException e) {
            throw new SecureElementException("Failed to list ADF", e);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    private List<MobileKey> toMobileKeys(Map<Oid, Metadata> keyMap) {
        // Keys follow the map's iteration order, and an empty map gives an empty list.
        List<MobileKey> result = new LinkedList<>();
        for (Map.Entry<Oid, Metadata> entry : keyMap.entrySet()) {
            result.add(new MobileKey(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
