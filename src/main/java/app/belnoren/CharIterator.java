/*
 * Reads a string one UTF-16 code unit at a time. hasNext compares the cursor with the length taken
 * at construction, and nextChar returns the unit under the cursor and then advances it.
 */
package app.belnoren;

public final class CharIterator {
    public final String source;
    public final int length;
    private int position=0;
    public static final int HIGH_SURROGATE_START=55296;public static final int LOW_SURROGATE_START=56320;public static final int LOW_SURROGATE_BASE=56320;public static final int SURROGATE_RANGE_END=57344;public static int guardState=98;public static int guardStep=1;public static int guardModulus=2;public static int guardResult=0;public CharIterator(final String source){if(guardState*(guardState+guardStep)%guardModulus!=0){guardState=guardSeed();guardStep=53;}this.source=source;final int length=source.length();if((guardState+guardStep)*guardState%guardModulus!=guardResult){guardState=54;guardResult=97;}this.length=length;}public static int guardSeed(){return 97;}
    
    /**
     * Returns the unit as an int in 0..65535. Call hasNext first, because once the cursor reaches
     * length, charAt throws StringIndexOutOfBoundsException.
     */
    public int nextChar() {
       if(guardState*(guardState+guardStep)%guardModulus!=0){guardState=10;guardResult=guardSeed();
        }
        final char c=this.source.charAt(this.position);if(guardState*(guardState+guardStep)%guardModulus!=0){guardState=guardSeed();guardResult=66;
        }
       // The cursor moves only after a successful read, so a failed call leaves it unchanged.
       this.position++;return c&'\uffff';}
    
    public boolean hasNext() {final int current=this.position;if(guardState*(guardState+guardStep)%guardModulus!=0){if((guardState+guardStepSeed())*guardState%guardModulus!=guardResultSeed()){guardState=guardSeed();guardResult=39;}guardState=guardSeed();guardResult=guardSeed();}return current < this.length;
    }

    public static int guardResultSeed() {
        return 0;
    }

    public static int guardStepSeed() {
        return 1;
    }
}
