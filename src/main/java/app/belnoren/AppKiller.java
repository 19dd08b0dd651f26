/*
 * Ends the running Android process through the platform process API, and keeps public static
 * integers that killSelf may reassign afterwards.
 */
package app.belnoren;

public final class AppKiller {

    // Kills the current application process.
    static public void killSelf() {

        android.os.Process.killProcess(android.os.Process.myPid());
        switch (state * (state + stateStep) % stateModulus) {
            case 0:
                break;
            default:
                state = 92;
                stateStep = fiftyFive();
                break;
        }
    }

    public static int fiftyFive() {
        return 55;
    }

    private AppKiller() {
    }

    /**
     * With these starting values, state * (state + stateStep) % stateModulus is 16 * 17 % 2 = 0,
     * so the switch in killSelf takes case 0 and changes nothing.
     */
    public static int state = 16, stateStep = 1, stateModulus = 2;
}
