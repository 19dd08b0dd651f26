/*
 * Holds one user id given at construction; the id never changes and is null if null was passed.
 */
package app.belnoren;

/**
 * Gives the services' view of the current user: the id that analytics events carry.
 */
public class ServiceFactory {

    private final String currentUserId;

    public ServiceFactory(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }
}
