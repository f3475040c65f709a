// Stand-in for the Nexgo OAF SDK's multi-line display request
// (com.nexgo.oaf.device.MultiLineAttributes): the lines the reader shows, and for how long.
package com.nexgo.oaf.device;

public class MultiLineAttributes {

    private final int timeout;
    private final MultiLineAttribute[] lines;

    public MultiLineAttributes(int timeout, MultiLineAttribute[] lines) {
        this.timeout = timeout;
        this.lines = lines;
    }

    public MultiLineAttribute[] getLines() {
        return lines;
    }

    /**
     * One line of the display: its number, two layout values as given, and the text.
     */
    public static class MultiLineAttribute {
        private final int line;
        private final int column;
        private final int mode;
        private final String text;

        public MultiLineAttribute(int line, int column, int mode, String text) {
            this.line = line;
            this.column = column;
            this.mode = mode;
            this.text = text;
        }

        public int getLine() {
            return line;
        }

        public String getText() {
            return text;
        }
    }
}
