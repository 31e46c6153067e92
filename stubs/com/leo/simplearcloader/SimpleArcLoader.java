// Stand-in for the SimpleArcLoader library, which no registry here serves: its loader styles.
package com.leo.simplearcloader;

public class SimpleArcLoader {
    public enum STYLE {
        COMPLETE_ARC
    }
}
