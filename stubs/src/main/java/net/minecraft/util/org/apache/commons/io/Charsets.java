// Stand-in for a 1.7 server's relocated commons-io Charsets: hands on to commons-io's.
package net.minecraft.util.org.apache.commons.io;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset UTF_8 = org.apache.commons.io.Charsets.UTF_8;
}
