// Stand-in for the Nexgo OAF SDK's working key container (com.nexgo.oaf.key.WorkingKeys): each key
// of a download, encrypted under a master key, with its check value.
package com.nexgo.oaf.key;

public class WorkingKeys {

    public static class WorkingKey {
        private final int type;
        private final int mode;
        private final byte[] key;
        private final byte[] checkValue;

        /**
         * type: 1 PIN key, 2 MAC key, 3 track key; mode is carried as given.
         */
        public WorkingKey(int type, int mode, byte[] key, byte[] checkValue) {
            this.type = type;
            this.mode = mode;
            this.key = key;
            this.checkValue = checkValue;
        }

        public int getType() {
            return type;
        }

        public byte[] getKey() {
            return key;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }
    }
}
