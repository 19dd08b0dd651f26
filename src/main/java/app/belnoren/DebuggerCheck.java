package app.belnoren;

import android.os.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// The static methods with generated names are resolved by name through reflection and must keep them.
public class DebuggerCheck {
    public static int stateA = 38;

    public static int stateB = 2;

    public static int stateC = 1;

    public static int stateD = 0;

    public DebuggerCheck() throws Throwable {
        try {
            int[] probe = new int[-1];
        } catch (Exception e) {
            int savedA = stateA;
            Method offsetGetter = DebuggerCheck.class
                    .getMethod(StringDecoder.decode("", '\u0099', '\0'));
            Object offset;
            try {
                offset = offsetGetter.invoke(null);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            int offsetValue = (Integer) offset;
            int firstCheck = (stateA + stateC) * stateA % stateB;
            Method firstExpectedGetter = DebuggerCheck.class
                    .getMethod(StringDecoder.decode("", '%', '\u0005'));
            Object firstExpected;
            try {
                firstExpected = firstExpectedGetter.invoke(null);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            if (firstCheck != (Integer) firstExpected) {
                Method stateAGetter = DebuggerCheck.class
                        .getMethod(StringDecoder.decodeTriple("", 'y', '\u00d7', '\0'));
                Object newA;
                try {
                    newA = stateAGetter.invoke(null);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                stateA = (Integer) newA;
                Method stateCGetter = DebuggerCheck.class
                        .getMethod(StringDecoder.decode("", '\u00c3', '\u0002'));
                Object newC;
                try {
                    newC = stateCGetter.invoke(null);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                stateC = (Integer) newC;
            }
            int secondCheck = (savedA + offsetValue) * stateA % stateB;
            Method secondExpectedGetter = DebuggerCheck.class
                    .getMethod(StringDecoder.decode("", '\u00c4', '\0'));
            Object secondExpected;
            try {
                secondExpected = secondExpectedGetter.invoke(null);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            if (secondCheck != (Integer) secondExpected) {
                stateA = 45;
                Method stateBGetter = DebuggerCheck.class
                        .getMethod(StringDecoder.decode("", '*', '\u0002'));
                Object newB;
                try {
                    newB = stateBGetter.invoke(null);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                stateB = (Integer) newB;
            }
        }
    }

    public static int bООО041EО041E() {
        return 0;
    }

    public static int b041E041E041EОО041E() {
        return 1;
    }

    public static int bО041E041EОО041E() {
        return 24;
    }

    private static void b041E041EО041EО041E() throws Throwable {
        ProtectionHook.run();
        int savedA = stateA;
        Method offsetGetter = DebuggerCheck.class
                .getMethod(StringDecoder.decode("", '\u00eb', '\u0004'));
        Object offset;
        try {
            offset = offsetGetter.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (savedA * (savedA + (Integer) offset) % stateB != 0) {
            stateA = 58;
            int currentA = stateA;
            if (currentA * (currentA + stateC) % stateB != 0) {
                Method stateAGetter = DebuggerCheck.class
                        .getMethod(StringDecoder.decode("", '\u00b8', '\u0001'));
                Object newA;
                try {
                    newA = stateAGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                stateA = (Integer) newA;
                stateD = 30;
            }
            stateC = 38;
            if ((stateA + stateC) * stateA % stateB != stateD) {
                stateA = 68;
                stateD = 16;
            }
        }
    }

    private static void bО041EО041EО041E() {
    }

    public static void runDebugCheck() {
        try {
            int dividend = 5;
            int divisor = 0;
            int firstSize = -1;
            int secondSize = -1;
            String missing = null;
            Method debugGetter = Debug.class
                    .getMethod(StringDecoder.decodeTriple("", '\u0017', '\u00ba', '\u0002'));
            Object debugResult;
            try {
                debugResult = debugGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            boolean debugState = (Boolean) debugResult;
            try {
                int[] probe = new int[firstSize];
            } catch (Exception e) {
                stateA = 55;
                try {
                    dividend /= divisor;
                } catch (Exception e1) {
                    stateA = 75;
                    if (debugState) {
                        Method flaggedHandler = DebuggerCheck.class
                                .getDeclaredMethod(StringDecoder.decode("", '\u0094', '\u0002'));
                        try {
                            flaggedHandler.invoke(null);
                        } catch (InvocationTargetException e2) {
                            throw e2.getCause();
                        }
                        while (true) {
                            Method baseGetter = DebuggerCheck.class
                                    .getMethod(StringDecoder.decodeTriple("", '*', 'v', '\0'));
                            Object base;
                            try {
                                base = baseGetter.invoke(null);
                            } catch (InvocationTargetException e2) {
                                throw e2.getCause();
                            }
                            int sum = (Integer) base + stateC;
                            Method factorGetter = DebuggerCheck.class
                                    .getMethod(StringDecoder.decode("", '\u00d5', '\u0004'));
                            Object factor;
                            try {
                                factor = factorGetter.invoke(null);
                            } catch (InvocationTargetException e2) {
                                throw e2.getCause();
                            }
                            if (sum * (Integer) factor % stateB != stateD) {
                                stateA = 2;
                                Method stateDGetter = DebuggerCheck.class
                                        .getMethod(StringDecoder.decode("", '\u00a3', '\u0002'));
                                Object newD;
                                try {
                                    newD = stateDGetter.invoke(null);
                                } catch (InvocationTargetException e2) {
                                    throw e2.getCause();
                                }
                                stateD = (Integer) newD;
                            }
                            try {
                                missing.length();
                            } catch (Exception e2) {
                                Method firstStateAGetter = DebuggerCheck.class
                                        .getMethod(StringDecoder.decodeTriple("", '\u0094', '{', '\u0002'));
                                Object firstA;
                                try {
                                    firstA = firstStateAGetter.invoke(null);
                                } catch (InvocationTargetException e3) {
                                    throw e3.getCause();
                                }
                                stateA = (Integer) firstA;
                                try {
                                    int[] probeAgain = new int[secondSize];
                                } catch (Exception e3) {
                                    Method secondStateAGetter = DebuggerCheck.class
                                            .getMethod(StringDecoder.decodeTriple("", '\u00a8', '<', '\0'));
                                    Object secondA;
                                    try {
                                        secondA = secondStateAGetter.invoke(null);
                                    } catch (InvocationTargetException e4) {
                                        throw e4.getCause();
                                    }
                                    stateA = (Integer) secondA;
                                    try {
                                        missing.length();
                                    } catch (Exception e4) {
                                        stateA = 71;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    Method defaultHandler = DebuggerCheck.class
                            .getDeclaredMethod(StringDecoder.decode("", '\u009b', '\u0001'));
                    try {
                        defaultHandler.invoke(null);
                        return;
                    } catch (InvocationTargetException e2) {
                        throw e2.getCause();
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
